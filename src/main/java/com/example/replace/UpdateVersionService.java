/*
 * Downloads the APK for the Version passed in the start intent to a fixed file on external
 * storage, with progress shown in a notification. When the download finishes, it posts a
 * completion notification and opens the package installer. Only one download runs at a time:
 * startDownload creates the task only while updateVersionTask is null, and the task's cleanup
 * clears the field and stops the service. onCreate must run before any notification, because
 * notificationManager is set there.
 */
package com.example.replace;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.alsabex.frame.util.LogUtils;
import com.alsabex.frame.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateVersionService extends Service {

	/**
	 * Progress, completion and cancel all target this one ID, so each update replaces the previous
	 * notification.
	 */
	private static final int UPDATE_VERSION_NOTIFICATION_ID = 1001;
	private NotificationManager notificationManager;
	private UpdateVersionTask updateVersionTask;

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtils.d("UpdateVersionService", "onBind ");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or one without a version extra, starts nothing.
		if(intent != null && intent.hasExtra("version")){
			VersionInfoSC.Version version = intent.getParcelableExtra("version");
			startDownload(version);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@SuppressLint("NewApi")
	private void startDownload(final VersionInfoSC.Version version){
		// A start request that arrives while a download is running is only logged.
		if(updateVersionTask == null){
			updateVersionTask = new UpdateVersionTask() {
				long totalSize;
				long hasDownSize;
				InputStream inputStream;
				OutputStream outputStream;
				HttpURLConnection httpURLConnection;
				
				@Override
				protected void closeStreamAndConnect() {
					try{
						if(inputStream != null){
							inputStream.close();
							inputStream = null;
						}
						
						if(outputStream != null){
							outputStream.close();
							outputStream = null;
						}
					}catch (IOException e){}
					
					if(httpURLConnection != null){
						httpURLConnection.disconnect();
						httpURLConnection = null;
					}
					updateVersionTask = null;
					stopSelf();
				}

				@Override
				protected Boolean doInBackground(VersionInfoSC.Version... params) {
					if(params.length > 0){
						try {
							URL url = new URL(params[0].getAppUrl());
							httpURLConnection = (HttpURLConnection) url.openConnection();
							httpURLConnection.setConnectTimeout(10 * 1000);
							httpURLConnection.setReadTimeout(10 * 1000);

							// getContentLength gives -1 when the server sends no length, which the
							// loop below handles.
							totalSize = httpURLConnection.getContentLength(); //获取要下载的文件的大小
							inputStream = httpURLConnection.getInputStream();  //获取文件的inputStream
							
							com.alsabex.frame.util.FileUtils.makeFolders(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tihuan" + File.separator+"Repalce.apk");
							outputStream = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tihuan" + File.separator+"Repalce.apk");
						
							byte[] buffer = new byte[8 * 1024];

							// With a known length, the loop ends when the stream returns -1. With
							// length -1, end of stream sets totalSize to the bytes received and
							// writes nothing, so the equality check fires completion, and the next
							// -1 read breaks. For example, 20000 bytes arrive as reads of 8192,
							// 8192 and 3616. The next -1 then sets totalSize to 20000.
							while (true) {
								int readsize = inputStream.read(buffer);  //读取数据
								if (readsize == -1 && totalSize >= 0) {
									break;
								}
								if (readsize == -1) {  //没有长度（-1）时，读完即下载完成
									totalSize = hasDownSize;
									readsize = 0;
								}
								outputStream.write(buffer, 0, readsize);  //写入到文件
								hasDownSize += readsize;
								if(hasDownSize == totalSize){
									//下载完成后
									notificationManager.cancel(UPDATE_VERSION_NOTIFICATION_ID);

									Notification n = new Notification(R.drawable.ic_launcher,"替换下载完成", System.currentTimeMillis());
									n.defaults = Notification.DEFAULT_SOUND;
									n.flags = Notification.FLAG_AUTO_CANCEL;

									Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tihuan" + File.separator+"Repalce.apk"));
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setDataAndType(uri,"application/vnd.android.package-archive");
									PendingIntent pt = PendingIntent.getActivity(UpdateVersionService.this,0, i, 0);
									n = Notification.Builder.recoverBuilder(UpdateVersionService.this, n).setContentTitle("替换"+version.getVerName()).setContentText("下载成功，点击安装").setContentIntent(pt).build();
									notificationManager.notify(UPDATE_VERSION_NOTIFICATION_ID, n);

									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setDataAndType(uri, "application/vnd.android.package-archive");
									startActivity(intent);
								}else{
									// With 409600 of 1024000 bytes the bar shows 40%. While the
									// length is unknown, totalSize is -1, the percentage is
									// negative, and no update is sent.
									float currentPercent = (float)hasDownSize/totalSize*100;
									if(currentPercent > 1){
										sendUpdateNotification((int)currentPercent+"%",(int)currentPercent);
									}
								}
							}
							// Any exception ends with false, which makes onPostExecute cancel the
							// progress notification and show a failure toast.
							return  true;
						} catch (Exception e) {
							return false;
						}finally {
							closeStreamAndConnect();
						}
					}
					return  false;
				}

				@Override
				protected void onPreExecute() {
					sendUpdateNotification("0%", 0);
				}

				@Override
				protected void onPostExecute(Boolean success) {
					if(!success){
						notificationManager.cancel(UPDATE_VERSION_NOTIFICATION_ID);
						ToastUtils.showToast(UpdateVersionService.this,"文件下载失败，请重新下载");
					}
				}
			};
			// From HONEYCOMB on, the task runs on the shared thread pool. Earlier versions use
			// plain execute.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				updateVersionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,version);
			}else {
				updateVersionTask.execute(version);
			}
			
		}else{
			LogUtils.d("UpdateVersionService", "startDownload ");
		}
	}

	/**
	 * Replaces the notification with a custom layout showing the text and a 0 to 100 bar. A
	 * percent of 0 also sets the ticker, and tapping opens AppListActivity.
	 */
	private void sendUpdateNotification(String percentTextString , int percent){
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		if(percent == 0){
			notification.tickerText = "开始下载";
		}
		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.update_version_notification);
		remoteViews.setTextViewText(R.id.update_version_percent, percentTextString);
		remoteViews.setProgressBar(R.id.update_version_progress, 100, percent, false);
		notification.contentView = remoteViews;
		Intent updateIntent = new Intent(this, AppListActivity.class);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				updateIntent, 0);
		notification.contentIntent = pendingIntent;
		notificationManager.notify(UPDATE_VERSION_NOTIFICATION_ID, notification);
	}

	/**
	 * Adds a cleanup hook so that the anonymous subclass can keep the connection and stream fields
	 * it must release.
	 */
	public abstract class UpdateVersionTask extends AsyncTask<VersionInfoSC.Version,Long,Boolean>{
		protected abstract void closeStreamAndConnect();
	}

}
