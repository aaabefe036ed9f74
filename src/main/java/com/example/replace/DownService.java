/*
 * Runs as a started service that downloads one package file to tihuan/Repalce.apk on external
 * storage, shows progress in a notification and opens the installer when done. onStartCommand
 * passes the name, URL and icon extras to startDownload, which creates a task only when none is
 * running; later starts during a download are only logged. The task's background loop streams the
 * file and updates the notification as the percentage grows. On the final byte it replaces the
 * progress notification with a tap-to-install one. closeStreamAndConnect then releases the
 * handles, clears the task reference so a new download can start, and stops the service.
 */
package com.example.replace;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alsabex.frame.util.LogUtils;
import com.alsabex.frame.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownService extends Service {
    /**
     * Progress and completion notifications share this id, so each post replaces the previous one.
     */
    private static final int UPDATE_VERSION_NOTIFICATION_ID = 1001;
    /**
     * Non-null while a download is running; startDownload uses it as a guard.
     */
    private UpdateVersionTask updateVersionTask;
    private NotificationManager notificationManager;
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

	public IBinder onBind(Intent intent) {
		LogUtils.d("DownService", "onBind ");
		return null;
	}
    public int onStartCommand(Intent intent, int flags, int startId) {
	 	// An intent without "appname", including a null intent, starts nothing.
	 	if (intent != null && intent.hasExtra("appname")){
	 		String appname = intent.getStringExtra("appname");
	 		String downurl = intent.getStringExtra("url");
	 		String tagImg = intent.getStringExtra("tagImg");
	    	startDownload(appname,downurl,tagImg);
	 	}
    	return super.onStartCommand(intent, flags, startId);
	}
	@SuppressLint("NewApi")
	private void startDownload(final String appname, final String downurl, final String tagImg) {
		if (updateVersionTask == null) {
			updateVersionTask = new UpdateVersionTask() {
				long hasDownSize;
				long totalSize;
				HttpURLConnection httpURLConnection;
				InputStream inputStream;
				OutputStream outputStream;

				// Called from the finally block of doInBackground, so it runs on the worker thread
				// after success or failure. It nulls each handle before resetting the task field
				// and stopping the service.
				protected void closeStreamAndConnect() {
					try {
						if (inputStream != null) {
							inputStream.close();
							inputStream = null;
						}
						if (outputStream != null) {
							outputStream.close();
							outputStream = null;
						}
					} catch (IOException e) {
					}
					if (httpURLConnection != null) {
						httpURLConnection.disconnect();
						httpURLConnection = null;
					}
					updateVersionTask = null;
					stopSelf();
				}
				@Override
				protected Boolean doInBackground(VersionInfoSC.Version... params) {
					// startDownload passes one null element, so this check passes; the URL comes
					// from the enclosing downurl, not from params.
					if (params.length > 0) {
						String downloadUrl = downurl;
						try {
							URL url = new URL(downloadUrl);
							httpURLConnection = (HttpURLConnection) url.openConnection();
							httpURLConnection.setConnectTimeout(10000);
							httpURLConnection.setReadTimeout(10000);
							// -1 when the server sends no length; the loop below handles that
							// case.
							totalSize = httpURLConnection.getContentLength();
							inputStream = httpURLConnection.getInputStream();
							com.alsabex.frame.util.FileUtils.makeFolders(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tihuan" + File.separator + "Repalce.apk");
							// false means each download overwrites any earlier file at the same
							// path.
							outputStream = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tihuan" + File.separator + "Repalce.apk",false);
							byte[] buffer = new byte[8192];
							int readsize;
							// With an unknown length the loop continues past end of stream. For
							// example, after 5000 bytes a -1 read sets totalSize to 5000 and
							// writes nothing. The completion branch then fires, and the next -1
							// read exits because totalSize is no longer negative.
							while ((readsize = inputStream.read(buffer)) != -1 || totalSize < 0) {
								if (readsize == -1) {  //没有长度（-1）时，读完即下载完成
									totalSize = hasDownSize;
									readsize = 0;
								}
								outputStream.write(buffer, 0,readsize);
								hasDownSize += readsize;
								if (hasDownSize == totalSize) {
									notificationManager.cancel(UPDATE_VERSION_NOTIFICATION_ID);
									String ticker = appname+"下载完成";
									Notification notification = new Notification(R.drawable.ic_launcher, ticker, System.currentTimeMillis());
									notification.defaults = Notification.DEFAULT_SOUND;
									notification.flags = Notification.FLAG_AUTO_CANCEL;
									Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tihuan" + File.separator + "Repalce.apk"));
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(uri, "application/vnd.android.package-archive");
									PendingIntent pendingIntent = PendingIntent.getActivity(DownService.this, 0, intent, 0);
									// Adds a title, text and the tap-to-install intent to the
									// plain notification built above.
									notification = Notification.Builder.recoverBuilder(DownService.this, notification).setContentTitle(appname).setContentText("下载成功，点击安装").setContentIntent(pendingIntent).build();
									notificationManager.notify(UPDATE_VERSION_NOTIFICATION_ID, notification);
									// The installer is also opened directly;
									// FLAG_ACTIVITY_NEW_TASK lets an activity start from a service
									// context.
									Intent installOnce = new Intent(Intent.ACTION_VIEW);
									installOnce.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									installOnce.setDataAndType(uri, "application/vnd.android.package-archive");
									startActivity(installOnce);
								} else {
									// For example, 3,000,000 of 10,000,000 bytes gives 30. Nothing
									// is posted until the value passes 1, and after that each
									// buffer posts an update.
									float percent = ((float) hasDownSize / totalSize) * 100;
									if(percent>1){
										sendUpdateNotification(((int) percent) + "%", (int) percent,appname,tagImg);
									}
								}
							}
						} catch (Exception e) {
							// The finally block still runs cleanup before false reaches
							// onPostExecute.
							return false;
						} finally {
							updateVersionTask.closeStreamAndConnect();
						}
						return true;
					}
					return false;
				}
				@Override
				protected void onPreExecute() {
					// Runs on the main thread before the background work and posts the 0%
					// notification that carries the ticker.
					sendUpdateNotification("0%", 0,appname,tagImg);
				}
				@Override
				protected void onPostExecute(Boolean success) {
					// Only failure needs handling here, because success was already announced
					// inside the loop.
					if (!success) {
						notificationManager.cancel(UPDATE_VERSION_NOTIFICATION_ID);
						ToastUtils.showToast(DownService.this, "文件下载失败，请重新下载");
					}
				}
			};
			// On API 11 and above the thread pool executor is chosen explicitly; older versions
			// use execute().
			if (Build.VERSION.SDK_INT >= 11) {
				updateVersionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (VersionInfoSC.Version)null);
			} else {
				updateVersionTask.execute((VersionInfoSC.Version)null);
			}
		} else {
			LogUtils.d("UpdateVersionService", "startDownload ");
		}
	}
    /**
     * 更新通知栏
     */
    private void sendUpdateNotification(String title, int percent,String appname,String tagImg) {
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        if (percent == 0) {
            notification.tickerText = "开始下载";
        }
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.update_version_notification);
        remoteViews.setTextViewText(R.id.appname, appname);
        remoteViews.setTextViewText(R.id.update_version_percent, title);
        Bitmap Bitmapbmp = ImageLoader.getInstance().loadImageSync(tagImg);
        remoteViews.setImageViewBitmap(R.id.update_version_icon, Bitmapbmp);
        remoteViews.setProgressBar(R.id.update_version_progress, 100, percent, false);
        notification.contentView = remoteViews;
        Intent updateIntent = new Intent(this,AppListActivity.class);
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
        notification.contentIntent = pendingIntent;
        notificationManager.notify(UPDATE_VERSION_NOTIFICATION_ID, notification);
    }

    private ImageView findViewById(int updateVersionIcon) {
        return null;
    }

	/**
	 * Abstract base so the anonymous task can offer a cleanup method that the finally block
	 * reaches through the updateVersionTask field.
	 */
	public abstract class UpdateVersionTask extends AsyncTask<VersionInfoSC.Version, Long, Boolean> {
		protected abstract void closeStreamAndConnect();
	}
}
