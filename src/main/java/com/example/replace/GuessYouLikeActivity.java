/*
 * Shows a server-chosen list of apps that depends on which apps are installed on the device.
 * Shortly after onCreate, scanlocal reads the installed non-system apps into mapList and their
 * cleaned labels into appNameList. loadinfo then sends appNameList to the server and, on success,
 * rebuilds mapList1 from the reply and binds MyAdapter1, which reads only mapList1.
 * Pull-to-refresh runs the same scan-then-request pair, and so does onResume when the installed
 * package count differs from the one stored in SharedPreferences. Tapping a row opens
 * DetailActivity with that row's app id.
 */
package com.example.replace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alsabex.frame.listener.OnListViewListener;
import com.alsabex.frame.view.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查漏补缺20款
 */
public class GuessYouLikeActivity extends Activity implements
		OnListViewListener, AdapterView.OnItemClickListener {


	/**
	 * Holds the PackageManager from the latest scanlocal call. onResume uses its own local
	 * instance instead.
	 */
	private PackageManager packageManager;

	/**
	 * mapList holds the installed non-system apps found by scanlocal. mapList1 holds the server's
	 * list and is the only list the adapter reads.
	 */
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mapList1 = new ArrayList<Map<String, Object>>();

	private int num = 0;
	/**
	 * Labels of installed non-system apps in scan order, with spaces and non-breaking spaces
	 * removed. loadinfo sends this as AppNameList, so scanlocal must run first to fill it.
	 */
	private JSONArray appNameList = new JSONArray();

	private PullListView list1;
	private TextView appTitle;
	/**
	 * map and map3 hold the row currently being built. Each loop iteration assigns a fresh
	 * HashMap, so rows already added to a list are not overwritten.
	 */
	private Map<String, Object> map;
	private Map<String, Object> map3;
	/**
	 * Created once and reused; loadinfo sets it on the list again after every successful reply.
	 */
	private MyAdapter1 myAd1 = new MyAdapter1();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guessyoulike);

		Intent intent = getIntent();
		intent.getExtras();

		ImageButton goback = (ImageButton) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton setBtn = (ImageButton) findViewById(R.id.setbtn);
		setBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuessYouLikeActivity.this, Set.class);
				startActivity(intent);
			}
		});

		appTitle = (TextView) findViewById(R.id.appTitle);
		appTitle.setText("查漏补缺20款");

		// 初始化组件
		list1 = (PullListView) findViewById(R.id.order_list1);
		// PullListView calls back onRefresh and onLoadMore on this activity.
		list1.setOnListViewListener(this);
		// This handler has an empty body; loadinfo replaces it with one that opens DetailActivity.
		list1.setOnItemClickListener(this);

		// The Handler belongs to the main thread, so the scan and the request start there 100 ms
		// after onCreate. onResume runs before this runnable, so on a fresh start it compares
		// against the count stored by an earlier scan.
		final Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				// Order matters: loadinfo sends the appNameList that scanlocal fills.
				scanlocal();
				loadinfo();
			}
		}, 100);

	}

	public void scanlocal() {
		packageManager = this.getPackageManager();
		List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);

		// Both lists are cleared so that a rescan replaces their contents instead of appending to
		// them.
		mapList.clear();
		appNameList.clear();
		Integer num = 0;
		for (int i = 0; i < packageInfoList.size(); i++) {
			PackageInfo pak = packageInfoList.get(i);
			// 判断是否为非系统预装的应用过滤
			if ((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM) == 0) {

				// Reached only when the FLAG_SYSTEM bit is clear in the app's flags, so
				// preinstalled system apps are skipped.
				map = new HashMap<String, Object>();
				// Label cleaning example: "My App" becomes "MyApp". The same cleaning is applied
				// to the appNameList entry, so the row title matches the name that is sent.
				map.put("title", pak.applicationInfo.loadLabel(getPackageManager()).toString()
						.replaceAll(" ","").replaceAll("\u00a0","")); // 获取应用名
				map.put("packname", pak.packageName.toString());// 获取包名
				map.put("image", packageManager.getApplicationIcon(pak.applicationInfo)); // 获取应用图标
				// localid is the index in the full package list, system apps included, so its
				// values can have gaps.
				map.put("localid", i);
				appNameList.add(pak.applicationInfo.loadLabel(getPackageManager()).toString().replaceAll(" ","").replaceAll("\u00a0",""));
				
				mapList.add(map);
				num++;
			}

		}

		// Stores the total package count, system apps included, which is the same measure onResume
		// compares against.
		setLocalAppCount(packageInfoList.size());
	}

	public void loadinfo() {
		// Uses the four-argument RequestData, so Data carries AppNameList plus TopCategoryCount 20
		// and RandomAppCount 20.
		RequestData reqData = new RequestData(appNameList,"ReplacePhoneReplaceService/GetBlineZone",20,20);
		EncryptJsonObjectRequest request = new EncryptJsonObjectRequest(
				"http://api.example:3213/RequestAjax.ashx",  reqData,
			    new Response.Listener<String>() {
			        @Override
			        public void onResponse(String response) {
				        	// Volley delivers this callback on the main thread, so views can be
				        	// changed directly here.
				        	ResponseBlineZone sc =JSON.parseObject(response, ResponseBlineZone.class);
				        	// A null Data is treated as a failed request. In that case mapList1 is
				        	// left untouched, so the previous rows stay visible.
				        	if(sc.getData() !=null){
				        		mapList1.clear();
				        		// Each server App becomes one row map; getView later reads its
				        		// image, title, appinfo and filesize keys.
				        		for (int i = 0; i < sc.getData().getBlineZoneList().size(); i++) {

									map3 = new HashMap<String, Object>();

									map3.put("image", sc.getData().getBlineZoneList().get(i).getImageUrl());
									map3.put("title", sc.getData().getBlineZoneList().get(i).getAppName());
									map3.put("appId", sc.getData().getBlineZoneList().get(i).getAppId());
									map3.put("showtip", "no");
									map3.put("appinfo", sc.getData().getBlineZoneList().get(i).getAdvantage());
									map3.put("filesize", sc.getData().getBlineZoneList().get(i).getFileSize());
									mapList1.add(map3);
								}

								// Setting the adapter again after refilling mapList1 makes the
								// list reread the rows from the start.
								list1.setAdapter(myAd1);

								Toast.makeText(GuessYouLikeActivity.this, "加載成功", Toast.LENGTH_SHORT).show();
								// Each of the three outcomes (success, null Data, Volley error)
								// calls stopRefresh to end the pull indicator.
								list1.stopRefresh();
								ShimmerTextView tv = (ShimmerTextView) findViewById(R.id.shimmer_tv);
								Shimmer shimmer = new Shimmer();
								// Runs the shimmer on the text after each successful load, left to
								// right, with a 300 ms start delay and 1000 ms duration.
								shimmer.setRepeatCount(0).setDuration(1000).setStartDelay(300).setDirection(Shimmer.ANIMATION_DIRECTION_LTR);
								shimmer.start(tv);
				        	}else{
				        		// The server's error message is placed in front of the failure
				        		// text.
				        		Toast.makeText(GuessYouLikeActivity.this,sc.getErrorMessage()+"获取数据失败！请稍后刷新重试！", Toast.LENGTH_LONG).show();
				        		list1.stopRefresh();
				        	}
			        } 
			    },
			    new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError error) {
				        	// Network and HTTP failures reported by Volley arrive here; mapList1
				        	// stays unchanged.
				        	Toast msg = Toast.makeText(GuessYouLikeActivity.this, "网络不给力", Toast.LENGTH_SHORT);
							msg.show();
							list1.stopRefresh();
			        }
			    });
		// The request is queued on the application's shared Volley queue.
		ZyccstApplication.getRequestQueue().add(request);
		
		// Registered again on every loadinfo call, replacing the previous listener, including the
		// activity's own empty onItemClick.
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int pos,
            long id) {
            Map<String, Object> map;
            // getItem returns the mapList1 row; a null item is skipped.
            map = (Map<String, Object>)parent.getAdapter().getItem(pos);
            
            if (map != null){
            	//show apk info
                 Intent intent = new Intent(GuessYouLikeActivity.this, DetailActivity.class);
                 Bundle bundle = new Bundle();
                 // appId was stored from the int getAppId, so it is a boxed Integer for server
                 // rows and the cast holds.
                 bundle.putInt("AppId", (Integer)map.get("appId"));
                 bundle.putString("DName", "");
                 // A comma is appended, so a title of "Foo" is sent as "Foo,"; the title must be
                 // non-null here.
                 bundle.putString("title", map.get("title").toString()+",");
                 intent.putExtras(bundle);
				 startActivity(intent);
            }
            }
            });

	}

	/**
	 * Rescans the installed apps and requests the list again. The refresh indicator stops when
	 * the response or the error arrives.
	 */
	@Override
	public void onRefresh() {

		// 刷新调用扫描和请求服务器
		list1.stopLoadMore(1);
		// 扫描
		scanlocal();
		loadinfo();

	}

	@Override
	public void onLoadMore() {
		// No further pages are fetched; the load-more footer is stopped at once.
		list1.stopLoadMore(3);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	protected void onResume() {

		super.onResume();
		// Baidu Mobile Stats page tracking, paired with StatService.onPause in onPause.
		StatService.onResume(this);

		PackageManager packageManager = GuessYouLikeActivity.this.getPackageManager();
		List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);

		// The rescan runs only when a count is stored under "localappcount_guess" (the -1 default
		// means none) and it differs from the current total package count.
		SharedPreferences prefs = getSharedPreferences("SP", MODE_PRIVATE);
		int localappcount = prefs.getInt("localappcount_guess", -1);
		if (localappcount >= 0) {
			if (localappcount != packageInfoList.size()) {
				Toast msg = Toast.makeText(GuessYouLikeActivity.this, "本地数据发生变化,正在刷新", Toast.LENGTH_SHORT);
				msg.show();
				scanlocal();
				loadinfo();
				// scanlocal has already stored its own count; this stores the count read here, so
				// the next resume rescans only if the packages change again.
				setLocalAppCount(packageInfoList.size());
			}
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Writes SP/localappcount_guess with commit, which is synchronous, so a later onResume reads
	 * the new value.
	 */
	public void setLocalAppCount(int num) {
		SharedPreferences prefs = getSharedPreferences("SP", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("localappcount_guess", num);
		editor.commit();
	}

	
	/**
	 * Reads only mapList1, so the rows change only when loadinfo's success branch refills that
	 * list.
	 */
	class MyAdapter1 extends BaseAdapter {
		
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
        @SuppressLint("NewApi")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled: a view is inflated only when convertView is null, and its
            // ViewHolder is kept as the tag so later calls skip findViewById.
            if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = getLayoutInflater().inflate(R.layout.guessyoulike_data,null);
                    holder.image = (ImageView) convertView.findViewById(R.id.image);
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.appinfo = (TextView) convertView.findViewById(R.id.appinfo);
                    holder.filesize = (TextView) convertView.findViewById(R.id.filesize);
                    convertView.setTag(holder);

            } else {
                    holder = (ViewHolder) convertView.getTag();
            }
            //利用mapList1中的position位置取得map
            Map<String, Object> m = mapList1.get(position);
            
            // The image load is skipped when the row has no image URL.
            if (m.get("image") != null){
            	ImageLoader.getInstance().displayImage(m.get("image").toString(),holder.image);
            }
            // title, appinfo and filesize must be non-null for toString. A filesize of "12.5" is
            // shown as "12.5M".
            holder.title.setText(m.get("title").toString());
            holder.appinfo.setText(m.get("appinfo").toString());
            holder.filesize.setText(m.get("filesize").toString()+"M");

            return convertView;
        }
 
        class ViewHolder{
        	public TextView filesize;
            public TextView appinfo;
            public ImageView image;
            public TextView title;
            
        }
	}

}
