/*
 * Shows, in a grid, the user's installed non-system apps that the server's GetReplaceAppList
 * command returns for the uploaded label list. scanlocal rebuilds mapList and appNameList from the
 * package manager. loadinfo then sends the labels and, on success, copies into mapList1 the local
 * entries named by each returned AppIndex, which MyAdapter1 draws. The two calls run in that order
 * 100 ms after onCreate and again on each pull-to-refresh, because the returned indexes only line
 * up with the scan the labels came from. Grid taps show a fixed cycle of 32 toast messages counted
 * by c.
 */
package com.example.replace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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

public class GoodAppListActivity extends Activity implements OnListViewListener,AdapterView.OnItemClickListener{
     
	 private 	PackageManager packageManager;
	 /**
	  * One entry per installed non-system app from the latest scan, in scan order; the server's
	  * AppIndex values are positions in this list.
	  */
	 private 	List<Map<String,Object>> mapList = new ArrayList();//存放列表数据
	 /**
	  * Rows the server matched, in response order; the grid adapter reads only this list, so it is
	  * what the grid displays.
	  */
	 private 	List<Map<String,Object>> mapList1 = new ArrayList();//存放列表数据
	 /**
	  * Reused by scanlocal for the entry it is building; each app gets a fresh HashMap.
	  */
	 private 	Map<String, Object> map;
	 /**
	  * Reused by the success callback for the row it is building; each row gets a fresh HashMap.
	  */
	 private 	Map<String, Object> map3;
	 private 	PullListView list1;
	 private    int num = 0;
	 private    TextView appTitle;
	 private    GridView gridview;
	 /**
	  * Last toast from a successful load or a grid tap, kept so the next tap can cancel it before
	  * showing its own.
	  */
	 private    Toast msg;
	 /**
	  * Cleaned labels of the scanned apps, in the same order as mapList, sent as the request
	  * payload.
	  */
	 private     JSONArray appNameList = new JSONArray();
	 private     MyAdapter1 myAd1 = new MyAdapter1();
	 /**
	  * Position in the 1 to 32 tap-message cycle; starts at 1 and wraps back to 1 after 32.
	  */
	 private     int c = 1;
	 
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.trashapplist);
	        
	        
	        final ShimmerTextView tv = (ShimmerTextView) findViewById(R.id.shimmer_tv);
	        tv.setText("这些应用不太好换");
	        
	        
	        Intent intent = this.getIntent();
		
			// Count passed by the launching activity; it is used only for the title, e.g. 5 gives
			// "个性应用5款".
			final int appcount = intent.getExtras().getInt("appcount");
	         
			ImageButton r1 = (ImageButton)findViewById(R.id.goback);
			r1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoodAppListActivity.this.finish();
				}
			});  		
	         
			ImageButton setBtn = (ImageButton)findViewById(R.id.setbtn);
			setBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(GoodAppListActivity.this, Set.class);  
					startActivity(intent);
				}
			});  	
	         appTitle = (TextView) findViewById(R.id.appTitle); 
	         appTitle.setText("个性应用" + appcount +"款");
	         list1 = (PullListView) findViewById(R.id.order_list1);
	         list1.setOnListViewListener(this);
	         list1.setOnItemClickListener(this);
		     gridview = (GridView) findViewById(R.id.gridview);
		     
		     
		     // Both steps are posted with a 100 ms delay on a Handler for this thread, so they run
		     // on the main thread after onCreate has returned.
		     Handler handler = new Handler();
		     handler.postDelayed(new Runnable(){
		         public void run() {
		        	 scanlocal();
		        	 loadinfo();
		         }
		     }, 100);
	        
	 }

	 
	 //遍历程序并添加至map
	  public void scanlocal() {
		
		    packageManager = getPackageManager();
	        List<PackageInfo> packageInfoList =packageManager.getInstalledPackages(0);//获取手机中所有应用程序信息
	        // Both lists are cleared so that a rescan replaces the old entries rather than
	        // appending; they are filled together and must keep the same order.
	        mapList.clear();
	        appNameList.clear();
	        Integer num = 0;
	        for(int i = 0; i < packageInfoList.size(); i++){
	            PackageInfo pak = packageInfoList.get(i);
	            //如果非系统程序，则添加至列表
	            if ((pak.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
	                 map = new HashMap<String, Object>();
	                 // Ordinary spaces and no-break spaces are removed from the label, e.g. "My
	                 // App" becomes "MyApp"; the same cleaned label goes to appNameList.
	                 map.put("title", pak.applicationInfo.loadLabel(getPackageManager()).toString().replaceAll(" ", "").replaceAll("\u00a0", ""));
	                 map.put("packname", pak.packageName.toString());
	                 // Stored as a Drawable; the adapter casts this value back when drawing the
	                 // cell.
	                 map.put("image", packageManager.getApplicationIcon(pak.applicationInfo));
	                 // localid is the position in the full installed-package list, not in mapList:
	                 // packages [system, user, user] give localid 1 and 2 at mapList positions 0
	                 // and 1.
	                 map.put("localid",i);
	           		 appNameList.add(pak.applicationInfo.loadLabel(getPackageManager()).toString().replaceAll(" ", "").replaceAll("\u00a0", ""));
	                 mapList.add(map);
	     
	                 num++;
	            }	
	        }		  
	  }
	  
	  //加载gridview
	  public void loadinfo(){
		    // The payload is appNameList as the last scanlocal left it, so it must follow a scan.
		    RequestData GetReplaceAppList = new RequestData(appNameList, "ReplacePhoneReplaceService/GetReplaceAppList", 1);
	    	EncryptJsonObjectRequest request = new EncryptJsonObjectRequest("http://api.appswap.example:3213/RequestAjax.ashx", 
	    			GetReplaceAppList, 
	    			new Response.Listener<String>()
	        {
	            @Override
	            public void onResponse(String response)
	            {
	            	// The response arrives as a raw string and is parsed with fastjson into
	            	// ReplaceAppListItem.
	            	ReplaceAppListItem sc = JSON.parseObject(response,ReplaceAppListItem.class);
	            	// A null Data block is treated as failure. The server's error text is shown
	            	// and the refresh indicator is stopped. mapList1 is not cleared, so the grid
	            	// keeps its previous rows.
	            	if (sc.getData() == null) {
	            		Toast.makeText(GoodAppListActivity.this, sc.getErrorMessage()+"获取数据失败！请稍后刷新重试！", Toast.LENGTH_LONG).show();
	            		list1.stopRefresh();
	            		return;
	            	}
	            	mapList1.clear();
	                for(int i = 0; i< sc.getData().getReplaceAppList().size(); i++){
	                map3 = new HashMap<String, Object>();
	                
	                // AppIndex refers to the position in the locally scanned mapList
	                int index = sc.getData().getReplaceAppList().get(i).getSrcApp().getAppIndex();
	                // Out-of-range indexes are skipped, e.g. AppIndex 7 with 5 scanned apps adds
	                // no row, so mapList1 can be shorter than the server's list.
	                if (index < 0 || index >= mapList.size()) {
	                	continue;
	                }
	                // Icon, localid, title and package come from the local scan; DstAppCount and
	                // AppId come from the server item.
	                map3.put("image", mapList.get(index).get("image"));
	                map3.put("localid", mapList.get(index).get("localid"));
	                
	                map3.put("title", mapList.get(index).get("title"));
	                map3.put("packname", mapList.get(index).get("packname"));

	                map3.put("tagName", sc.getData().getReplaceAppList().get(i).getDstAppCount());
	                map3.put("tagImg", "");
	                map3.put("appId", sc.getData().getReplaceAppList().get(i).getSrcApp().getAppId());
	                map3.put("showtip", "no");
	                map3.put("AppGroupId", 1);
	                mapList1.add(map3);
	            	}
	                
	                // The adapter is set again on each success, which makes the grid rebuild from
	                // the new mapList1.
	                gridview.setAdapter(myAd1);
	                // Kept in msg so that a later grid tap can cancel this toast.
	                msg = Toast.makeText(GoodAppListActivity.this, "加載成功",
	     	       	         Toast.LENGTH_SHORT);
	                msg.show();
	     	       	    list1.stopRefresh();
	                
	                
	                ShimmerTextView tv = (ShimmerTextView) findViewById(R.id.shimmer_tv);

	        	    tv.setText("这些应用不太好换");

	        	    // A new Shimmer with repeat count 0 runs the effect left to right over 1000
	        	    // ms, after a 300 ms delay, on each successful load.
	        	    Shimmer shimmer = new Shimmer();
	            	shimmer.setRepeatCount(0).setDuration(1000).setStartDelay(300).setDirection(Shimmer.ANIMATION_DIRECTION_LTR);
	            	shimmer.start(tv);	      
	                
	                
	            }
	        }, new Response.ErrorListener()
	        {
	            @Override
	            public void onErrorResponse(VolleyError error)
	            {
	            	// On network failure only a toast and a refresh stop happen; mapList1 and the
	            	// grid keep their previous contents.
	            	Toast msg = Toast.makeText(GoodAppListActivity.this, "网络不给力",
	     	       	         Toast.LENGTH_SHORT);
	            	msg.show();
	            	list1.stopRefresh();
	            }
	        });
	        // The request is queued asynchronously, so the listener below is installed before any
	        // response callback runs.
	        ZyccstApplication.getRequestQueue().add(request);
	    
	           // Each loadinfo call installs a new listener that replaces the previous one. c is a
	           // field, so the message cycle carries on across refreshes.
	           gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	        	   public void onItemClick(
	        		        AdapterView<?> parent, View view, int pos, long id) {		        			
		        			// The previous toast is cancelled so that rapid taps do not queue a
		        			// backlog of messages.
		        			if(msg != null){
		        				msg.cancel();
		        			}
							
					        String b = "您的APP已经相当优秀了";
					        int i = (int) (Math.random()*10+ Math.random() * 10);
					        
					       // each click shows the next message in sequence
					       switch(c){
					        case 1:
					        		b = "您的app已经相当优秀了";
					        	    break;
					        case 2:
					        		b = "不好换啊";
				        	        break;
					        case 3:
					        		b = "已经很牛了";
				        	        break;
					        case 4:
					        		b = "哥们好眼光";
				        	        break;
					        case 5:
					        		b = "行业第一？";
				        	        break;	
					        case 6:
					        		b = "APP达人";
				        	        break;
					        case 7:
					        		b = "期待IOS版吗？";
				        	        break;	
					        case 8:
					        		b = "连续点击有惊喜";
				        	        break;
					        case 9:
					        		b = "我就是替换";
				        	        break;
					        case 10:
					        		b = "用心做好APP";
				        	        break;
					        case 11:
					        		b = "吓死宝宝了";
				        	        break;
					        case 12:
					        		b = "臣妾做不到啊";
				        	        break;
					        case 13:
					        		b = "why are you so 吊？";
				        	        break;
					        case 14:
					        		b = "有完没完";
				        	        break;
					        case 15:
					        		b = "不要再点了";
				        	        break;
					        case 16:
					        		b = "再点手机屏幕要坏掉了";
				        	        break;
					        case 17:
					        		b = "您的手不累吗";
				        	        break;
					        case 18:
					        		b = "后面没有了";
				        	        break;
					        case 19:
					        		b = "真没有了";
				        	        break;
					        case 20:
					        		b = "我们是一个严肃的app";
				        	        break;
					        case 21:
					        		b = "您的手机已启动自毁程序";
				        	        break;	
					        case 22:
					        		// Cases 22 to 31 count down from 10 to 1 before the final
					        		// message at 32.
					        		b = "10";
				        	        break;
					        case 23:
					        		b = "9";
				        	        break;
					        case 24:
					        		b = "8";
				        	        break;
					        case 25:
					        		b = "7";
				        	        break;
					        case 26:
					        		b = "6";
				        	        break;	
					        case 27:
					        		b = "5";
				        	        break;
					        case 28:
					        		b = "4";
				        	        break;
					        case 29:
					        		b = "3";
				        	        break;
					        case 30:
					        		b = "2";
				        	        break;
					        case 31:
					        		b = "1";
				        	        break;
					        case 32:
					        		b = "peng!你赢了";
				        	        break;
					        	
					        	}
					        	
					       // Advance and wrap: after message 32 c returns to 1, so the 33rd tap
					       // shows the first message again.
					       c++;
					       if (c==33){
						   	  c=1;
						       }
					        
					        msg = Toast.makeText(GoodAppListActivity.this, b,
		      	       	         Toast.LENGTH_SHORT);
		      	       	    msg.show();
	        		    }
	        		});
	    }

    /**
     * A refresh rescans before reloading so that returned AppIndex values match the fresh mapList;
     * the response or error callback later stops the refresh indicator.
     */
    public void onRefresh() {
    	list1.stopLoadMore(1);
      	scanlocal();
        loadinfo();
      	
    }

    /**
     * Load-more is ended at once with stopLoadMore(3); loadinfo delivers all rows in one response.
     */
    public void onLoadMore() {
    	list1.stopLoadMore(3);
    }

		
		/**
		 * Adapter over mapList1; the grid re-reads it when the adapter is set again after each
		 * successful load.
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
				// New cells inflate goodlist_data and cache their image and title views in the
				// tag; recycled cells reuse the cached views.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.goodlist_data, null);
					holder.image = (ImageView) convertView.findViewById(R.id.image);
					holder.title = (TextView) convertView.findViewById(R.id.title);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				Map<String, Object> m = mapList1.get(position);
			
				// Every row built by loadinfo has AppGroupId 1, so the else branch is the one that
				// runs.
				if (m.get("AppGroupId").equals(0)){
					int aimage =  (int) (Math.random()*10) ;
					switch (aimage){
					}
				}else{
					int aimage =  (int) (Math.random()*10) ;
					switch (aimage){
					}
				}
				
				m.get("showtip");
				
				// Holds the Drawable stored by scanlocal; any other type here throws
				// ClassCastException.
				holder.image.setImageDrawable((Drawable)m.get("image"));	
				// Of the row's keys, only image and title are drawn; title is the cleaned label
				// from scanlocal.
				holder.title.setText(m.get("title").toString());
				return convertView;
			}

			class ViewHolder {
				ImageView arrow;
				RelativeLayout hostRelative;
				ImageView image;
				ImageView imageTitle;
				TextView info;
				ImageView tagImg;
				TextView tagName;
				TextView title;
				TextView titletxt;
				TextView txt3;
			}
		}


		  @Override
		  public void onItemClick(AdapterView<?> activity, View source,
	                int position, long id) {
		  }
		  
	 @Override
	  protected void onResume() {
		super.onResume();
		// Page statistics are paired with the lifecycle: onResume here and onPause below, each
		// after the super call.
		StatService.onResume(this);
	  }
	 
	 @Override
	  protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	  }
}
