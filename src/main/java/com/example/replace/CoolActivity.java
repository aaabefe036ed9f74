/*
 * Shows one featured app fetched from a remote endpoint, lets the user download and install its
 * package, and marks it as installed when a matching app label is found on the device. loadinfo
 * posts an encrypted Volley request. Its response fills the views, sets the name field and wires
 * the install button. The button starts a second request for the download URL and then a
 * background thread that streams the file. Download progress is shared through the "SP"
 * SharedPreferences file, keyed by app name and holding a percent. Timer tasks poll that value and
 * post messages to main-thread handlers, which update the button text; ComparIsInstall re-runs
 * this check on each resume after the first response.
 */
package com.example.replace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CoolActivity extends Activity {
	private ImageView applogo;
	private Button install;
	/**
	 * Set by the download thread to the saved package and read afterwards to build the install
	 * intent.
	 */
	File file;
	/**
	 * Content length reported by the server, used as the divisor for the download percent.
	 */
	private int fileSizeT = 0;
	/**
	 * Written by the download thread before it posts message 2, so the handler can choose the
	 * success or failure toast.
	 */
	private boolean flag = false;
	/**
	 * Device app labels with ordinary and non-breaking spaces removed, compared by exact equality
	 * against the parts of name.
	 */
	private String[] appnames;
	/**
	 * Holds "appName,alias" from the response, or "" before it arrives; split on the comma to get
	 * the preferences key and the names to match.
	 */
	private String name = "";
	/**
	 * Stays true until a response with data arrives, so onResume skips the install check while
	 * there is nothing to compare against.
	 */
	private Boolean isfirstopen = true;
	/**
	 * Polling timer made by ComparIsInstall; onPause cancels it.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool);
		applogo = (ImageView) findViewById(R.id.applogo);

		// Loading is posted 100 ms later on the main thread instead of running inline in onCreate.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				loadinfo();
			}
		}, 100);

		// 更多的点击
		TextView more = (TextView) findViewById(R.id.more);
		more.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CoolActivity.this,
						CoolListActivity.class);
				CoolActivity.this.startActivity(intent);
			}
		});

		// 返回的点击
		ImageButton goback = (ImageButton) findViewById(R.id.goback);
		goback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CoolActivity.this.finish();
			}
		});

		// 安装按钮
		install = (Button) findViewById(R.id.install);
	}

	/**
	 * Reads the installed packages, fills appnames in a delayed task, then asks the server for
	 * today's app and builds the rest of the screen in the response callback.
	 */
	public void loadinfo() {
		Intent intent = this.getIntent();
		intent.getExtras();
		final List<PackageInfo> packageInfos = getPackageManager()
				.getInstalledPackages(0);
		appnames = new String[packageInfos.size()];
		// The labels are filled 100 ms later, so appnames may still hold nulls until this runs;
		// ComparIsInstall later replaces the array with a full one.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// 循环获得手机中的应用名称
				for (int i = 0; i < packageInfos.size(); i++) {
					PackageInfo packageInfo = packageInfos.get(i);
					appnames[i] = packageInfo.applicationInfo
							.loadLabel(getPackageManager()).toString()
							.replaceAll(" ", "").replaceAll("\u00A0", ""); // 去掉特殊空字符放在数组中;
				}
			}
		}, 100);

		RequestData GetReplaceAppList = new RequestData(null,
				"ReplacePhoneReplaceService/GetTodayCoolApp");
		EncryptJsonObjectRequest request = new EncryptJsonObjectRequest(
				"http://app-api.example:3213/RequestAjax.ashx",
				GetReplaceAppList, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 解析返回的数据
						final ResponseTodayCoolApp coolApp = JSON.parseObject(
								response, ResponseTodayCoolApp.class);
						// A response with no data is treated as failure and only shows the
						// server's error text, leaving the install button without a click
						// listener.
						if (coolApp.getData() == null) {
							// 失败
							Toast.makeText(
									CoolActivity.this,
									coolApp.getErrorMessage()
											+ "获取数据失败！请稍后刷新重试！",
									1).show();
						} else {
							// For example, an app name "Foo" with alias "Bar" gives "Foo,Bar"; the
							// first part is also the preferences key for its download progress.
							name = coolApp.getData().getAppName()
									+ ","
									+ coolApp.getData().getAlias();
							// Clearing the flag before ComparIsInstall lets later resumes repeat
							// the installed check.
							isfirstopen = false;
							ComparIsInstall();
							ImageLoader.getInstance().displayImage(
									coolApp.getData().getAppImageUrl(),
									applogo);
							// Opens DetailActivity with the app id and name taken from this
							// response.
							applogo.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											CoolActivity.this,
											DetailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("AppId", coolApp.getData()
											.getMobileAppId());
									bundle.putString("title", coolApp.getData()
											.getAppName());
									intent.putExtras(bundle);
									CoolActivity.this.startActivity(intent);
								}
							});
							TextView appname = (TextView) findViewById(R.id.appname);
							appname.setText(coolApp.getData().getAppName());

							TextView filesize = (TextView) findViewById(R.id.filesize);
							filesize.setText((coolApp.getData().getFileSize()
									+ "M"));

							TextView appinfo = (TextView) findViewById(R.id.appinfo);
							appinfo.setText("     "
									+ coolApp.getData().getRemark() + "     ");

							// 下载进度与结果的处理
							final Handler handler = new Handler() {
								@SuppressLint("NewApi")
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									// Message 1 comes from the timer and shows the stored percent;
									// message 2 is sent once by the download thread when it ends,
									// whether it succeeded or failed.
									switch (msg.what) {
									case 1:// 进度显示
										SharedPreferences sp = getSharedPreferences(
												"SP", 0);
										// A missing key gives -1, and 0 is also skipped, so the
										// button text changes only once some bytes are recorded.
										int percent = sp.getInt(coolApp
												.getData().getAppName(), -1);
										if (percent > 0) {
											install.setText(String
													.valueOf(percent) + "%");
										}
										break;
									case 2:
										if (flag) {
											Toast.makeText(
													CoolActivity.this,
													"文件下载完成！",
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(CoolActivity.this,
													"文件下载失败！",
													Toast.LENGTH_SHORT).show();
											install.setText("安装");
										}
										break;
									}
								}
							};
							// 安装app
							install.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									// Only the plain install label starts a download, so clicks
									// while the button shows a percent or the installed label do
									// nothing.
									if ("安装".equals(install.getText().toString())) {
										GetReplaceSetupDownloadUrl GetReplaceAppList = new GetReplaceSetupDownloadUrl(
												coolApp.getData()
														.getMobileAppId(),
												coolApp.getData()
														.getMobileAppId());
										EncryptJsonObjectRequest request = new EncryptJsonObjectRequest(
												"http://app-api.example:3213/RequestAjax.ashx",
												GetReplaceAppList,
												new Response.Listener<String>() {
													@Override
													public void onResponse(
															String response) {
														// 解析返回的数据
														final ResponseReplaceSetupDownloadUrl urlResponse = JSON
																.parseObject(
																		response,
																		ResponseReplaceSetupDownloadUrl.class);
														// With no data the request ends here and no download
														// thread is started.
														if (urlResponse.getData() == null) {
															Toast.makeText(
																	CoolActivity.this,
																	urlResponse.getErrorMessage()
																			+ "获取数据失败！请后退刷新重试！",
																	Toast.LENGTH_LONG).show();
															return;
														}
														urlResponse.toString();/* 下载文件 */
														// Network and file I/O run on a new thread, because
														// Volley delivers this callback on the main thread.
														new Thread(
																new Runnable() {
																	@Override
																	public void run() {
																		try {
																			// 下载文件网络子线程
																			String url = urlResponse
																					.getData()
																					.getUrl(); // 定义下载地址
																			URL uri = new URL(
																					url);
																			HttpURLConnection uricon = (HttpURLConnection) uri
																					.openConnection();// 打开网络连接
																			InputStream input = uricon
																					.getInputStream();// 为输入流对象赋值
																			fileSizeT = uricon
																					.getContentLength();// files长度

																			if (input != null) {
																				// 下载后文件
																				String extName = url
																						.substring(
																								url.lastIndexOf(".") + 1,
																								url.length())
																						.toLowerCase();// 下载的扩展名
																				String fileName = url
																						.substring(
																								url.lastIndexOf("/") + 1,
																								url.lastIndexOf("."));// 获得文件名
																				// mkdirs creates the folder and any missing parents,
																				// and simply returns false when it already exists.
																				new File(
																						Environment
																								.getExternalStorageDirectory()
																								.getAbsolutePath()
																								+ File.separator
																								+ "tihuan")
																						.mkdirs();// 创建相应文件目录
																				file = new File(
																						Environment
																								.getExternalStorageDirectory()
																								.getAbsolutePath()
																								+ File.separator
																								+ "tihuan"
																								+ File.separator
																								+ fileName
																								+ "."
																								+ extName);
																				FileOutputStream output = new FileOutputStream(
																						file); // 创建输出流

																				// Each read fills at most 128 bytes, and the percent
																				// is committed after every chunk.
																				byte[] buffer = new byte[128]; // 定义缓冲区
																				SharedPreferences.Editor editor;
																				SharedPreferences sps = getSharedPreferences(
																						"SP",
																						Activity.MODE_PRIVATE);
																				editor = sps.edit();
																				// After 200 ms and then every 500 ms the timer posts
																				// message 1, so the main-thread handler can read the
																				// percent written below.
																				Timer timer = new Timer();
																				TimerTask task = new TimerTask() {
																					@Override
																					public void run() {
																						Message message = new Message();
																						message.what = 1;
																						handler.sendMessage(message);
																					}
																				};
																				timer.schedule(
																						task,
																						200,
																						500);
																				int temp = 0; // 定义读取变量
																				int i = 0; // 已读取的总字节数
																				try {
																					// Ends when read returns -1 at end of stream; the
																					// value 100 is then stored so later checks treat the
																					// download as finished.
																					while (true) {
																						temp = input
																								.read(buffer);

																						if (temp <= 0) {
																							// 表示读取完毕
																							editor.putInt(
																									coolApp.getData()
																											.getAppName(),
																									100);
																							editor.commit();
																							break;
																						}

																						// 写文件
																						output.write(
																								buffer,
																								0,
																								temp);
																						i += temp;
																						// With 5,000,000 of 10,000,000 bytes read this gives
																						// 50; when getContentLength reports -1 for an
																						// unknown length the result is negative, and the
																						// handler's percent > 0 check leaves the button text
																						// unchanged.
																						int percent = (int) ((float) i
																								/ fileSizeT * 100);
																						editor.putInt(
																								coolApp.getData()
																										.getAppName(),
																								percent);
																						editor.commit();
																					}
																				} finally {
																					// Closing the streams and cancelling the timer in
																					// finally stops the progress polling even when the
																					// read loop throws.
																					output.close();
																					timer.cancel();
																					input.close();// 关闭流
																					uricon
																							.disconnect();// 断开连接
																				}
																			}
																			// 下载完毕
																			flag = true;
																			// Opens the saved package with the package-archive
																			// MIME type so the system installer handles it.
																			Intent intent = new Intent(
																					Intent.ACTION_VIEW);

																			intent.setDataAndType(
																					Uri.fromFile(file),
																					"application/vnd.android.package-archive");
																			startActivity(intent);
																		} catch (MalformedURLException e) {
																			e.printStackTrace();
																			flag = false;
																		} catch (IOException e) {
																			e.printStackTrace();
																			flag = false;
																			// On an I/O failure the stored progress is removed,
																			// so later checks read -1 for this app instead of a
																			// partial percent.
																			getSharedPreferences("SP",
																					Activity.MODE_PRIVATE).edit()
																					.remove(coolApp.getData()
																							.getAppName())
																					.commit();
																		}
																		// Posted after either outcome, letting the handler
																		// report the result and reset the button on failure.
																		Message m = handler
																				.obtainMessage();
																		m.what = 2;
																		handler.sendMessage(m);
																	}
																})
																.start();// 开启线程
													}
												}, new Response.ErrorListener() {
													@Override
													public void onErrorResponse(
															VolleyError error) {
														Toast msg = Toast
																.makeText(
																		CoolActivity.this,
																		error.toString(),
																		Toast.LENGTH_SHORT);
														msg.show();
													}
												});
										// The request runs on the application-wide Volley queue,
										// which calls this listener on the main thread.
										ZyccstApplication.getRequestQueue()
												.add(request);

									}
								}
							});
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast msg = Toast.makeText(CoolActivity.this, "网络不给力",
								Toast.LENGTH_SHORT);
						msg.show();
					}
				});

		// The first request is sent here, and loadinfo's only other work happens in its callbacks.
		ZyccstApplication.getRequestQueue().add(request);
	}

	// 比较应用是否已安装，下载未完成时定时刷新进度
	public void ComparIsInstall() {
		// Rebuilds appnames from every installed package, so the match below sees the current
		// device state.
		List<PackageInfo> packageInfos = getPackageManager()
				.getInstalledPackages(0);
		String allApps = null;
		appnames = new String[packageInfos.size()];
		for (int i = 0; i < packageInfos.size(); i++) {
			PackageInfo packageInfo = packageInfos.get(i);
			// 判断是否为非系统预装的应用程序
			if ((packageInfo.applicationInfo.flags & packageInfo.applicationInfo.FLAG_SYSTEM) == 0) {
				// Also collects the labels of non-system packages only, using the same space
				// stripping.
				allApps += packageInfo.applicationInfo.loadLabel(getPackageManager()).toString().replaceAll(" ", "")
						.replaceAll("\u00A0", "") + ',';
			}
			appnames[i] = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString().replaceAll(" ", "")
					.replaceAll("\u00A0", ""); // 去掉特殊空字符放在数组中;
		}

		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		// Reads the download percent stored under the app name, which is the part before the
		// comma.
		int percent = sp.getInt(name.split(",")[0], -1);
		timer = new Timer();
		// No download in progress: -1 for no entry, 0, or 100 or more for a finished one. The
		// labels are matched at once; otherwise the check is polled below.
		if (percent <= 0 || percent >= 100) {
			// 比较是否已安装
			String[] array = name.split(",");

			// Each label is compared with both the app name and the alias, and the first match
			// marks the button installed and returns.
			for (int i = 0; i < appnames.length; i++) {
				for (int j = 0; j < array.length; j++) {
					if (appnames[i].equals(array[j])) {
						timer.cancel();
						install.setText("已安装");
						install.setClickable(false);
						install.setTextColor(Color.parseColor("#999999"));
						Toast.makeText(CoolActivity.this, "已安装", Toast.LENGTH_SHORT);
						return;
					} else {
						timer.cancel();
						install.setText("安装");
						install.setClickable(true);
						Toast.makeText(CoolActivity.this, "未安装", Toast.LENGTH_SHORT);
					}
				}
			}
		} else {
			// While a download is between 1 and 99 percent, this handler shows the percent and
			// keeps the button disabled. Once the value leaves that range it runs the same
			// installed match and cancels the timer.
			final Handler handler = new Handler() {
				@SuppressLint("NewApi")
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1:
						SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
						String[] array = name.split(",");
						int percent = sp.getInt(array[0], -1);
						if (percent > 0 && percent < 100) {
							install.setText(String.valueOf(percent) + "%");
							install.setClickable(false);
						} else {
							Toast.makeText(CoolActivity.this, "111", Toast.LENGTH_SHORT);
							String[] array1 = name.split(",");
							for (int i = 0; i < appnames.length; i++) {
								for (int j = 0; j < array1.length; j++) {
									if (appnames[i].equals(array1[j])) {
										install.setText("已安装");
										install.setClickable(false);
										install.setTextColor(Color.parseColor("#999999"));
										timer.cancel();
										return;
									} else {
										install.setText("安装");
										install.setClickable(true);
										timer.cancel();
									}
								}
							}
						}
						break;
					}
				}
			};
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			// Polls every 500 ms after a 200 ms delay, matching the download flow's own progress
			// timer.
			timer.schedule(task, 200, 500);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// The button stays unclickable until ComparIsInstall sets its state, which happens only
		// after the first response has arrived.
		install.setClickable(false);
		// On later resumes, for example after returning from the package installer, the check runs
		// again 50 ms after the resume.
		if (!isfirstopen) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					ComparIsInstall();
				}
			}, 50);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Stops the ComparIsInstall polling timer while paused; the download thread's own timer is
		// local to it and is cancelled in its finally block.
		if (timer != null) {
			timer.cancel();
		}
	}
}
