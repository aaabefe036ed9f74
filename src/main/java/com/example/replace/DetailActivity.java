/*
 * Shows the details of one app, fetched by the id passed in the launching intent, and lets the
 * user download its package and open the installer. onCreate queues a request whose response fills
 * the views and calls ComparIsInstall. The button's click handler asks for a download URL, then
 * streams the file on a worker thread. That thread writes the percentage into the "SP" preferences
 * under the first comma-separated part of the "title" extra. Timer-driven Handlers read that same
 * key back on the main thread to update the button and progress bar, so the preference value is
 * what links the download thread to the UI. ComparIsInstall runs again on resume and after a
 * failed download, and chooses between showing progress, an installed state or an enabled install
 * button.
 */
package com.example.replace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DetailActivity extends Activity {

	/**
	 * Set by the download thread: true once the file is saved and the installer intent is started,
	 * false on a URL or I/O exception. The case-2 message reads it to pick the toast.
	 */
	private boolean flag = false;
	/**
	 * Content length reported by the download connection; it is the denominator of the progress
	 * percentage.
	 */
	private int fileSizeT = 0;
	private int hi = 0;
	private Button replaceBtn;
	private TextView title;
	private TextView filesize;
	private ImageView appIcon;
	private TextView appInfo;
	/**
	 * Extras of the launching intent, kept so the callbacks can read "AppId" and the
	 * comma-separated "title" whose first part keys the stored progress.
	 */
	private Bundle bundle1;
	/**
	 * Id from the detail response, 0 until it arrives; it is sent with the intent's AppId when the
	 * download URL is requested.
	 */
	private int appid = 0;
	private String appname;
	private TextView source;
	private ArrayList<ImageView> imagelist;
	private ProgressBar probar;
	private ImageButton goback;
	private TextView appBigName;
	private Map<String, Object> imgmap;
	private List<Map<String, Object>> mapList;
	/**
	 * Labels of installed packages with spaces and non-breaking spaces removed, rebuilt on each
	 * ComparIsInstall call and compared against the title parts.
	 */
	private String[] appnames;
	private Map<String, Object> map;
	/**
	 * Polling timer owned by ComparIsInstall; each call replaces it and onPause cancels it, so
	 * progress polling stops while the activity is paused.
	 */
	private Timer timer;
	/**
	 * Destination of the last download, set on the worker thread and handed to the installer
	 * intent.
	 */
	File file;

	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		this.appBigName = (TextView) findViewById(R.id.appBigName);
		this.title = (TextView) findViewById(R.id.title);
		this.filesize = (TextView) findViewById(R.id.filesize);
		this.appIcon = (ImageView) findViewById(R.id.appIcon);
		this.source = (TextView) findViewById(R.id.source);
		this.appInfo = (TextView) findViewById(R.id.appInfo);
		// Eight screenshot slots in fixed order; the response loop fills at most this many.
		this.imagelist = new ArrayList<ImageView>();
		this.imagelist.add((ImageView) findViewById(R.id.image0));
		this.imagelist.add((ImageView) findViewById(R.id.image1));
		this.imagelist.add((ImageView) findViewById(R.id.image2));
		this.imagelist.add((ImageView) findViewById(R.id.image3));
		this.imagelist.add((ImageView) findViewById(R.id.image4));
		this.imagelist.add((ImageView) findViewById(R.id.image5));
		this.imagelist.add((ImageView) findViewById(R.id.image6));
		this.imagelist.add((ImageView) findViewById(R.id.image7));
		this.probar = (ProgressBar) findViewById(R.id.filepro);
		// Hidden until a download starts.
		probar.setVisibility(View.GONE);
		Intent intent1 = getIntent();
		Bundle bundle2 = intent1.getExtras();
		bundle1 = bundle2;
		GetReplaceAppDetail GetReplaceAppList = new GetReplaceAppDetail(
				bundle2.getInt("AppId"));
		EncryptJsonObjectRequest request = new EncryptJsonObjectRequest(
				"http://android.appstore.example:3213/RequestAjax.ashx",
				GetReplaceAppList, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ResponseReplaceAppDetail sc = JSON.parseObject(
								response, ResponseReplaceAppDetail.class);
						// appid must be set before the button is enabled, because the download
						// request sends it.
						appid = sc.getData().getAppId();
						appname = sc.getData().getAppName();
						// Runs once the details arrive; this is what can make the button
						// clickable.
						ComparIsInstall();
						String s = sc.getData().getAppName();
						appBigName.setText(s);
						title.setText(s);
						// getWordCount counts wide characters twice, so a name of 16 CJK
						// characters scores 32 and gets the smaller text size.
						if (getWordCount(s) > 30) {
							appBigName.setTextSize(14);
							title.setTextSize(14);
						}
						ImageLoader.getInstance().displayImage(
								sc.getData().getAppImageUrl(), appIcon);
						filesize.setText(sc.getData().getFileSize().toString()
								+ "M");
						source.setText(sc.getData().getDeveloper());
						// The brief arrives as HTML and is rendered as styled text.
						Spanned sp = Html.fromHtml(sc.getData().getAppBrief());
						appInfo.setText(sp);
						mapList = new ArrayList<Map<String, Object>>();
						// Stops at the shorter of the URL list and the eight slots; for example, 3
						// URLs fill image0 to image2 and leave the rest untouched.
						for (int i = 0; i < sc.getData().getAppBigImageUrlList()
								.size() && i < imagelist.size(); i++) {
							ImageLoader.getInstance().displayImage(
									sc.getData().getAppBigImageUrlList().get(i),
									imagelist.get(i));
							imagelist.get(i).setPadding(20, 0, 0, 0);

						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast msg = Toast.makeText(DetailActivity.this,
								error.toString(), Toast.LENGTH_SHORT);
						msg.show();

					}
				});
		// The detail request is added to the queue 50 ms later through the main looper rather than
		// immediately.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ZyccstApplication.getRequestQueue().add(request);
			}
		}, 50);
		// Main-thread handler for the download thread. what 1 comes from its timer every 500 ms to
		// show progress; what 2 is sent once when the thread ends.
		final Handler handler = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 1:
					SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
					// Reads the percentage the download thread last committed. -1 means no entry
					// and 0 is skipped too, so the button keeps its text until at least 1%.
					int per1 = sp.getInt(bundle1.getString("title").toString()
							.split(",")[0], -1);
					if (per1 > 0) {
						replaceBtn.setText(String.valueOf(per1 + "%"));
						probar.setProgress(per1);
					}

					break;
				case 2:
					if (flag) {
						Toast.makeText(DetailActivity.this, "文件下载完成！",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(DetailActivity.this, "文件下载失败！",
								Toast.LENGTH_SHORT).show();
						// After an I/O failure the progress key has been removed, so
						// ComparIsInstall takes the non-downloading branch and restores the
						// button.
						ComparIsInstall();
					}

					break;
				default:
					break;
				}
			}

		};
		replaceBtn = (Button) findViewById(R.id.replaceBtn);
		// The button starts disabled with a loading label until ComparIsInstall decides its state.
		replaceBtn.setText("加载中...");
		replaceBtn.setClickable(false);
		replaceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				replaceBtn.setText("准备中");
				// Disabled at once so a second tap cannot start another request while this one
				// runs.
				replaceBtn.setClickable(false);
				// The URL request carries both the intent's AppId and the appid from the detail
				// response.
				GetReplaceSetupDownloadUrl GetReplaceAppList = new GetReplaceSetupDownloadUrl(
						bundle1.getInt("AppId"), appid);
				EncryptJsonObjectRequest request = new EncryptJsonObjectRequest(
						"http://android.appstore.example:3213/RequestAjax.ashx",
						GetReplaceAppList,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								final ResponseReplaceSetupDownloadUrl sc1 = JSON
										.parseObject(
												response,
												ResponseReplaceSetupDownloadUrl.class);
								probar.setVisibility(View.VISIBLE);
								// The connection and file writes block, so they run on a plain
								// thread; UI changes go back through handler.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											String sourceUrl = sc1.getData()
													.getUrl();

											URL fe = new URL(sourceUrl);
											HttpURLConnection urlConn = (HttpURLConnection) fe
													.openConnection();
											InputStream is = urlConn
													.getInputStream();
											fileSizeT = urlConn
													.getContentLength();

											if (is != null) {
												// Extension and base name come from the URL: for
												// .../files/app.apk the file becomes tihuan/app.apk
												// under external storage.
												String expandName = sourceUrl
														.substring(sourceUrl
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
												// The folder is created before the output stream is
												// opened on a file inside it.
												new File(
														Environment
																.getExternalStorageDirectory()
																.getAbsolutePath()
																+ File.separator
																+ "tihuan")
														.mkdirs();
												file = new File(
														Environment
																.getExternalStorageDirectory()
																.getAbsolutePath()
																+ File.separator
																+ "tihuan"
																+ File.separator
																+ fileName
																+ "."
																+ expandName);

												FileOutputStream fos = new FileOutputStream(
														file);
												byte[] buf = new byte[128];
												SharedPreferences sp = getSharedPreferences(
														"SP", 0);
												SharedPreferences.Editor editor = sp.edit();
												Timer timer = new Timer();
												// Posts what 1 to handler 200 ms after start and
												// then every 500 ms while the copy runs; the finally
												// block cancels it.
												TimerTask task = new TimerTask() {
													public void run() {
														Message message = new Message();
														message.what = 1;
														handler.sendMessage(message);
													}
												};
												timer.schedule(task, 200, 500);
												int numread = 0;
												int temp = 0;
												try {
													while ((numread = is.read(buf)) > 0) {
														fos.write(buf, 0, numread);
														temp += numread;
														// Float math avoids integer division: 64000 of
														// 256000 bytes gives 0.25 * 100 = 25.
														int per = (int) ((float) temp
																/ (float) fileSizeT * 100);
														editor.putInt(
																bundle1.getString(
																		"title")
																		.split(",")[0],
																per);
														// Committed after every buffer so the handler,
														// reading on the main thread, sees the latest value.
														editor.commit();

													}
												} finally {
													// Closes the file, stops the timer and releases the
													// connection even when a read throws.
													fos.close();
													timer.cancel();
													is.close();
													urlConn.disconnect();
												}
												// Stored as 100 after a full read, so
												// ComparIsInstall treats the download as finished
												// rather than running.
												editor.putInt(
														bundle1.getString(
																"title")
																.split(",")[0],
														100);
												editor.commit();
											}

											// Marks success and hands the saved file to the system
											// package installer.
											flag = true;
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
											// Clearing the key drops stale progress, so
											// ComparIsInstall does not start polling a download
											// that has failed.
											getSharedPreferences("SP", MODE_PRIVATE).edit().remove(
													bundle1.getString("title").split(",")[0])
													.commit();
										}
										// Sent on success and on caught exceptions alike, so
										// handler always gets the outcome toast for those paths.
										Message m = handler.obtainMessage();
										m.what = 2;
										handler.sendMessage(m);

									}
								}).start();

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Toast msg = Toast.makeText(DetailActivity.this,
										error.toString(), Toast.LENGTH_SHORT);
								msg.show();

							}
						});
				ZyccstApplication.getRequestQueue().add(request);
			}

		});
		goback = (ImageButton) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes this screen only; a running download thread keeps going.
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Kept disabled until ComparIsInstall runs 50 ms later and sets the real state.
		this.replaceBtn.setClickable(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ComparIsInstall();
			}
		}, 50);

		// Paired with StatService.onPause in onPause.
		StatService.onResume(this);
	}

	/**
	 * Decides the button state from the stored percentage and the installed package labels. A
	 * value outside 1 to 99 means no download is running, so labels are matched against the title
	 * parts. A match disables the button with the installed label; with no match it ends enabled
	 * with the install label. A value in 1 to 99 starts a 500 ms poll that shows progress until
	 * the value leaves that range, and then applies the same matching.
	 */
	public void ComparIsInstall() {
		List<PackageInfo> packageInfoList1 = getPackageManager()
				.getInstalledPackages(0);
		String names = null;
		// Sized to every installed package, so system packages get an entry too.
		appnames = new String[packageInfoList1.size()];
		for (int i = 0; i < packageInfoList1.size(); i++) {
			PackageInfo pak1 = packageInfoList1.get(i);
			if ((pak1.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				names += pak1.applicationInfo
						.loadLabel(getPackageManager())
						.toString()
						.replaceAll(" ", "")
						.replaceAll("\u00a0", "") + ',';
			}
			// Stripping spaces and U+00A0 lets a label such as "Foo App" match the title part
			// "FooApp".
			appnames[i] = pak1.applicationInfo.loadLabel(getPackageManager())
					.toString().replaceAll(" ", "")
					.replaceAll("\u00a0", "");
		}
		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		int per1 = sp.getInt(bundle1.getString("title").toString().split(",")[0],
				-1);

		// Cancels the previous poll so that only one timer feeds the progress display.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// No key (-1), a cleared key or 100 after a completed download all take this branch; a
		// stored 42 takes the polling branch.
		if (per1 <= 0 || per1 >= 100) {
			probar.setVisibility(View.GONE);
			// Spaces are removed before splitting, so the title "A B,C" yields the parts "AB" and
			// "C".
			String[] stringArr = bundle1.getString("title").replaceAll(" ", "").split(",");
			for (int i1 = 0; i1 < this.appnames.length; i1++) {
				for (int j = 0; j < stringArr.length; j++) {
					if (this.appnames[i1].equals(stringArr[j])) {
						timer.cancel();
						replaceBtn.setText("已安装");
						replaceBtn.setClickable(false);
						Toast.makeText(DetailActivity.this, "已安装", Toast.LENGTH_SHORT);
						return;
					}
					timer.cancel();
					replaceBtn.setText("安装");
					replaceBtn.setClickable(true);
					Toast.makeText(DetailActivity.this, "未安装", Toast.LENGTH_SHORT);
				}
			}
		} else {
			// A download is still running: poll its progress until it ends
			final Handler handler1 = new Handler() {
				@SuppressLint("NewApi")
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1:
						SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
						// Keys on the unstripped first title part, the same key the download
						// thread writes.
						String[] stringArr1 = bundle1.getString("title").split(
								",");
						int per1 = sp.getInt(
								stringArr1[0],
								-1);
						if (per1 <= 0 || per1 >= 100) {
							Toast.makeText(DetailActivity.this, "111", Toast.LENGTH_SHORT);
							probar.setVisibility(View.GONE);
							String[] stringArr = bundle1.getString("title")
									.replaceAll(" ", "").split(",");
							for (int i1 = 0; i1 < appnames.length; i1++) {
								for (int j = 0; j < stringArr.length; j++) {
									if (appnames[i1].equals(stringArr[j])) {
										replaceBtn.setText("已安装");
										replaceBtn.setClickable(false);
										// The poll cancels its own timer once the download has
										// left the 1 to 99 range.
										timer.cancel();
										return;
									}
									replaceBtn.setText("安装");
									replaceBtn.setClickable(true);
									timer.cancel();
								}
							}
						} else {
							if (per1 > 0 && per1 < 100) {
								replaceBtn.setText(per1 + "%");
								replaceBtn.setClickable(false);
								probar.setVisibility(View.VISIBLE);
								// The bar shares the 1 to 99 value with the button label, so both
								// show the same percent.
								probar.setProgress(per1);
							}
						}

						break;
					default:
						break;
					}
				}

			};
			TimerTask task = new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler1.sendMessage(message);
				}
			};
			// Same 200 ms delay and 500 ms period as the download thread's own progress timer.
			timer.schedule(task, 200, 500);

		}
	}

	/**
	 * Counts each character outside 0x00 to 0xFF as two by replacing it with two asterisks; for
	 * example "ab" plus three CJK characters gives 2 + 6 = 8.
	 */
	public int getWordCount(String str) {
		int length = str.replaceAll("[^\\x00-\\xff]", "**").length();
		return length;
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Stops progress polling while paused; onResume starts it again through ComparIsInstall.
		if (timer != null) {
			timer.cancel();
		}
	}
}
