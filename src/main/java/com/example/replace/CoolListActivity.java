/*
 * Shows a pull-to-refresh list of recommended apps fetched from a remote service, marks each row
 * as installed, downloading, downloaded or not installed, and lets the user download an APK from a
 * row and open it. loadinfo reads the labels of non-system installed packages, requests the list
 * and fills mapList1, which MyAdapter1 renders; nameList keeps the names in the same order so that
 * scanlocal can later recheck installation by index. Download progress is shared between the
 * download thread, the adapter and scanlocal as integer percentages in the "SP" preferences, keyed
 * by app title. Timers post message 1 to main-thread handlers so rows redraw while a download
 * runs.
 */
package com.example.replace;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alsabex.frame.listener.OnListViewListener;
import com.alsabex.frame.view.PullListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the pull list's refresh and load-more listener and registers itself as the item click
 * listener, but loadinfo later replaces that click listener with its own.
 */
public class CoolListActivity extends Activity implements OnListViewListener,
		AdapterView.OnItemClickListener {

	/**
	 * One map per row, with keys image, title, appId, showtip, appinfo, filesize, month, day and
	 * isIn; the download thread also adds fileSize and DownloadSize. isIn is "0" not installed,
	 * "1" installed, "2" fully downloaded, "3" request sent and "4" downloading.
	 */
	private List<Map<String, Object>> mapList1 = new ArrayList<Map<String, Object>>();
	private MyAdapter1 myAd1 = new MyAdapter1();
	/**
	 * Scratch variable that holds the row map being built inside onResponse.
	 */
	private Map<String, Object> map;
	private PullListView list1;
	/**
	 * Result of the latest download, written by the worker thread before it sends message 2 and
	 * read by the row handler.
	 */
	private boolean flag = false;
	/**
	 * Titles with spaces removed, indexed like mapList1; it stays null until the first successful
	 * response, which onResume checks.
	 */
	private String[] nameList;
	/**
	 * Comma-joined labels of non-system apps, collected by loadinfo and searched in onResponse.
	 */
	private String appnames;
	/**
	 * Refresh timer started by scanlocal and cancelled in onPause.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coollist);
		// loadinfo runs on the main thread 100 ms later, after onCreate has returned, so list1 is
		// assigned by the time loadinfo uses it.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadinfo();
			}
		}, 100);
		ImageButton goback = (ImageButton) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list1 = (PullListView) findViewById(R.id.cool_list);
		list1.setOnListViewListener(this);
		list1.setOnItemClickListener(this);
	}

	/**
	 * Rechecks each listed app against the currently installed packages without a network call,
	 * then redraws the list. It must run only after nameList and mapList1 have been filled
	 * together.
	 */
	public void scanlocal() {
		// 获取intent
		Intent intent = getIntent();
		String names = null;

		// 获取包管理器
		PackageManager pManager = getPackageManager();
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);
		SharedPreferences sp = getSharedPreferences("SP", Activity.MODE_PRIVATE);
		int checkLocal = 0;
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = paklist.get(i);

			// Only non-system packages count, and regular and no-break spaces are stripped so
			// labels match the space-stripped names in nameList.
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				String name = pak.applicationInfo.loadLabel(getPackageManager())
						.toString();
				name = name.replaceAll(" ", "");
				name = name.replaceAll("\u00a0", "");
				// Matching is a substring search over this joined string, so a listed name "Chat"
				// also counts as installed when a label "ChatPlus" exists.
				names += name + ',';
			}
		}
		// Index i addresses both arrays, which relies on onResponse filling nameList and mapList1
		// in the same loop.
		for (int i = 0; i < nameList.length; i++) {
			if (names.indexOf(nameList[i]) > -1) {
				mapList1.get(i).put("isIn", "1");

			} else {
				mapList1.get(i).put("isIn", "0");
			}
			// Adds up the stored percentages of all listed apps; titles with no stored key count
			// as 0.
			checkLocal += sp.getInt(mapList1.get(i).get("title").toString(), 0);
		}
		// The handler is bound to the calling main thread, so notifyDataSetChanged runs there even
		// when the message comes from the Timer thread.
		Handler handler2 = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					myAd1.notifyDataSetChanged();
					break;
				}
			}
		};
		Message message = new Message();
		message.what = 1;
		handler2.sendMessage(message);
		// A timer starts only when the sum is positive and not a multiple of 100, which is taken
		// to mean a download is unfinished. For example, 100 + 40 = 140 starts it, while 100 + 100
		// = 200 does not, and neither do two downloads at 50 each. Once started, it refreshes
		// every 500 ms until onPause cancels it.
		if (checkLocal > 0 && checkLocal % 100 != 0) {
			timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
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
	 * Parsing with a ParsePosition returns null instead of throwing when the text does not fit
	 * "yyyy-MM-dd HH:mm:ss".
	 */
	public static Date strToDate(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		Date strtodate = formatter.parse(strDate, pos);
		return strtodate;
	}

	/**
	 * Maps 0-based Calendar month constants to abbreviations that end in a dot, so Calendar.MARCH
	 * (2) gives "Mar."; any value outside 0 to 11 gives null.
	 */
	public String getmonth(int month) {
		String smonth = null;
		switch (month) {
		case Calendar.JANUARY:
			smonth = "Jan.";
			break;
		case Calendar.FEBRUARY:
			smonth = "Feb.";
			break;
		case Calendar.MARCH:
			smonth = "Mar.";
			break;
		case Calendar.APRIL:
			smonth = "Apr.";
			break;
		case Calendar.MAY:
			smonth = "May.";
			break;
		case Calendar.JUNE:
			smonth = "Jun.";
			break;
		case Calendar.JULY:
			smonth = "Jul.";
			break;
		case Calendar.AUGUST:
			smonth = "Aug.";
			break;
		case Calendar.SEPTEMBER:
			smonth = "Sep.";
			break;
		case Calendar.OCTOBER:
			smonth = "Oct.";
			break;
		case Calendar.NOVEMBER:
			smonth = "Nov.";
			break;
		case Calendar.DECEMBER:
			smonth = "Dec.";
			break;
		}
		return smonth;
	}

	// 加载程序信息
	public void loadinfo() {
		// 获取intent
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String names = null;

		// 获取包管理器
		PackageManager pManager = getPackageManager();
		// Collects labels the same way scanlocal does and keeps them in appnames for the response
		// callback.
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = paklist.get(i);

			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				String name = pak.applicationInfo.loadLabel(getPackageManager())
						.toString();
				name = name.replaceAll(" ", "");
				name = name.replaceAll("\u00a0", "");
				names += name + ',';
			}
		}
		// Set before the request is queued, because onResponse reads it only after the reply
		// arrives.
		appnames = names;

		RequestData GetReplaceAppList = new RequestData(
				"ReplacePhoneReplaceService/GetCoolAppList", 1, 30);
		EncryptJsonObjectRequest es = new EncryptJsonObjectRequest(
				"http://android.appservice.example:3213/RequestAjax.ashx",
				GetReplaceAppList, new Response.Listener<String>() {
					@SuppressWarnings("unused")
					@Override
					public void onResponse(String response) {
						// Volley delivers this on the main thread. Each response, including one
						// from a pull refresh, rebuilds mapList1 and nameList from scratch.
						ResponseCoolAppList sc = JSON.parseObject(response,
								ResponseCoolAppList.class);
						if (sc.getData() != null) {
							mapList1.clear();
							SharedPreferences sp = getSharedPreferences("SP",
									Activity.MODE_PRIVATE);
							int check = 0;
							nameList = new String[sc.getData().getCoolAppList()
									.size()]; // 初始化nameList大小

							for (int i = 0; i < sc.getData().getCoolAppList()
									.size(); i++) {
								// Stored download percent for this title, which still contains its
								// spaces; it is 0 when no key exists.
								int per = sp.getInt(
										sc.getData().getCoolAppList().get(i)
												.getName(), 0);
								check += per;
								map = new HashMap<String, Object>();
								map.put("image", sc.getData().getCoolAppList()
										.get(i).getAppImageUrl());
								map.put("title", sc.getData().getCoolAppList()
										.get(i).getName());
								map.put("appId", sc.getData().getCoolAppList()
										.get(i).getMobileAppId());
								map.put("showtip", "no"); // 显示更多标签
								map.put("appinfo", "    "
										+ sc.getData().getCoolAppList().get(i)
												.getRemark() + "     "); // 应用介绍
								map.put("filesize", sc.getData()
										.getCoolAppList().get(i).getFileSize());
								// The recommend time supplies the month abbreviation and day of
								// month shown in the row, using the device's default calendar.
								Date date = strToDate(sc.getData()
										.getCoolAppList().get(i)
										.getRecommendTime());
								Calendar cale = Calendar.getInstance();
								cale.setTime(date);
								map.put("month", getmonth(cale.get(Calendar.MONTH)));
								map.put("day", cale.get(Calendar.DAY_OF_MONTH));
								// Being installed takes precedence over download state; after
								// that, 1 to 99 gives "4", exactly 100 gives "2" and anything else
								// gives "0". For example, an app stored at 100 shows "2" until it
								// is installed, and then it shows "1".
								if (appnames.indexOf(sc.getData()
										.getCoolAppList().get(i).getName().replaceAll(" ", "")) > -1) {
									map.put("isIn", "1");
								} else if (per > 0 && per < 100) {
									map.put("isIn", "4");
								} else if (per == 100) {
									map.put("isIn", "2");
								} else {
									map.put("isIn", "0");
								}
								mapList1.add(map);
								// Spaces are stripped so that the substring check in scanlocal
								// matches the stripped labels.
								nameList[i] = sc.getData().getCoolAppList()
										.get(i).getName();
								nameList[i] = nameList[i].replaceAll(" ", "");
							}
							// Setting the adapter after the loop makes the list show the rebuilt
							// data.
							list1.setAdapter(myAd1);
							Toast.makeText(CoolListActivity.this, "加載成功", Toast.LENGTH_SHORT).show();
							list1.stopRefresh();
							ShimmerTextView tv = (ShimmerTextView) findViewById(R.id.shimmer_tv);
							Shimmer shimmer = new Shimmer();
							// The shimmer plays once (repeat count 0) for 1000 ms after a 300 ms
							// delay, from left to right.
							shimmer.setRepeatCount(0).setDuration(1000)
									.setStartDelay(300)
									.setDirection(Shimmer.ANIMATION_DIRECTION_LTR);
							shimmer.start(tv);

						} else {
							Toast.makeText(
									CoolListActivity.this,
									sc.getErrorMessage()
											+ "获取数据失败！请稍后刷新重试！", Toast.LENGTH_LONG)
									.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The duration 0 equals Toast.LENGTH_SHORT.
						Toast msg = Toast.makeText(CoolListActivity.this,
								"网络不给力", 0);
						msg.show();
					}
				});
		// Only queues the request; the listeners above run when it completes or fails.
		ZyccstApplication.getRequestQueue().add(es);

		// 各项目点击后的操作
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CoolListActivity.this,
						DetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("AppId",
						(Integer) ((Map<String, Object>) parent.getAdapter()
								.getItem(position)).get("appId"));
				bundle.putString("DName", "");
				bundle.putString("title",
						((Map<String, Object>) parent.getAdapter().getItem(
								position)).get("title").toString() + ",");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	/**
	 * Left empty; row clicks are handled by the listener installed in loadinfo.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onRefresh() {
		list1.stopLoadMore(1);
		// A pull refresh repeats the whole load: the package scan, the network request and the
		// rebuild of the list.
		loadinfo();
	}

	@Override
	public void onLoadMore() {
		// There is no paging, so load-more ends at once.
		list1.stopLoadMore(3);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// scanlocal indexes nameList and mapList1, so it runs only after at least one successful
		// load.
		if (nameList != null) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scanlocal();
				}
			}, 100);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Cancels only the timer started by scanlocal; each download's timer is cancelled by its
		// own thread.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Renders mapList1 rows. Each bind also creates a Handler and an install click listener tied
	 * to that row's map.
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
			// Every id is 0, so rows are identified by position.
			return 0;
		}

		@SuppressLint("NewApi")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// New rows inflate the layout once and keep their views in a tag; recycled rows reuse
			// them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.coollist_data, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.appinfo = (TextView) convertView
						.findViewById(R.id.appinfo);
				holder.filesize = (TextView) convertView
						.findViewById(R.id.filesize);
				holder.day = (TextView) convertView.findViewById(R.id.day);
				holder.month = (TextView) convertView.findViewById(R.id.month);
				holder.install = (ImageButton) convertView
						.findViewById(R.id.install);
				holder.pgFilePro = (ProgressBar) convertView
						.findViewById(R.id.filepro);
				holder.percent = (TextView) convertView
						.findViewById(R.id.percent);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			final Map<String, Object> m = mapList1.get(position);
			if (m.get("image") != null) {
				ImageLoader.getInstance().displayImage(m.get("image").toString(), holder.image);
			}
			holder.title.setText(m.get("title").toString());
			holder.appinfo.setText(m.get("appinfo").toString());
			holder.filesize.setText(m.get("filesize").toString() + "M");
			holder.day.setText(m.get("day").toString());
			holder.month.setText(m.get("month").toString());

			// 获取下载进度
			SharedPreferences sp = getSharedPreferences("SP",
					Activity.MODE_PRIVATE);
			// Defaults to -1 when no key exists; only 1 to 99 shows the progress bar and percent
			// in place of the install button.
			int per = sp.getInt(m.get("title").toString(), -1);
			if (per > 0 && per < 100) {
				holder.install.setVisibility(View.GONE); // 隐藏安装按钮
				holder.pgFilePro.setVisibility(View.VISIBLE); // 显示进度条
				holder.percent.setVisibility(View.VISIBLE); // 显示百分比
				holder.pgFilePro.setProgress(per);
				holder.percent.setText(String.valueOf(per) + "%");
			} else {
				holder.install.setVisibility(View.VISIBLE); // 显示安装按钮
				holder.pgFilePro.setVisibility(View.GONE); // 隐藏进度条
				holder.percent.setVisibility(View.GONE); // 隐藏百分比
				// 是否安装
				if (m.get("isIn").toString() == "0") {
					holder.install.setImageDrawable(getResources().getDrawable(
							R.drawable.install));
					holder.install.setClickable(true);
				} else if (m.get("isIn").toString() == "1") {
					holder.install.setImageDrawable(getResources().getDrawable(
							R.drawable.install_done));
					holder.install.setClickable(false);
				} else if (m.get("isIn").toString() == "2") {
					holder.install.setImageDrawable(getResources().getDrawable(
							R.drawable.install));
					holder.install.setClickable(true);
				} else if (m.get("isIn").toString() == "3") {
					holder.install.setImageDrawable(getResources().getDrawable(
							R.drawable.ready));
					holder.install.setClickable(false);
				}
			}

			// A final alias so the handler below can reach this row's views.
			final ViewHolder holder1 = holder;
			// Runs on the main thread; message 1 redraws the list and message 2 reports a finished
			// download using flag.
			final Handler handler = new Handler() {
				@SuppressLint("NewApi")
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1:
						MyAdapter1.this.notifyDataSetChanged();
						break;
					case 2:
						if (flag) { // 根据下载结果控制弹出信息
							Toast.makeText(CoolListActivity.this, "文件下载完成！",
									Toast.LENGTH_SHORT).show();
							holder1.install.setImageDrawable(getResources()
									.getDrawable(R.drawable.installing));
							holder1.install.setClickable(false);

						} else {
							Toast.makeText(CoolListActivity.this, "文件下载失败！",
									Toast.LENGTH_SHORT).show();
							holder1.install.setImageDrawable(getResources()
									.getDrawable(R.drawable.install));
							// Resets the row to "0" so the install button can start a new
							// download.
							m.put("isIn", "0");
							MyAdapter1.this.notifyDataSetChanged();
						}
						break;

					}
				}
			};
			holder.install.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a row in state "0" starts a request; later lines move it to "3" and
					// then, once the response arrives, to "4".
					if (m.get("isIn").toString() == "0") {
						final Map<String, Object> m1 = mapList1.get(position);
						GetReplaceSetupDownloadUrl GetReplaceAppList = new GetReplaceSetupDownloadUrl(
								(Integer) m1.get("appId"), // 获取点击位置的信息
								(Integer) m1.get("appId"));
						EncryptJsonObjectRequest es = new EncryptJsonObjectRequest(
								"http://android.appservice.example:3213/RequestAjax.ashx",
								GetReplaceAppList,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										// 解析json响应
										m1.put("isIn", "4");
										// The row is marked as downloading before the reply is
										// parsed.
										final ResponseReplaceSetupDownloadUrl sc = JSON
												.parseObject(
														response,
														ResponseReplaceSetupDownloadUrl.class);
										// The download runs on a new thread because network and
										// file I/O cannot block the main thread.
										if (sc.getData() != null) {
											// 在子线程中下载
											new Thread(new Runnable() {
												InputStream is;
												HttpURLConnection urlConn;
												FileOutputStream fos;
												String s1;

												@Override
												public void run() {

													try {
														SharedPreferences sp = getSharedPreferences(
																"SP",
																Activity.MODE_PRIVATE);
														SharedPreferences.Editor editor = sp
																.edit();

														final String s = m1
																.get("title")
																.toString();
														String sourceUrl = sc
																.getData()
																.getUrl();
														URL url = new URL(
																sourceUrl);
														urlConn = (HttpURLConnection) url
																.openConnection();

														// getContentLength returns -1 when the server sends
														// no length; the percent then comes out negative and
														// the row keeps its button.
														int fileSize = urlConn
																.getContentLength();
														m1.put("fileSize", fileSize);
														is = urlConn
																.getInputStream();

														if (is != null) {
															// The extension is the text after the last dot,
															// lowercased, and the file name is the text between
															// the last slash and the last dot. For example,
															// "/dir/Setup.APK" gives "Setup" and "apk".
															String expandName = sourceUrl
																	.substring(
																			sourceUrl
																					.lastIndexOf(".") + 1,
																			sourceUrl
																					.length())
																	.toLowerCase();
															String fileName = sourceUrl
																	.substring(
																			sourceUrl
																					.lastIndexOf("/") + 1,
																			sourceUrl
																					.lastIndexOf("."));
															File filedir = new File(
																	Environment
																			.getExternalStorageDirectory()
																			.getAbsolutePath()
																			+ File.separator
																			+ "tihuan");
															// Creates the folder under external storage if it
															// does not exist; the file below is written into it.
															filedir.mkdirs();
															s1 = "file" + filedir;
															File file = new File(
																	Environment
																			.getExternalStorageDirectory()
																			.getAbsolutePath()
																			+ File.separator
																			+ "tihuan"
																			+ File.separator
																			+ fileName
																			+ "."
																			+ expandName);
															fos = new FileOutputStream(
																	file);
															byte[] buf = new byte[128];
															int temp = 0;
															// While bytes arrive, this timer posts message 1
															// every 500 ms, starting after 500 ms, so the row
															// shows the new percent.
															Timer timer = new Timer();
															TimerTask task = new TimerTask() {
																public void run() {
																	Message message = new Message();
																	message.what = 1;
																	handler.sendMessage(message);
																}
															};
															timer.schedule(task,
																	500, 500);
															try {
																while (true) {
																	int numread = is
																			.read(buf);
																	// read returns -1 at the end of the stream; the
																	// title is then stored as 100 and the list is
																	// redrawn.
																	if (numread <= 0) {
																		editor.putInt(
																				s,
																				100);
																		editor.commit();
																		handler.sendEmptyMessage(1);
																		break;
																	}
																	fos.write(buf, 0,
																			numread);

																	temp += numread;
																	mapList1.get(position).put("DownloadSize",
																			temp);
																	// Worked example: 512000 bytes read of 1024000 gives
																	// 50. commit writes synchronously after every chunk.
																	int percent = (int) (((float) temp / fileSize) * 100);
																	editor.putInt(s,
																			percent);
																	editor.commit();
																}
															} finally {
																fos.close();
																timer.cancel();
																is.close();
																urlConn.disconnect();
															}
															// Hands the finished APK to the system with the
															// package-archive MIME type.
															Intent intent = new Intent(
																	Intent.ACTION_VIEW);
															intent.setDataAndType(
																	Uri.fromFile(file),
																	"application/vnd.android.package-archive");
															startActivity(intent);
														}
														// flag becomes true only when no exception was
														// thrown.
														flag = true;
													} catch (MalformedURLException e) {
														e.printStackTrace();
														flag = false;
													} catch (IOException e) {
														e.printStackTrace();
														flag = false;
														// An I/O failure removes the stored percent, so the
														// row goes back to showing the install button.
														getSharedPreferences("SP",
																Activity.MODE_PRIVATE).edit()
																.remove(m1.get("title").toString())
																.commit();
													}
													// Message 2 is sent whatever the outcome, so the row
													// always reports success or failure.
													handler.sendEmptyMessage(2);
												}
											}).start();

										} else {
											Toast.makeText(
													CoolListActivity.this,
													sc.getErrorMessage()
															+ "获取数据失败！请后退刷新重试！",
													Toast.LENGTH_LONG).show();
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError error) {
										Toast msg = Toast.makeText(
												CoolListActivity.this,
												error.toString(), 0);
										msg.show();
									}
								});
						// The row shows "ready" and moves to "3" at once, so further taps send no
						// request while this one is pending.
						holder1.install.setImageDrawable(getResources()
								.getDrawable(R.drawable.ready));
						m1.put("isIn", "3");
						ZyccstApplication.getRequestQueue().add(es);
					}
				}
			});
			return convertView;
		}

		/**
		 * Holds the row's views so getView does not search for them again on recycled rows.
		 */
		class ViewHolder {
			ImageView image;
			TextView title;
			TextView appinfo;
			ImageButton install;
			TextView month;
			TextView day;
			TextView filesize;
			ProgressBar pgFilePro;
			TextView percent;
		}

	}

}
