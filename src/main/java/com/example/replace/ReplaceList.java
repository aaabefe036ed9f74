/*
 * Shows the replacement apps the server suggests for one installed source app, with each row's
 * install state, a download-and-install button, a message box and up to two recommended apps in a
 * footer. onCreate reads the Intent extras, loads installed app labels on the main thread after
 * 100 ms, then sends the list request 100 ms later; its response fills mapList1, which MyAdapter
 * renders. Each row carries an "isIn" code: "0" not installed, "1" installed, "2" downloaded to
 * 100 percent, "3" waiting for a download URL, "4" downloading. Download percentages are kept per
 * app title in the "SP" preferences, written by the download thread and read by getView. While any
 * stored percent is partial, a Timer refreshes the list every 500 ms until onPause cancels it, and
 * onResume rescans installed packages through scanlocal.
 */
package com.example.replace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class ReplaceList extends Activity{
	
	private ListView listview;
	private ImageButton gohome, goback, uninstall;
	private TextView title, info;
	private String appTitle, msgflag, _packname;
	private ImageView image;
	private RelativeLayout r1, r2;
	/**
	 * One map per replacement app, in server order, backing MyAdapter; keys include "title",
	 * "info", "tagImg", "srcAppId", "dstAppId", "AppGroupId", "Editor", "FileSize", "Alias" and
	 * the status code "isIn".
	 */
	private ArrayList<Map<String, Object>> mapList1;
	private View view, viewdp;
	/**
	 * Outcome of the last download thread, set there and read by a row handler's message 2 to
	 * choose the success or failure toast; all rows share it.
	 */
	private boolean flag = false;
	private Boolean isfirstOpen = true;
	/**
	 * Alias and nameList run parallel to mapList1 (index i is the same app), while appnames holds
	 * the labels of installed packages with spaces and non-breaking spaces removed.
	 */
	private String[] Alias, nameList , appnames;
	/**
	 * Category of the source app, taken from the list response and sent with message-board posts;
	 * it keeps the int default 0 until that response arrives.
	 */
	private int CategoryId;
	/**
	 * Set by scanlocal to 1 when the source package name still occurs in packnames, else 0.
	 */
	private Integer isInstall = 0;
	private MyAdapter myAd;
	/**
	 * Repeating refresh timer, started only when some stored percent is partial, and cancelled in
	 * onPause.
	 */
	private Timer listTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.replace_list);
		this.goback = (ImageButton) this.findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ReplaceList.this.finish();
			}
		});
		this.gohome = (ImageButton) this.findViewById(R.id.gohome);
		gohome.setVisibility(View.GONE);
		listview = (ListView)this.findViewById(R.id.list);
		
		
		final Bundle bundle = this.getIntent().getExtras();
		
		PackageManager pm = this.getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		// The "localid" extra is used as a position in the installed-package list fetched here,
		// and that entry supplies the header icon.
		PackageInfo pak = pinfo.get(bundle.getInt("localid"));
		image = (ImageView)this.findViewById(R.id.image);
		image.setImageDrawable(pm.getApplicationIcon(pak.applicationInfo));
		
		title = (TextView)this.findViewById(R.id.title);
		title.setText(bundle.getString("title"));
		appTitle = bundle.getString("title");
		info =(TextView)this.findViewById(R.id.info);
		
		final Integer dname = bundle.getInt("appId");
		uninstall = (ImageButton)this.findViewById(R.id.uninstall);
		// Rows whose AppGroupId extra is 2 get no uninstall button.
		if (bundle.getInt("AppGroupId")==2) {
			uninstall.setVisibility(View.GONE);
		}
      	uninstall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_DELETE with a "package:" URI asks the system to uninstall the source app
				// named by the "packname" extra.
				Uri packageURI = Uri.parse("package:"+bundle.getString("packname"));
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
				startActivity(uninstallIntent);
			}
		});        								
        
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clicks on the two footer rows reach this listener too; the ListView wraps the
				// adapter and returns null data for footers added without data, so this check
				// confines navigation to real rows.
				if (((Map<String, Object>)parent.getAdapter().getItem(position))!=null) {
					Intent intent = new Intent(ReplaceList.this, DetailActivity.class);
					Bundle bundle1 = new Bundle();
					// The detail screen gets the replacement's dstAppId, the source title as
					// "DName" and a title of the form "name,alias".
					bundle1.putInt("AppId", (Integer)(((Map<String, Object>)parent.getAdapter().getItem(position)).get("dstAppId")));
					bundle1.putString("DName",bundle.getString("title").toString());
					bundle1.putString("title",((Map<String, Object>)parent.getAdapter().getItem(position)).get("title").toString()+","
								+((Map<String, Object>)parent.getAdapter().getItem(position)).get("Alias").toString());
					intent.putExtras(bundle1);
					ReplaceList.this.startActivity(intent);
				}
			}
		});
           
        // Both footers are added before setAdapter runs in the response callback, the order
        // ListView requires on older Android versions; the review footer sits above the
        // recommendation footer.
        view = this.getLayoutInflater().inflate(R.layout.listdata_footer, null);
        viewdp = this.getLayoutInflater().inflate(R.layout.dianping, null);
        listview.addFooterView(viewdp);
        listview.addFooterView(view);      					
        
        final EditText msgin = (EditText)this.findViewById(R.id.MsgIn);
        final EditText username = (EditText)this.findViewById(R.id.username);
        msgin.setVisibility(View.GONE);
        username.setVisibility(View.GONE);
        final ImageButton msgbtn=(ImageButton)this.findViewById(R.id.MsgBtn);
        // msgflag switches between two states: "btn" shows the compose button, "send" means the
        // inputs are open and the next tap posts.
        msgflag="btn";
        msgbtn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// The first tap reveals the name and message fields, swaps in the send icon and
				// raises the keyboard; the next tap sends.
				if(msgflag=="btn"){
					msgin.setVisibility(View.VISIBLE);
					username.setVisibility(View.VISIBLE);
					msgbtn.setImageDrawable(ReplaceList.this.getResources().getDrawable(R.drawable.msgsend));
					msgflag="send";
					InputMethodManager imm = (InputMethodManager)msgin.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					msgin.requestFocus();
				}else{
	               Toast.makeText(ReplaceList.this, "发送中", Toast.LENGTH_SHORT).show();

	              String username1 = username.getText().toString();
	              String message = msgin.getText().toString();
					// The post carries CategoryId from the list response together with the typed
					// name and message.
					GetPublishMessageBoard GetPublishMessageBoard = new GetPublishMessageBoard(
							CategoryId, username1, message);
					EncryptJsonObjectRequest request2 = new EncryptJsonObjectRequest(
							"http://server.example:3213/RequestAjax.ashx", 
									GetPublishMessageBoard,
									new Response.Listener<String>() {
										public void onResponse(String response) {
											ResponseReplaceSetupList sc = JSON.parseObject(
													response,
													ResponseReplaceSetupList.class);

											// A nonzero error code shows the server's message; on
											// success the form is cleared, the keyboard hidden and
											// the button returned to the "btn" state.
											if (sc.getErrorCode() != 0) {
												Toast msg = Toast
														.makeText(
																ReplaceList.this,
																sc.getErrorMessage()+"，请重试",
																Toast.LENGTH_LONG);
												msg.show();
											} else {
												Toast msg = Toast
														.makeText(ReplaceList.this, "发送成功，需审核后显示",
																Toast.LENGTH_LONG);
												msg.show();
												
												msgin.setText("");
												InputMethodManager imm = (InputMethodManager)msgin.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(msgin.getWindowToken(), 0);
												msgin.setVisibility(View.GONE);
												username.setVisibility(View.GONE);
												msgflag="btn";
												msgbtn.setImageDrawable(ReplaceList.this.getResources().getDrawable(R.drawable.msgbtn));
											}

										}
									}, 
									new Response.ErrorListener() {
								
									public void onErrorResponse(VolleyError error) {
											Toast msg = Toast
													.makeText(
															ReplaceList.this,
															error.toString(),
															Toast.LENGTH_SHORT);
											msg.show();

										}
									});
							// Volley delivers both listeners on the main thread, so they can touch
							// views directly.
							ZyccstApplication.getRequestQueue().add(
									request2);
				}
				}
			});
        
		final Bundle bundle1 = this.getIntent().getExtras();
		_packname = bundle1.getString("packname");
		PackageManager pm1 = getPackageManager();   
		final List<PackageInfo> pinfo1 = pm1.getInstalledPackages(0); 
		// appnames is sized to every installed package, system ones included, so index j matches
		// pinfo1.
		appnames = new String[pinfo1.size()];
		
		// Labels are loaded on the main thread after 100 ms; the list request below is queued with
		// the same delay afterwards, so this runnable runs first and appnames is filled before any
		// response is handled.
		new Handler().postDelayed(new Runnable() {
			public void run() {
		for (int i = 0; i < pinfo1.size(); i++) {	    		
    		PackageInfo pak1 = pinfo1.get(i);
    		// Spaces and non-breaking spaces are stripped so labels compare equal to server names
    		// that are stripped the same way.
    		appnames[i] = pak1.applicationInfo.loadLabel(getPackageManager()).toString().replaceAll(" ", "").replaceAll("\u00a0", "");
				// 只记录非系统应用的包名
				if (
						(pak1.applicationInfo.flags & pak1.applicationInfo.FLAG_SYSTEM)==0			    					
					) {
    				// packnames collects only non-system package names, comma-separated; scanlocal
    				// later rebuilds it from all packages.
    				packnames = packnames+pak1.packageName.toString()+',';
				}
			}
			}
		}, 100);
	//得到app
		GetReplaceSetupList GetReplaceAppList = new GetReplaceSetupList(bundle1.getInt("appId"));
		final EncryptJsonObjectRequest request = new EncryptJsonObjectRequest(
																		 "http://server.example:3213/RequestAjax.ashx", 
																		 GetReplaceAppList,new Response.Listener<String>() {
			        public void onResponse(String response) {
					// A response with no data falls to the toast in the else branch; the loading
					// label is hidden either way.
					ResponseReplaceSetupList sc = JSON.parseObject(response, ResponseReplaceSetupList.class);
					TextView loading = (TextView)findViewById(R.id.loading);
					loading.setVisibility(View.GONE);
					if(sc.getData()!=null){
					
					CategoryId = sc.getData().getSrcApp().getCategoryId();
					// 把各部件的信息绑定到一组数据中 
		            mapList1 = new ArrayList<Map<String, Object>>();
		            String name = "SP";
					// The "SP" preferences map an app title to its last stored download percent, 0
					// to 100.
					SharedPreferences sp = ReplaceList.this.getSharedPreferences(name, Context.MODE_PRIVATE);
					int check = 0;
					nameList = new String[sc.getData().getSetupAppList().size()];
					Alias= new String[sc.getData().getSetupAppList().size()];
		            for(int i =0;i<sc.getData().getSetupAppList().size();i++){
		            	// check sums the stored percents of all rows and decides below whether the
		            	// refresh timer is needed.
		            	int per1 = sp.getInt(sc.getData().getSetupAppList().get(i).getAppName(), 0);
		            	check = check + per1;
		            	Map<String, Object> map1 = new HashMap<String, Object>(); 
		            	//得到替换app的详细
						map1.put("info", sc.getData().getSetupAppList().get(i).getAdvantage());
						map1.put("title", sc.getData().getSetupAppList().get(i).getAppName());
						map1.put("tagImg", sc.getData().getSetupAppList().get(i).getAppImageUrl());
						map1.put("srcAppId", sc.getData().getSrcApp().getAppId());
						map1.put("AppGroupId", sc.getData().getSetupAppList().get(i).getAppGroupId());
						map1.put("dstAppId", sc.getData().getSetupAppList().get(i).getAppId());
						map1.put("Editor", sc.getData().getSetupAppList().get(i).getEditor());
						map1.put("FileSize", sc.getData().getSetupAppList().get(i).getFileSize());
						
						// The else branches overwrite "isIn" on every non-matching label, so if no
						// label matches, the code reflects only per1: 1 to 99 gives "4", 100 gives
						// "2", anything else "0"; a matching label sets "1" and stops the loop.
						// Example: per1 = 40 with no match ends as "4".
						for(int j =0;j<appnames.length;j++){
							// 应用已安装
    						if(appnames[j].equals((sc.getData().getSetupAppList().get(i).getAppName().replaceAll(" ", "")))){
    							map1.put("isIn", "1");
			            		break;
    						}else if(per1>0 && per1 <100){
    							map1.put("isIn", "4");
    						}else if(per1==100){
    							map1.put("isIn", "2");
    							
    						}else{
    							map1.put("isIn", "0");
    						}
			            }
						// Full-width commas become ASCII commas and spaces are removed, so "A， B"
						// becomes "A,B" before splitting.
						Alias[i] = sc.getData().getSetupAppList().get(i).getAlias().replaceAll("，", ",").replaceAll(" ", "");
						map1.put("Alias", Alias[i]);
						// Aliases are searched only when the name itself matched no label; any
						// alias equal to an installed label marks the row "1", and the labeled
						// break leaves both loops at once.
						if (Alias[i]!="" && map1.get("isIn")!="1") {
	    					String[] alias = Alias[i].split(",");
	    					// 任一别名已安装即结束全部查找
    						aliasSearch:
    						for(int m=0 ;m<alias.length;m++){
    							for(int j =0;j<appnames.length;j++){
    	    						if(appnames[j].equals((alias[m]))){
    	    							map1.put("isIn", "1");
    				            		break aliasSearch;
    	    						}else if(per1>0 && per1 <100){
    	    							map1.put("isIn", "4");
    	    						}else if(per1==100){
    	    							map1.put("isIn", "2");
    	    						}else{
    	    							map1.put("isIn", "0");
    	    						}
    				            }
    						}
						}

			            	// 添加数据  
				            mapList1.add(map1);
							// nameList keeps the space-stripped name that scanlocal compares
							// against installed labels.
							nameList[i] = sc.getData().getSetupAppList().get(i).getAppName().replaceAll(" ", "").replaceAll(" ", "");
				   }
		            
		            	// 添加广告列表
					final ArrayList<Map<String, Object>> admapList =new ArrayList<Map<String,Object>>();
					for(int i =0;i<sc.getData().getRecommendAppList().size();i++){
						Map<String, Object> admap = new HashMap<String, Object>();
						admap.put("title",sc.getData().getRecommendAppList().get(i).getAppName());
						admap.put("tagImg", sc.getData().getRecommendAppList().get(i).getAppImageUrl());
						admap.put("AppGroupId", sc.getData().getRecommendAppList().get(i).getAppGroupId());
						admap.put("AppId", sc.getData().getRecommendAppList().get(i).getAppId());
						admap.put("adnum", sc.getData().getRecommendAppList().get(i).getRecommendCount());
						admapList.add(admap);
					
					}
					
					ImageView adimg = (ImageView) findViewById(R.id.adimg);
					TextView adt = (TextView) findViewById(R.id.adt);
					TextView adnum = (TextView) findViewById(R.id.adnum);
					
					ImageView adimg1 = (ImageView) findViewById(R.id.adimg1);
					TextView adt1 = (TextView) findViewById(R.id.adt1);
					TextView adnum1 = (TextView) findViewById(R.id.adnum1);
					// With no recommendations the ad footer is removed, one fills slot r1 and
					// hides r2, two fill both slots, and any larger count matches no case and
					// leaves the footer as inflated.
					switch(admapList.size()){
					case 0:
						listview.removeFooterView(view);
						break;
					case 1:
						
						ImageLoader.getInstance().displayImage(admapList.get(0).get("tagImg").toString(),adimg);
						adt.setText(admapList.get(0).get("title").toString());
						adnum.setText(admapList.get(0).get("adnum").toString());
						r1 = (RelativeLayout) findViewById(R.id.r1);
						r1.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								Intent intent = new Intent(ReplaceList.this, AdListActivity.class);
								Bundle bundle = new Bundle();
								// Each slot's click opens the recommendation list with that
								// entry's AppId, title and image URL.
								bundle.putInt("appId", (Integer) admapList.get(0).get("AppId"));
								bundle.putString("title", admapList.get(0).get("title").toString());
								bundle.putString("tagImg", admapList.get(0).get("tagImg").toString()	);
								intent.putExtras(bundle);
								startActivity(intent);
								
							}
						});
						r2 = (RelativeLayout) findViewById(R.id.r2);
						r2.setVisibility(View.GONE);
						break;
					case 2:
						
						ImageLoader.getInstance().displayImage(admapList.get(0).get("tagImg").toString(),adimg);
						adt.setText(admapList.get(0).get("title").toString());
						adnum.setText(admapList.get(0).get("adnum").toString());
						ImageLoader.getInstance().displayImage(admapList.get(1).get("tagImg").toString(),adimg1);
						adt1.setText(admapList.get(1).get("title").toString());
						adnum1.setText(admapList.get(1).get("adnum").toString());
						
						r1 = (RelativeLayout) findViewById(R.id.r1);
						r1.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								Intent intent = new Intent(ReplaceList.this, AdListActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("appId", (Integer) admapList.get(0).get("AppId"));
								bundle.putString("title", admapList.get(0).get("title").toString());
								bundle.putString("tagImg", admapList.get(0).get("tagImg").toString()	);
								intent.putExtras(bundle);
								startActivity(intent);
								
							}
						});
						r2 = (RelativeLayout) findViewById(R.id.r2);
						r2.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								Intent intent = new Intent(ReplaceList.this, AdListActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("appId", (Integer) admapList.get(1).get("AppId"));
								bundle.putString("title", admapList.get(1).get("title").toString());
								bundle.putString("tagImg", admapList.get(1).get("tagImg").toString());
								intent.putExtras(bundle);
								startActivity(intent);
								
							}
						});
						break;
						}
					// The adapter is attached only now, because getCount reads mapList1, which is
					// built above.
					myAd=new MyAdapter();
					listview.setAdapter(myAd);
					TextView Editor = (TextView)findViewById(R.id.Editor);
					Editor.setText("编辑："+sc.getData().getSrcApp().getEditor());
					TextView infodp = (TextView)findViewById(R.id.infodp);
					infodp.setText(sc.getData().getSrcApp().getCategoryDisadvantage());
					// A positive total that is not a multiple of 100 means some download is
					// partway, so the list is refreshed to animate progress. Example: stored 100
					// and 40 give 140, so the timer starts; 100 and 100 give 200, so it does not.
					if (check >0 && check%100!=0) {
						// The Handler is created on the main thread, so the Timer thread's
						// messages make notifyDataSetChanged run on the UI thread.
						final Handler handler1 = new Handler() {
									@SuppressLint("NewApi")
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										switch (msg.what) {
										case 1: //更新进度
											myAd.notifyDataSetChanged();
											break;
										}
									}
								};
						listTimer = new Timer();
						TimerTask task = new TimerTask() {  
						    public void run() {  
						        Message message = new Message();  
						        message.what = 1;  
						        handler1.sendMessage(message);  
						    }  
						};  
						// First run at once, then every 500 ms until onPause cancels listTimer.
						listTimer.schedule(task, 0, 500);
					}
					}
					else {
						Toast.makeText(ReplaceList.this, sc.getErrorMessage()+"获取数据失败！请后退刷新重试！", Toast.LENGTH_LONG).show();
						
					}
				
				}
			},new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					Toast msg = Toast.makeText(ReplaceList.this,
							error.toString(), Toast.LENGTH_SHORT);
					msg.show();

				}
			});
			
			// The request is queued after the 100 ms label scan above has run.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					ZyccstApplication.getRequestQueue().add(
							request);
				}
			}, 100);
					
	}
	 public void onResume() { 
		 super.onResume(); 
			// nameList is set only once the list response arrived, so resumes before that skip the
			// rescan; later resumes, for example after returning from the installer, refresh row
			// states.
			if (nameList != null) {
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
		// Cancelling stops the periodic refresh; scanlocal starts a new Timer on the next resume
		// if downloads are still partial.
		if (listTimer != null) {
			listTimer.cancel();
		}
	}
	 /**
	  * Comma-joined package names, compared by substring against _packname in scanlocal.
	  */
	 private  String packnames = null;
	/**
	 * Re-reads installed packages and resets each row's "isIn" to "1" or "0" by label or alias
	 * match; download progress still shows through the percent getView reads from "SP". It then
	 * refreshes the list once and restarts the timer if stored percents are partial.
	 */
	public void scanlocal() {
		Intent intent = getIntent();
		PackageManager pm1 = getPackageManager();   
		List<PackageInfo> pinfo1 = pm1.getInstalledPackages(0); 
	
		String[] localNameList = new String[pinfo1.size()];
		String name = "SP";
		SharedPreferences sp = getSharedPreferences(name, Context.MODE_PRIVATE);
		int checkLocal = 0;
		packnames = null;
		for (int i = 0; i < pinfo1.size(); i++) {	    		
    		PackageInfo pak1 = pinfo1.get(i);
			localNameList[i] = pak1.applicationInfo.loadLabel(getPackageManager()).toString().replaceAll(" ", "").replaceAll("\u00a0", "");
			// Unlike the onCreate scan, every package is listed here, system ones included.
			packnames = packnames+pak1.packageName.toString()+',';
		}
		for(int i=0; i<nameList.length;i++){
			for(int j=0; j<pinfo1.size(); j++){

				if(localNameList[j].equals(nameList[i])){
						mapList1.get(i).put("isIn", "1");
						break;
				}else{
					mapList1.get(i).put("isIn", "0");
					int per1 = sp.getInt(mapList1.get(i).get("title").toString(), 0);
					// The percent is added only on the last package index, so each row with no
					// name match adds its stored value once.
					if (j == pinfo1.size()-1) { checkLocal = checkLocal + per1; }
				}
			}
		}
		// 用于循环检查可替换列表是否安装到本地 当用户下载安装后 状态立即会得到更新
			for(int i=0; i<Alias.length;i++){
				// The alias pass runs only for rows whose name matched nothing, ending at the
				// first installed alias.
				if (Alias[i]!="" && mapList1.get(i).get("isIn")!="1") {
					String[] alias = Alias[i].split(",");
					aliasLoop: for(int m=0 ;m<alias.length;m++){
						for(int j =0;j<pinfo1.size();j++){
							if(localNameList[j].equals((alias[m]))){
								mapList1.get(i).put("isIn", "1");
			            		break aliasLoop;
							}else{
								mapList1.get(i).put("isIn", "0");
								int per1 = sp.getInt(alias[m], 0);
								// Here the percent stored under the alias name is added for every
								// package that does not match it.
								checkLocal = checkLocal + per1;
							}
			            }
					}
				}
            }
			
			// Substring test against the comma-joined list; when the source package is gone, the
			// uninstall button shows the done icon.
			if ((packnames.indexOf(_packname)>-1)) {
				isInstall = 1;
			}else {
				isInstall = 0;
			}
			if (isInstall == 0) {
				uninstall.setImageDrawable(this.getResources().getDrawable(R.drawable.uninstalldone));
			}	
			
			// Message 1 is sent once at once so the rescanned states appear, then repeatedly by
			// the timer when a download is partial.
			final Handler handler2 = new Handler() {
				@SuppressLint("NewApi")
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1: //更新进度
						myAd.notifyDataSetChanged();
						break;
					}
				}
			};
			Message message = new Message(); 
			message.what = 1;  
			handler2.sendMessage(message); 
			if (checkLocal >0 && checkLocal%100!=0) {
				listTimer = new Timer();
				TimerTask task = new TimerTask() {  
				    public void run() {  
				        Message message = new Message();  
				        message.what = 1;  
				        handler2.sendMessage(message);  
				    }  
				};  
				listTimer.schedule(task, 0, 500);
			}
		}

	/**
	 * Adapter over mapList1 whose rows show name, description, size, icon and either an install
	 * button or a progress bar.
	 */
	class MyAdapter extends BaseAdapter {
public int getCount() {
			return mapList1.size();
		}

		
		public Object getItem(int position) {
			return mapList1.get(position);
		}

		
		/**
		 * Every row reports id 0; the click listener reads rows by position, not id.
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Cached child views, stored as the row's tag so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView title;
			TextView tagName;
			TextView info;
			ImageView tagImg;
			ImageButton install;
			ImageView bg128;
			ImageView image;
			ImageView dp;
			TextView FileSize;
			ProgressBar pgFilePro;
			TextView percent;
		}
		

		/**
		 * Builds or reuses a row, wires its install button, then chooses between progress display
		 * and button state from the stored percent and the "isIn" code.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			final Map<String, Object> m=mapList1.get(position);

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ReplaceList.this.getLayoutInflater().inflate(R.layout.replacelistdata,null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.info=(TextView) convertView.findViewById(R.id.info);
				holder.tagImg = (ImageView) convertView.findViewById(R.id.image);
				holder.install = (ImageButton) convertView.findViewById(R.id.install);
				holder.pgFilePro = (ProgressBar) convertView.findViewById(R.id.filepro);
				holder.percent = (TextView) convertView.findViewById(R.id.percent);
				holder.FileSize = (TextView) convertView.findViewById(R.id.FileSize);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ViewHolder holder1= holder;
			// Per-row Handler on the main thread: message 1 refreshes the list, message 2 reports
			// the download result from flag and resets the install button held by holder1.
			final Handler handler = new Handler() {
				@SuppressLint("NewApi")
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1: //更新进度
						MyAdapter.this.notifyDataSetChanged();
						break;
					case 2: // 下载更新
						if(flag){
						Toast.makeText(ReplaceList.this, "文件下载完成！", Toast.LENGTH_SHORT).show();
						holder1.install.setImageDrawable(ReplaceList.this.getResources().getDrawable(R.drawable.installing));
						holder1.install.setClickable(false);
						}else{
						Toast.makeText(ReplaceList.this, "文件下载失败！", Toast.LENGTH_SHORT).show();
						holder1.install.setImageDrawable(ReplaceList.this.getResources().getDrawable(R.drawable.install));
						holder1.install.setClickable(true);
						}
						break;
					}
				}
			};
			// A click shows the ready icon, disables the button and sets "isIn" to "3" while the
			// download URL is fetched for the srcAppId and dstAppId pair.
			holder.install.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
		    	holder1.install.setImageDrawable(ReplaceList.this.getResources().getDrawable(R.drawable.ready));
				holder1.install.setClickable(false);
				
		    		m.put("isIn", "3");
					final Map<String, Object> m1 =mapList1.get(position);
					GetReplaceSetupDownloadUrl GetReplaceAppList = new GetReplaceSetupDownloadUrl(
							(Integer)m1.get("srcAppId"), (Integer)m1.get("dstAppId"));
					//下载地址
					EncryptJsonObjectRequest request = new EncryptJsonObjectRequest(
																				 "http://server.example:3213/RequestAjax.ashx", 
																				 GetReplaceAppList,
										new Response.Listener<String>() {
									        public void onResponse(String response) {
									        	// "4" is set as soon as any response arrives, before
									        	// data is checked.
									        	m1.put("isIn", "4");
												final ResponseReplaceSetupDownloadUrl sc = JSON.parseObject(response, ResponseReplaceSetupDownloadUrl.class);
									        	if (sc.getData()==null) {
													Toast.makeText(
															ReplaceList.this,
															sc.getErrorMessage()+"获取数据失败！请后退刷新重试！",
															Toast.LENGTH_LONG).show();
												}else{
												Toast msg = Toast.makeText(ReplaceList.this, "开始下载"+m1.get("title").toString(), Toast.LENGTH_SHORT);
												msg.show();
												// The download runs on its own thread, as Android
												// forbids network I/O on the main thread; only
												// Handler messages reach the UI.
												new Thread(new Runnable() {
						        				public void run(){
        								        	
        								        	try {
        								        		SharedPreferences sp = ReplaceList.this.getSharedPreferences("SP", Context.MODE_PRIVATE);
        								        		final SharedPreferences.Editor editor = sp.edit();
        								        		
        								        		final String s = m1.get("title").toString();
        								        		
        								        		final String sourceUrl = sc.getData().getUrl();
														URL url = new URL(sourceUrl);
        								    		  	HttpURLConnection urlConn =(HttpURLConnection) url.openConnection();
            								        	// The content length is the divisor for percentages
            								        	// and may be -1 when the server sends no length.
            								        	int fileSize = urlConn.getContentLength();
        								    		  	m1.put("fileSize", fileSize);
        								    		  	InputStream is = urlConn.getInputStream();
        								    		  	if (is!=null) {
        								    		  		
        								    		  		//文件扩展名
        								    		  		final String expandName = sourceUrl.substring(sourceUrl.lastIndexOf(".")+1,sourceUrl.length()).toLowerCase();
        								    		  		//文件名
        								    		  		String fileName = sourceUrl.substring(sourceUrl.lastIndexOf("/")+1,sourceUrl.lastIndexOf("."));
        								    		  		//下载文件保存在SD卡的tihuan目录下
        								    		  		File filedir = new File (Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"tihuan");
        								    		  		// Creates the tihuan directory, and any missing
        								    		  		// parents, before the output stream opens.
        								    		  		filedir.mkdirs();

        								    		  		String sdf = "file"+filedir;
        								    		  		
        												File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"tihuan"+
        														File.separator +fileName+"."+expandName );
        												//创建输出流
        												final FileOutputStream fos = new FileOutputStream(file);
        												//创建缓存
        												byte[] buf = new byte[128];
        												// numread is the size of the current chunk, temp the
        												// running byte total.
        												int numread = 0;
        												int temp = 0;
        												
        												Timer timer = new Timer();
        												TimerTask task = new TimerTask() {  
        												    public void run() {  
        												        Message message = new Message();  
        												        message.what = 1;  
        												        handler.sendMessage(message);  
        												    }  
        												};  
        												// Refreshes the list every 500 ms, starting after
        												// 500 ms, while the copy runs; the finally block
        												// cancels it.
        												timer.schedule(task, 500, 500);
        												try {
        												while((numread = is.read(buf)) > 0){
        													fos.write(buf,0,numread);
        													temp = temp+numread;
        													
        													mapList1.get(position).put("DownloadSize", temp);
        													
        													// Percent is computed as a float then truncated:
        													// 512000 of 1024000 bytes gives 50. It is committed
        													// after every chunk so getView reads current
        													// progress.
        													int percent = (int)(((float)temp/fileSize)*100);
        													editor.putInt(s, percent);
        													editor.commit();
        												}
        												} finally {
        													fos.close();
        													timer.cancel();
        													is.close();
        													urlConn.disconnect();//关闭HttpConnection连接
        												}
        												// Storing 100 makes getView show the button again
        												// instead of the progress bar.
        												editor.putInt(s, 100);
														editor.commit();
														handler.sendEmptyMessage(1);
        												
        												//安装应用
        												Intent intent = new Intent(Intent.ACTION_VIEW);
        												intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive" );
        								               	startActivity(intent);
        								    		  	}
        								    		  	// flag is true whenever no exception occurred,
        								    		  	// including when no input stream was returned.
        								    		  	flag = true;
        												
        								        	} catch (MalformedURLException e) {
        														e.printStackTrace();
                                                            	flag = false;
        								        	} catch (IOException e) {
        														e.printStackTrace();
                                                            	flag = false;
                                                            	// On an I/O failure the title's stored percent is
                                                            	// removed, so the row stops showing progress.
                                                            	ReplaceList.this.getSharedPreferences("SP", Context.MODE_PRIVATE).edit().remove(m1.get("title").toString()).commit();
                                                            	handler.sendEmptyMessage(1);
        								        	}
        								        	// Message 2 is sent after either outcome so the row
        								        	// reports success or failure from flag.
        								        	handler.sendEmptyMessage(2);
        								        	
        					        		}
        					        	}).start();
												}
											}
									        },new Response.ErrorListener() {
												public void onErrorResponse(VolleyError error) {
													Toast msg = Toast.makeText(ReplaceList.this,
															error.toString(), Toast.LENGTH_SHORT);
													msg.show();

												}
											});
												ZyccstApplication.getRequestQueue().add(
														request);
					
		    	   }
		    });
			//下载进度
			SharedPreferences sp = ReplaceList.this.getSharedPreferences("SP", Context.MODE_PRIVATE);
            // With no entry the value is -1; only 1 to 99 shows the progress bar, and 0, 100 or -1
            // show the button.
            int per = sp.getInt(m.get("title").toString(), -1);
			if(per>0 && per<100){
				holder.install.setVisibility(View.GONE);
				holder.pgFilePro.setVisibility(View.VISIBLE);
				holder.percent.setVisibility(View.VISIBLE);
				holder.pgFilePro.setProgress(per);
				holder.percent.setText(String.valueOf(per)+"%");
			}else{
				//改变按键图标
				holder.install.setVisibility(View.VISIBLE);
				holder.pgFilePro.setVisibility(View.GONE);
				holder.percent.setVisibility(View.GONE);
				// Codes "0" and "2" show a clickable install icon, "1" the done icon, "3" the
				// ready icon; "4" matches no branch and keeps whatever icon the view already had.
				if(m.get("isIn").toString() == "0"){
					holder.install.setImageDrawable(ReplaceList.this.getResources().getDrawable(R.drawable.install));
					holder.install.setClickable(true);
				}else if(m.get("isIn").toString() == "1"){
					holder.install.setImageDrawable(ReplaceList.this.getResources().getDrawable(R.drawable.install_done));
					holder.install.setClickable(false);	
				}else if(m.get("isIn").toString() == "2"){
					holder.install.setImageDrawable(ReplaceList.this.getResources().getDrawable(R.drawable.install));
					holder.install.setClickable(true);
				}else if(m.get("isIn").toString() == "3"){
					holder.install.setImageDrawable(ReplaceList.this.getResources().getDrawable(R.drawable.ready));
					holder.install.setClickable(false);	
				}
			}
		
		      holder.title.setText(m.get("title").toString());
		      holder.info.setText(m.get("info").toString());
		      // FileSize is shown exactly as the server sent it, with an "M" suffix appended.
		      holder.FileSize.setText(m.get("FileSize").toString()+"M");
		      ImageLoader.getInstance().displayImage(m.get("tagImg").toString(),holder.tagImg);
		     
			return convertView;
		}

	}

}
