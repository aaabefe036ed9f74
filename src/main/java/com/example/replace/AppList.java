/*
 * Lists the apps installed by the user (system apps are skipped), sends their names to a remote
 * service, and shows the reply as a sectioned list whose sections can be collapsed. scanlocal
 * fills mapList and appNameList at matching indexes, so it must run before loadinfo. loadinfo
 * plays a scan animation and posts appNameList. When the reply arrives, it builds mapList1 by
 * reading mapList at the same index as each reply entry, and MyAdapter1 draws mapList1. Header
 * rows carry AppGroupId 100 and a num equal to the count of rows directly under them. After the
 * first load, onResume repeats the scan and request and rebuilds mapList1 in place.
 */
package com.example.replace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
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
import com.alsabex.frame.listener.OnListViewListener;
import com.alsabex.frame.view.PullListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own pull list listener: onRefresh reruns the scan and load, and onLoadMore only
 * stops the load-more state.
 */
public class AppList extends Activity implements OnListViewListener,
		OnItemClickListener {
	/**
	 * One map per non-system app from the last scanlocal run, with keys title, packname, image and
	 * localid; reply entries are matched to it by position.
	 */
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	/**
	 * Names sent to the service, kept in the same order as mapList so reply index i refers to
	 * mapList index i; cleared and refilled by each scan rather than replaced.
	 */
	final JSONArray appNameList = new JSONArray();
	/**
	 * Assigned the same JSONArray object as appNameList in onCreate, so both names see every
	 * change.
	 */
	private JSONArray appNameListBak = new JSONArray();
	private String appName;// 拼接app名称
	private PullListView list1;
	private RelativeLayout bannerbox;
	private RelativeLayout btnbox;
	private ImageButton goback;
	private ImageButton setBtn;
	private TextView appTitle;
	/**
	 * Reads mapList1 on every call, so it may only be attached once mapList1 has been built.
	 */
	private MyAdapter1 myAd1 = new MyAdapter1();
	/**
	 * Scratch fields: each one is reassigned to a fresh HashMap for every row added, so earlier
	 * rows are not overwritten.
	 */
	private Map<String, Object> map;
	private Map<String, Object> map1;
	private Map<String, Object> map2;
	private Map<String, Object> map3;
	private Map<String, Object> map4;
	private Map<String, Object> map5;
	/**
	 * Section header rows, rebuilt on each load; each stores AppGroupId 100 and a num count that
	 * drives collapse and expand.
	 */
	private Map<String, Object> t1;
	private Map<String, Object> t2;
	private Map<String, Object> t3;
	private Map<String, Object> t4;
	private Map<String, Object> t5;
	/**
	 * Rows shown in the list, in this order: header and rows for group 3, then group 2, then
	 * finished apps, then group 1, then group 0. Null until the first successful reply.
	 */
	private List<Map<String, Object>> mapList1;
	private ImageButton btnScan;
	/**
	 * Stays true until loadinfo first runs; while true, onResume does not reload.
	 */
	private Boolean firstopen = true;
	private TextView scantxt;
	private ImageView r1;
	private ImageView r2;
	private ImageView r3;
	private ImageView r4;
	private ImageView r5;
	private ImageView r6;
	private PackageManager packageManager;
	File file;

	/**
	 * Builds the screen, schedules the first scan, wires the buttons and clears the "SP"
	 * preferences on every create.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.applist);
		setBtn = (ImageButton) this.findViewById(R.id.setbtn);
		setBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppList.this, Set.class);
				AppList.this.startActivity(intent);
			}
		});
		// This activity is the item listener only until loadinfo installs its own handler.
		list1 = (PullListView) findViewById(R.id.order_list);
		list1.setOnListViewListener(this);
		list1.setOnItemClickListener(this);

		// The scan runs 100 ms after onCreate on the main thread, so the layout is shown before
		// the package list is read.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				scanlocal();
			}
		}, 100);

		// Copies the reference, not the contents; later clear and add calls on appNameList show
		// through appNameListBak.
		appNameListBak = appNameList;
		btnScan = (ImageButton) this.findViewById(R.id.btnScan);
		btnScan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadinfo(false);
			}
		});
		// 状态背景图
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		// The banner takes the full width and 55 percent of the screen height, e.g. a 1920 px tall
		// screen gives 1920 * 55 / 100 = 1056 px (integer division).
		RelativeLayout bannerbox = (RelativeLayout) findViewById(R.id.bannerbox);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
				height * 55 / 100);
		bannerbox.setLayoutParams(lp);
		// Setting a listener makes the view clickable, so taps on the banner stop here even though
		// the handler does nothing; btnbox below works the same way.
		bannerbox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		RelativeLayout btnbox = (RelativeLayout) findViewById(R.id.btnbox);
		btnbox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// The back button opens the same Set screen as setBtn, not the previous activity.
		goback = (ImageButton) findViewById(R.id.goback);
		goback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppList.this, Set.class);
				AppList.this.startActivity(intent);
			}
		});
		// 清空
		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		// Every preference in the "SP" file is erased each time this activity is created; commit
		// writes the change synchronously.
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		// 提交
		editor.commit();
	}

	// 显示图标集合
	public void scanlocal() {
		// 扫描本地动画
		scantxt = (TextView) findViewById(R.id.scantxt);
		// Rebuilds mapList and appNameList from the installed packages and shows their count. It
		// must finish before loadinfo builds its request, because the request sends appNameList.
		packageManager = this.getPackageManager();
		final List<PackageInfo> packageInfoList = packageManager
				.getInstalledPackages(0);
		// Both lists are cleared first, so repeated scans from onRefresh and onResume replace
		// entries instead of appending duplicates.
		mapList.clear();
		appNameList.clear();
		Integer num = 0;
		// 显示应用名称图标包名
		for (int i = 0; i < packageInfoList.size(); i++) {
			PackageInfo pak = packageInfoList.get(i);
			// Packages with FLAG_SYSTEM set are skipped, so num and both lists hold user-installed
			// apps only.
			if ((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM) == 0) {
				map = new HashMap<String, Object>();
				// Ordinary spaces and no-break spaces (U+00A0) are stripped, e.g. a label "My App"
				// becomes "MyApp"; the same cleaned label goes into appNameList.
				map.put("title",
						pak.applicationInfo.loadLabel(getPackageManager())
								.toString().replaceAll(" ", "")
								.replaceAll("\u00a0", ""));
				map.put("packname", pak.packageName.toString());
				map.put("image", packageManager.getApplicationIcon(pak.applicationInfo));
				// localid is the index in the full installed list, including skipped system apps,
				// not the index in mapList; e.g. if entry 0 is a system app, the first user app
				// gets localid 1.
				map.put("localid", i);

				appName += pak.applicationInfo.loadLabel(getPackageManager())
						.toString() + ",";

				// Added in the same iteration as the mapList entry, so the two lists stay
				// index-aligned.
				appNameList.add(pak.applicationInfo
						.loadLabel(getPackageManager()).toString()
						.replaceAll(" ", "").replaceAll("\u00a0", ""));
				mapList.add(map);
				num++;// 应用加1

			}
		}
		appTitle = (TextView) this.findViewById(R.id.appTitle);
		// num counts only the apps kept by the filter above.
		appTitle.setText(num + "个应用");

	}

	/**
	 * Starts the scan animations, sends appNameList to the service and, on reply, builds mapList1
	 * and attaches the adapter. isRefresh false also hides the banner and button box after the
	 * animation delay. isRefresh true keeps them and shows a success toast.
	 */
	@SuppressLint("NewApi")
	public void loadinfo(final Boolean isRefresh) {
		// Clearing this flag lets later onResume calls reload the list.
		firstopen = false;
		Animation hide = AnimationUtils.loadAnimation(this, R.anim.hide);
		final Animation moveup = AnimationUtils
				.loadAnimation(this, R.anim.moveup);
		final Animation movedown = AnimationUtils.loadAnimation(this,
				R.anim.movedown);
		Animation rotate = AnimationUtils.loadAnimation(this,
				R.anim.anim_rotate);
		// The scroll image spins with a linear interpolator for the whole request; it is cleared
		// on error or when the banner hides.
		final ImageView iv = (ImageView) findViewById(R.id.scoll);
		LinearInterpolator lir = new LinearInterpolator();
		rotate.setInterpolator(lir);
		final Animation alpha = AnimationUtils.loadAnimation(this,
				R.anim.anim_alpha);
		final Animation alpha1 = AnimationUtils.loadAnimation(this,
				R.anim.anim_alpha1);
		final Animation alpha2 = AnimationUtils.loadAnimation(this,
				R.anim.anim_alpha2);
		final Animation alpha3 = AnimationUtils.loadAnimation(this,
				R.anim.anim_alpha3);
		final Animation alpha4 = AnimationUtils.loadAnimation(this,
				R.anim.anim_alpha4);
		r1 = (ImageView) findViewById(R.id.r1);
		r2 = (ImageView) findViewById(R.id.r2);
		r3 = (ImageView) findViewById(R.id.r3);
		r4 = (ImageView) findViewById(R.id.r4);
		r5 = (ImageView) findViewById(R.id.r5);
		r6 = (ImageView) findViewById(R.id.r6);
		r1.startAnimation(alpha);
		r2.startAnimation(alpha1);
		r3.startAnimation(alpha2);
		r4.startAnimation(alpha3);
		r5.startAnimation(alpha4);
		r6.startAnimation(alpha4);
		iv.startAnimation(rotate);
		btnScan.setImageDrawable(getResources().getDrawable(R.drawable.btning));
		// The button stays disabled while the request runs. The error listener and a reply
		// without data turn it back on.
		btnScan.setClickable(false);
		// 执行查询
		RequestData GetReplaceAppList = new RequestData(appNameList,
				"ReplacePhoneReplaceService/GetReplaceAppList", 0);
		EncryptJsonObjectRequest request = new EncryptJsonObjectRequest(
				"http://app.service.example:3213/RequestAjax.ashx",
				GetReplaceAppList, new Response.Listener<String>() {
					// The initializer block runs when the listener is created, just before the
					// request is queued, so costtime covers the network round trip plus queue
					// time.
					long startTime = 0;
					{startTime = (new Date().getTime());}
					@Override
					public void onResponse(final String response) {
						long currentTime = (new Date().getTime());
						int costtime=(int) (currentTime - startTime);
						  Integer delay;  
						// The banner hides on a 1500 ms cycle plus 150 ms. A reply after 2000 ms
						// gives 1650 - 2000 % 1500 = 1150; one after 800 ms gives 1650 - 800 =
						// 850; one after exactly 1500 ms gives 150.
						if(costtime>1500) {
							delay=1650-costtime%1500;
						}
						else{
							delay= 1650 - costtime;
						}

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// On a pull refresh the banner is already gone, so the hide
								// animations run only for the first button scan.
								if (!isRefresh) {
									bannerbox = (RelativeLayout) AppList.this
											.findViewById(R.id.bannerbox);
									bannerbox.startAnimation(moveup);
									bannerbox.setVisibility(View.GONE);

									btnbox = (RelativeLayout) AppList.this
											.findViewById(R.id.btnbox);
									btnbox.startAnimation(movedown);
									btnbox.setVisibility(View.GONE);
									btnScan.setImageDrawable(getResources()
											.getDrawable(R.drawable.btndone));
									scantxt.setVisibility(View.GONE);
									iv.setVisibility(View.GONE);
									iv.clearAnimation();
								}
							}
						}, delay);

						// The ring animations stop 2.5 s after the response, independent of the
						// banner delay and of isRefresh.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								r1.clearAnimation();
								r2.clearAnimation();
								r3.clearAnimation();
								r4.clearAnimation();
								r5.clearAnimation();
								r6.clearAnimation();
							}
						}, 2500);
						// The reply string is mapped onto ReplaceAppListItem; getData is null when
						// the service returns no data, which takes the error branch below.
						ReplaceAppListItem sc = JSON.parseObject(response,
								ReplaceAppListItem.class);
						if (sc.getData() != null) {
							int num1 = 0;
							int num2 = 0;
							int num3 = 0;
							int num4 = 0;
							int num5 = 0;
							/* 3,2,1,0 */
							for (int i = 0; i < sc.getData().getReplaceAppList()
									.size(); i++) {
								// Sorts each entry into one of five counts, and the first matching
								// test wins. Group 3 with alternatives goes to num1, group 2 with
								// alternatives to num2, any group above 1 with zero alternatives
								// to num3, group 1 to num4 and group 0 to num5. For example, group
								// 1 with zero alternatives fails the third test (1 > 1 is false)
								// and counts in num4. Other group values are counted nowhere.
								if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 3
										&& sc.getData().getReplaceAppList().get(i)
												.getDstAppCount() > 0) {
									num1++;
								} else if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 2
										&& sc.getData().getReplaceAppList().get(i)
												.getDstAppCount() > 0) {
									num2++;
								} else if (sc.getData().getReplaceAppList().get(i)
										.getDstAppCount() == 0
										&& sc.getData().getReplaceAppList().get(i)
												.getSrcApp().getAppGroupId() > 1) {
									num3++;
								} else if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 1) {
									num4++;
								} else if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 0) {
									num5++;
								}
							}
							// Each header's num is computed with the same test as the rows added
							// after it, so num always equals the length of its section; the
							// collapse toggle depends on that.
							mapList1 = new ArrayList<Map<String, Object>>();
							Integer new1 = 0;
							Integer adtime = 0;
							t1 = new HashMap<String, Object>();
							t1.put("image", getResources().getDrawable(
									R.drawable.face1));
							t1.put("title", "垃圾应用" + num1 + "款，应该换");
							t1.put("tagName", "");
							t1.put("showtip", "no");
							t1.put("AppGroupId", 100);
							t1.put("num", num1);
							mapList1.add(t1);
							for (int i = 0; i < sc.getData().getReplaceAppList()
									.size(); i++) {
								if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 3
										&& sc.getData().getReplaceAppList().get(i)
												.getDstAppCount() > 0) {
									map3 = new HashMap<String, Object>();
									// Icon, localid, title and packname come from mapList at the
									// reply's index, which assumes the service answers in the
									// order appNameList was sent.
									map3.put("image", mapList.get(i).get("image"));
									map3.put("localid",
											mapList.get(i).get("localid"));
									map3.put("title", mapList.get(i).get("title"));
									map3.put("packname",
											mapList.get(i).get("packname"));
									map3.put("tagName", sc.getData()
											.getReplaceAppList().get(i)
											.getDstAppCount());
									map3.put("tagImg", "");
									map3.put("appId", sc.getData()
											.getReplaceAppList().get(i)
											.getSrcApp().getAppId());
									map3.put("showtip", "no");
									map3.put("AppGroupId", 3);
									// A missing Editor is stored as "暂无", so the detail screen
									// always gets a string.
									if (sc.getData().getReplaceAppList().get(i)
											.getSrcApp().getEditor() == null) {
										map3.put("Editor", "暂无");
									} else {
										map3.put("Editor", sc.getData()
												.getReplaceAppList().get(i)
												.getSrcApp().getEditor());
									}

									mapList1.add(map3);
								}
							}
							t5 = new HashMap<String, Object>();
							t5.put("image", getResources().getDrawable(
									R.drawable.face1));
							t5.put("title", "靠谱应用" + num2 + "款，试试新鲜的？");
							t5.put("tagName", "");
							t5.put("showtip", "no");
							t5.put("AppGroupId", 100);
							t5.put("num", num2);
							mapList1.add(t5);
							for (int i = 0; i < sc.getData().getReplaceAppList()
									.size(); i++) {
								if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 2
										&& sc.getData().getReplaceAppList().get(i)
												.getDstAppCount() > 0) {
									map2 = new HashMap<String, Object>();
									map2.put("image", mapList.get(i).get("image"));
									map2.put("localid",
											mapList.get(i).get("localid"));
									map2.put("title", mapList.get(i).get("title"));
									map2.put("packname",
											mapList.get(i).get("packname"));
									map2.put("tagName", sc.getData()
											.getReplaceAppList().get(i)
											.getDstAppCount());
									map2.put("tagImg", "");
									map2.put("appId", sc.getData()
											.getReplaceAppList().get(i)
											.getSrcApp().getAppId());
									if (sc.getData().getReplaceAppList().get(i)
											.getSrcApp().getEditor() == null) {
										map2.put("Editor", "暂无");
									} else {
										map2.put("Editor", sc.getData()
												.getReplaceAppList().get(i)
												.getSrcApp().getEditor());
									}
									map2.put("AppGroupId", 2);
									map2.put("showtip", "no");
									mapList1.add(map2);
								}
							}
							t4 = new HashMap<String, Object>();
							t4.put("image", getResources().getDrawable(
									R.drawable.face4));
							t4.put("title", num3 + "款品种你已经装齐了");
							t4.put("tagName", "");
							t4.put("updateTime1", "这是标题");
							t4.put("AppGroupId", 100);
							t4.put("showtip", "no");
							t4.put("num", num3);
							adtime = 0;
							for (int i = 0; i < sc.getData().getReplaceAppList()
									.size(); i++) {
								if (sc.getData().getReplaceAppList().get(i)
										.getDstAppCount() == 0
										&& sc.getData().getReplaceAppList().get(i)
												.getSrcApp().getAppGroupId() > 1) {

									// The finished-apps header is added only before its first row,
									// so when num3 is 0 that section has no header at all; the
									// other four headers are always added.
									if (adtime == 0) {
										mapList1.add(t4);
										adtime++;
									}
									map5 = new HashMap<String, Object>();
									map5.put("image", mapList.get(i).get("image"));
									map5.put("localid",
											mapList.get(i).get("localid"));
									map5.put("title", mapList.get(i).get("title"));
									map5.put("packname",
											mapList.get(i).get("packname"));
									map5.put("tagName", sc.getData()
											.getReplaceAppList().get(i)
											.getDstAppCount());
									map5.put("tagImg", "");
									map5.put("appId", sc.getData()
											.getReplaceAppList().get(i)
											.getSrcApp().getAppId());
									if (sc.getData().getReplaceAppList().get(i)
											.getSrcApp().getEditor() == null) {
										map5.put("Editor", "暂无");
									} else {
										map5.put("Editor", sc.getData()
												.getReplaceAppList().get(i)
												.getSrcApp().getEditor());
									}
									// Rows in this section store the service's own group, 2 or 3
									// here, so the adapter words their count line by that group.
									map5.put("AppGroupId", sc.getData()
											.getReplaceAppList().get(i)
											.getSrcApp().getAppGroupId());
									map5.put("showtip", "no");
									mapList1.add(map5);
								}
							}
							t2 = new HashMap<String, Object>();
							t2.put("image", getResources().getDrawable(
									R.drawable.face2));
							t2.put("title", "必备的或专属的" + num4 + "款不好换");
							t2.put("tagName", "");
							t2.put("updateTime1", "这是标题");
							t2.put("AppGroupId", 100);
							t2.put("showtip", "no");
							t2.put("num", num4);
							mapList1.add(t2);
							for (int i = 0; i < sc.getData().getReplaceAppList()
									.size(); i++) {
								if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 1) {
									map1 = new HashMap<String, Object>();
									map1.put("image", mapList.get(i).get("image"));
									map1.put("localid",
											mapList.get(i).get("localid"));
									map1.put("title", mapList.get(i).get("title"));
									map1.put("packname",
											mapList.get(i).get("packname"));
									map1.put("tagName", "");
									map1.put("tagImg", "");
									map1.put("appId", sc.getData()
											.getReplaceAppList().get(i)
											.getSrcApp().getAppId());
									if (sc.getData().getReplaceAppList().get(i)
											.getSrcApp().getEditor() == null) {
										map1.put("Editor", "暂无");
									} else {
										map1.put("Editor", sc.getData()
												.getReplaceAppList().get(i)
												.getSrcApp().getEditor());
									}
									map1.put("AppGroupId", 1);
									map1.put("showtip", "no");
									mapList1.add(map1);

								}
							}
							t3 = new HashMap<String, Object>();
							t3.put("image", getResources().getDrawable(
									R.drawable.face4));
							t3.put("title", num5 + "款太个性了，我们还没研究到");
							t3.put("tagName", "");
							t3.put("updateTime1", "这是标题");
							t3.put("AppGroupId", 100);
							t3.put("showtip", "no");
							t3.put("num", num5);
							mapList1.add(t3);
							for (int i = 0; i < sc.getData().getReplaceAppList()
									.size(); i++) {
								if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 0) {
									// Group 0 rows get appId 0, an empty tagName and no Editor
									// key.
									map4 = new HashMap<String, Object>();
									map4.put("image", mapList.get(i).get("image"));
									map4.put("localid",
											mapList.get(i).get("localid"));
									map4.put("title", mapList.get(i).get("title"));
									map4.put("packname",
											mapList.get(i).get("packname"));
									map4.put("tagName", "");
									map4.put("tagImg", "");
									map4.put("appId", 0);
									map4.put("AppGroupId", 0);
									new1++;
									map4.put("showtip", "no");
									mapList1.add(map4);
								}
							}
							// setAdapter is called on each successful reply with the new mapList1,
							// so the adapter reads the fresh list.
							list1.setAdapter(myAd1);
							// 刷新成功提示
							if (isRefresh) {
								Toast msg = Toast.makeText(AppList.this, "刷新成功",
										Toast.LENGTH_SHORT);
								msg.show();
							}
							list1.stopRefresh();
						} else {
							// With no data the button shows the error image and becomes clickable
							// again, and the pull refresh state is ended so a retry is possible.
							Toast.makeText(
									AppList.this,
									sc.getErrorMessage()
											+ "获取数据失败！请稍后刷新重试！",
									Toast.LENGTH_LONG).show();
							btnScan.setImageDrawable(getResources().getDrawable(
									R.drawable.btnerr));
							btnScan.setClickable(true);
							list1.stopRefresh();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure restores the button, stops the spinner and hides the
						// scan text, but it leaves the banner shown.
						btnScan.setImageDrawable(getResources().getDrawable(
								R.drawable.btnerr));
						btnScan.setClickable(true);
						Toast msg = Toast
								.makeText(AppList.this, "网络不给力", Toast.LENGTH_SHORT);
						msg.show();
						list1.stopRefresh();
						iv.clearAnimation();
						scantxt.setVisibility(View.GONE);
					}
				});

		// Scan ticker: app i's title is shown at i * 50 ms and its package name at i * 100 ms.
		// With 3 apps, titles appear at 0, 50 and 100 ms, package names at 0, 100 and 200 ms, and
		// the completion text at 300 ms. All runnables are posted before the request is queued.
		scantxt.setVisibility(View.VISIBLE);
		for (int i = 0; i < mapList.size(); i++) {
			final String title = mapList.get(i).get("title").toString();
			final String packname = mapList.get(i).get("packname").toString();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scantxt.setText(title);
				}
			}, i * 50);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scantxt.setText(packname);
				}
			}, i * 100);
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				scantxt.setText("扫描完成,加载信息...");
			}
		}, mapList.size() * 100);

		// The request goes onto the shared Volley queue, and its listeners run on the main thread,
		// which allows the direct view updates above.
		ZyccstApplication.getRequestQueue().add(request);

		// This handler replaces the one set in onCreate and is installed again on each loadinfo
		// call. It uses mapList1 at pos - 1, so the list's position pos is offset by one from the
		// mapList1 index.
		list1.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				mapList1.toString();
				mapList1.get(pos - 1).toString();
				// Group 0 and 1 rows have no detail screen; a tap shows the txt3 tip in that row
				// instead.
				if (mapList1.get(pos - 1).get("AppGroupId").equals(0)
						|| mapList1.get(pos - 1).get("AppGroupId").equals(1)) {
					// 0,1短暂显示提示文字

					((Map) parent.getAdapter().getItem(pos)).put("showtip",
							"yes");
					myAd1.notifyDataSetChanged();
					// The tip is turned back off 500 ms later; getView hides txt3 once showtip is
					// "no" again.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							((Map) parent.getAdapter().getItem(pos)).put(
									"showtip", "no");
							myAd1.notifyDataSetChanged();
						}
					}, 500);
					Toast.makeText(AppList.this,
							"说明文字，你喜欢这种提示，还是喜欢在列表出现？", Toast.LENGTH_SHORT);

				} else if (mapList1.get(pos - 1).get("AppGroupId").equals(100)) {
					// 100为分组标题，展开或收起该组
					int num = (Integer) mapList1.get(pos - 1).get("num");
					// Toggles the show key on the num rows after the header. For a header at
					// mapList1 index 0 with num 3 (pos 1), it toggles indexes 1 to 3; a present
					// key hides the row in getView, and an absent key shows it.
					for (int i = pos; i <= pos + num - 1; i++) {
						if (mapList1.get(i).get("show") != null)
							mapList1.get(i).remove("show");
						else
							mapList1.get(i).put("show", "");
					}
					myAd1.notifyDataSetChanged();
				} else {
					// Every other row (groups 2, 3 and finished apps) opens ReplaceListActivity
					// with the row's ids, names, Editor and group.
					Intent intent = new Intent(AppList.this,
							ReplaceListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("localid",
							(Integer) ((Map) parent.getAdapter().getItem(pos))
									.get("localid"));
					bundle.putInt("appId",
							(Integer) ((Map) parent.getAdapter().getItem(pos))
									.get("appId"));
					bundle.putString("title",
							((Map) parent.getAdapter().getItem(pos)).get(
									"title").toString());
					bundle.putString("packname", ((Map) parent.getAdapter()
							.getItem(pos)).get("packname").toString());
					// Rows built in onResume carry no Editor key, so this fallback supplies "暂无"
					// for them.
					if (((Map) parent.getAdapter().getItem(pos)).get("Editor") == null) {
						bundle.putString("Editor", "暂无");
					} else {
						bundle.putString("Editor", ((Map) parent.getAdapter()
								.getItem(pos)).get("Editor").toString());
					}
					bundle.putInt("AppGroupId",
							(Integer) ((Map) parent.getAdapter().getItem(pos))
									.get("AppGroupId"));
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * Pull-to-refresh rescans, then reloads with isRefresh true. That keeps the banner in place
	 * and shows a toast on success.
	 */
	public void onRefresh() {
		list1.stopLoadMore(1);
		scanlocal();
		loadinfo(true);

	}

	/**
	 * Nothing is appended; the load-more state is ended at once.
	 */
	public void onLoadMore() {
		list1.stopLoadMore(3);
	}

	/**
	 * Receives clicks only until loadinfo installs its own item handler.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Draws mapList1 with four layouts chosen by AppGroupId: 0 or 1 (icon, title and a tip), 100
	 * (section header), and all other groups (icon, title, count and arrow).
	 */
	class MyAdapter1 extends BaseAdapter {
		@Override
		public int getCount() {
			// mapList1 is non-null here because the adapter is attached only after mapList1 is
			// built.
			return mapList1.size();
		}

		@Override
		public Object getItem(int position) {
			return mapList1.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks are resolved by position, not id.
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflated rows keep their views in a ViewHolder tag, so recycled rows skip the
			// findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.listdata,
						null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.imageTitle = (ImageView) convertView
						.findViewById(R.id.imageTitle);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.titletxt = (TextView) convertView
						.findViewById(R.id.titletxt);
				holder.tagName = (TextView) convertView
						.findViewById(R.id.tagName);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				holder.txt3 = (TextView) convertView.findViewById(R.id.txt3);
				holder.hostRelative = (RelativeLayout) convertView
						.findViewById(R.id.hostRelative);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every branch below sets visibility on the same views, because a recycled row may
			// still show the state of a different row type.
			Map map2 = (Map) mapList1.get(position);
			
			String strs = "";
			// Group 2 rows say "备选" (alternatives) and the others say "替换" (replacements); header
			// rows get an empty count and the text is hidden for them.
			if (map2.get("AppGroupId").equals(2))
				strs = "有 " + map2.get("tagName").toString() + " 款备选应用";
			else
				strs = "有 " + map2.get("tagName").toString() + " 款替换应用";
			SpannableStringBuilder style = new SpannableStringBuilder(strs);
			// The span covers the whole count after "有 ": with tagName 5 that is "5"; with 12 it
			// is "12".
			style.setSpan(new ForegroundColorSpan(Color.rgb(22, 111, 212)), 2,
					2 + map2.get("tagName").toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.tagName.setText(style);
			// Group 0 and 1 rows show only an icon and title; txt3 gets a random phrase that is
			// visible only while showtip is not "no".
			if (map2.get("AppGroupId").equals(0)
					|| map2.get("AppGroupId").equals(1)) {
				holder.arrow.setVisibility(View.GONE);

				holder.image.setImageDrawable((Drawable) map2.get("image"));
				holder.image.setVisibility(View.VISIBLE);
				holder.imageTitle.setVisibility(View.GONE);
				holder.titletxt.setVisibility(View.GONE);
				holder.title.setVisibility(View.VISIBLE);
				holder.tagName.setVisibility(View.GONE);
				holder.title.setText(map2.get("title").toString());
				if (map2.get("AppGroupId").equals(0)) {
					// Math.random() * 10 truncates to 0..9; plus 1 gives 1..10, one case each.
					int random = (int) (Math.random() * 10) + 1;
					String text = "";
					switch (random) {
					case 1:
						text = "我们还没收录";
						break;
					case 2:
						text = "还未研究";
						break;
					case 3:
						text = "数据库之外";
						break;
					case 4:
						text = "对不起，没找到";
						break;
					case 5:
						text = "这是什么应用？";
						break;
					case 6:
						text = "臣妾找不到啊";
						break;
					case 7:
						text = "我就是替换";
						break;
					case 8:
						text = "这是什么鬼？";
						break;
					case 9:
						text = "What is this?";
						break;
					case 10:
						text = "国门阿萨";
						break;
					}
					holder.txt3.setText(text);

				} else {
					// Range 0..9. A 0 keeps the default sentence set just below.
					int rand = (int) (Math.random() * 10);
					String content = "您的APP已经相当优秀了";
					switch (rand) {
					case 1:
						content = "您的app已经相当优秀了";
						break;
					case 2:
						content = "不好换啊";
						break;
					case 3:
						content = "已经很牛了";
						break;
					case 4:
						content = "哥们好眼光";
						break;
					case 5:
						content = "行业第一？";
						break;
					case 6:
						content = "APP达人";
						break;
					case 7:
						content = "期待IOS版吗？";
						break;
					case 8:
						content = "连续点击有惊喜";
						break;
					case 9:
						content = "我就是替换";
						break;
					case 10:
						content = "用心做好APP";
						break;
					}
					holder.txt3.setText(content);
				}

			} else {
				// Header rows swap the normal icon and title for imageTitle and titletxt and hide
				// the count.
				if (map2.get("AppGroupId").equals(100)) {
					holder.arrow.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
					holder.imageTitle.setImageDrawable((Drawable) map2
							.get("image"));

					holder.imageTitle.setVisibility(View.VISIBLE);
					holder.titletxt.setVisibility(View.VISIBLE);
					holder.title.setVisibility(View.GONE);
					holder.titletxt.setText(map2.get("title").toString());
					holder.tagName.setVisibility(View.GONE);
				} else {
					// Replaceable rows show the icon, title, alternative count and arrow.
					holder.arrow.setVisibility(View.VISIBLE);
					holder.image.setImageDrawable((Drawable) map2.get("image"));
					holder.imageTitle.setVisibility(View.GONE);
					holder.image.setVisibility(View.VISIBLE);
					holder.titletxt.setVisibility(View.GONE);
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setText(map2.get("title").toString());
					holder.tagName.setVisibility(View.VISIBLE);
				}
			}

			// 通过此处的数值来控制弹出
			if (map2.get("showtip") == "no")
				holder.txt3.setVisibility(View.GONE);
			else
				holder.txt3.setVisibility(View.VISIBLE);

			// 被收起的条目隐藏
			if (map2.get("show") != null) {
				// A collapsed row hides every part and its container and drops the padding, so it
				// takes no height.
				holder.image.setVisibility(View.GONE);
				holder.title.setVisibility(View.GONE);
				holder.tagName.setVisibility(View.GONE);
				holder.arrow.setVisibility(View.GONE);
				holder.txt3.setVisibility(View.GONE);
				holder.hostRelative.setPadding(0, 0, 0, 0);
				holder.hostRelative.setVisibility(View.GONE);
			} else {
				// The 20 px padding is set back because a recycled view may have been collapsed
				// before.
				holder.hostRelative.setVisibility(View.VISIBLE);
				holder.hostRelative.setPadding(20, 20, 20, 20);
			}
			return convertView;
		}

		/**
		 * Holds the views of one inflated listdata row; it is filled once per inflate and stored
		 * as the view's tag.
		 */
		class ViewHolder {
			ImageView image;
			ImageView imageTitle;
			RelativeLayout hostRelative;
			TextView title;
			TextView titletxt;
			TextView tagName;
			TextView info;
			ImageView tagImg;
			ImageView arrow;
			TextView txt3;
		}
	}

	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	long preTime = 0l;

	public static final long TWO_SECOND = 2000l;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press, or one more than 2000 ms after the last, shows a toast and is
		// consumed. E.g. presses at 10000 ms and 11500 ms are 1500 ms apart, so the second calls
		// restartPackage for this package and then passes the key to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = (new Date()).getTime();

			if (currentTime - preTime > TWO_SECOND) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				preTime = currentTime;
				return true;

			} else {
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				am.restartPackage(getPackageName());
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Once loadinfo has run, returning to this screen scans again and sends a fresh request
	 * without the animations, which keeps the list current after apps change.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!firstopen) {
			list1.stopLoadMore(1);
			// The rescan must come first so that appNameList, and mapList used by index below,
			// match the current installed apps.
			scanlocal();
			RequestData GetReplaceAppList = new RequestData(appNameList,
					"ReplacePhoneReplaceService/GetReplaceAppList", 0);
			EncryptJsonObjectRequest request = new EncryptJsonObjectRequest(
					"http://app.service.example:3213/RequestAjax.ashx",
					GetReplaceAppList, new Response.Listener<String>() {
						public void onResponse(final String response) {
							ReplaceAppListItem sc = JSON.parseObject(response,
									ReplaceAppListItem.class);
							if (sc.getData() == null) {
								Toast.makeText(
										AppList.this,
										sc.getErrorMessage()
												+ "获取数据失败！请稍后刷新重试！",
										Toast.LENGTH_LONG).show();
								return;
							}
							// With no earlier successful load there is no list or adapter to
							// update, so the reply is dropped.
							if (mapList1 == null) {
								return;
							}

							int num1 = 0;
							int num2 = 0;
							int num3 = 0;
							int num4 = 0;
							int num5 = 0;
							/* 3,2,1,0 */
							for (int i = 0; i < sc.getData().getReplaceAppList()
									.size(); i++) {
								if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 3
										&& sc.getData().getReplaceAppList().get(i)
												.getDstAppCount() > 0) {
									num1++;
								} else if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 2
										&& sc.getData().getReplaceAppList().get(i)
												.getDstAppCount() > 0) {
									num2++;
								} else if (sc.getData().getReplaceAppList().get(i)
										.getDstAppCount() == 0
										&& sc.getData().getReplaceAppList().get(i)
												.getSrcApp().getAppGroupId() > 1) {
									num3++;
								} else if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 1) {
									num4++;
								} else if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 0) {
									num5++;
								}
							}
							// The list is cleared in place, not replaced, because the attached
							// adapter holds on to this same mapList1 and is refreshed by
							// notifyDataSetChanged at the end.
							mapList1.clear();
							Integer new1 = 0;
							Integer adtime = 0;
							t1 = new HashMap<String, Object>();
							t1.put("image", getResources().getDrawable(
									R.drawable.face1));
							t1.put("title", "垃圾应用" + num1 + "款，应该换");
							t1.put("tagName", "");
							t1.put("showtip", "no");
							t1.put("AppGroupId", 100);
							t1.put("num", num1);
							mapList1.add(t1);
							for (int i = 0; i < sc.getData().getReplaceAppList()
									.size(); i++) {

								if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 3
										&& sc.getData().getReplaceAppList().get(i)
												.getDstAppCount() > 0) {
									map3 = new HashMap<String, Object>();
									map3.put("image", mapList.get(i).get("image"));
									map3.put("localid",
											mapList.get(i).get("localid"));
									map3.put("title", mapList.get(i).get("title"));
									map3.put("packname",
											mapList.get(i).get("packname"));
									map3.put("tagName", sc.getData()
											.getReplaceAppList().get(i)
											.getDstAppCount());
									map3.put("tagImg", "");
									map3.put("appId", sc.getData()
											.getReplaceAppList().get(i)
											.getSrcApp().getAppId());
									map3.put("showtip", "no");
									map3.put("AppGroupId", 3);
									// Rows built here have no Editor key; the item click handler
									// then passes "暂无".
									mapList1.add(map3);
								}

							}
							t5 = new HashMap<String, Object>();
							t5.put("image", getResources().getDrawable(
									R.drawable.face1));
							t5.put("title", "靠谱应用" + num2 + "款，试试新鲜的？");
							t5.put("tagName", "");
							t5.put("showtip", "no");
							t5.put("AppGroupId", 100);
							t5.put("num", num2);
							mapList1.add(t5);
							for (int i = 0; i < sc.getData().getReplaceAppList()
									.size(); i++) {

								if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 2
										&& sc.getData().getReplaceAppList().get(i)
												.getDstAppCount() > 0) {
									map2 = new HashMap<String, Object>();
									map2.put("image", mapList.get(i).get("image"));
									map2.put("localid",
											mapList.get(i).get("localid"));
									map2.put("title", mapList.get(i).get("title"));
									map2.put("packname",
											mapList.get(i).get("packname"));
									map2.put("tagName", sc.getData()
											.getReplaceAppList().get(i)
											.getDstAppCount());
									map2.put("tagImg", "");
									map2.put("appId", sc.getData()
											.getReplaceAppList().get(i)
											.getSrcApp().getAppId());
									// Stores the service's group, which is 2 for every row
									// reaching this branch.
									map2.put("AppGroupId", sc.getData()
											.getReplaceAppList().get(i)
											.getSrcApp().getAppGroupId());
									map2.put("showtip", "no");
									mapList1.add(map2);

								}
							}
							t4 = new HashMap<String, Object>();
							t4.put("image", getResources().getDrawable(
									R.drawable.face4));
							t4.put("title", num3 + "款品种你已经装齐了");
							t4.put("tagName", "");
							t4.put("updateTime1", "这是标题");
							t4.put("AppGroupId", 100);
							t4.put("showtip", "no");
							t4.put("num", num3);
							adtime = 0;
							for (int i = 0; i < sc.getData().getReplaceAppList()
									.size(); i++) {
								if (sc.getData().getReplaceAppList().get(i)
										.getDstAppCount() == 0
										&& sc.getData().getReplaceAppList().get(i)
												.getSrcApp().getAppGroupId() > 1) {

									if (adtime == 0) {
										mapList1.add(t4);
										adtime++;
									}
									map5 = new HashMap<String, Object>();
									map5.put("image", mapList.get(i).get("image"));
									map5.put("localid",
											mapList.get(i).get("localid"));
									map5.put("title", mapList.get(i).get("title"));
									map5.put("packname",
											mapList.get(i).get("packname"));
									map5.put("tagName", sc.getData()
											.getReplaceAppList().get(i)
											.getDstAppCount());
									map5.put("tagImg", "");
									map5.put("appId", sc.getData()
											.getReplaceAppList().get(i)
											.getSrcApp().getAppId());
									map5.put("AppGroupId", sc.getData()
											.getReplaceAppList().get(i)
											.getSrcApp().getAppGroupId());
									map5.put("showtip", "no");
									mapList1.add(map5);
								}

							}
							t2 = new HashMap<String, Object>();
							t2.put("image", getResources().getDrawable(
									R.drawable.face2));
							t2.put("title", "必备的或专属的" + num4 + "款不好换");
							t2.put("tagName", "");
							t2.put("updateTime1", "这是标题");
							t2.put("AppGroupId", 100);
							t2.put("showtip", "no");
							t2.put("num", num4);
							mapList1.add(t2);
							for (int i = 0; i < sc.getData().getReplaceAppList()
									.size(); i++) {
								if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 1) {
									map1 = new HashMap<String, Object>();
									map1.put("image", mapList.get(i).get("image"));
									map1.put("localid",
											mapList.get(i).get("localid"));
									map1.put("title", mapList.get(i).get("title"));
									map1.put("packname",
											mapList.get(i).get("packname"));
									map1.put("tagName", "");
									map1.put("tagImg", "");
									map1.put("appId", sc.getData()
											.getReplaceAppList().get(i)
											.getSrcApp().getAppId());
									map1.put("AppGroupId", 1);
									map1.put("showtip", "no");
									mapList1.add(map1);

								}
							}
							t3 = new HashMap<String, Object>();
							t3.put("image", getResources().getDrawable(
									R.drawable.face4));
							t3.put("title", num5 + "款太个性了，我们还没研究到");
							t3.put("tagName", "");
							t3.put("updateTime1", "这是标题");
							t3.put("AppGroupId", 100);
							t3.put("showtip", "no");
							t3.put("num", num5);
							mapList1.add(t3);
							for (int i = 0; i < sc.getData().getReplaceAppList()
									.size(); i++) {
								if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 0) {
									map4 = new HashMap<String, Object>();
									map4.put("image", mapList.get(i).get("image"));
									map4.put("localid",
											mapList.get(i).get("localid"));
									map4.put("title", mapList.get(i).get("title"));
									map4.put("packname",
											mapList.get(i).get("packname"));
									map4.put("tagName", "");
									map4.put("tagImg", "");
									map4.put("appId", 0);
									map4.put("AppGroupId", 0);
									new1++;
									map4.put("showtip", "no");
									mapList1.add(map4);
								}
							}
							// Redraws the existing adapter with the rebuilt rows; any collapse
							// state is lost because the rows are new maps.
							myAd1.notifyDataSetChanged();
						}
					}, new Response.ErrorListener() {
						// A failed reload leaves the previous rows in place.
						public void onErrorResponse(VolleyError error) {
							Toast msg = Toast.makeText(AppList.this, "加载错误，请刷新重试",
									Toast.LENGTH_SHORT);
							msg.show();
							list1.stopRefresh();
						}
					});
			ZyccstApplication.getRequestQueue().add(request);
		}

	}

}
