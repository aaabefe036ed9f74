/*
 * Lists the installed non-system apps, sends their labels to a remote scoring service, and shows
 * the returned score and category counts. onCreate clears the "SP" preferences and posts
 * scanlocal, which fills mapList, appNameList and num. Tapping the scan button runs loadinfo,
 * which animates the scan while the request is in flight and wires the category tiles to the
 * response. onResume compares the stored package count with the current one and, when they differ,
 * rescans and calls getScore to show the score change against the value setLocalScore saved. A
 * background task started from onCreate checks a remote version file and offers an upgrade.
 */
package com.example.replace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.alsabex.frame.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanActivity extends Activity {

	/**
	 * Cleaned labels of the non-system apps, in the same order as mapList. scanlocal refills it,
	 * and it is the request payload for both loadinfo and getScore.
	 */
	final JSONArray appNameList = new JSONArray();
	/**
	 * One map per non-system app with keys title, packname, image and localid. loadinfo walks it
	 * to play the scan text.
	 */
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	/**
	 * Reassigned to a new HashMap for each app in scanlocal, so the maps in mapList are separate
	 * objects.
	 */
	private Map<String, Object> map;
	private PackageManager packageManager;
	private TextView score;
	private TextView scantxt;
	private TextView scorechange;
	private RelativeLayout bannerbox;
	private RelativeLayout btnbox;
	private ImageButton btnScan;
	private ImageButton setBtn;
	File file;
	private ImageView r1;
	private ImageView r2;
	private ImageView r3;
	private ImageView r4;
	private ImageView r5;
	private ImageView r6;
	/**
	 * Number of non-system apps found by the last scanlocal. It is used in the installed-count
	 * text, the share text and the count passed to the "good" list.
	 */
	private int num = 0;
	/**
	 * Title text chosen by setScoreComment and appended to the share text. It stays empty until a
	 * score has been shown.
	 */
	String chenghao = "";
	/**
	 * Written by doInBackground on a worker thread, then read on the main thread in onPostExecute
	 * and in the dialog button handlers.
	 */
	VersionInfoSC versionInfoSC;
	/**
	 * Score string from the last successful response, read by showShare.
	 */
	private String scorenum;
	/**
	 * Time of the back press that last showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	long preTime;
	public static final long TWO_SECOND = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan);
		// Started before the views are set up. The version check runs off the main thread and only
		// touches the UI in onPostExecute.
		checkUpdateVersion();
		setBtn = (ImageButton) findViewById(R.id.setbtn);
		setBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScanActivity.this, Set.class);
				startActivity(intent);
			}
		});
		TextView share = (TextView) findViewById(R.id.share);
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the bundled icon to external storage first, because showShare points the
				// share image at that file.
				getImageFromAssetsFile(ScanActivity.this, "icon.png");
				showShare();
			}
		});
		ImageButton setbtn1 = (ImageButton) findViewById(R.id.setbtn1);
		setbtn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScanActivity.this, Set.class);
				startActivity(intent);
			}
		});
		score = (TextView) findViewById(R.id.score);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int height = metric.heightPixels;
		btnbox = (RelativeLayout) findViewById(R.id.btnbox);
		// A local variable that shadows the bannerbox field. The field stays null until loadinfo's
		// response handler looks the view up again.
		RelativeLayout bannerbox = (RelativeLayout) findViewById(R.id.bannerbox);
		// The banner height is 55% of the screen, with the multiply done before the integer
		// divide. For example, 1920 px gives 1920*55/100 = 1056 px.
		RelativeLayout.LayoutParams bannerparams = new RelativeLayout.LayoutParams(width, height * 55 / 100);
		bannerbox.setLayoutParams(bannerparams);
		// Clearing SP drops localappcount and LoaclScore each time the activity is created.
		// onResume then reads localappcount as -1 and skips its rescan, until scanlocal stores a
		// count again.
		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.clear();
		editor.commit();
		// The scan is posted rather than called directly, so it runs on the main thread after this
		// creation's onResume has already returned.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				scanlocal(); // execute the task
			}
		}, 100);
		btnScan = (ImageButton) findViewById(R.id.btnScan);
		btnScan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadinfo();
			}
		});
		TextView rescan = (TextView) findViewById(R.id.rescan);
		rescan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Starting a new instance redoes onCreate: SP is cleared, the scan runs again and
				// the UI is back in its unscanned state.
				finish();
				Intent intent = new Intent(ScanActivity.this, ScanActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * scantxt is looked up here, so loadinfo and its callbacks rely on scanlocal having run first.
	 * Both lists and num are reset so that a rescan does not add duplicates.
	 */
	public void scanlocal() {
		scantxt = (TextView) findViewById(R.id.scantxt);
		packageManager = getPackageManager();
		List<PackageInfo> PackageInfoList = packageManager.getInstalledPackages(0);
		mapList.clear();
		appNameList.clear();
		num = 0;
		for (int i = 0; i < PackageInfoList.size(); i++) {
			PackageInfo pak = PackageInfoList.get(i);
			// 判断是否为非系统预装的应用程序
			if ((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM) == 0) {
				// customs applications
				map = new HashMap<String, Object>();
				// Ordinary spaces and U+00A0 non-breaking spaces are removed from the label, so
				// "My App" becomes "MyApp". The same cleaned label goes into appNameList, which
				// keeps that list aligned with mapList.
				map.put("title", pak.applicationInfo.loadLabel(getPackageManager()).toString().replaceAll(" ", "")
						.replaceAll("\u00A0", ""));
				map.put("packname", pak.packageName.toString());
				map.put("image", packageManager.getApplicationIcon(pak.applicationInfo));
				// localid is the index in the full package list, system apps included, not the
				// position in mapList.
				map.put("localid", i);
				appNameList.add(pak.applicationInfo.loadLabel(getPackageManager()).toString().replaceAll(" ", "")
						.replaceAll("\u00A0", ""));

				mapList.add(map);
				num = num + 1;
			}

		}
		TextView rtxt = (TextView) findViewById(R.id.rtxt);
		rtxt.setText("您共安装了" + num + "款应用，");
		// This stores the count of all packages, system ones included, not num. onResume compares
		// it against the size of getInstalledPackages, so the two counts must be measured the same
		// way.
		setLocalAppCount(PackageInfoList.size());
	}

	/**
	 * commit writes synchronously, so the count is in SP before any later read in onResume.
	 */
	public void setLocalAppCount(int num) {
		SharedPreferences sp = this.getSharedPreferences("SP", MODE_PRIVATE);
		Editor editor = sp.edit(); // 获取编辑器
		editor.putInt("localappcount", num);
		editor.commit(); // 提交修改
	}

	/**
	 * The key is spelled "LoaclScore", and getScore reads it with the same spelling. Both places
	 * must change together.
	 */
	public void setLocalScore(Float score) {
		SharedPreferences sp = this.getSharedPreferences("SP", MODE_PRIVATE);
		Editor editor = sp.edit(); // 获取编辑器
		editor.putFloat("LoaclScore", score);
		editor.commit(); // 提交修改
	}

	/**
	 * Plays the scan animations, queues the scoring request built from appNameList, and replays
	 * each app's label and package name in scantxt. On success it fills the score, the comment and
	 * the four tiles. On error it stops the spinner and lets the button be tapped again.
	 */
	public void loadinfo() {
		final Animation alphahidden = AnimationUtils.loadAnimation(this, R.anim.hide);
		final Animation moveup = AnimationUtils.loadAnimation(this, R.anim.moveup);
		final Animation movedown = AnimationUtils.loadAnimation(this, R.anim.movedown);
		final Animation rotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
		final ImageView iv = (ImageView) findViewById(R.id.scoll);
		LinearInterpolator lir = new LinearInterpolator();
		rotate.setInterpolator(lir);
		final Animation alpha = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
		final Animation alpha1 = AnimationUtils.loadAnimation(this, R.anim.anim_alpha1);
		final Animation alpha2 = AnimationUtils.loadAnimation(this, R.anim.anim_alpha2);
		final Animation alpha3 = AnimationUtils.loadAnimation(this, R.anim.anim_alpha3);
		final Animation alpha4 = AnimationUtils.loadAnimation(this, R.anim.anim_alpha4);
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
		// The button is made clickable again only in the error listener. After a successful
		// response it stays disabled until the activity is recreated.
		btnScan.setClickable(false);
		RequestData GetReplaceAppList = new RequestData(appNameList, "ReplacePhoneReplaceService/GetReplaceAppCount", 0);
		EncryptJsonObjectRequest request = new EncryptJsonObjectRequest("http://android.scanapp.example:3213/RequestAjax.ashx",
				GetReplaceAppList, new Response.Listener<String>() {
					// Captured when the listener is built, just before the request is queued, so
					// costtime approximates the round-trip time.
					long startTime = (new Date()).getTime();

					@Override
					public void onResponse(String response) {
						long currentTime = (new Date()).getTime();
						int costtime = (int) (currentTime - startTime);// 看看用了多少时间
						Integer delay;
						// The delay aligns hiding the banner to a 1500 ms rhythm plus 150 ms. A
						// 400 ms response waits 1250 ms, and a 2000 ms response waits 1650 - 500 =
						// 1150 ms. The delay stays between 150 and 1650 ms.
						if (costtime > 1500) {
							delay = 1650 - (costtime % 1500);
						} else {
							delay = 1650 - costtime;
						}
						new Handler().postDelayed(new Runnable() {
							public void run() {
								bannerbox = (RelativeLayout) findViewById(R.id.bannerbox);
								bannerbox.startAnimation(moveup);
								bannerbox.setVisibility(View.GONE);
								btnbox = (RelativeLayout) findViewById(R.id.btnbox);
								btnbox.startAnimation(movedown);
								btnbox.setVisibility(View.GONE);
								btnScan.setImageDrawable(getResources().getDrawable(R.drawable.btndone));
								scantxt.setVisibility(View.GONE);
								iv.setVisibility(View.GONE);
								iv.clearAnimation();
							}
						}, delay);
						// The six ring animations are cleared on a fixed 2500 ms timer, however
						// long the request took.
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

						// 字符串转json
						final ResponseReplaceAppCount sc = JSON.parseObject(response, ResponseReplaceAppCount.class);
						// With no data, only an error toast is shown. The score and tiles keep
						// their previous state and their click listeners are not set.
						if (sc.getData() == null) {
							Toast.makeText(ScanActivity.this, sc.getErrorMessage() + "获取数据失败！请稍后刷新重试！", Toast.LENGTH_LONG).show();
						} else {
							score.setText(sc.getData().getScore());
							scorenum = sc.getData().getScore();
							setScoreComment(Float.valueOf(sc.getData().getScore()));
							setLocalScore(Float.valueOf(sc.getData().getScore()));
							TextView text1 = (TextView) findViewById(R.id.text1);
							TextView text2 = (TextView) findViewById(R.id.text2);
							TextView text3 = (TextView) findViewById(R.id.text3);
							TextView text4 = (TextView) findViewById(R.id.text4);
							SpannableStringBuilder style = new SpannableStringBuilder("查漏补缺20款");
							// The span 4..6 colours the "20" in the fixed text.
							style.setSpan(new ForegroundColorSpan(Color.rgb(22, 111, 212)), 4, 6,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							text1.setText(style);
							SpannableStringBuilder style2 = new SpannableStringBuilder("不给力应用"
									+ sc.getData().getTrashAppCount() + "款");
							// The prefix is five characters long, so the span starts at 5 and
							// covers the count's digits. A count of 12 colours 5..7.
							style2.setSpan(
									new ForegroundColorSpan(Color.rgb(22, 111, 212)),
									5,
									5
											+ String.valueOf(sc.getData().getTrashAppCount()).length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							text2.setText(style2);
							SpannableStringBuilder style3 = new SpannableStringBuilder("靠谱应用"
									+ sc.getData().getCanReplaceAppCount() + "款");
							// Same as above, but the prefix here is four characters, so a count of
							// 7 colours 4..5.
							style3.setSpan(
									new ForegroundColorSpan(Color.rgb(22, 111, 212)),
									4,
									4
											+ String.valueOf(sc.getData().getCanReplaceAppCount()).length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							text3.setText(style3);
							SpannableStringBuilder style4 = new SpannableStringBuilder("每天推荐1款");
							// The span 4..5 colours the single digit "1".
							style4.setSpan(new ForegroundColorSpan(Color.rgb(22, 111, 212)), 4, 5,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							text4.setText(style4);

							RelativeLayout trash = (RelativeLayout) findViewById(R.id.trash);
							trash.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent(ScanActivity.this, TrashAppListActivity.class);
									Bundle bundle = new Bundle();
									// The click handlers capture sc, so each tap passes the counts
									// from this response.
									bundle.putInt("appcount", sc.getData().getTrashAppCount());
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
							RelativeLayout same = (RelativeLayout) findViewById(R.id.same);
							same.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent(ScanActivity.this, SameAppListActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("appcount", sc.getData().getCanReplaceAppCount());
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
							RelativeLayout good = (RelativeLayout) findViewById(R.id.good);
							good.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent(ScanActivity.this, CoolActivity.class);
									Bundle bundle = new Bundle();
									// Apps in neither list are counted as good. For example, 30
									// apps with 5 trash and 8 replaceable gives 17. num is read at
									// click time, so a later rescan changes this value.
									bundle.putInt("appcount", num - sc.getData().getTrashAppCount()
											 - sc.getData().getCanReplaceAppCount());
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
							RelativeLayout guess = (RelativeLayout) findViewById(R.id.guess);
							guess.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent(ScanActivity.this, GuessYouLikeActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("appcount", sc.getData().getRecommendAppCount());
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// Shows the error drawable and re-enables the button so the user can
						// retry.
						btnScan.setImageDrawable(getResources().getDrawable(R.drawable.btnerr));
						btnScan.setClickable(true);
						Toast msg = Toast.makeText(ScanActivity.this, "网络不给力", Toast.LENGTH_SHORT);
						msg.show();
						iv.clearAnimation();
						scantxt.setVisibility(View.GONE);
					}
				});

		// For app i, the title is shown at 50*i ms and the package name at 100*i ms. For i=3 that
		// is 150 ms and 300 ms. Titles of later apps therefore interleave with package names of
		// earlier ones.
		scantxt.setVisibility(View.VISIBLE);
		{
			for (int i = 0; i < mapList.size(); i++) {
				final String title = mapList.get(i).get("title").toString();
				final String packname = mapList.get(i).get("packname").toString();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						scantxt.setText(title);
					}
				}, 50 * i);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						scantxt.setText(packname);
					}
				}, 100 * i);
			}
			// The final message is scheduled at 100*size ms, just after the last package name at
			// 100*(size-1). With no apps it shows at once.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					scantxt.setText("扫描完成,加载信息...");
				}
			}, 100 * mapList.size());

		}

		// The request is queued after the text timers, so the response can arrive while the scan
		// text is still changing.
		ZyccstApplication.getRequestQueue().add(request);
	}

	/**
	 * The lint suppression covers executeOnExecutor, which is only called behind the SDK check
	 * below.
	 */
	@SuppressLint("NewApi")
	private void checkUpdateVersion() {
		AsyncTask<Object, Object, Boolean> checkVersion = new AsyncTask<Object, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params) {
				try {
					// A null or empty download falls through and returns false, so no dialog
					// appears.
					byte[] versionData = FileUtils.readNetFile("http://www.scanapp.example/upgradeConfig/upgrade.js");
					if (versionData != null && versionData.length > 0) {
						versionInfoSC = JSON.parseObject(new String(versionData), VersionInfoSC.class);
						if (versionInfoSC != null && versionInfoSC.getVersion_upgrade() != null
								&& versionInfoSC.getVersion_upgrade().size() > 0) {
							int versionCode = getVersionCode(ScanActivity.this);
							// Only the first upgrade entry is compared. getVersionCode returns 0
							// when this package cannot be read, so any positive verCode then
							// counts as newer.
							return versionCode < versionInfoSC.getVersion_upgrade().get(0).getVerCode();
						}
					}
				} catch (Exception ex) {
					// Any exception, including a failed fetch or parse, means no dialog is shown.
					return false;
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean hasNewVersion) {
				if (hasNewVersion) {
					String tip = "";
					// The constraint flag adds the tip to the message and makes "later" close the
					// activity.
					if (versionInfoSC.getVersion_upgrade().get(0).isConstraint()) {
						tip = "(强制更新)";
					}
					new AlertDialog.Builder(ScanActivity.this)
							.setTitle("发现新版本")
							.setMessage(versionInfoSC.getVersion_upgrade().get(0).getRemark() + "立刻更新？" + tip)
							.setPositiveButton("更新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												String sourceUrl = versionInfoSC.getVersion_upgrade().get(0).getAppUrl();
												URL url = new URL(sourceUrl);
												HttpURLConnection uRLConnection = (HttpURLConnection) url.openConnection();
												InputStream is = uRLConnection.getInputStream();
												if (is != null) {
													// The extension is the text after the last dot,
													// lowercased, and the name is the text between the
													// last slash and the last dot. For example,
													// ".../app-2.APK" gives "app-2" and "apk".
													String expandName = sourceUrl.substring(sourceUrl.lastIndexOf(".") + 1, sourceUrl.length()).toLowerCase();
													// 保存文件名称(不包括后缀名)
													String fileName = sourceUrl.substring(sourceUrl.lastIndexOf("/") + 1, sourceUrl.lastIndexOf("."));
													// 创建保存目录
													File filedir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tihuan");
													filedir.mkdirs();
													file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tihuan" + File.separator
															+ fileName + "." + expandName);
													FileOutputStream fos = new FileOutputStream(file);
													// Copies in 128-byte chunks until read returns 0 or
													// -1.
													byte[] buf = new byte[128];
													int numread;
													while ((numread = is.read(buf)) > 0) {
														fos.write(buf, 0, numread);
													}
												}

												// 关闭输入流
												is.close();
												uRLConnection.disconnect();
												// 安装APK
												Intent intent = new Intent(Intent.ACTION_VIEW);
												// ACTION_VIEW with the package-archive MIME type
												// hands the saved file to the system installer.
												intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
												startActivity(intent);

											} catch (MalformedURLException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
											Handler handler = null;
											Message m1 = handler.obtainMessage();
											handler.sendMessage(m1);
										}
									});

									// 创建服务
									Intent it = new Intent(ScanActivity.this, UpdateVersionService.class);
									// The first upgrade entry is cast to Parcelable to ride in the
									// intent, so its class must implement Parcelable.
									it.putExtra("version", (Parcelable) versionInfoSC.getVersion_upgrade().get(0));
									// 下载文件
									startService(it);
									Toast msg = Toast.makeText(ScanActivity.this, "开始下载新版本", Toast.LENGTH_SHORT);
									msg.show();
								}
							}).setNegativeButton("稍后", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Log.i("alertdialog", " 取消下载！");
									// With the constraint flag set, declining the upgrade closes
									// the activity.
									if (versionInfoSC.getVersion_upgrade().get(0).isConstraint()) {
										finish();
									}
								}
							}).show().setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
				}
			}
		};
		// On Honeycomb and later, the thread pool executor is used so the check does not wait
		// behind other AsyncTasks on the serial executor. Older versions already run tasks in
		// parallel with execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			checkVersion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			checkVersion.execute();
		}
	}

	/**
	 * Returns 0 if the package lookup throws NameNotFoundException.
	 */
	public static int getVersionCode(Context cxt) {
		int versionCode = 0;
		try {
			versionCode = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
		} catch (NameNotFoundException e) {
		}

		return versionCode;
	}

	/**
	 * Returns an empty string if the package lookup fails.
	 */
	public static String getVersionName(Context cxt) {
		String versionName = "";
		try {
			versionName = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
		} catch (NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * The first back press shows the toast, records the time and consumes the event. A second
	 * press within TWO_SECOND falls through to restartPackage and then to the default handling.
	 * Presses at 10000 and 11500 ms exit, while presses at 10000 and 12500 ms show the toast
	 * again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = (new Date()).getTime();// 系统当前时间
			if (currentTime - preTime > TWO_SECOND) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				preTime = currentTime;
				return true;
			}
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// scorechange is only assigned here, so showScoreChange relies on onResume having run
		// before getScore's response.
		scorechange = (TextView) findViewById(R.id.scorechange);
		scorechange.setVisibility(View.GONE);

		PackageManager packageManager1 = getPackageManager();
		List<PackageInfo> PackageInfoList1 = packageManager1.getInstalledPackages(0);
		// A stored count of -1 means no scan has been saved since onCreate cleared SP, so no
		// rescan happens. A count that differs from the current one means apps were installed or
		// removed while away.
		int localappcount = getSharedPreferences("SP", MODE_PRIVATE).getInt("localappcount", -1);
		if (localappcount >= 0 && localappcount != PackageInfoList1.size()) {
			Toast msg = Toast.makeText(ScanActivity.this, "正在获取最新分数", Toast.LENGTH_SHORT);
			msg.show();
			scanlocal();
			getScore();
			// This stores the same value that scanlocal has just written, keeping the next
			// comparison in step.
			setLocalAppCount(PackageInfoList1.size());
		}

	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Each band is open at the bottom and closed at the top, so 85 falls in (80,85] and 87.5 in
	 * (85,90]. A score of 0 or below matches no branch, which leaves both the comment text and
	 * chenghao unchanged.
	 */
	private void setScoreComment(Float score) {
		TextView ScoreComment = (TextView) findViewById(R.id.scorecomment);
		if (score > 0 && score <= 10) {
			ScoreComment.setText("赶紧查漏补缺吧");
			chenghao = "没有获得称号。";
		} else if (score > 10 && score <= 20) {
			ScoreComment.setText("赶紧查漏补缺吧");
			chenghao = "没有获得称号。";
		} else if (score > 20 && score <= 30) {
			ScoreComment.setText("赶紧查漏补缺吧");
			chenghao = "没有获得称号。";
		} else if (score > 30 && score <= 40) {
			ScoreComment.setText("替换能大幅度提高您的应用质量");
			chenghao = "没有获得称号。";
		} else if (score > 40 && score <= 50) {
			ScoreComment.setText("一大波优秀的应用正在路上");
			chenghao = "没有获得称号。";
		} else if (score > 50 && score <= 60) {
			ScoreComment.setText("不给力的应用太多了？");
			chenghao = "没有获得称号。";
		} else if (score > 60 && score <= 70) {
			ScoreComment.setText("不给力的应用太多了？");
			chenghao = "没有获得称号。";
		} else if (score > 70 && score <= 80) {
			ScoreComment.setText("还有一些不给力应用");
			chenghao = "没有获得称号。";
		} else if (score > 80 && score <= 85) {
			ScoreComment.setText("多体验更多优秀应用吧");
			chenghao = "没有获得称号。";
		} else if (score > 85 && score <= 90) {
			ScoreComment.setText("手机达人！换掉不给力应用吧");
			chenghao = "获得手机达人称号！";
		} else if (score > 90 && score <= 95) {
			ScoreComment.setText("行业领先！您的应用几乎都是最优秀");
			chenghao = "获得行业领先称号！";
		} else if (score > 95 && score <= 99) {
			ScoreComment.setText("一步之遥！离完美只有一丁点距离");
			chenghao = "获得一步之遥称号！";
		} else if (score > 99) {
			ScoreComment.setText("完美无缺！万中无一的app达人");
			chenghao = "获得完美无缺称号！";
		}
	}

	/**
	 * Sends the same request as loadinfo but without the animations. It compares the result with
	 * the stored LoaclScore, shows the difference, then updates the score display and the trash
	 * and replaceable tiles.
	 */
	private void getScore() {
		RequestData GetReplaceAppList = new RequestData(appNameList, "ReplacePhoneReplaceService/GetReplaceAppCount", 0);
		EncryptJsonObjectRequest request = new EncryptJsonObjectRequest("http://android.scanapp.example:3213/RequestAjax.ashx",
				GetReplaceAppList, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 字符串转json
						final ResponseReplaceAppCount sc = JSON.parseObject(response, ResponseReplaceAppCount.class);
						if (sc.getData() == null) {
							Toast.makeText(ScanActivity.this, sc.getErrorMessage() + "获取数据失败！请稍后刷新重试！", Toast.LENGTH_LONG).show();
						} else {
							Toast msg = Toast.makeText(ScanActivity.this, "获取成功", Toast.LENGTH_SHORT);
							msg.show();
							// If no score was stored, the default is -1. A new score of 80 then
							// shows as "+81.0".
							Float localscore = getSharedPreferences("SP", MODE_PRIVATE).getFloat("LoaclScore", -1);
							// A positive comparison means the stored score was higher, so the drop
							// is shown with a minus sign. Stored 72.5 and new 70 show "-2.5".
							int comparison = localscore.compareTo(Float.valueOf(sc.getData().getScore()));
							if (comparison > 0) {// 分数减
								showScoreChange("-" + sub(localscore, Float.valueOf(sc.getData().getScore())));
							} else if (comparison < 0) {// 分数增加
								showScoreChange("+" + sub(Float.valueOf(sc.getData().getScore()), localscore));
							} else {
								showScoreChange("+" + 0);
							}

							// The new score is saved right away, before the delayed display
							// update.
							setLocalScore(Float.valueOf(sc.getData().getScore()));
							// The visible score updates after the same 2000 ms after which
							// showScoreChange hides its badge, so the change is shown before the
							// new number.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									score.setText(sc.getData().getScore());
									scorenum = sc.getData().getScore();
									setScoreComment(Float.valueOf(sc.getData().getScore()));
								}
							}, 2000);// 2000ms调用，看到改变的样子
							// Only the trash and replaceable tiles are refreshed here. The good
							// and guess tiles keep the listeners set by loadinfo.
							TextView text2 = (TextView) findViewById(R.id.text2);
							TextView text3 = (TextView) findViewById(R.id.text3);
							SpannableStringBuilder style2 = new SpannableStringBuilder("不给力应用"
									+ sc.getData().getTrashAppCount() + "款");
							style2.setSpan(
									new ForegroundColorSpan(Color.rgb(22, 111, 212)),
									5,
									5
											+ String.valueOf(sc.getData().getTrashAppCount()).length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							text2.setText(style2);
							SpannableStringBuilder style3 = new SpannableStringBuilder("靠谱应用"
									+ sc.getData().getCanReplaceAppCount() + "款");
							style3.setSpan(
									new ForegroundColorSpan(Color.rgb(22, 111, 212)),
									4,
									4
											+ String.valueOf(sc.getData().getCanReplaceAppCount()).length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							text3.setText(style3);
							RelativeLayout trash = (RelativeLayout) findViewById(R.id.trash);
							trash.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent(ScanActivity.this, TrashAppListActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("appcount", sc.getData().getTrashAppCount());
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
							RelativeLayout same = (RelativeLayout) findViewById(R.id.same);
							same.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent(ScanActivity.this, SameAppListActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("appcount", sc.getData().getCanReplaceAppCount());
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Toast msg = Toast.makeText(ScanActivity.this, "网络不给力", Toast.LENGTH_SHORT);
						msg.show();
					}
				});
		ZyccstApplication.getRequestQueue().add(request);
	}

	/**
	 * Shows the text with the linear scorechange animation and hides it again after 2000 ms.
	 */
	private void showScoreChange(String score) {
		scorechange.setVisibility(View.VISIBLE);
		scorechange.setText(String.valueOf(score));
		final Animation scorechangerotate = AnimationUtils.loadAnimation(this, R.anim.scorechange);
		LinearInterpolator lir = new LinearInterpolator();
		scorechangerotate.setInterpolator(lir);
		scorechange.startAnimation(scorechangerotate);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				scorechange.setVisibility(View.GONE);
			}
		}, 2000);// 2秒执行

	}

	// 提供精确减法的method
	public static float sub(float value1, float value2) {
		// Going through Float.toString makes each BigDecimal hold the short decimal form, for
		// example "85.3", not the float's full binary value. So 85.3 - 80.1 subtracts to exactly
		// 5.2 before converting back to float.
		BigDecimal b1 = new BigDecimal(Float.toString(value1));
		BigDecimal b2 = new BigDecimal(Float.toString(value2));
		return b1.subtract(b2).floatValue();
	}

	private void showShare() {
		// The share SDK is initialised on each call, before the share object is built.
		ShareSDK.initSDK(this);
		// The share text uses num, scorenum and chenghao from the last scan and score. The image
		// path is the file that getImageFromAssetsFile writes just before this method is called.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle("每个人都有选择优秀APP的权利—替换！");
		// 标题链接
		oks.setTitleUrl("http://www.scanapp.example");
		// 分享文本
		oks.setText("我安装了" + num + "个app，得" + scorenum + "分，" + chenghao + "试试你有多少分？");
		// 图片的本地路径
		oks.setImagePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tihuan" + "/data"
				+ "/icon.png");// 确保SDcard下面存在此张图片

		// 分享链接
		oks.setUrl("http://www.scanapp.example");
		// 对这条分享的评论
		oks.setComment("我发现一个很有趣的应用，你也试试吧");
		// 分享此内容的网站名称
		oks.setSite("替换者");
		// 分享此内容的网站地址
		oks.setSiteUrl("http://www.scanapp.example");
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Copies the asset img/<fileName> to the tihuan/data folder on external storage as a
	 * full-quality PNG and returns the decoded bitmap. The folder is created if it is missing.
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		context.getPackageName();
		String urlpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tihuan" + "/data" + "/";
		// 判断目录是否存在，如果不存在则创建
		File file = new File(urlpath);
		boolean isExist = file.exists();
		if (!isExist)
			file.mkdirs();
		AssetManager am = context.getAssets();
		InputStream is;
		Bitmap image = null;
		try {
			is = am.open("img/" + fileName);
			try {
				image = BitmapFactory.decodeStream(is);
				// urlpath already ends with a separator, so the path holds "//". File paths
				// resolve this to the same file.
				FileOutputStream out = new FileOutputStream(urlpath + "/" + fileName);
				try {
					image.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
				} finally {
					// The nested finally blocks close the output stream, then the input stream,
					// even when compress throws.
					out.close();
				}
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Returns null when opening the asset throws IOException, because image is assigned only
		// after the open succeeds.
		return image;
	}
}
