/*
 * Shows the user-installed apps for which a remote service reports replacement apps, with a count
 * of replacements per row. Shortly after start, scanlocal collects each non-system package into
 * mapList and its label into appNameList. loadinfo sends those labels through the shared Volley
 * queue and maps each returned entry back to mapList by position to build mapList1, which
 * MyAdapter1 draws. Tapping a row opens ReplaceListActivity with that row's fields. The total
 * installed-package count is saved in SharedPreferences so that onResume can rescan and reload
 * when it changes. Pull-to-refresh also rescans and reloads.
 */
package com.example.replace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.alsabex.frame.listener.OnListViewListener;
import com.alsabex.frame.view.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrashAppListActivity extends Activity implements  OnListViewListener,AdapterView.OnItemClickListener {

	private TextView appTitle;
	private PullListView list1;
	private Map<String,Object> map;
	private PackageManager packageManager;
	/**
	 * User-installed apps in scan order, rebuilt by each scanlocal call. Positions here must stay
	 * in step with appNameList, because server results are looked up here by index.
	 */
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	/**
	 * Rows the list actually shows, rebuilt from the server response by loadinfo.
	 */
	private List<Map<String, Object>> mapList1 = new ArrayList<Map<String, Object>>();
	private int num=0;
	private Map<String,Object> map3;
	/**
	 * Count passed in by the caller, shown in the title until a response replaces it with the
	 * returned list size.
	 */
	private int appcount;

	/**
	 * Cleaned labels sent to the service, appended together with mapList entries so position n in
	 * both refers to the same app.
	 */
	private JSONArray appNameList = new JSONArray();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trashapplist);
		Intent intent=getIntent();
		Bundle bundle =intent.getExtras();
		appcount=bundle.getInt("appcount");
		ImageButton goback=(ImageButton)findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

              finish();
				
			}
		});
		ImageButton setbtn=(ImageButton)findViewById(R.id.setbtn);
		setbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent=new Intent(TrashAppListActivity.this,Set.class);
				startActivity(intent);	
			}
		});
		
		appTitle=(TextView)findViewById(R.id.appTitle);
		// The title starts from the count passed in the intent extras. loadinfo overwrites it
		// after a successful load.
		appTitle.setText("不给力应用"+appcount+"款");
		
		
		list1 =(PullListView)findViewById(R.id.order_list1);		
		list1.setOnListViewListener(this);
		list1.setOnItemClickListener(this);



		// Runs on the main thread 100 ms after onCreate, so the scan and request start after the
		// layout and listeners are set.
		new Handler().postDelayed(new Runnable() {
			public void run() {

				scanlocal();
				loadinfo();
			}
		}, 100);

	}

	/**
	 * Fills mapList and appNameList from the installed packages, skipping any with FLAG_SYSTEM
	 * set. It then records the total package count, including system packages, for onResume's
	 * change check.
	 */
	public void scanlocal(){
		packageManager=this.getPackageManager();
		List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
		mapList.clear();
		appNameList.clear();
		Integer num=0;
		PackageInfo pak;
		for (  int i=0;i<packageInfoList.size();i++  ){
			pak=packageInfoList.get(i);
			// only user-installed apps
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
			{
				map=new HashMap<String,Object>();
				// Removes ordinary and no-break spaces from the label. The same cleaned text goes
				// into appNameList.
				map.put("title",pak.applicationInfo.loadLabel(getPackageManager()).toString().replaceAll(" ","").replaceAll("\u00a0", ""));
				map.put("packname", pak.packageName.toString());
				map.put("image",packageManager.getApplicationIcon(pak.applicationInfo));
				// localid is the position in the full package list, not in mapList. If packages 0
				// and 1 are system apps, the first user app gets localid 2 but sits at mapList
				// position 0.
				map.put("localid", i);
				appNameList.add(pak.applicationInfo.loadLabel(getPackageManager()).toString().replaceAll(" ","").replaceAll("\u00a0", ""));
				mapList.add(map);
				num++;

			}
		}
		setLocalAppCount(packageInfoList.size());
	}


	class MyAdapter1 extends BaseAdapter{

		@Override
		public int getCount() {
			return mapList1.size();
		}

		@Override
		public Object getItem(int position) {
			return mapList1.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Caches a row's child views on its tag so that recycled rows skip findViewById.
		 */
		class ViewHolder
		{
			ImageView image;
			ImageView imageTitle;
			TextView title;
			TextView titletxt;
			TextView tagName;
			ImageView arrow;
			RelativeLayout hostRelative;
			TextView txt3;
			ImageView tagImg;
			TextView info;
		}	
		
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView==null)
			{
				holder=new ViewHolder();
				convertView=getLayoutInflater().inflate(R.layout.trashlistdata, null);

				holder.image=(ImageView)convertView.findViewById(R.id.image);
				holder.imageTitle=(ImageView)convertView.findViewById(R.id.imageTitle);
				holder.title=(TextView)convertView.findViewById(R.id.title);
				holder.titletxt=(TextView)convertView.findViewById(R.id.titletxt);
				holder.tagName=(TextView)convertView.findViewById(R.id.tagName);
				holder.arrow=(ImageView)convertView.findViewById(R.id.arrow);
				holder.txt3=(TextView)convertView.findViewById(R.id.txt3);
				holder.hostRelative=(RelativeLayout) convertView.findViewById(R.id.hostRelative);
				convertView.setTag(holder);
			}
			else
			{
				holder=(ViewHolder) convertView.getTag();
			}
			Map<String, Object> m=( Map<String, Object>)mapList1.get(position);
			String strs="";
			// loadinfo always stores AppGroupId 3, so its rows take the second wording. The
			// Integer 2 check only matches rows stored with group 2.
			if (m.get("AppGroupId").equals(2))	strs="有 "+m.get("tagName").toString()+" 款备选应用";
			else strs="有 "+m.get("tagName").toString()+" 款替换应用";
			SpannableStringBuilder style = new SpannableStringBuilder(strs);		
			// Colours the count, which starts at index 2 after the leading character and a space.
			// For a count of 5 the span covers index 2 to 3, just the digit.
			style.setSpan(new ForegroundColorSpan(Color.rgb(22,111,212)),2, 2+m.get("tagName").toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.tagName.setText(style);
			holder.image.setImageDrawable((Drawable) m.get("image"));
			holder.title.setText( m.get("title").toString());
			holder.hostRelative.setPadding(20, 20, 20, 20);
					
			return convertView;		
		}		
		
	}
	/**
	 * A single adapter instance over mapList1, re-attached after each successful load.
	 */
	MyAdapter1 myAd1=new MyAdapter1();
	
	
	/**
	 * Requests replacement data for the labels in appNameList, so scanlocal must run first. It
	 * also installs the row click handler.
	 */
	public void loadinfo(){

		RequestData GetReplaceAppList = new RequestData(appNameList,"ReplacePhoneReplaceService/GetReplaceAppList",3);

		// Volley delivers both listeners on the main thread, so they can touch views and mapList1
		// directly.
		EncryptJsonObjectRequest request =new EncryptJsonObjectRequest("http://android.app.example:3213/RequestAjax.ashx",GetReplaceAppList,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						ReplaceAppListItem sc =JSON.parseObject(response, ReplaceAppListItem.class);
						// A null data part means the service reported an error. Its message is
						// shown and the refresh spinner is stopped.
						if (sc.getData()!=null){
							sc.toString();
							mapList1.clear();
							for (int i=0;i<sc.getData().getReplaceAppList().size();i++){
								map3=new HashMap<String,Object>();
								// The source app's index selects the mapList entry whose icon,
								// localid, title and package name the row reuses. This relies on
								// the server returning positions in the submitted label order.
								int index=sc.getData().getReplaceAppList().get(i).getSrcApp().getAppIndex();
								map3.put("image", mapList.get(index).get("image"));
								map3.put("localid", mapList.get(index).get("localid"));
								map3.put("title",mapList.get(index).get("title"));

								map3.put("packname",mapList.get(index).get("packname"));

								// The replacement count becomes tagName, which getView puts into
								// the coloured text.
								map3.put("tagName",sc.getData().getReplaceAppList().get(i).getDstAppCount());
								map3.put("tagImg", "");
								map3.put("appId",sc.getData().getReplaceAppList().get(i).getSrcApp().getAppId());
								map3.put("showtip", "no");
								map3.put("AppGroupId",3);
								mapList1.add(map3);



							}	


							list1.setAdapter(myAd1);	

							Toast.makeText(TrashAppListActivity.this, "加載成功", Toast.LENGTH_SHORT).show();
							list1.stopRefresh();	

							// The title now uses the number of returned rows instead of the
							// intent's count.
							appTitle.setText("不给力应用"+sc.getData().getReplaceAppList().size()+"款");


							ShimmerTextView tv = (ShimmerTextView) findViewById(R.id.shimmer_tv);
							tv.setText("这些应用不太给力，换更好的？");
							Shimmer shimmer = new Shimmer();
							shimmer.setRepeatCount(0).setDuration(1000).setStartDelay(300).setDirection(Shimmer.ANIMATION_DIRECTION_LTR);
							shimmer.start(tv);

						} else{

							Toast.makeText(TrashAppListActivity.this, sc.getErrorMessage()+"获取数据失败！请稍后刷新重试！", Toast.LENGTH_LONG).show();
							list1.stopRefresh();
						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {

				Toast msg = Toast.makeText(TrashAppListActivity.this,"网络不给力",Toast.LENGTH_SHORT);
				msg.show();
				list1.stopRefresh();

			}
		});
		ZyccstApplication.getRequestQueue().add(request);
		// Each call to loadinfo replaces the click handler set in onCreate with this one, which
		// forwards the clicked row's fields to ReplaceListActivity.
		list1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
									long id) {

				Intent intent=new Intent(TrashAppListActivity.this,ReplaceListActivity.class);
				Bundle bundle =new Bundle();
				bundle.putInt("localid", (Integer) ((Map< String,Object>)adapter.getAdapter().getItem(pos)).get("localid"));
				bundle.putInt("appId", (Integer) ((Map< String,Object>)adapter.getAdapter().getItem(pos)).get("appId"));
				bundle.putString("title",((Map< String,Object>)adapter.getAdapter().getItem(pos)).get("title").toString());
				bundle.putString("packname",((Map< String,Object>)adapter.getAdapter().getItem(pos)).get("packname").toString());

				// loadinfo never stores Editor, so rows built there send the fallback text.
				if (((Map< String,Object>)adapter.getAdapter().getItem(pos)).get("Editor")==null)
					bundle.putString("Editor","暂无" );	
				else 
					bundle.putString("Editor",((Map< String,Object>)adapter.getAdapter().getItem(pos)).get("Editor").toString());	

				bundle.putInt("AppGroupId",(Integer) ((Map< String,Object>)adapter.getAdapter().getItem(pos)).get("AppGroupId") );	
				intent.putExtras(bundle);
				startActivity(intent);


			}
		});

	}
	@Override
	public void onRefresh() {
		list1.stopLoadMore(1);
		scanlocal();
		loadinfo();
	}

	@Override
	public void onLoadMore() {
		list1.stopLoadMore(3);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		PackageManager packageManager1=this.getPackageManager();
		List<PackageInfo> packageInfoList1 = packageManager1.getInstalledPackages(0);
		SharedPreferences sp = this.getSharedPreferences("SP",MODE_PRIVATE);
		int localappcount=sp.getInt("localappcount_trash", -1);

		// reload when the number of installed packages changed since the last scan
		if (localappcount>=0){
			// Any difference in the total count triggers a rescan and reload, and the new count is
			// saved so the next resume compares against it.
			if (localappcount!=packageInfoList1.size()){
				Toast msg = Toast.makeText(TrashAppListActivity.this,"本地数据发生变化,正在刷新",Toast.LENGTH_SHORT);
				msg.show();
				scanlocal();
				loadinfo();
				setLocalAppCount(packageInfoList1.size());
			} }

	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}


	/**
	 * Saves the count under localappcount_trash. commit writes synchronously before returning.
	 */
	public void setLocalAppCount(int num){
		SharedPreferences sp = this.getSharedPreferences("SP",MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putInt("localappcount_trash", num);
		editor.commit();
	}
}
