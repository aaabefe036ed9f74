/*
 * Shows a list of replacement apps for one installed app and lets the user download and install
 * them, post a message, or uninstall the original. onCreate reads the intent extras, sets up the
 * header, buttons and footers, collects installed app labels after a short delay, and then queues
 * a server request. The response fills mapList1, nameList and Alias and attaches MyAdapter. Each
 * row's "isIn" code and a per-title download percentage kept in the "SP" SharedPreferences decide
 * what the row shows; MyAdapter's download thread writes those percentages. Timers post messages
 * so that notifyDataSetChanged runs on the main thread, onResume rescans installed packages
 * through scanlocal, and onPause cancels listTimer.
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
import com.baidu.mobstat.StatService;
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

public class ReplaceListActivity extends Activity {
	private String appTitle;
	private ImageButton gohome;
	private ImageButton goback;
	private ListView listview;
	/**
	 * Row names from the response with spaces stripped, kept in the same order as mapList1 and
	 * Alias; it stays null until the first list response, and onResume checks that before calling
	 * scanlocal.
	 */
	private String nameList[];
	/**
	 * One entry per row holding the alternate names as a comma-separated string; full-width commas
	 * become ASCII commas and spaces are removed, so split(",") and the label comparisons line up.
	 */
	private String Alias[];
	/**
	 * Backs MyAdapter, with one map per row; keys include title, info, tagImg, srcAppId, dstAppId,
	 * FileSize, Alias and the "isIn" state code that getView turns into a button icon.
	 */
	private ArrayList<Map<String,Object>>mapList1;
	/**
	 * Either "btn" (inputs hidden) or "send" (inputs shown); msgbtn's click listener switches
	 * between the two.
	 */
	private String msgflag;

	private RelativeLayout r1;
	private RelativeLayout r2;
	private ImageView image;
	private TextView title;
	private TextView info;
	private ImageButton uninstall;
	private MyAdapter myAd;
	private View view;
	private View viewdp;
	/**
	 * Set by whichever download thread finished last and read by the row handler's message 2 to
	 * choose the success or failure toast.
	 */
	private boolean flag=false;
	/**
	 * Set by scanlocal to 1 when _packname appears in packnames, otherwise 0.
	 */
	private Integer isInstall=0;
	private Boolean isfirstOpen=true;
	/**
	 * Comma-joined package names built by the delayed runnable in onCreate and rebuilt in
	 * scanlocal; scanlocal's substring search for _packname reads it.
	 */
	private String packnames=null;
	private String _packname;
	/**
	 * Installed app labels with spaces and no-break spaces removed, in getInstalledPackages order;
	 * the list response compares row names and aliases against them.
	 */
	private String [] appnames;
	/**
	 * Taken from the list response's source app and sent with each message-board post; it stays 0
	 * until that response arrives.
	 */
	private int CategoryId;
	/**
	 * Repeating 500 ms refresh timer that keeps progress bars moving; onPause cancels it.
	 */
	private Timer listTimer;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.replace_list);

		goback=(ImageButton)findViewById(R.id.goback);

		goback.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				finish();		
			}
		});
	  gohome=(ImageButton)findViewById(R.id.gohome);
	  gohome.setVisibility(View.GONE);
		listview=(ListView)findViewById(R.id.list);
		final Bundle bundle=ReplaceListActivity.this.getIntent().getExtras();
		// 获得PackageManager对象
		PackageManager packageManager = getPackageManager();
		// 通过getPackageManager()的getInstalledPackages方法获取到包的集合类
		List<PackageInfo> packageInfoList = packageManager
				.getInstalledPackages(0);
		// The "localid" extra is used as a position in the installed-package list, and the icon of
		// the package found there is shown in the header.
		PackageInfo pak=packageInfoList.get(bundle.getInt("localid"));
		image=(ImageView)findViewById(R.id.image);
		image.setImageDrawable(packageManager
				.getApplicationIcon(pak.applicationInfo));
		title=(TextView)findViewById(R.id.title);
		title.setText(bundle.getString("title"));
		appTitle = bundle.getString("title");	
		info=(TextView)findViewById(R.id.info);
		
		if(bundle.getString("activityTitle") != null){
			TextView bigtitle=(TextView)findViewById(R.id.bigtitle);
			bigtitle.setText(bundle.getString("activityTitle"));}
		Integer appId=bundle.getInt("appId");
		uninstall=(ImageButton)findViewById(R.id.uninstall);
		// AppGroupId 2 hides the uninstall button; the listener is still attached but cannot be
		// reached.
		if(bundle.getInt("AppGroupId")==2){
			uninstall.setVisibility(View.GONE);
		}
		uninstall.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// ACTION_DELETE with a package: URI built from the "packname" extra opens the
				// system uninstall prompt.
				Uri packageURI = Uri.parse("package:" + bundle.getString("packname"));      
			    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);        
			    startActivity(uninstallIntent);
			}
			
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				@SuppressWarnings("unchecked")
				Map<String,Object>map=(Map<String, Object>) parent.getAdapter().getItem(pos);
				// With footers added, getItem at footer positions returns the footer data, which
				// is null here, so tapping a footer does nothing.
				if(!(map== null)){
				Intent intent=new Intent(ReplaceListActivity.this,DetailActivity.class);
				Bundle bundle=new Bundle();
				// The detail screen gets the target app id, the source app's title as DName, and
				// "name,alias" as its title.
				bundle.putInt("AppId",(Integer) ((Map<String, Object>) parent.getAdapter().getItem(pos)).get("dstAppId"));
				bundle.putString("DName",ReplaceListActivity.this.getIntent().getExtras().getString("title").toString());
				bundle.putString("title",((Map<String, Object>) parent.getAdapter().getItem(pos)).get("title").toString()+","+((Map<String, Object>) parent.getAdapter().getItem(pos)).get("Alias").toString());
				intent.putExtras(bundle);
				startActivity(intent);}
			}
		});
		// Two footers are added: viewdp holds the editor and category text, and view holds the
		// recommendation block, which is removed later if there are no recommendations.
		view=getLayoutInflater().inflate(R.layout.listdata_footer, null);
	  viewdp=getLayoutInflater().inflate(R.layout.dianping, null);
		listview.addFooterView(viewdp);
		listview.addFooterView(view);
		//发布留言
		final EditText msgin=(EditText)findViewById(R.id.MsgIn);
		final EditText username=(EditText)findViewById(R.id.username);
		msgin.setVisibility(View.GONE);
		username.setVisibility(View.GONE);
		final ImageButton msgbtn=(ImageButton)findViewById(R.id.MsgBtn);
		msgflag="btn";
		msgbtn.setOnClickListener(new View.OnClickListener(){

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The first tap reveals the name and message inputs, switches the icon to send and
				// opens the keyboard; the next tap posts the message.
				if(msgflag=="btn"){
					msgin.setVisibility(View.VISIBLE);
					username.setVisibility(View.VISIBLE);
					msgbtn.setImageDrawable(getResources().getDrawable(R.drawable.msgsend));
					msgflag="send";
					InputMethodManager m = (InputMethodManager)msgin.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					m.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); 
					msgin.requestFocus();

				}
		else{
					Toast.makeText(ReplaceListActivity.this, "发送中",Toast.LENGTH_SHORT).show();
					String username1=username.getText().toString();
					String message=msgin.getText().toString();
					// The post carries CategoryId, which stays 0 if the list response has not
					// arrived yet.
					GetPublishMessageBoard GetPublishMessageBoard=new GetPublishMessageBoard(CategoryId,username1,message);
					EncryptJsonObjectRequest request2 = new EncryptJsonObjectRequest("http://appserver.example:3213/RequestAjax.ashx",
							GetPublishMessageBoard,
							new Response.Listener<String>() {
								@SuppressLint("ShowToast")
								@Override
								public void onResponse(String response) {
									ResponseReplaceSetupList sc = JSON
											.parseObject(
													response,
													ResponseReplaceSetupList.class);
									// A non-zero error code shows the server message and keeps the
									// inputs open so the user can resend.
									if (sc.getErrorCode() != 0) {
										  Toast msg = Toast.makeText(ReplaceListActivity.this,sc.getErrorMessage()+"，请重试", Toast.LENGTH_LONG);
										      msg.show();
									}else{
										    // On success the message is cleared, the keyboard and
										    // inputs are hidden, and msgflag goes back to "btn" so
										    // the next tap opens the inputs again.
										    Toast msg = Toast.makeText(ReplaceListActivity.this, "发送成功，需审核后显示", Toast.LENGTH_LONG);
										    msg.show();
										    msgin.setText("");
										    InputMethodManager imm = (InputMethodManager) msgin.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
										    imm.hideSoftInputFromWindow(msgin.getWindowToken(), 0) ;//强制隐藏键盘
										    msgin.setVisibility(View.GONE);
										    username.setVisibility(View.GONE);
										    msgflag="btn";
										    msgbtn.setImageDrawable(getResources().getDrawable(R.drawable.msgbtn));
									           }
								
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									  Toast msg = Toast.makeText(ReplaceListActivity.this, error.toString(), Toast.LENGTH_SHORT);
								      msg.show();
								}
							});
				ZyccstApplication.getRequestQueue().add(request2);			
					}
				
			}
			
		});
		Bundle bundle1=ReplaceListActivity.this.getIntent().getExtras();
		 // Kept for scanlocal, which sets isInstall by finding this name in packnames.
		 _packname=bundle1.getString("packname");
	
		PackageManager packageManager1 = getPackageManager();
		// 通过getPackageManager()的getInstalledPackages方法获取到包的集合类
		final List<PackageInfo> packageInfoList1 = packageManager1
				.getInstalledPackages(0);
		
		appnames= new String[packageInfoList1.size()];
		// Label collection is posted 100 ms ahead on the main looper; the request runnable posted
		// below with the same delay is queued after it, so appnames is filled before the response
		// is parsed.
		new Handler().postDelayed((new Runnable() {
			@Override
			public void run() {
				for(int i=0;i<packageInfoList1.size();i++){
					PackageInfo pak=packageInfoList1.get(i);
				    // Spaces and U+00A0 are removed so that labels compare equal to server names,
				    // which are stripped of spaces the same way.
				    appnames[i]=pak.applicationInfo.loadLabel(getPackageManager()).toString().replaceAll(" ", "").replaceAll("\u00a0", "");	
				    // Only packages without the FLAG_SYSTEM bit are added to packnames here;
				    // scanlocal later rebuilds it from all packages.
				    if((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){ 
				    packnames+=pak.packageName.toString()+',';}
					}
			}
		}), 100);
		
		//设置列表适配器并适配列表数据显示
		GetReplaceSetupList GetReplaceAppList=new GetReplaceSetupList(bundle1.getInt("appId"));
		final EncryptJsonObjectRequest request = new EncryptJsonObjectRequest("http://appserver.example:3213/RequestAjax.ashx",
				GetReplaceAppList,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ResponseReplaceSetupList sc = JSON
								.parseObject(
										response,
										ResponseReplaceSetupList.class);
						TextView loading=(TextView)findViewById(R.id.loading);
						loading.setVisibility(View.GONE);
						// Without data the loading text is hidden, a toast is shown and the method
						// returns before any adapter is set, so the list stays empty.
						if (sc.getData() == null) {
							Toast.makeText(ReplaceListActivity.this, sc.getErrorMessage() + "获取数据失败！请后退刷新重试！", Toast.LENGTH_LONG).show();
							return;
						}
						CategoryId=sc.getData().getSrcApp().getCategoryId();
						mapList1=new ArrayList<Map<String,Object>>();
						SharedPreferences sp = ReplaceListActivity.this
								.getSharedPreferences("SP", Context.MODE_PRIVATE);
						// Adds up the stored percentages of every row; after the loop the total
						// decides whether a refresh timer is needed.
						int check=0;
						nameList=new String[sc.getData().getSetupAppList().size()];
						Alias=new String[sc.getData().getSetupAppList().size()];
						for(int i=0;i<sc.getData().getSetupAppList().size();i++){
							// Stored download percentage for this app name: 1–99 means a download
							// was in progress, 100 means it finished, and 0 (the default) means
							// there is no record.
							int per=sp.getInt(sc.getData().getSetupAppList().get(i).getAppName(), 0);
							check=check+per;
							Map<String,Object> map=new HashMap<String,Object>();
							map.put("info", sc.getData().getSetupAppList().get(i).getAdvantage());
							map.put("title", sc.getData().getSetupAppList().get(i).getAppName());
							map.put("tagImg", sc.getData().getSetupAppList().get(i).getAppImageUrl());
							map.put("srcAppId", sc.getData().getSrcApp().getAppId());
							map.put("AppGroupId", sc.getData().getSetupAppList().get(i).getAppGroupId());
							map.put("dstAppId", sc.getData().getSetupAppList().get(i).getAppId());
							map.put("Editor", sc.getData().getSetupAppList().get(i).getEditor());
							map.put("FileSize", sc.getData().getSetupAppList().get(i).getFileSize());
							final String name=sc.getData().getSetupAppList().get(i).getAppName();
							// A label equal to the row name sets "isIn" to 1 and stops the loop.
							// Each non-matching label sets it from per: 4 for 1–99, 2 for 100,
							// otherwise 0. For example, per 40 with no match leaves "4".
							for(int j=0;j<appnames.length;j++){
								String sa=appnames[j];
								if(appnames[j].equals(sc.getData().getSetupAppList().get(i).getAppName().replaceAll(" ", ""))){
									map.put("isIn", "1");
									
							    	break;	
								}else if(per>0&&per<100){map.put("isIn", "4");}else if (per==100){map.put("isIn", "2");}else{map.put("isIn", "0");}
						
							}	
							Alias[i]=sc.getData().getSetupAppList().get(i).getAlias().replaceAll("，", ",").replaceAll(" ", "");
							map.put("Alias", Alias[i]);
							// Aliases are only checked when the row has some and the name did not
							// already match; the labelled break leaves both loops at the first
							// label that equals any alias.
							if(!(Alias[i]=="")&&!(map.get("isIn")=="1")){
								String[] stringArr=Alias[i].split(",");
								aliasLoop:
								for(int m=0;m<stringArr.length;m++){
									for(int j=0;j<appnames.length;j++){
										String sa=appnames[j];
										if(appnames[j].equals(stringArr[m])){
											map.put("isIn", "1");
											break aliasLoop;	
										}else if(per>0&&per<100){map.put("isIn", "4");}else if (per==100){map.put("isIn", "2");}else{map.put("isIn", "0");}
								
									
									}
								}
							}
							mapList1.add(map);
							nameList[i]=sc.getData().getSetupAppList().get(i).getAppName().replaceAll(" ", "").replaceAll(" ", "");

							}
						//推荐列表
						final ArrayList<Map<String,Object>> admapList=new ArrayList<Map<String,Object>>();
						for(int i=0;i<sc.getData().getRecommendAppList().size();i++){
							Map<String,Object> admap=new HashMap<String,Object>();
							admap.put("title", sc.getData().getRecommendAppList().get(i).getAppName());
							admap.put("tagImg", sc.getData().getRecommendAppList().get(i).getAppImageUrl());
							admap.put("AppGroupId", sc.getData().getRecommendAppList().get(i).getAppGroupId());
							admap.put("AppId", sc.getData().getRecommendAppList().get(i).getAppId());
							admap.put("adnum", sc.getData().getRecommendAppList().get(i).getRecommendCount());
							admapList.add(admap);
						}
						final ImageView adimg=(ImageView)findViewById(R.id.adimg);
	        			final TextView adt=(TextView)findViewById(R.id.adt);
	        			final TextView adnum=(TextView)findViewById(R.id.adnum);
	        			final ImageView adimg1=(ImageView)findViewById(R.id.adimg1);
	        			final TextView adt1=(TextView)findViewById(R.id.adt1);
	        			final TextView adnum1=(TextView)findViewById(R.id.adnum1);
	        			// 0 entries removes the recommendation footer, 1 fills slot r1 and hides
	        			// r2, and 2 fills both slots; 3 or more fall to default and leave the
	        			// block as laid out.
	        			switch(admapList.size()){
	        			case 0:
	        				listview.removeFooterView(view);
	        				break;
	        			case 1:
	        				ImageLoader.getInstance().displayImage(admapList.get(0).get("tagImg").toString(),adimg);
	            			adt.setText(admapList.get(0).get("title").toString());
	            			adnum.setText(admapList.get(0).get("adnum").toString());
	            			r1=(RelativeLayout)findViewById(R.id.r1);
	            			r1.setOnClickListener(new View.OnClickListener(){
	            				@Override
								public void onClick(View v) {
									  Intent intent=new Intent(ReplaceListActivity.this,AdListActivity.class);
										Bundle bundle=new Bundle();
										bundle.putInt("appId",(Integer) admapList.get(0).get("AppId"));
										bundle.putString("title",admapList.get(0).get("title").toString());
										bundle.putString("tagImg",admapList.get(0).get("tagImg").toString());
										intent.putExtras(bundle);
										startActivity(intent);	          
								}            		
	            		});
	            			r2=(RelativeLayout)findViewById(R.id.r2);
	            			r2.setVisibility(View.GONE);
	            			break;
	        			case 2:
	        			ImageLoader.getInstance().displayImage(admapList.get(0).get("tagImg").toString(),adimg);
					    adt.setText(admapList.get(0).get("title").toString());
	        			adnum.setText(admapList.get(0).get("adnum").toString());
	        			ImageLoader.getInstance().displayImage(admapList.get(1).get("tagImg").toString(),adimg1);
	            		adt1.setText(admapList.get(1).get("title").toString());
	            		adnum1.setText(admapList.get(1).get("adnum").toString());
	            		
	            		r1=(RelativeLayout)findViewById(R.id.r1);
	            		r1.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								  Intent intent=new Intent(ReplaceListActivity.this,AdListActivity.class);
									Bundle bundle=new Bundle();
									bundle.putInt("appId",(Integer) admapList.get(0).get("AppId"));
									bundle.putString("title",admapList.get(0).get("title").toString());
									bundle.putString("tagImg",admapList.get(0).get("tagImg").toString());
									intent.putExtras(bundle);
									startActivity(intent);
							}          		
	            		});
	            		 r2=(RelativeLayout)findViewById(R.id.r2);
	            		 r2.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								  Intent intent=new Intent(ReplaceListActivity.this,AdListActivity.class);
									Bundle bundle=new Bundle();
									bundle.putInt("appId",(Integer) admapList.get(1).get("AppId"));
									bundle.putString("title",admapList.get(1).get("title").toString());
									bundle.putString("tagImg",admapList.get(1).get("tagImg").toString());
									intent.putExtras(bundle);
									startActivity(intent);
							}          		
	            		});
	        			break;
	        			default:
	        				break;
	        					
	         			}
						// The adapter is attached only now because getCount reads mapList1, which
						// is built above.
						myAd=new MyAdapter();
						listview.setAdapter(myAd);
						TextView Editor=(TextView)findViewById(R.id.Editor);
						Editor.setText("编辑："+sc.getData().getSrcApp().getEditor());
						TextView infodp=(TextView)findViewById(R.id.infodp);
						infodp.setText(sc.getData().getSrcApp().getCategoryDisadvantage());
						
						// A total that is positive and not a multiple of 100 means some row holds
						// a partial percentage. For example, 100 + 35 = 135 starts the timer,
						// while 100 + 100 = 200 does not.
						if(check>0&&check%100!=0){
						@SuppressLint("HandlerLeak")
						final	Handler handler1 = new Handler() {  
					            @SuppressLint("NewApi")
								public void handleMessage(Message msg) {   
					                super.handleMessage(msg);     
					                switch (msg.what) {    
					                    case 1:  
					                    	myAd.notifyDataSetChanged(); 
					                       break;    
					                }   
					            }  			
					        };  
					        listTimer = new Timer();
					        TimerTask task = new TimerTask() {                                  
					            @Override  
					            public void run() { 
					                Message message1 = new Message();  
					            	message1.what = 1;   
					                 handler1.sendMessage(message1);   
					            }  
					        };
					        // Delay 0 and period 500, so the list refreshes at once and then twice
					        // a second until onPause cancels it.
					        listTimer.schedule(task, 0, 500);
						}
					}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				  Toast msg = Toast.makeText(ReplaceListActivity.this, error.toString(), Toast.LENGTH_SHORT);
			      msg.show();
			}
		});
		// The request is queued 100 ms later, after the label-collection runnable above has run.
		new Handler().postDelayed((new Runnable() {
			@Override
			public void run() {
				 ZyccstApplication.getRequestQueue().add(request);
			}
		}), 100);	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// nameList is null until the first list response, so the first onResume after onCreate
		// skips the rescan; later resumes, for example returning from the installer, refresh every
		// row's "isIn".
		if(!(nameList==null)){
		new Handler().postDelayed((new Runnable() {
			@Override
			public void run() {
				scanlocal();		
			}
		}), 100);}
	StatService.onResume(this);
	}
	public void scanlocal(){
		Intent intent=this.getIntent();
		// 获得PackageManager对象
		PackageManager packageManager = getPackageManager();
		// 通过getPackageManager()的getInstalledPackages方法获取到包的集合类
		List<PackageInfo> packageInfoList = packageManager
				.getInstalledPackages(0);
		// Labels normalised the same way as appnames, but taken from all packages, including
		// system ones.
		String [] localNameList=new String[packageInfoList.size()];
		SharedPreferences sp = ReplaceListActivity.this
				.getSharedPreferences("SP", Context.MODE_PRIVATE);
		int checkLocal=0;
	    // packnames is reset and rebuilt from every installed package, unlike the user-only filter
	    // used in onCreate.
	    packnames=null;
		for (int i = 0; i < packageInfoList.size(); i++) {
			PackageInfo pak = packageInfoList.get(i);
			localNameList[i]=pak.applicationInfo.loadLabel(getPackageManager()).toString().replaceAll(" ", "").replaceAll("\u00a0", "");	
			packnames+=pak.packageName.toString()+',';
		}
		// Each row gets "isIn" 1 on a label match, otherwise 0. When the last label is compared
		// without a match, the percentage stored under the row title is added to checkLocal.
		for(int i=0;i<nameList.length;i++){
			for(int j=0;j<packageInfoList.size();j++){
					    if(localNameList[j].equals(nameList[i])){
					    	mapList1.get(i).put("isIn", "1");
					    	break;	
					    }
					else{		
					    	mapList1.get(i).put("isIn", "0");	
					    	if(j==packageInfoList.size()-1){checkLocal=checkLocal+sp.getInt(mapList1.get(i).get("title").toString(), 0);}
					    }
				}
		}
			// The alias pass runs only for rows that are still unmatched. Every non-matching
			// comparison resets "isIn" to 0 and adds the percentage stored under that alias, so
			// one alias can be counted once per installed label.
			for(int i=0;i<Alias.length;i++){

				if(!(Alias[i]=="")&&!(mapList1.get(i).get("isIn")=="1")){
					String [] stringArr=Alias[i].split(",");
					aliasLoop: for(int j=0;j<stringArr.length;j++){
						for(int k=0;k<packageInfoList.size();k++){
						    if(localNameList[k].equals(stringArr[j])){
						    	mapList1.get(i).put("isIn", "1");
						    	break aliasLoop;	
						    }
						else{		
						    	mapList1.get(i).put("isIn", "0");	
						    	checkLocal=checkLocal+sp.getInt(stringArr[j], 0);
						    }
						}
					}
				}
			}
		// indexOf on the comma-joined list is a substring test, so a name contained inside a
		// longer package name also counts as present.
		if(packnames.indexOf(_packname)>-1){
			isInstall=1;
		}else{
			isInstall=0;
		}
		// Once the source app is gone, the uninstall button shows the finished icon.
		if(isInstall==0){
			uninstall.setImageDrawable(getResources().getDrawable(R.drawable.uninstalldone));
		}
		@SuppressLint("HandlerLeak")
		final Handler handler2 = new Handler() {  
            @SuppressLint("NewApi")
			public void handleMessage(Message msg) {   
                super.handleMessage(msg);     
                switch (msg.what) {    
                    case 1:  
                    	myAd.notifyDataSetChanged();
                       break;    
                }   
            }  			
        };  
        // Sent once right away so that rows show the new "isIn" values even when no timer starts.
        Message message1 = new Message();  
    	message1.what = 1;   
    	 handler2.sendMessage(message1);  
    	 // The same partial-progress test as in onCreate; a new Timer is needed because onPause
    	 // cancelled the old one, and a cancelled Timer cannot be scheduled again.
    	 if(checkLocal>0&&checkLocal%100!=0){
		listTimer = new Timer();
        TimerTask task = new TimerTask() {                                  
            @Override  
            public void run() {  
                Message message1 = new Message();  
            	message1.what = 1;  
                 handler2.sendMessage(message1);               
            }  
        };
        listTimer.schedule(task, 0, 500); 		
    	 }
	}
	@Override
	protected void onPause() {  
	    super.onPause();   
	    StatService.onPause(this);  
	    // Stops the periodic refresh while the screen is not visible; onResume may start a new one
	    // through scanlocal.
	    if(listTimer!=null){listTimer.cancel();}
	}
	/**
	 * Caches the row's child views on the inflated row through setTag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder{
		TextView title;
		TextView info;
		ImageView image;
		ImageView tagImg;
		ImageView dp;
		ImageView bg128;
		ImageButton install;
		ProgressBar pgFilePro;
		TextView percent;	
		TextView tagName;
		TextView FileSize;
	} 
	
	/**
	 * Serves rows straight from mapList1, so changes to a row map appear at the next
	 * notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter{

		

		@Override
		public int getCount() {
			return mapList1.size();
		}

		@Override
		public Object getItem(int position) {
			return mapList1.get(position);
		}

		/**
		 * Every row reports id 0; the item click listener reads row data through getItem and does
		 * not use the id.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// m is the live row map, so the "isIn" written by the click listener is seen on later
			// getView calls.
			final Map<String, Object> m = mapList1.get(position);
				final ViewHolder holder;	
				if(convertView==null){
					 holder=new ViewHolder();
					convertView=getLayoutInflater().inflate(R.layout.replacelistdata, null);
					holder.title=(TextView)convertView.findViewById(R.id.title);
					holder.info=(TextView)convertView.findViewById(R.id.info);
					holder.tagImg=(ImageView)convertView.findViewById(R.id.image);
					holder.install=(ImageButton)convertView.findViewById(R.id.install);
					holder.pgFilePro=(ProgressBar)convertView.findViewById(R.id.filepro);
					holder.percent=(TextView)convertView.findViewById(R.id.percent);		
					holder.FileSize=(TextView)convertView.findViewById(R.id.FileSize);			
					convertView.setTag(holder);
				}else{
					holder=(ViewHolder)convertView.getTag();
				}
				final ViewHolder holder1=holder;
				@SuppressLint("HandlerLeak")
				final Handler handler = new Handler() {  
		            @SuppressLint("NewApi")
					public void handleMessage(Message msg) {   
		                super.handleMessage(msg);     
		                switch (msg.what) {    
		                    case 1:  
		                    	myAd.notifyDataSetChanged(); 
		                       break; 
		                    case 2:
		                    	if(flag){
		                    		Toast.makeText(ReplaceListActivity.this, "文件下载完成！",Toast.LENGTH_SHORT).show();
		                    		holder1.install.setImageDrawable(getResources().getDrawable(R.drawable.installing));
		                    	    holder1.install.setClickable(false);
		                    	}else{
		                    		Toast.makeText(ReplaceListActivity.this, "文件下载失败！",Toast.LENGTH_SHORT).show();
		                    		 holder1.install.setImageDrawable(getResources().getDrawable(R.drawable.install));
		                    		 holder1.install.setClickable(true);
		                    	}
		                    default:
		                    	break;
		                }   
		            }  			
		        };  
				
				holder.install.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Locks the button on the ready icon and marks the row "3" before any
						// network work, so repeated taps do nothing.
						holder1.install.setImageDrawable(getResources().getDrawable(R.drawable.ready));
				    	holder1.install.setClickable(false);
				    	m.put("isIn", "3");
						final Map<String, Object> m1 = mapList1.get(position);
						// The download URL is requested for this source and target app pair.
						GetReplaceSetupDownloadUrl GetReplaceAppList = new GetReplaceSetupDownloadUrl((Integer)m1.get("srcAppId"),(Integer)m1.get("dstAppId"));
						EncryptJsonObjectRequest request = new EncryptJsonObjectRequest("http://appserver.example:3213/RequestAjax.ashx",
								GetReplaceAppList, 
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										// "4" is set on any response, before the data is checked.
										m1.put("isIn", "4");
										final ResponseReplaceSetupDownloadUrl sc = JSON.parseObject(response,
												ResponseReplaceSetupDownloadUrl.class);
										if(sc.getData()==null){
											Toast.makeText(ReplaceListActivity.this, sc.getErrorMessage()+"获取数据失败！请后退刷新重试！", Toast.LENGTH_LONG).show();
										}else{
									    	 Toast msg = Toast.makeText(ReplaceListActivity.this,"开始下载"+m1.get("title").toString(),Toast.LENGTH_SHORT);
									      	 msg.show();
									      	 // Network and file I/O run on a separate thread; it
									      	 // only reaches the UI through handler messages and
									      	 // startActivity.
									      	 new Thread(new Runnable() {
												
												@Override
												public void run() {
													try {
														SharedPreferences sp = ReplaceListActivity.this
																.getSharedPreferences("SP", Context.MODE_PRIVATE);
														SharedPreferences.Editor editor = sp.edit();
														String s=m1.get("title").toString();

														   String sourceUrl = sc.getData().getUrl();
														   HttpURLConnection  urlConn = (HttpURLConnection)new URL(sourceUrl).openConnection();
														   // Total byte count from the response headers, used
														   // below as the divisor for the percentage.
														   int fileSize=urlConn.getContentLength();
														   m1.put("fileSize", fileSize);
														   InputStream is = urlConn.getInputStream();  
														   if(is != null){  			      
														    //拆分出网址中的文件名以及扩展名  
														    String expandName = sourceUrl.substring(sourceUrl.lastIndexOf(".")+1,sourceUrl.length()).toLowerCase();
														   
														    String fileName = sourceUrl.substring(sourceUrl.lastIndexOf("/")+1,sourceUrl.lastIndexOf("."));
														   
														    //创建文件  
														    File filedir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"tihuan");  
														    filedir.mkdirs();
														    String s1="file"+filedir;
														    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"tihuan"+ File.separator+ fileName+"."+expandName);  
														  
														    FileOutputStream fos = new FileOutputStream(file);  
														  
														    //接下来我们就需要对InputSteam进行读取了  
														    byte [] buf = new byte[128];//定义缓冲区  
														    int numread;
														      int temp=0;

														      // Refreshes the list every 500 ms, starting after
														      // 500 ms, while bytes are read; the finally block
														      // cancels it.
														      Timer timer = new Timer();
														        TimerTask task = new TimerTask() {                                  
														            @Override  
														            public void run() {  
														                Message message = new Message();  
														            	message.what = 1;  
														                 handler.sendMessage(message);     
														            }  
														        };
														        timer.schedule(task, 500, 500);  
														    try {
														    //读取一部分文件内容  
														    while((numread = is.read(buf)) > 0){    
														  	      
														     fos.write(buf, 0, numread);     
														    //更新进度信息  
														     temp +=numread;
														     mapList1.get(position).put("DownloadSize", temp);												                
														     // The cast to float avoids integer division. For
														     // example, 500,000 of 2,000,000 bytes gives 25,
														     // while int division would give 0 until the end.
														     int j=(int) ((float)temp/fileSize*100);
														     editor.putInt(s, j);
														     editor.commit();
														    }        
														    } finally {
														     fos.close();
														     timer.cancel();
														     //关闭资源
														     is.close();
														     urlConn.disconnect();
														    }
														    //下载完成后自动打开安装界面
														    editor.putInt(s, 100);																					        
														    editor.commit();
														    handler.sendEmptyMessage(1);
														    // Opens the downloaded file with the package-archive
														    // MIME type so the system installer starts.
														    Intent intent = new Intent(Intent.ACTION_VIEW);  
														    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");  
														    startActivity(intent);
														   }
						                      	           // Reached only when no exception was thrown; both
						                      	           // catch blocks set flag to false instead.
						                      	           flag= true;			
													} catch (MalformedURLException e) {
														e.printStackTrace();
														flag= false;
													} catch (IOException e) {
														
														e.printStackTrace();
														flag= false;
														// Removing the stored percentage makes getView read
														// -1 and show the install button instead of a stuck
														// progress bar.
														ReplaceListActivity.this.getSharedPreferences("SP", Context.MODE_PRIVATE).edit().remove(m1.get("title").toString()).commit();
														handler.sendEmptyMessage(1);
													}	
													// Sent after both the success and the failure path,
													// so a toast always reports the result once the
													// thread ends.
													handler.sendEmptyMessage(2);
												}
											}).start();				
										}
		
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										Toast msg = Toast.makeText(ReplaceListActivity.this, error.toString(), Toast.LENGTH_SHORT);
									      msg.show();
									}
								});
						ZyccstApplication.getRequestQueue().add(request);
					
					}
				});
				SharedPreferences sp = ReplaceListActivity.this
						.getSharedPreferences("SP", Context.MODE_PRIVATE);
				// The default is -1 so that rows with no record show the button. Only 1–99 shows
				// the progress bar and percentage text.
				int per=sp.getInt(m.get("title").toString(), -1);
		    	if(per>0&&per<100){
		    		holder.install.setVisibility(View.GONE);
		    		holder.pgFilePro.setVisibility(View.VISIBLE);
				    holder.percent.setVisibility(View.VISIBLE);
				    holder.pgFilePro.setProgress(per);
				    holder.percent.setText(String.valueOf(per)+"%");}
		    	else{	
		    		holder.install.setVisibility(View.VISIBLE);
		    		holder.pgFilePro.setVisibility(View.GONE);
		    		holder.percent.setVisibility(View.GONE);
					// "0" and "2" allow a new download, "1" shows the installed icon and "3" the
					// ready icon. Any other code leaves the button's icon and clickability
					// unchanged.
					if(m.get("isIn").toString()=="0"){
						holder.install.setImageDrawable(getResources().getDrawable(R.drawable.install));
						holder.install.setClickable(true);
					}else if(m.get("isIn").toString()=="1"){
						holder.install.setImageDrawable(getResources().getDrawable(R.drawable.install_done));
						holder.install.setClickable(false);
					}else if(m.get("isIn").toString()=="2"){
						holder.install.setImageDrawable(getResources().getDrawable(R.drawable.install));
						holder.install.setClickable(true);
					}else if(m.get("isIn").toString()=="3"){
						holder.install.setImageDrawable(getResources().getDrawable(R.drawable.ready));
						holder.install.setClickable(false);
					}
		    		}
		    	
				holder.title.setText(m.get("title").toString());
				holder.info.setText(m.get("info").toString());
				// The server's FileSize value is shown with an "M" suffix.
				holder.FileSize.setText(m.get("FileSize").toString()+"M");
				// ImageLoader loads the icon from its URL without blocking getView.
				ImageLoader.getInstance().displayImage(m.get("tagImg").toString(),holder.tagImg);	
				return convertView;
			}
}
}
