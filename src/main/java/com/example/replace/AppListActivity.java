/*
 * Shows the installed non-system apps grouped by how replaceable a remote service judges them.
 * `scanlocal` fills `mapList` and `appNameList` from the package manager. `loadinfo` plays a scan
 * animation, posts `appNameList` to the service through the app's Volley queue, and on success
 * builds `mapList1`, which `MyAdapter1` renders. `mapList1` holds header rows (`AppGroupId` 100,
 * with a `num` of following rows) and app rows copied from `mapList` by response index. `onResume`
 * repeats the request after the first scan and refills `mapList1` in place, and tapping a header
 * toggles a `show` key that collapses the rows under it.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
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
import com.alsabex.frame.listener.OnListViewListener;
import com.alsabex.frame.view.PullListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pull-to-refresh callbacks arrive through `OnListViewListener`; the item-click method implemented
 * here is empty because `loadinfo` installs its own listener on the list.
 */
public class AppListActivity extends Activity implements OnListViewListener,
		AdapterView.OnItemClickListener {
	/**
	 * Pull list that displays `mapList1` through `myAd1`.
	 */
	private PullListView list1;
	/**
	 * Display rows. It stays null until the first successful response in `loadinfo`, which is why
	 * `onResume` bails out while it is null.
	 */
	private List<Map<String, Object>> mapList1;
	/**
	 * One map per user-installed app (`title`, `packname`, `image`, `localid`), in the same order
	 * as `appNameList`. Response entry i is paired with `mapList.get(i)`.
	 */
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	/**
	 * Normalized app labels sent as the request payload. It is final and is cleared and refilled
	 * in place by each scan.
	 */
	final JSONArray appNameList = new JSONArray();
	/**
	 * Set to the very same object as `appNameList` in `onCreate`, so the two always compare equal
	 * by reference.
	 */
	private JSONArray appNameListBak = new JSONArray();
	private String appName;
	/**
	 * Scratch maps for the rows of each group. `map3` is group 3, `map2` group 2, `map5` the
	 * zero-replacement group, `map1` group 1 and `map4` group 0.
	 */
	private Map<String, Object> map;
	private Map<String, Object> map1;
	private Map<String, Object> map2;
	private Map<String, Object> map3;
	private Map<String, Object> map4;
	private Map<String, Object> map5;
	/**
	 * Header rows, added in the order `t1`, `t5`, `t4`, `t2`, `t3`.
	 */
	private Map<String, Object> t1;
	private Map<String, Object> t2;
	private Map<String, Object> t3;
	private Map<String, Object> t4;
	private Map<String, Object> t5;
	private PackageManager packageManager;
	private MyAdapter1 myAd1 = new MyAdapter1();
	private RelativeLayout bannerbox;
	private RelativeLayout btnbox;
	private ImageView r1, r2, r3, r4, r5, r6;
	private ImageButton goback;
	private ImageButton setBtn;
	private ImageButton btnScan;
	private TextView scantxt, appTitle;
	/**
	 * Cleared by the first `loadinfo` call; until then `onResume` does not rescan or re-request.
	 */
	private Boolean firstopen = true;
	File file;

	/**
	 * Wires buttons and the list, schedules the first package scan, and wipes the "SP" preferences
	 * on every creation.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applist);
		setBtn = (ImageButton) findViewById(R.id.setbtn);
		setBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppListActivity.this, Set.class);
				startActivity(intent);
			}
		});

		list1 = (PullListView) findViewById(R.id.order_list);

		list1.setOnListViewListener(this);
		list1.setOnItemClickListener(this);

		// The scan is posted 100 ms later, so `mapList`, `appNameList` and `scantxt` stay empty or
		// null until it runs. `loadinfo` relies on this scan having finished.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				scanlocal();
			}
		}, 100);

		// Aliases the backup to the live list instead of copying it.
		appNameListBak = appNameList;
		btnScan = (ImageButton) findViewById(R.id.btnScan);
		btnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A manual scan is the non-refresh path, so on success it hides the banner and
				// button boxes.
				loadinfo(false);
			}
		});
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int height = metric.heightPixels;

		RelativeLayout bannerbox = (RelativeLayout) findViewById(R.id.bannerbox);

		// Banner takes the full width and 55% of the screen height; for example, 1080x1920 gives
		// 1080x1056 px.
		bannerbox.setLayoutParams(new RelativeLayout.LayoutParams(width, height * 55 / 100));
		// An empty listener still makes the box clickable, so taps on it are consumed instead of
		// reaching views beneath.
		bannerbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		RelativeLayout btnbox = (RelativeLayout) findViewById(R.id.btnbox);

		btnbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		goback = (ImageButton) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppListActivity.this, Set.class);
				startActivity(intent);

			}
		});

		// Clears every key in the "SP" preference file each time the activity is created.
		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// editor.clear()清空普通存储中的数据
		editor.clear();
		editor.commit();
	}

	/**
	 * Rebuilds `mapList` and `appNameList` from all installed packages, skipping system apps, and
	 * shows the count in the title.
	 */
	public void scanlocal() {
		scantxt = (TextView) findViewById(R.id.scantxt);
		packageManager = getPackageManager();
		List<PackageInfo> packageInfoList = packageManager
				.getInstalledPackages(0);
		// Both lists are cleared first so repeated calls from refresh and resume do not duplicate
		// entries.
		mapList.clear();
		appNameList.clear();
		Integer num = 0;
		for (int i = 0; i < packageInfoList.size(); i++) {
			PackageInfo pak = packageInfoList.get(i);
			// Keeps only packages whose `FLAG_SYSTEM` bit is unset.
			if ((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM) == 0) {
				map = new HashMap<String, Object>();
				// Regular and non-breaking spaces are stripped from the label, and `appNameList`
				// gets the same text, so index k in both lists names the same app.
				map.put("title", pak.applicationInfo.loadLabel(getPackageManager()).toString().replaceAll(" ", "").replaceAll("\u00a0", ""));
				map.put("packname", pak.packageName.toString());
				map.put("image",
						packageManager.getApplicationIcon(pak.applicationInfo));
				// `localid` is the index in the full installed-package list, not in `mapList`; if
				// packages 0 and 1 are system apps, the first kept app gets 2.
				map.put("localid", i);

				appName += pak.applicationInfo.loadLabel(getPackageManager())
						.toString() + ',';
				appNameList.add(pak.applicationInfo.loadLabel(getPackageManager()).toString().replaceAll(" ", "").replaceAll("\u00a0", ""));
				mapList.add(map);
				num++;
			}

		}

		appTitle = (TextView) findViewById(R.id.appTitle);
		appTitle.setText(num + "个应用");

	}

	/**
	 * Starts the scan animations, disables the scan button, queues the service request and ticks
	 * app names through `scantxt`. The response listener then builds `mapList1` and installs the
	 * click handling. `isRefresh` true skips hiding the banner and adds a success toast.
	 */
	@SuppressLint("NewApi")
	public void loadinfo(final Boolean isRefresh) {
		// Cleared at call time, before any response, so a resume during the request already takes
		// the `onResume` path.
		firstopen = false;
		AnimationUtils.loadAnimation(this, R.anim.hide);
		final Animation moveup = AnimationUtils
				.loadAnimation(this, R.anim.moveup);
		final Animation movedown = AnimationUtils.loadAnimation(this,
				R.anim.movedown);
		final Animation rotate = AnimationUtils.loadAnimation(this,
				R.anim.anim_rotate);
		final ImageView iv = (ImageView) findViewById(R.id.scoll);

		// A linear interpolator keeps the spinner rotating at constant speed.
		LinearInterpolator lir = new LinearInterpolator();
		rotate.setInterpolator(lir);
		Animation alpha = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
		Animation alpha1 = AnimationUtils
				.loadAnimation(this, R.anim.anim_alpha1);
		Animation alpha2 = AnimationUtils
				.loadAnimation(this, R.anim.anim_alpha2);
		Animation alpha3 = AnimationUtils
				.loadAnimation(this, R.anim.anim_alpha3);
		Animation alpha4 = AnimationUtils
				.loadAnimation(this, R.anim.anim_alpha4);
		r1 = (ImageView) findViewById(R.id.r1);
		r2 = (ImageView) findViewById(R.id.r2);
		r3 = (ImageView) findViewById(R.id.r3);
		r4 = (ImageView) findViewById(R.id.r4);
		r5 = (ImageView) findViewById(R.id.r5);
		r6 = (ImageView) findViewById(R.id.r6);
		// Five alpha animations drive six images; `r5` and `r6` share `alpha4`.
		r1.startAnimation(alpha);
		r2.startAnimation(alpha1);
		r3.startAnimation(alpha2);
		r4.startAnimation(alpha3);
		r5.startAnimation(alpha4);
		r6.startAnimation(alpha4);
		// 让imageview启动动画
		iv.startAnimation(rotate);

		// The button stays disabled after success, showing the done image. Only the error listener
		// and the no-data branch make it clickable again.
		btnScan.setImageDrawable(getResources().getDrawable(R.drawable.btning));
		btnScan.setClickable(false);

		// 请求待替换信息列表接口传参信息
		final RequestData GetReplaceAppList = new RequestData(appNameList,
				"ReplacePhoneReplaceService/GetReplaceAppList", 0);

		// 请求待替换信息列表接口
		EncryptJsonObjectRequest request = new EncryptJsonObjectRequest(
				"http://android.appservice.example:3213/RequestAjax.ashx", GetReplaceAppList,
				new Response.Listener<String>() {
					// Captured when the listener object is built, which is just before the request
					// is queued, so it measures the request's round trip.
					long startTime = new Date().getTime();

					@SuppressLint("NewApi")
					@Override
					public void onResponse(String response) {
						
						long currentTime = new Date().getTime();
						int costtime = (int) (currentTime - startTime);
						// Delay before hiding the banner: 400 ms elapsed gives 1250 ms, 2000 ms
						// gives 1650 - 500 = 1150 ms, and 3200 ms gives 1650 - 200 = 1450 ms.
						Integer delay = costtime > 1500 ? 1650 - (costtime % 1500) : 1650 - costtime;
						new Handler().postDelayed(new Runnable() {
							public void run() {
								// Only a non-refresh scan collapses the banner and button boxes
								// and stops the spinner.
								if (!isRefresh) {
									bannerbox = (RelativeLayout) findViewById(R.id.bannerbox);
									bannerbox.startAnimation(moveup);
									bannerbox.setVisibility(View.GONE);
									btnbox = (RelativeLayout) findViewById(R.id.btnbox);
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
						// The six alpha animations are stopped 2500 ms after the response arrives,
						// whatever its content.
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

						// Parsed with fastjson into `ReplaceAppListItem`. A response without data
						// goes to the error branch below.
						ReplaceAppListItem sc = (com.example.replace.ReplaceAppListItem) JSON
								.parseObject(response, ReplaceAppListItem.class);

						if (sc.getData() != null) {
							
							// The else-if order puts each entry into at most one counter: group 3
							// with replacements, group 2 with replacements, any group above 1 with
							// zero replacements, group 1, then group 0. For example, group 3 with
							// no replacements counts in `num3`, while an entry matching none is
							// not counted.
							int num1 = 0, num2 = 0, num3 = 0, num4 = 0, num5 = 0;
							

							for (int i = 0; i < sc.getData().getReplaceAppList()
									.size(); i++) {
								if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 3
										&& sc.getData().getReplaceAppList()
												.get(i).getDstAppCount() > 0) {
									num1++;
								} else if (sc.getData().getReplaceAppList()
										.get(i).getSrcApp().getAppGroupId() == 2
										&& sc.getData().getReplaceAppList()
												.get(i).getDstAppCount() > 0) {
									num2++;
								} else if (sc.getData().getReplaceAppList()
										.get(i).getDstAppCount() == 0
										&& sc.getData().getReplaceAppList()
												.get(i).getSrcApp()
												.getAppGroupId() > 1) {
									num3++;
								} else if (sc.getData().getReplaceAppList()
										.get(i).getSrcApp().getAppGroupId() == 1) {
									num4++;
								} else if (sc.getData().getReplaceAppList()
										.get(i).getSrcApp().getAppGroupId() == 0) {
									num5++;
								}

							}

							
							// A new list replaces the old one. The adapter reads the field, so it
							// sees the new list once `setAdapter` runs below.
							mapList1 = new ArrayList<Map<String, Object>>();
							Integer n = 0;
							
							// `AppGroupId` 100 marks a header. `num` equals the number of app rows
							// the next loop appends, because each loop repeats its counter's
							// condition; the click handler relies on this to collapse them.
							t1 = new HashMap<String, Object>();
							t1.put("image", getResources().getDrawable(
									R.drawable.face1));
							t1.put("title", "垃圾应用" + num1 + "款，应该换");
							t1.put("tagName", "");
							t1.put("showtip", "no");
							t1.put("AppGroupId", 100);
							t1.put("num", num1);
							mapList1.add(t1);
							// Each group loop walks the whole response and pairs entry i with
							// `mapList.get(i)`, so the service must return entries in the order of
							// the sent `appNameList`.
							for (int i = 0; i < (sc.getData()
									.getReplaceAppList().size()); i++) {

								
								if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 3
										&& sc.getData().getReplaceAppList()
												.get(i).getDstAppCount() > 0) {

									map3 = new HashMap<String, Object>();
									map3.put("image",
											mapList.get(i).get("image"));
									map3.put("localid",
											mapList.get(i).get("localid"));
									map3.put("title",
											mapList.get(i).get("title"));
									map3.put("packname",
											mapList.get(i).get("packname"));
									// `tagName` holds the replacement count, which the adapter
									// shows in blue inside the row's subtitle.
									map3.put("tagName", sc.getData()
											.getReplaceAppList().get(i)
											.getDstAppCount());
									map3.put("tagImg",
											"");
									map3.put("appId", sc.getData()
											.getReplaceAppList().get(i)
											.getSrcApp().getAppId());
									map3.put("showtip", "no");
									map3.put("AppGroupId", 3);
									// A missing editor is shown as "暂无".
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
							for (int i = 0; i < (sc.getData()
									.getReplaceAppList().size()); i++) {
								
								if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 2
										&& sc.getData().getReplaceAppList()
												.get(i).getDstAppCount() > 0) {
									map2 = new HashMap<String, Object>();
									map2.put("image",
											mapList.get(i).get("image"));
									map2.put("localid",
											mapList.get(i).get("localid"));
									map2.put("title",
											mapList.get(i).get("title"));
									map2.put("packname",
											mapList.get(i).get("packname"));
									map2.put("tagName", sc.getData()
											.getReplaceAppList().get(i)
											.getDstAppCount());
									map2.put("tagImg",
											"");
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
									map2.put(
											"AppGroupId",
											sc.getData().getReplaceAppList()
													.get(i).getSrcApp()
													.getAppGroupId());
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
							
							// Unlike the other headers, `t4` is only added before its first
							// matching row, so with `num3` equal to 0 this group has no header at
							// all.
							Integer adtime = 0;
							for (int i = 0; i < (sc.getData()
									.getReplaceAppList().size()); i++) {
								
								if (sc.getData().getReplaceAppList().get(i)
										.getDstAppCount() == 0
										&& sc.getData().getReplaceAppList()
												.get(i).getSrcApp()
												.getAppGroupId() > 1) {
									if(adtime==0){
										mapList1.add(t4);
										adtime++;
									}
									map5 = new HashMap<String, Object>();
									map5.put("image",
											mapList.get(i).get("image"));
									map5.put("localid",
											mapList.get(i).get("localid"));
									map5.put("title",
											mapList.get(i).get("title"));
									map5.put("packname",
											mapList.get(i).get("packname"));
									map5.put("tagName", sc.getData()
											.getReplaceAppList().get(i)
											.getDstAppCount());
									map5.put("tagImg",
											 "");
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
									map5.put(
											"AppGroupId",
											sc.getData().getReplaceAppList()
													.get(i).getSrcApp()
													.getAppGroupId());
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
							for (int i = 0; i < (sc.getData()
									.getReplaceAppList().size()); i++) {
								
								// Group 1 rows carry an empty `tagName`, because the adapter hides
								// the count line for groups 0 and 1.
								if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 1) {
									map1 = new HashMap<String, Object>();
									map1.put("image",
											mapList.get(i).get("image"));
									map1.put("localid",
											mapList.get(i).get("localid"));
									map1.put("title",
											mapList.get(i).get("title"));
									map1.put("packname",
											mapList.get(i).get("packname"));
									map1.put("tagName", "");
									map1.put("tagImg",
											"");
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
									map1.put(
											"AppGroupId",
											sc.getData().getReplaceAppList()
													.get(i).getSrcApp()
													.getAppGroupId());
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
							for (int i = 0; i < (sc.getData()
									.getReplaceAppList().size()); i++) {
						
								if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 0) {
									map4 = new HashMap<String, Object>();
									map4.put("image",
											mapList.get(i).get("image"));
									map4.put("localid",
											mapList.get(i).get("localid"));
									map4.put("title",
											mapList.get(i).get("title"));
									map4.put("packname",
											mapList.get(i).get("packname"));
									map4.put("tagName", "");
									map4.put("tagImg",
											"");
									// Group 0 rows get `appId` 0 and no `Editor`; clicks on groups
									// 0 and 1 never read those keys.
									map4.put("appId", 0);
									map4.put("AppGroupId", 0);
									n++;
									map4.put("showtip", "no");
									mapList1.add(map4);
								}
							}
							

							// Setting the adapter again resets the list to the freshly built
							// `mapList1`.
							list1.setAdapter(myAd1);


							// A toast duration of 0 is the value of `Toast.LENGTH_SHORT`.
							if (isRefresh) {
								Toast msg = Toast.makeText(AppListActivity.this,
										"刷新成功", 0);
								msg.show();
							}
							list1.stopRefresh();
						}

						else {

							// No data: the server's error message is shown with a retry hint, and
							// the scan button is re-enabled with the error image.
							Toast.makeText(AppListActivity.this,
									sc.getErrorMessage() + "获取数据失败！请稍后刷新重试！", Toast.LENGTH_LONG)
									.show();
							btnScan.setImageDrawable(getResources().getDrawable(
									R.drawable.btnerr));
							btnScan.setClickable(true);
							list1.stopRefresh();

						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failure restores the button and stops the spinner, but leaves
						// the alpha animations and the banner as they are.
						btnScan.setImageDrawable(getResources().getDrawable(
								R.drawable.btnerr));
						btnScan.setClickable(true);
						// 网络连接出错
						Toast msg = Toast.makeText(AppListActivity.this,
								"网络不给力", 0);
						msg.show();
						list1.stopRefresh();
						iv.clearAnimation();
						scantxt.setVisibility(View.GONE);

					}
				});

		// For each app i, the title is posted at i*50 ms and the package name at i*100 ms. With 3
		// apps, titles appear at 0, 50 and 100 ms, package names at 0, 100 and 200 ms, and the
		// completion text at 300 ms. This runs independently of the response.
		scantxt.setVisibility(View.VISIBLE);

		for (int i = 0; i < mapList.size(); i++) {
			final String title = mapList.get(i).get("title").toString();
			final String packname = mapList.get(i).get("packname").toString();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					scantxt.setText(title);
				}
			}, i * 50);

			new Handler().postDelayed(new Runnable() {
				public void run() {
					scantxt.setText(packname);
				}
			}, i * 100);

		}

		new Handler().postDelayed(new Runnable() {
			public void run() {
				scantxt.setText("扫描完成,加载信息...");
			}
		}, mapList.size() * 100);

		// The request is queued after the ticker posts, on the queue held by the application
		// class.
		ZyccstApplication.getRequestQueue().add(request);

		// Replaces the list's click listener on every `loadinfo`. The code treats
		// `mapList1.get(pos - 1)` and `parent.getAdapter().getItem(pos)` as the same row, because
		// the pull list puts one row before the data rows.
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view, final int pos,
					long id) {
				mapList1.toString();
				mapList1.get(pos - 1).toString();

				// Rows in groups 0 and 1 have no details page; tapping one sets `showtip` to "yes"
				// for 500 ms so the adapter briefly shows its tip line.
				if (mapList1.get(pos - 1).get("AppGroupId").equals(0)
						|| mapList1.get(pos - 1).get("AppGroupId").equals(1)) {

					((Map<String, Object>) parent.getAdapter().getItem(pos)).put("showtip", "yes");

					myAd1.notifyDataSetChanged();
					new Handler().postDelayed(new Runnable() {
						public void run() {
							((Map<String, Object>) parent.getAdapter().getItem(pos)).put("showtip", "no");
							myAd1.notifyDataSetChanged();
						}
					}, 500);
					// 提示只创建，不显示
					Toast.makeText(
							AppListActivity.this,
							"说明文字，你喜欢这种提示，还是喜欢在列表出现？",
							Toast.LENGTH_SHORT);

				} else if (mapList1.get(pos - 1).get("AppGroupId").equals(100)) {
					// 分组标题：展开或收起其下的条目
					Integer num = (Integer) (mapList1.get(pos - 1).get("num"));

					// The header sits at `mapList1` index pos - 1, so its rows are indexes pos
					// through pos + num - 1. For example, a header at index 0 with num 3 toggles
					// rows 1 to 3, and num 0 toggles nothing. `show` present means collapsed.
					for (int i = pos; i <= pos + num - 1; i++) {
						if (mapList1.get(i).get("show") != null) {

							mapList1.get(i).remove("show");

						} else {
							mapList1.get(i).put("show", "");
						}

					}

					myAd1.notifyDataSetChanged();

				} else {
					// Other app rows open `ReplaceListActivity`, passing the row's `localid`,
					// `appId`, `title`, `packname`, `Editor` and `AppGroupId`.
					Intent intent = new Intent(AppListActivity.this,
							ReplaceListActivity.class);
					// 传送数据
					Bundle bundle = new Bundle();
					bundle.putInt("localid", (Integer) ((Map<String, Object>) parent
							.getAdapter().getItem(pos)).get("localid"));
					bundle.putInt("appId", (Integer) ((Map<String, Object>) parent
							.getAdapter().getItem(pos)).get("appId"));
					bundle.putString("title",
							((Map<String, Object>) parent.getAdapter().getItem(
									pos)).get("title").toString());
					bundle.putString("packname",
							((Map<String, Object>) parent.getAdapter().getItem(
									pos)).get("packname").toString());
					// Rows built in `onResume` have no `Editor` key, so they fall back to "暂无"
					// here.
					if (((Map<String, Object>) parent.getAdapter()
							.getItem(pos)).get("Editor") == null) {
						bundle.putString("Editor", "暂无");
					} else {
						bundle.putString("Editor",
								((Map<String, Object>) parent.getAdapter()
										.getItem(pos)).get("Editor").toString());
					}
					bundle.putInt("AppGroupId", (Integer) ((Map<String, Object>) parent
							.getAdapter().getItem(pos)).get("AppGroupId"));
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * Adapter over `mapList1`. It is only attached once `mapList1` has been created, so `getCount`
	 * never sees null.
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
			// The `ViewHolder` caches child views on the recycled row so `findViewById` runs only
			// when a row is first inflated.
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

			Map<String, Object> item = mapList1.get(position);

			// The subtitle is built for every row, then hidden for headers and for groups 0 and 1.
			// Group 2 uses the alternative wording, and all other groups use the replacement
			// wording.
			String strs = "";
			if (item.get("AppGroupId").equals(2)) {
				strs = "有 " + item.get("tagName").toString() + " 款备选应用";
			} else {
				strs = "有 " + item.get("tagName").toString() + " 款替换应用";
			}
			SpannableStringBuilder style = new SpannableStringBuilder(strs);
			// "有 " is two characters, so the span [2, 2 + length) colors exactly the count; a
			// count of 12 colors characters 2 to 3.
			style.setSpan(new ForegroundColorSpan(Color.rgb(22, 111, 212)), 2,
					2 + item.get("tagName").toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.tagName.setText(style);
			// Groups 0 and 1 show icon and title without an arrow or count, plus a random tip that
			// is visible only while `showtip` is "yes".
			if (item.get("AppGroupId").equals(0)
					|| item.get("AppGroupId").equals(1)) {
				holder.arrow.setVisibility(View.GONE);
				holder.image.setImageDrawable((Drawable) item.get("image"));
				holder.image.setVisibility(View.VISIBLE);
				holder.imageTitle.setVisibility(View.GONE);
				holder.titletxt.setVisibility(View.GONE);
				holder.title.setVisibility(View.VISIBLE);
				holder.tagName.setVisibility(View.GONE);
				holder.title.setText(item.get("title").toString());

				if (item.get("AppGroupId").equals(0)) {
					// Picks 1 to 10, one random tip per text case, chosen again on every bind.
					int intRandom = (int) (Math.random() * 10) + 1;
					String TipStr = "";
					switch (intRandom) {
					case 1:
						TipStr = "我们还没收录";
						break;
					case 2:
						TipStr = "还未研究";
						break;
					case 3:
						TipStr = "数据库之外";
						break;
					case 4:
						TipStr = "对不起，没找到";
						break;
					case 5:
						TipStr = "这是什么应用？";
						break;
					case 6:
						TipStr = "臣妾找不到啊";
						break;
					case 7:
						TipStr = "我就是替换";
						break;
					case 8:
						TipStr = "这是什么鬼？";
						break;
					case 9:
						TipStr = "What is this?";
						break;
					case 10:
						TipStr = "国门阿萨";
						break;

					}
					holder.txt3.setText(TipStr);
				} else {
					// Picks 0 to 9; 0 keeps the default text assigned before the switch.
					int intRandom = (int) (Math.random() * 10);
					String TipStr = "您的APP已经相当优秀了";
					switch (intRandom) {
					case 1:
						TipStr = "您的app已经相当优秀了";
						break;
					case 2:
						TipStr = "不好换啊";
						break;
					case 3:
						TipStr = "已经很牛了";
						break;
					case 4:
						TipStr = "哥们好眼光";
						break;
					case 5:
						TipStr = "行业第一？";
						break;
					case 6:
						TipStr = "APP达人";
						break;
					case 7:
						TipStr = "期待IOS版吗？";
						break;
					case 8:
						TipStr = "连续点击有惊喜";
						break;
					case 9:
						TipStr = "我就是替换";
						break;
					case 10:
						TipStr = "用心做好APP";
						break;

					}
					holder.txt3.setText(TipStr);

				}

			} else if (item.get("AppGroupId").equals(100)) {
				// Header rows swap to the large title image and `titletxt`, hiding the app icon,
				// title and count.
				holder.arrow.setVisibility(View.GONE);
				holder.image.setVisibility(View.GONE);
				holder.imageTitle.setImageDrawable((Drawable) item.get("image"));
				holder.imageTitle.setVisibility(View.VISIBLE);
				holder.titletxt.setVisibility(View.VISIBLE);
				holder.title.setVisibility(View.GONE);
				holder.titletxt.setText(item.get("title").toString());
				holder.tagName.setVisibility(View.GONE);
			} else {
				holder.arrow.setVisibility(View.VISIBLE);
				holder.image.setImageDrawable((Drawable) item.get("image"));
				holder.imageTitle.setVisibility(View.GONE);
				holder.image.setVisibility(View.VISIBLE);
				holder.titletxt.setVisibility(View.GONE);
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(item.get("title").toString());
				holder.tagName.setVisibility(View.VISIBLE);
			}

			// Compares references, which matches because every row stores the same "no" literal; a
			// `showtip` built at runtime would always show the tip.
			if (item.get("showtip") == "no") {
				holder.txt3.setVisibility(View.GONE);
			} else {
				holder.txt3.setVisibility(View.VISIBLE);
			}
			// Collapsed rows hide the whole container and drop its padding. The else branch
			// restores visibility and 20 px padding, because a recycled view may have been
			// collapsed before.
			if (item.get("show") != null) {
				holder.image.setVisibility(View.GONE);
				holder.title.setVisibility(View.GONE);
				holder.tagName.setVisibility(View.GONE);
				holder.arrow.setVisibility(View.GONE);
				holder.txt3.setVisibility(View.GONE);
				holder.hostRelative.setPadding(0, 0, 0, 0);
				holder.hostRelative.setVisibility(View.GONE);
			} else {
				holder.hostRelative.setVisibility(View.VISIBLE);
				holder.hostRelative.setPadding(20, 20, 20, 20);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView image;
			ImageView imageTitle;
			TextView title;
			TextView titletxt;
			TextView info;
			TextView tagName;
			ImageView tagImg;
			ImageView arrow;
			TextView txt3;
			RelativeLayout hostRelative;
		}

	}

	/**
	 * Window for the double-press back exit. `preTime` starts at 0, so the first press always
	 * shows the toast.
	 */
	public static final long TWO_SECOND = 2 * 1000;
	long preTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			long currentTime = new Date().getTime();
			if (currentTime - preTime > TWO_SECOND) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				preTime = currentTime;
				return true;
			} else {
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				// On a second press within two seconds, the app's package is restarted through
				// `ActivityManager`, and the event then falls through to the default back
				// handling.
				am.restartPackage(getPackageName());
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A pull refresh rescans local apps, then re-requests with `isRefresh` true, so the banner
	 * stays put and a success toast appears.
	 */
	@Override
	public void onRefresh() {

		list1.stopLoadMore(1);
		scanlocal();
		loadinfo(true);

	}

	@Override
	public void onLoadMore() {
		list1.stopLoadMore(3);
	}

	/**
	 * Not used for clicks; `loadinfo` replaces this listener on the list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Reports the resume to the statistics service. After the first scan, it also rescans and
	 * re-requests, refilling `mapList1` in place without animations.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);

		if (!firstopen) {
			list1.stopLoadMore(1);
			scanlocal();

			Boolean a;
			a = appNameList == appNameListBak ? true : false;

			// 请求待替换信息列表接口传参信息
			final RequestData GetReplaceAppList = new RequestData(appNameList,
					"ReplacePhoneReplaceService/GetReplaceAppList", 0);

			// 请求待替换信息列表接口
			EncryptJsonObjectRequest request = new EncryptJsonObjectRequest(
					"http://android.appservice.example:3213/RequestAjax.ashx", GetReplaceAppList,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							ReplaceAppListItem sc = (com.example.replace.ReplaceAppListItem) JSON
									.parseObject(response,
											ReplaceAppListItem.class);
							if (sc.getData() == null) {
								Toast.makeText(AppListActivity.this,
										sc.getErrorMessage() + "获取数据失败！请稍后刷新重试！", Toast.LENGTH_LONG)
										.show();
								return;
							}
							// If the first `loadinfo` response has not built `mapList1` yet, this
							// response is dropped.
							if (mapList1 == null) {
								return;
							}

							int num1 = 0, num2 = 0, num3 = 0, num4 = 0, num5 = 0;

							for (int i = 0; i < sc.getData().getReplaceAppList()
									.size(); i++) {
								if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 3
										&& sc.getData().getReplaceAppList()
												.get(i).getDstAppCount() > 0) {
									num1++;
								} else if (sc.getData().getReplaceAppList()
										.get(i).getSrcApp().getAppGroupId() == 2
										&& sc.getData().getReplaceAppList()
												.get(i).getDstAppCount() > 0) {
									num2++;
								} else if (sc.getData().getReplaceAppList()
										.get(i).getDstAppCount() == 0
										&& sc.getData().getReplaceAppList()
												.get(i).getSrcApp()
												.getAppGroupId() > 1) {
									num3++;
								} else if (sc.getData().getReplaceAppList()
										.get(i).getSrcApp().getAppGroupId() == 1) {
									num4++;
								}else if (sc.getData().getReplaceAppList()
										.get(i).getSrcApp().getAppGroupId() == 0) {
									num5++;
								}
								
								 
							}
							
							
							// Clears and refills the existing list so `notifyDataSetChanged` is
							// enough, without setting the adapter again. Any collapsed state from
							// the `show` keys is lost because the row maps are new.
							mapList1.clear();
							Integer n = 0;
							
							t1 = new HashMap<String, Object>();
							t1.put("image", getResources().getDrawable(
									R.drawable.face1));
							t1.put("title", "垃圾应用" + num1 + "款，应该换");
							t1.put("tagName", "");
							t1.put("showtip", "no");
							t1.put("AppGroupId", 100);
							t1.put("num", num1);
							
							mapList1.add(t1);
							for (int i = 0; i < (sc.getData()
									.getReplaceAppList().size()); i++) {
								
								if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 3
										&& sc.getData().getReplaceAppList()
												.get(i).getDstAppCount() > 0) {
									// These rows carry no `Editor` key, unlike those built in
									// `loadinfo`.
									map3 = new HashMap<String, Object>();
									map3.put("image",
											mapList.get(i).get("image"));
									map3.put("localid",
											mapList.get(i).get("localid"));
									map3.put("title",
											mapList.get(i).get("title"));
									map3.put("packname",
											mapList.get(i).get("packname"));
									map3.put("tagName", sc.getData()
											.getReplaceAppList().get(i)
											.getDstAppCount());
									map3.put("tagImg",
											"");
									map3.put("appId", sc.getData()
											.getReplaceAppList().get(i)
											.getSrcApp().getAppId());
									map3.put("showtip", "no");
									map3.put("AppGroupId", 3);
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
							
							for (int i = 0; i < (sc.getData()
									.getReplaceAppList().size()); i++) {
								
								if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 2
										&& sc.getData().getReplaceAppList()
												.get(i).getDstAppCount() > 0) {
									map2 = new HashMap<String, Object>();
									map2.put("image",
											mapList.get(i).get("image"));
									map2.put("localid",
											mapList.get(i).get("localid"));
									map2.put("title",
											mapList.get(i).get("title"));
									map2.put("packname",
											mapList.get(i).get("packname"));
									map2.put("tagName", sc.getData()
											.getReplaceAppList().get(i)
											.getDstAppCount());
									map2.put("tagImg",
											"");
									map2.put("appId", sc.getData()
											.getReplaceAppList().get(i)
											.getSrcApp().getAppId());
									map2.put(
											"AppGroupId",
											sc.getData().getReplaceAppList()
													.get(i).getSrcApp()
													.getAppGroupId());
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
							
							// As in `loadinfo`, the zero-replacement header is added only before
							// its first matching row.
							Integer adtime = 0;
							for (int i = 0; i < (sc.getData()
									.getReplaceAppList().size()); i++) {
								
								if (sc.getData().getReplaceAppList().get(i)
										.getDstAppCount() == 0
										&& sc.getData().getReplaceAppList()
												.get(i).getSrcApp()
												.getAppGroupId() > 1) {
									if(adtime==0){
										mapList1.add(t4);
										adtime++;
									}
									map5 = new HashMap<String, Object>();
									map5.put("image",
											mapList.get(i).get("image"));
									map5.put("localid",
											mapList.get(i).get("localid"));
									map5.put("title",
											mapList.get(i).get("title"));
									map5.put("packname",
											mapList.get(i).get("packname"));
									map5.put("tagName", sc.getData()
											.getReplaceAppList().get(i)
											.getDstAppCount());
									map5.put("tagImg",
											"");
									map5.put("appId", sc.getData()
											.getReplaceAppList().get(i)
											.getSrcApp().getAppId());
									

									map5.put(
											"AppGroupId",
											sc.getData().getReplaceAppList()
													.get(i).getSrcApp()
													.getAppGroupId());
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
						
							for (int i = 0; i < (sc.getData()
									.getReplaceAppList().size()); i++) {
								
								if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 1) {
									map1 = new HashMap<String, Object>();
									map1.put("image",
											mapList.get(i).get("image"));
									map1.put("localid",
											mapList.get(i).get("localid"));
									map1.put("title",
											mapList.get(i).get("title"));
									map1.put("packname",
											mapList.get(i).get("packname"));
									map1.put("tagName", "");
									map1.put("tagImg",
											"");
									map1.put("appId", sc.getData()
											.getReplaceAppList().get(i)
											.getSrcApp().getAppId());
									

									map1.put(
											"AppGroupId",
											sc.getData().getReplaceAppList()
													.get(i).getSrcApp()
													.getAppGroupId());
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
							for (int i = 0; i < (sc.getData()
									.getReplaceAppList().size()); i++) {
								
								if (sc.getData().getReplaceAppList().get(i)
										.getSrcApp().getAppGroupId() == 0) {
									map4 = new HashMap<String, Object>();
									map4.put("image",
											mapList.get(i).get("image"));
									map4.put("localid",
											mapList.get(i).get("localid"));
									map4.put("title",
											mapList.get(i).get("title"));
									map4.put("packname",
											mapList.get(i).get("packname"));
									map4.put("tagName", "");
									map4.put("tagImg",
											"");
									map4.put("appId", 0);
									

									map4.put("AppGroupId",0);
									n++;
									map4.put("showtip", "no");
									mapList1.add(map4);
								}
							}
							
							// The list refreshes from the refilled `mapList1`; this path does not
							// call `stopRefresh` on success.
							myAd1.notifyDataSetChanged();

						}
					}, new Response.ErrorListener() {
						// On failure, the list keeps its previous rows and only the pull-refresh
						// state is ended.
						@Override
						public void onErrorResponse(VolleyError error) {
							// 网络连接出错
							Toast msg = Toast.makeText(AppListActivity.this,
									"加载错误，请刷新重试", 0);
							msg.show();
							list1.stopRefresh();

						}
					});

			ZyccstApplication.getRequestQueue().add(request);

		}

	}

	/**
	 * Reports the pause to the statistics service, pairing with the call in `onResume`.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
