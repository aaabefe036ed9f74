/*
 * Shows a list of replacement apps for the app id passed in the launching intent, and lets the
 * user download and install them. One encrypted JSON request fills the list. Each row is marked by
 * whether its name appears among installed non-system app labels, or by a download percent stored
 * in the "SP" preferences under the row title. A footer offers up to two further recommendations,
 * each of which reopens this screen for its id, and a message form that posts a comment for the
 * category. mapList1 is shared by the adapter, scanlocal and the download threads, and Timer tasks
 * post to main-thread Handlers every 500 ms to redraw progress.
 */
package com.example.replace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdList extends Activity {
	
	private ListView listview;
	/**
	 * Stays null until the recommendation response arrives, because the adapter's getCount reads
	 * mapList1, which is also null until then.
	 */
	private MyAdapter myAd;
    /**
     * The listdata_footer view holding the recommendation slots; it is removed again when the
     * response carries no recommended apps.
     */
    private View view;
    private View viewdp;
    /**
     * One map per row, index-aligned with nameList. The "isIn" key holds the row state: "0" not
     * installed, "1" installed, "2" downloaded but not installed, "3" download-url request
     * pending, "4" downloading. The download thread also adds "fileSize" and "DownloadSize".
     */
    private ArrayList<Map<String, Object>> mapList1;
    private TextView title;
    private TextView info;
    private TextView infodp;
    private ImageView image;
	private ImageButton gohome;
    private ImageButton goback;
    private ImageButton uninstall;
    private RelativeLayout r1;
    private RelativeLayout r2;
    /**
     * Written by the download thread and read by the adapter's handler when it receives message 2,
     * to choose between the success and failure toast.
     */
    private boolean flag = false;
    /**
     * Either "btn" (the form is hidden, so a click opens it) or "send" (the form is open, so a
     * click posts the message).
     */
    private String msgflag;
    private Boolean isfirstOpen = true;
    /**
     * Comma-joined labels of installed non-system apps with spaces removed. Rows are matched
     * against it with indexOf, so a row name that occurs inside any label counts as installed.
     */
    private String appnames;
    /**
     * Category of the first setup entry in the response. It stays 0 until that response arrives,
     * and the message board post sends it.
     */
    private int CategoryId;
    /**
     * Space-stripped app names, one per mapList1 row in the same order. It is non-null only after
     * a successful response, which is what lets onResume start scanlocal.
     */
    private String[] nameList;
    /**
     * Polling timer that refreshes the list while a download is partly done. onPause cancels it,
     * and scanlocal creates a new one when needed.
     */
    private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.replace_list);
		
        goback = (ImageButton)findViewById(R.id.goback);
        goback.setOnClickListener(new View.OnClickListener() {
	        	@Override
				public void onClick(View v) {
					AdList.this.finish();					
				}
	        });
        gohome = (ImageButton)findViewById(R.id.gohome);
        // The home, uninstall, l1 and shadow views from the layout are not used on this screen, so
        // they are hidden.
        gohome.setVisibility(View.GONE);
	    listview=(ListView)findViewById(R.id.list);   
	    // Its "title" extra is passed on as DName when a row opens the detail page.
	    final Bundle bundle = getIntent().getExtras();
	    image = (ImageView)findViewById(R.id.image);
	    title = (TextView)findViewById(R.id.title);
	    info =(TextView)findViewById(R.id.info);
	    uninstall = (ImageButton)findViewById(R.id.uninstall);
	    uninstall.setVisibility(View.GONE); 
	    RelativeLayout l1 = (RelativeLayout)findViewById(R.id.l1);
	    l1.setVisibility(View.GONE); 
	    RelativeLayout shadow = (RelativeLayout)findViewById(R.id.shadow);
	    shadow.setVisibility(View.GONE);
        TextView bigtitle = (TextView)findViewById(R.id.bigtitle);
        bigtitle.setText("推荐的应用");
       
	    //点击项目进入详情页
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
		    	// Once footers are added, ListView wraps the adapter and getItem returns null for
		    	// footer positions. The null check therefore lets only data rows open
		    	// DetailActivity.
		    	if((Map<String,Object>)parent.getAdapter().getItem(position)!=null){
		    		Intent intent = new Intent(AdList.this,DetailActivity.class);
		    		Bundle bundle1 = new Bundle();
		    		// The row's dstAppId goes out as AppId, this screen's title as DName, and the
		    		// row title as title.
		    		bundle1.putInt("AppId",(Integer)((Map<String,Object>)parent.getAdapter().getItem(position)).get("dstAppId"));
		    		bundle1.putString("DName", bundle.getString("title").toString());
		    		bundle1.putString("title", ((Map<String,Object>)parent.getAdapter().getItem(position)).get("title").toString());
		    		intent.putExtras(bundle1);
		    		AdList.this.startActivity(intent);	
		    	}
			}
	    });
        
        //加载底部点评
        view = getLayoutInflater().inflate(R.layout.listdata_footer, null); 
    	viewdp = getLayoutInflater().inflate(R.layout.dianping, null); 
    	// Both footers are added here, before setAdapter runs in the response handler, which older
    	// Android versions require. The message board footer comes first and the recommendation
    	// footer last.
    	listview.addFooterView(viewdp);
    	listview.addFooterView(view);
    	
    	//点评功能相关控件显示
        infodp = (TextView)findViewById(R.id.infodp);
        final EditText msgin = (EditText)findViewById(R.id.MsgIn);
        final EditText username = (EditText)findViewById(R.id.username);
        // The message inputs start hidden. The first click on the message button shows them.
        msgin.setVisibility(View.GONE);
        username.setVisibility(View.GONE);
        final ImageButton msgbtn = (ImageButton)findViewById(R.id.MsgBtn);
        msgflag = "btn";
        msgbtn.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// msgflag only ever holds one of the two literals "btn" and "send".
				if (msgflag == "btn") {
					msgin.setVisibility(View.VISIBLE);
					username.setVisibility(View.VISIBLE);
					msgbtn.setImageDrawable(getResources().getDrawable(R.drawable.msgsend));
					msgflag = "send";
					//打开软键盘
					InputMethodManager inputManager = 
								(InputMethodManager)msgin.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
						// Forces the soft keyboard open and focuses the message field so the user
						// can type at once.
						inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
						msgin.requestFocus();
				}
				else{	
					// Second click: sends the name and message for the current CategoryId.
					Toast.makeText(AdList.this, "发送中", Toast.LENGTH_SHORT).show();
					String username1 = username.getText().toString();
					String message = msgin.getText().toString();
					GetPublishMessageBoard GetPublishMessageBoard1 = new GetPublishMessageBoard(CategoryId, username1, message);
		            EncryptJsonObjectRequest request2 = new EncryptJsonObjectRequest("http://api.example:3213/RequestAjax.ashx", 
		            		GetPublishMessageBoard1, 
		            		new Response.Listener<String>() {
		                @Override
		                public void onResponse(String response) {
		                	// Only the error code and message of the parsed reply are used.
		                	ResponseReplaceSetupList sc = JSON.parseObject(response, ResponseReplaceSetupList.class);
		                	// On a non-zero error code the form stays open with its text, so the
		                	// user can send again.
		                	if(sc.getErrorCode()!=0){
		                		Toast msg = Toast.makeText(AdList.this, sc.getErrorMessage()+"，请重试", Toast.LENGTH_LONG);
		                		msg.show();
		                	}
		                	else{
		                			Toast msg = Toast.makeText(AdList.this, "发送成功，需审核后显示", Toast.LENGTH_LONG);
		                			msg.show();
		                			// On success the message text is cleared, the keyboard and
		                			// inputs are hidden, and the button goes back to "btn" mode.
		                			// The username text is kept.
		                			msgin.setText("");
		                			InputMethodManager imm = (InputMethodManager) msgin.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		                			imm.hideSoftInputFromWindow(msgin.getWindowToken(), 0);
		                			msgin.setVisibility(View.GONE);
		                			username.setVisibility(View.GONE);
		    						msgflag = "btn";
		    						msgbtn.setImageDrawable(getResources().getDrawable(R.drawable.msgbtn));
		                	}		                
		                }
		            }, new Response.ErrorListener() {

		                @Override
		                public void onErrorResponse(VolleyError error) {
		                    Toast msg = Toast.makeText(AdList.this, error.toString(), Toast.LENGTH_SHORT);
		                    msg.show();
		                }
		            });
		            // Volley delivers both listeners on the main thread, so they may touch views
		            // directly.
		            ZyccstApplication.getRequestQueue().add(request2); 

				}				
			}
		});

       // The "appId" extra (lower-case a) identifies the app whose replacements are requested.
       // Bundle.getInt returns 0 when the key is absent.
       final Bundle bundle1 = getIntent().getExtras();
        //得到已安装的非系统应用列表
        final PackageManager packageManager1 = getPackageManager();
        List<PackageInfo> packageInfoList1 = packageManager1.getInstalledPackages(0);
        appnames = null;
        for(int i=0;i<packageInfoList1.size();i++)
        {
		    PackageInfo pak1 = packageInfoList1.get(i);
		    
		    //判断是否为非系统预装的应用程序
		    if((pak1.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
		    {
		        // Regular and non-breaking spaces are stripped before the comma is added, so the
		        // label "Foo Bar" contributes "FooBar," and can match row names stripped the same
		        // way.
		        String tmpf=pak1.applicationInfo.loadLabel(getPackageManager()).toString().replaceAll(" ", "").replaceAll("\u00a0", "") + ',';
		        appnames += tmpf;
		    }
        } 
        //获取此产品的推荐数据
        final GetReplaceRecommendList GetReplaceAppList = new GetReplaceRecommendList(bundle1.getInt("appId"));
        // Posted to the same endpoint as the message board. Which operation runs is decided by the
        // request object passed in.
        final EncryptJsonObjectRequest request = new EncryptJsonObjectRequest("http://api.example:3213/RequestAjax.ashx", 
        		GetReplaceAppList, 
        		new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	
            	final ResponseReplaceRecommendList sc = JSON.parseObject(response, ResponseReplaceRecommendList.class);
            	final TextView loading = (TextView)findViewById(R.id.loading);
            	// The loading text is hidden on any parsed reply, whether it succeeds or fails.
            	loading.setVisibility(View.GONE);
            	// Needs data with at least one setup entry. Otherwise only an error toast is
            	// shown, no adapter is set, and nameList stays null.
            	if(sc.getData()!=null&&sc.getData().getSetupAppList().size()>0){
                	// The first setup entry supplies the category text, category id and editor for
                	// the whole screen.
                	infodp.setText(sc.getData().getSetupAppList().get(0).getCategoryDisadvantage());
                	CategoryId = sc.getData().getSetupAppList().get(0).getCategoryId();
        		    mapList1 = new ArrayList<Map<String, Object>>();

        		    SharedPreferences sp = AdList.this.getSharedPreferences("SP", Context.MODE_PRIVATE);
        		    // Sum of stored download percents over all rows. It decides below whether
        		    // progress polling is needed.
        		    int check = 0;
        		    //生成动态数组，加入数据
        		    nameList = new String[sc.getData().getSetupAppList().size()];
	        		for(int i=0;i<sc.getData().getSetupAppList().size();i++)
	        		{
	        			// Keyed by the unstripped app name, the same key the download thread
	        			// writes percents under. A missing key counts as 0.
	        			int per1 = sp.getInt(sc.getData().getSetupAppList().get(i).getAppName(), 0);
	        			check+=per1;
		        	    Map<String, Object> map1 = new HashMap<String, Object>();
		        	    map1.put("info", sc.getData().getSetupAppList().get(i).getAdvantage());
		        	    map1.put("title", sc.getData().getSetupAppList().get(i).getAppName());
		        	    map1.put("tagImg", sc.getData().getSetupAppList().get(i).getAppImageUrl());
		        	    map1.put("srcAppId", sc.getData().getSetupAppList().get(i).getAppId());
		        	    map1.put("AppGroupId", sc.getData().getSetupAppList().get(i).getAppGroupId());
		        	    // srcAppId and dstAppId both take the entry's getAppId. The download-url
		        	    // request and the detail page read them.
		        	    map1.put("dstAppId", sc.getData().getSetupAppList().get(i).getAppId());
		        	    map1.put("Editor", sc.getData().getSetupAppList().get(i).getEditor());
		        	    map1.put("FileSize", sc.getData().getSetupAppList().get(i).getFileSize());

		        	    //对比应用列表确定图标状态
		        		if(appnames.indexOf(sc.getData().getSetupAppList().get(i).getAppName().replaceAll(" ", ""))>-1){
		        			map1.put("isIn", "1");
		        		}
		        		else{//本地应用列表中没有该项产品
		        			if(per1>0&&per1<100){
			        		    map1.put("isIn", "4");//表示正在下载中	
		        			}		  
		        			else if(per1==100)
		        			{
		        				map1.put("isIn", "2");//表示下载完成，但未安装
		        			}
		        			else{
		        				map1.put("isIn", "0");//表示未安装
		        			}
		        		}
	        		    mapList1.add(map1);
		        	    nameList[i] = sc.getData().getSetupAppList().get(i).getAppName().replaceAll(" ", "");
		
	        		}
	        		
	        		//设置推荐图标及名称的风格
	        		final ArrayList<Map<String, Object>> admapList = new ArrayList<Map<String, Object>>();
	        		for(int i=0;i<sc.getData().getRecommendAppList().size();i++)
	        		{
		        	    Map<String, Object> admap = new HashMap<String, Object>();
		        	    admap.put("title", sc.getData().getRecommendAppList().get(i).getAppName());
		        	    admap.put("tagImg", sc.getData().getRecommendAppList().get(i).getAppImageUrl());
		        	    admap.put("AppGroupId", sc.getData().getRecommendAppList().get(i).getAppGroupId());
		        	    admap.put("AppId", sc.getData().getRecommendAppList().get(i).getAppId());
		        	    admap.put("adnum", sc.getData().getRecommendAppList().get(i).getRecommendCount());
		        	    admapList.add(admap);
		        		
	        		}
	        	    ImageView adimg = (ImageView)findViewById(R.id.adimg);
	        	    TextView adt = (TextView)findViewById(R.id.adt);
	        	    TextView adnum = (TextView)findViewById(R.id.adnum);
	        	    ImageView adimg1 = (ImageView)findViewById(R.id.adimg1);
	        	    TextView adt1 = (TextView)findViewById(R.id.adt1);
	        	    TextView adnum1 = (TextView)findViewById(R.id.adnum1);
	        	    // With no recommendations the footer is removed. With one, slot r1 is filled
	        	    // and r2 hidden. With two, both slots are filled.
	        	    switch(admapList.size()){
		        	    case 0:
		        	    	listview.removeFooterView(view);
		        	    	break;
		        	    case 1:		
		        	    	ImageLoader.getInstance().displayImage(admapList.get(0).get("tagImg").toString()
		        	    			,adimg);
		        	    	adt.setText(admapList.get(0).get("title").toString());
		        	    	adnum.setText(admapList.get(0).get("adnum").toString());
		        			r1 = (RelativeLayout)findViewById(R.id.r1);
			        	    r1.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
                        			// Opens a new AdList for the recommended app, carrying its id,
                        			// title and icon url.
                        			Intent intent = new Intent(AdList.this,AdList.class);
        				    		Bundle bundle1 = new Bundle();
        				    		bundle1.putInt("appId", (Integer)admapList.get(0).get("AppId"));
                        			bundle1.putString("title", admapList.get(0).get("title").toString());
                        			bundle1.putString("tagImg", admapList.get(0).get("tagImg").toString());
        				    		intent.putExtras(bundle1);
                        			
        				    		AdList.this.startActivity(intent);									
        				    		// Finishing after startActivity replaces this screen, so
        				    		// following recommendations does not pile up screens on the
        				    		// back stack.
        				    		AdList.this.finish();
								}
							});
							r2 = (RelativeLayout)findViewById(R.id.r2);
							r2.setVisibility(View.GONE);
		        	    	break;
		        	    case 2:	
		        	    	ImageLoader.getInstance().displayImage(admapList.get(0).get("tagImg").toString()
		        	    			,adimg);
		        	    	adt.setText(admapList.get(0).get("title").toString());
		        	    	adnum.setText(admapList.get(0).get("adnum").toString());
		        	    	ImageLoader.getInstance().displayImage(admapList.get(1).get("tagImg").toString()
		        	    			,adimg1);
		        	    	adt1.setText(admapList.get(1).get("title").toString());
		        	    	adnum1.setText(admapList.get(1).get("adnum").toString());
		        			r1 = (RelativeLayout)findViewById(R.id.r1);
			        	    r1.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
                        			Intent intent = new Intent(AdList.this,AdList.class);
        				    		Bundle bundle1 = new Bundle();
        				    		bundle1.putInt("appId", (Integer)admapList.get(0).get("AppId"));
                        			bundle1.putString("title", admapList.get(0).get("title").toString());
                        			bundle1.putString("tagImg", admapList.get(0).get("tagImg").toString());
        				    		intent.putExtras(bundle1);
                        			
        				    		AdList.this.startActivity(intent);									
        				    		AdList.this.finish();
								}
							});
							r2 = (RelativeLayout)findViewById(R.id.r2);
			        	    r2.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
                        			Intent intent = new Intent(AdList.this,AdList.class);
        				    		Bundle bundle1 = new Bundle();
        				    		bundle1.putInt("appId", (Integer)admapList.get(1).get("AppId"));
                        			bundle1.putString("title", admapList.get(1).get("title").toString());
                        			bundle1.putString("tagImg", admapList.get(1).get("tagImg").toString());
        				    		intent.putExtras(bundle1);
                        			
        				    		AdList.this.startActivity(intent);									
        				    		AdList.this.finish();
								}
							});
		        	    	break;
	        	    }
	        	    
		    		myAd =new MyAdapter();
		            listview.setAdapter(myAd);
		            TextView Editor = (TextView)findViewById(R.id.Editor);
		            // The editor line comes from the first setup entry, like the category fields.
		            Editor.setText("编辑：" + sc.getData().getSetupAppList().get(0).getEditor());
		                	// Polling starts only when the summed percents are not a whole
		                	// multiple of 100. For example, stored values of 100 and 40 give 140,
		                	// so it polls, while 100 and 100 give 200, so it does not.
		                	if (check>0&&check%100!=0){
            	    	    // Created on the main thread, so handleMessage runs there. The
            	    	    // TimerTask runs on the Timer's own thread, where views must not be
            	    	    // touched.
            	    	    final Handler handler1 = new Handler()
            	    	    {
            		   	     @SuppressLint("NewApi")
            			   	     public void handleMessage(Message msg)
            					   {
            						   super.handleMessage(msg);
            						    switch (msg.what) {  
            						    case 1:       
		                          	    	myAd.notifyDataSetChanged();
            						        break;
            						    }               
            					   }
        	    	    };	   
            		    timer = new Timer();
            		    TimerTask task = new TimerTask(){
            		    public void run() {  
            					   Message message = new Message();
            					   message.what = 1;
            					   handler1.sendMessage(message);
            					   }
            		    };
            		    // Runs immediately, then every 500 ms, until onPause cancels the timer.
            		    timer.schedule(task, 0, 500);
            	    	}

            	}else{
            		Toast.makeText(AdList.this, sc.getErrorMessage()+"获取数据失败！请后退刷新重试！", Toast.LENGTH_LONG).show();
            	}
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast msg = Toast.makeText(AdList.this, error.toString(), Toast.LENGTH_SHORT);
                msg.show();
            }
        });
        // The recommendation request is queued 100 ms after onCreate on the main looper, not
        // synchronously.
        new Handler().postDelayed(new Runnable(){   
            public void run() {   
     	    	 ZyccstApplication.getRequestQueue().add(request);
            }
     	 }, 100);   
        
	}
	@Override
	public void onResume() {
	    super.onResume();  
	    // Skipped on the first resume after onCreate, because nameList is only filled once the
	    // recommendation response arrives.
	    if (nameList != null){
        	new Handler().postDelayed(new Runnable() {   
            public void run() {   
            	scanlocal();
            }
     	}, 100);   
	    }
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    // A cancelled Timer cannot be rescheduled, which is why scanlocal builds a new one.
	    if (timer != null){
	    	timer.cancel();
	    }
	}
	/**
	 * Re-reads the installed apps after the user returns, for example from the installer. Each row
	 * becomes "1" if its name is found and "0" otherwise, replacing any "2", "3" or "4". The list
	 * is refreshed once, and polling restarts while some stored percent is partial. Any download
	 * progress still shows, because getView reads the stored percent directly.
	 */
	public void scanlocal()
	{
		getIntent();		
        //得到已安装的非系统应用列表
        final PackageManager packageManager1 = getPackageManager();
        List<PackageInfo> packageInfoList1 = packageManager1.getInstalledPackages(0);
        String names=null;
		SharedPreferences sp = AdList.this.getSharedPreferences("SP", Context.MODE_PRIVATE);
        int checkLocal = 0;
        for(int i=0;i<packageInfoList1.size();i++)
        {
		    PackageInfo pak1 = packageInfoList1.get(i);
		    
		    //判断是否为非系统预装的应用程序
		    if((pak1.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
		    {
		        String tmpf=pak1.applicationInfo.loadLabel(getPackageManager()).toString().replaceAll(" ", "").replaceAll("\u00a0", "") + ',';
		        names += tmpf;
		    }
        }
    	// Index i of nameList and of mapList1 refer to the same row, so the match result is
    	// written back to that row's map.
    	for(int i=0;i<nameList.length;i++){
    		if (names.indexOf(nameList[i]) > -1){
    			mapList1.get(i).put("isIn", "1");
    		}
    		else{
    			mapList1.get(i).put("isIn", "0");
    		}
    		// Reads the percent under the row title, the same key the download thread writes.
    		checkLocal += sp.getInt(mapList1.get(i).get("title").toString(), 0);
    	}
	    final Handler handler2 = new Handler()
	    {
		     @SuppressLint("NewApi")
			     public void handleMessage(Message msg)
			   {
				   super.handleMessage(msg);
				    switch (msg.what) {  
				    case 1:       
                  	    	myAd.notifyDataSetChanged();
				        break;
				    }                 
			   }
	    };	   
	    // One refresh is posted at once, whether or not polling follows.
	    Message message = new Message();
	    message.what = 1;
	    handler2.sendMessage(message);
	    // Uses the same multiple-of-100 test as onCreate.
	    if (checkLocal>0&&checkLocal%100!=0){
		//执行循环更新UI操作
	    timer = new Timer();
	    TimerTask task = new TimerTask(){
	    public void run() {  
			   Message message = new Message();
			   message.what = 1;
			   handler2.sendMessage(message);
			   }
	    };
	    timer.schedule(task, 0, 500);
	    }
	    
		
	}
	
    /**
     * Binds mapList1 rows to the replacelistdata layout. Each row shows either a progress bar with
     * a percent or an install button that reflects isIn, and a click on that button starts the
     * download flow.
     */
    class MyAdapter extends BaseAdapter{

		public int getCount() {
			return mapList1.size();
		}

		public Object getItem(int position) {
			return mapList1.get(position);
		}

		public long getItemId(int position) {
			// Item ids are not used; the click handler reads the row map through getItem.
			return 0;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) { 
			
		    Map<String, Object> m = mapList1.get(position);
		    ViewHolder holder ;
			// The views are looked up once per inflated row and kept in a ViewHolder tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();										
				convertView = AdList.this.getLayoutInflater().inflate(R.layout.replacelistdata, null);
	            holder.title = (TextView) convertView.findViewById(R.id.title);  
	            holder.info = (TextView) convertView.findViewById(R.id.info);  
	            holder.tagImg = (ImageView) convertView.findViewById(R.id.image);  
	            holder.install = (ImageButton) convertView.findViewById(R.id.install);  
	            holder.pgFilePro = (ProgressBar)convertView.findViewById(R.id.filepro);
	            holder.percent = (TextView)convertView.findViewById(R.id.percent);
				holder.FileSize = (TextView)convertView.findViewById(R.id.FileSize);
	            convertView.setTag(holder);								    
			}else{
				holder =(ViewHolder) convertView.getTag(); 
			}
			final ViewHolder holder1 = holder;
			// A new Handler is made on every bind. Message 1 refreshes the whole list. Message 2
			// reports the download outcome from flag and updates this bind's install button.
			final Handler handler  = new Handler()
	        {
		   	     @SuppressLint("NewApi")
			   	     public void handleMessage(Message msg)
					   {
						   super.handleMessage(msg);
						    switch (msg.what) {  
						    case 1:       
                      	    	   notifyDataSetChanged();
						        break;
						    case 2:
			             		  if (flag) {
			         				Toast.makeText(AdList.this, "文件下载完成！",
			                				Toast.LENGTH_SHORT).show();
			         				holder1.install.setImageDrawable(getResources().getDrawable(R.drawable.installing));
			         				holder1.install.setClickable(false);

			         			}else{
                  	    			Toast.makeText(AdList.this, "文件下载失败！",
                  	    					Toast.LENGTH_SHORT).show();
                  	    			holder1.install.setImageDrawable(getResources().getDrawable(R.drawable.install));
                  	    			
                  	    		}
							   
						    default: 
							   break;
						    } 
					   }
	        };			
	 		// position is captured per bind, and the row map is read again from mapList1 when the
	 		// click happens.
	 		holder.install.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
                
				    final Map<String, Object> m = mapList1.get(position);
					// Asks the server for a download url using the row's source and destination
					// app ids.
					GetReplaceSetupDownloadUrl GetReplaceAppList = new GetReplaceSetupDownloadUrl((Integer)m.get("srcAppId"),(Integer)m.get("dstAppId"));
					EncryptJsonObjectRequest request = new EncryptJsonObjectRequest("http://api.example:3213/RequestAjax.ashx", 
			        		GetReplaceAppList, 
			        		new Response.Listener<String>() {
		                @Override
		                public void onResponse(String response) {
                			// The row is marked downloading as soon as any reply arrives, before
                			// the reply is checked.
                			m.put("isIn", "4");
		                	final ResponseReplaceSetupDownloadUrl sc = JSON.parseObject(response, ResponseReplaceSetupDownloadUrl.class);
		                	if(sc.getData() == null){
		                		Toast.makeText(AdList.this, sc.getErrorMessage()+"获取数据失败！请后退刷新重试！", Toast.LENGTH_LONG).show();
		                	}else{
		                		// The download runs on its own thread because blocking network I/O
		                		// is not allowed on the main thread.
		                		new Thread(new Runnable() {
				                    @Override
				                    public void run() {
				                        try{
				                    			SharedPreferences sp = AdList.this.getSharedPreferences("SP", Context.MODE_PRIVATE);
				                    	    	SharedPreferences.Editor editor = sp.edit();
				                    			// The row title is the preferences key for this
				                    			// download's percent.
				                    			String s = m.get("title").toString();
								                String sourceUrl = sc.getData().getUrl();
								                HttpURLConnection urlConn = (HttpURLConnection) new URL(sourceUrl)
								                        .openConnection();
								                // The content length drives the percent below, and
								                // it is also stored in the row as "fileSize".
								                int fileSize = urlConn.getContentLength();
								                m.put("fileSize", fileSize);
								                InputStream is = urlConn.getInputStream();
								                if (is != null) {
								                    // Extension and name come from the url's last
								                    // segment. For example, a url ending
								                    // "/files/app-1.2.apk" gives expandName "apk" and
								                    // fileName "app-1.2".
								                    String expandName = sourceUrl.substring(
								                            sourceUrl.lastIndexOf(".") + 1,
								                            sourceUrl.length()).toLowerCase();// 获取后缀名
								                    String fileName = sourceUrl.substring(
								                            sourceUrl.lastIndexOf("/") + 1,
								                            sourceUrl.lastIndexOf("."));// 获取文件名
								                    // Downloads go to a "tihuan" folder at the root of
								                    // external storage. mkdirs creates it when it is
								                    // missing.
								                    File filedir = new File(
								                            Environment.getExternalStorageDirectory()
								                                    .getAbsolutePath()
								                        + File.separator + "tihuan");
								                    filedir.mkdirs();
								                    String filepath= "file"+filedir;
													    // 创建文件  
								                    File file = new File(Environment.getExternalStorageDirectory()
											                                    .getAbsolutePath()
											                + File.separator + "tihuan"
											                + File.separator + fileName + "."+ expandName) ;
								                    FileOutputStream fos = new FileOutputStream(file);
								                    byte[] buf = new byte[128];
	                                                // A separate timer posts message 1 every 500 ms,
	                                                // starting after 500 ms, so the list redraws
	                                                // progress during the copy. The finally block
	                                                // cancels it.
	                                                Timer timer = new Timer();
	                                                TimerTask task = new TimerTask(){
	                                                public void run() {
	                                                                   Message message = new Message();
	                                                                   message.what = 1;
	                                                                   handler.sendMessage(message);
	                                                                   }
	                                                };
	                                                timer.schedule(task, 500, 500);
								                    int temp = 0;
								                    int numread;
								                    try {
								                    // Copies in 128-byte reads until read returns -1 at
								                    // end of stream.
								                    while ((numread = is.read(buf)) > 0) {
											                fos.write(buf, 0, numread);
											                temp += numread;
										                  //更新进度条
	                                                    mapList1.get(position).put("DownloadSize", temp);
										                // Float division keeps the fraction. For example,
										                // 512000 of 2048000 bytes gives 0.25, so 25. Integer
										                // division would give 0 until the end.
										                int percent = (int) (((float)temp/fileSize) * 100);
											    	    // The percent is committed after each read, so
											    	    // getView and the polling sums always see the latest
											    	    // value.
											    	    editor.putInt(s, percent);
											    	    editor.commit();
								                    }
								                    } finally {
								                        fos.close();
								                        timer.cancel();
								                        is.close();
								                        urlConn.disconnect();
								                    }
											    	// 100 marks the download complete. getView then
											    	// shows the button again, since only values 1 to 99
											    	// show the progress bar.
											    	editor.putInt(s, 100);
											    	editor.commit();
											    	handler.sendEmptyMessage(1);

								                    //安装
									                  Intent intent = new Intent(Intent.ACTION_VIEW);
									                  intent.setDataAndType(Uri.fromFile(file),
									                          "application/vnd.android.package-archive");
									                  startActivity(intent);
								                }
								                flag = true;
				                            }catch (MalformedURLException e) {
						                        e.printStackTrace();
						                        flag = false;
						                    } catch (IOException e) {
						                        e.printStackTrace();
						                        flag = false;
						                        // On an I/O failure the stored percent is removed,
						                        // so the row no longer shows progress, and the list
						                        // is refreshed.
						                        AdList.this.getSharedPreferences("SP", Context.MODE_PRIVATE).edit().remove(m.get("title").toString()).commit();
						                        handler.sendEmptyMessage(1);
						                    }
						                    // Sent after both the success and the failure path, so
						                    // the handler always shows a result toast.
						                    handler.sendEmptyMessage(2);
				            }
				           }).start();
		                	}
		                }
		            }, new Response.ErrorListener() {

		                @Override
		                public void onErrorResponse(VolleyError error) {
		                    Toast msg = Toast.makeText(AdList.this, error.toString(), Toast.LENGTH_SHORT);
		                    msg.show();
		                }
		            });
					// Before the request is queued, the row shows the non-clickable "ready" image
					// and state "3", so a rebind keeps that look until the reply arrives.
					holder1.install.setImageDrawable(getResources().getDrawable(R.drawable.ready));
	                m.put("isIn", "3");
			 		ZyccstApplication.getRequestQueue().add(request);		
				}
		});  
	    	    
			//显示下载进度
    		SharedPreferences sp = AdList.this.getSharedPreferences("SP", Context.MODE_PRIVATE);
    		// Returns -1 when no download was ever stored for this title.
    		int per = sp.getInt(m.get("title").toString(), -1);
	                // A stored percent from 1 to 99 replaces the install button with the progress
	                // bar and percent text.
	                if(per>0&&per<100){
	                	holder.install.setVisibility(View.GONE);
	                	holder.pgFilePro.setVisibility(View.VISIBLE);
	                	holder.percent.setVisibility(View.VISIBLE);
	                	holder.pgFilePro.setProgress(per);		                	
	                	holder.percent.setText(String.valueOf(per)+"%");

    	    	    }
	                else{
	                	holder.install.setVisibility(View.VISIBLE);
	                	holder.pgFilePro.setVisibility(View.GONE);
	                	holder.percent.setVisibility(View.GONE);
	                	// With no partial download, isIn sets the button. "0" and "2" are
	                	// clickable to start a download, "1" shows installed, and "3" shows ready.
	                	// Both "1" and "3" are not clickable.
	                	if(m.get("isIn").toString() == "0"){
		                    holder.install.setImageDrawable(getResources().getDrawable(R.drawable.install));
			 				holder.install.setClickable(true);
			    	    }else if (m.get("isIn").toString() == "1"){
		                    holder.install.setImageDrawable(getResources().getDrawable(R.drawable.install_done));
			 				holder.install.setClickable(false);
			    	    }else if (m.get("isIn").toString() == "2"){
		                    holder.install.setImageDrawable(getResources().getDrawable(R.drawable.install));
			 				holder.install.setClickable(true);		               
			    	    }else if (m.get("isIn").toString() == "3"){
                    		holder.install.setImageDrawable(getResources().getDrawable(R.drawable.ready));
			 				holder.install.setClickable(false);

			    	    }
	    	    }

			
			holder.title.setText(m.get("title").toString());  
			holder.info.setText(m.get("info").toString());  
			// The server's FileSize value is shown with an "M" suffix.
			holder.FileSize.setText(m.get("FileSize").toString()+"M");
			ImageLoader.getInstance().displayImage(m.get("tagImg").toString(), holder.tagImg);  
			return convertView;

        }
		/**
		 * getView fills title, info, tagImg, install, percent, pgFilePro and FileSize from the row
		 * layout.
		 */
		class ViewHolder{

			TextView tagName;
			ImageView dp;
			ImageView bg128;
			ImageView image;
			TextView title;  
			TextView info;  
			ImageView tagImg;
			ImageButton install;
			TextView percent;
			ProgressBar pgFilePro;
			TextView FileSize;
		}
	 
	}
	

}
