/*
 * Downloads an APK into a folder on external storage, resuming a partial file when it can, then
 * shows a progress notification and opens the system installer. init checks the URL and takes the
 * file name from its last segment. start or resume then runs a DownloadThread, which picks a
 * storage folder with getUrlSDpath, checks the local file with downloadFile, and streams the rest
 * into it. The integer state field is shared with that thread, and progress and results go to the
 * caller's Handler as codes through sendMessage. scheduleStart holds back notifications for a set
 * delay when hideNotification is set.
 */
package cn.tordenix.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class ApkDownloader {

	static AdLogger  log=new AdLogger(ApkDownloader.class.getSimpleName());
	public static String downloadDirName = "DownloadAdTordenix";
	Context context;
	String downloadUrl;
	String appName;
	String fileName;
	String sdPath;
	String filePath;

	private URL connectionUrl = null;
	public long totalSize = 0;

	public long downloadedBytes = 0;

	// 下载状态标识
			int state;
		
	private Handler messageHandler;
	Handler handler;
	
	ResetDownloadTask resetTask;
	boolean delayedPending;
	boolean restartRequested = false;
	boolean notifyEnabled;
	boolean hideNotification;
	int notificationId = 0;
	PendingIntent contentIntent;
	NotificationManager notificationManager;
	Notification myDownLoadNotification;

	// 返回 0：本地已是有效的 apk；返回文件长度：可断点续传；返回 -1：从头下载
	final long downloadFile(String downloadUrl) {
		// Starts as -1, so any path that does not settle on 0 or a resumable length leads to a
		// fresh download.
		long downloadResult = -1;
		File file = new File(filePath);
		boolean fileValid = false;
		if (file.exists() == true) {
			fileValid = isValidApk(context, filePath);
			if (fileValid == true) {
				downloadResult=0;
			} else {
				// For example, a 3000-byte local file against a 10000-byte remote length stays at
				// 3000 and is resumed; a 10000-byte file is deleted and gives -1.
				downloadResult = file.length();
				HttpURLConnection connection = null;
				try {
					// ***建立连接
					connectionUrl = new URL(downloadUrl);
					connection =  (HttpURLConnection) connectionUrl.openConnection();
					connection.setConnectTimeout(5000);
					connection.connect();
					// ***获得要下载的文件的大小
					totalSize = connection.getContentLength();
					// A length of zero or one that already meets the remote size cannot be
					// continued, so the file is removed and the download starts from byte 0.
					if (downloadResult >= totalSize || downloadResult <= 0) {
						file.delete();
						downloadResult = -1;
					}

				} catch (Exception e) {
					e.printStackTrace();
					downloadResult = -1;
				} finally {
					try {
						connection.disconnect(); // 一定要在finally语句块中，即使出现异常也会断开连接
					} catch (Exception e) {
						e.printStackTrace();
						downloadResult = -1;
					}
				}
			}
		} else {
			HttpURLConnection connection = null;
			try {
				// ***建立连接
				connectionUrl = new URL(downloadUrl);
				connection = (HttpURLConnection) connectionUrl.openConnection();
				connection.setConnectTimeout(5000);
				// ***获得要下载的文件的大小
				connection.connect();
				totalSize = connection.getContentLength();
			} catch (Exception e) {
				e.printStackTrace();
				downloadResult = -1;
			} finally {
				try {
					connection.disconnect(); // 一定要在finally语句块中，即使出现异常也会断开连接
				} catch (Exception e) {
					e.printStackTrace();
					downloadResult = -1;
				}
			}
		}
		return downloadResult;
	}
	static String getUrlSDpath(String downloadFilePath, String downloadUrl) {
		// Tries three places in turn (the primary external storage folder, the StorageLocator
		// path, then any environment-variable value containing "sdcard") and returns the first
		// folder with room, or null if none has.
		String str = Environment.getExternalStorageDirectory() + "/" + downloadDirName + "/";
		final long urlFileSize = getContentLength(downloadUrl);
		// 0 is also what getContentLength returns when the request fails; with no size to compare,
		// the default folder is used without a space check.
		if (urlFileSize == 0) {
			// 创建文件夹
			File dir = new File(str);
			if (!dir.exists()){
				// mkdir makes only the last folder level, so the parent must already exist.
				dir.mkdir();
			}
		}
		else {
			File dir = new File(str);
			if (!dir.exists()){
				dir.mkdir();
			}
			// 如果存在,则继续判断 sd是否够大
			if (hasEnoughSpace(str,downloadFilePath,urlFileSize) == false) {

				// 如果不够大,再次转向其他存储目录 ，Still could not find enough space,
				// Now try in primary External Storage Directory

				StorageLocator storageLocator = StorageLocator.getInstance();
				storageLocator.refresh();
				StorageLocation fileLocation = storageLocator.getLocation();
				str = fileLocation.getPath() +  "/" + downloadDirName + "/";
				dir = new File(str);
				if (!dir.exists()){
					dir.mkdir();
				}
				// 如果用户目录文件夹不够大，再次转向手机系统提供的所有磁盘目录，获取可用大小
				if (hasEnoughSpace(str,downloadFilePath,urlFileSize) == false) {

					Map<String, String> env = System.getenv();
					Iterator<String> keys = env.keySet()
							.iterator();
					while (keys.hasNext()) {
						// Each value must pass the space check and contain "sdcard" past its first
						// character before it is used.
						String storagePath = env.get(keys.next());
						if ((!hasEnoughSpace(storagePath,downloadFilePath,urlFileSize))){
							continue;
						}
						if (storagePath.indexOf("sdcard") > 0) {
							str = storagePath+"/"+ downloadDirName + "/";

							dir = new File(str);
							if (!dir.exists()){
								dir.mkdir();
							}

							return str;
						}
					}

					return null;
				}
				return str;
			}
		}
		return str;
	}

	// 获得文件大小（从远端）
	static long getContentLength(String downloadUrl) {
		long contentLength = 0;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(downloadUrl)
					.openConnection();
			connection.setConnectTimeout(5000);
			connection.connect();
			contentLength = connection.getContentLength();
		} catch (Exception e) {
			e.printStackTrace();
			contentLength = 0;
		} finally {
			try {
				connection.disconnect(); // 一定要在finally语句块中，即使出现异常也会断开连接
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return contentLength;
	}

	/**
	 * Must run before start or resume: if it ends without setting downloadUrl, both of those
	 * return at once.
	 */
	public final void init(Context context,Handler msgHandle,String downloadUrl, int notificationId,boolean enable,boolean hide,String appName) {
		notifyEnabled=enable;
		hideNotification=hide;
		this.appName=appName;
		state=0;
		this.context=context;
		this.notificationId=notificationId;
		messageHandler=msgHandle;
		if(downloadUrl==null){
			state=3;
			sendMessage(3,"下载地址为空");
			return;
		}
		String [] strs=downloadUrl.split("/");
		if(strs.length>0){
			this.fileName=strs[strs.length-1];
			if(fileName.endsWith(".apk")==false){
				state=3;
				sendMessage(3,"下载地址不以apk结尾");
				return;
			}
			else{
				this.downloadUrl=downloadUrl;
				return;
			}
		}
		else{
			state=3;
			sendMessage(3,"下载地址格式不对");
			return;
		}

	}

	/**
	 * The text travels in the message Bundle under the key "data", which the ad handlers read
	 * back; with no handler the message is dropped.
	 */
	public final void sendMessage(int what,String data) {
		Message msg=new Message();
		msg.what=what;
		if(data!=""&&data!=null){
			Bundle bundle=new Bundle();
			bundle.putString("data", data);
			msg.setData(bundle);
		}
		if(messageHandler!=null){
			messageHandler.sendMessage(msg);
		}

	}

	/**
	 * At 100 the notification is cancelled; otherwise one Notification is built once and then
	 * updated on each call.
	 */
	final void showProgress(int percent) {
		if(notifyEnabled==false){
			return;
		}
		if(hideNotification){
			// While a scheduleStart delay is pending, hidden-mode notifications are skipped until
			// ResetDownloadTask clears the flag.
			if(delayedPending){
				return ;
			}
		}
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(percent==100){
			notificationManager.cancel(notificationId);
		}
		else{
			if (myDownLoadNotification == null){
				myDownLoadNotification = new Notification();
				Intent intent = new Intent(context, TordenixAdActivity.class);
				Bundle bundle = new Bundle();
				if(hideNotification){
					// The activity can tell the two modes apart by which key holds the
					// notification id.
					bundle.putString("HideNOTID", ""+notificationId);
				}
				else{
					bundle.putString("NOTID", ""+notificationId);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(bundle);
				// The notification id is used as the request code, so downloads with different ids
				// get separate PendingIntents.
				contentIntent=PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				myDownLoadNotification.icon = android.R.drawable.stat_sys_download;
				myDownLoadNotification.when = System.currentTimeMillis();
				if(percent==0){
					// The ticker text is set only when the notification is first built.
					myDownLoadNotification.tickerText = appName+"开始下载";
				}
				else{
					myDownLoadNotification.tickerText = appName+"正在下载";
				}
			}
			myDownLoadNotification.setLatestEventInfo(context,appName, percent+"%", contentIntent);
			// 将下载任务添加到通知栏中
			notificationManager.notify(notificationId, myDownLoadNotification);
		}
	}

	// 本地文件是否为可解析的 apk
	private static boolean isValidApk(Context context, String localPath) {
		boolean valid=false;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager
					.getPackageArchiveInfo(localPath, PackageManager.GET_ACTIVITIES);
			valid = packageInfo != null;
			
		} catch (Exception e) {
			valid=false;
		}
		return valid;
	}

	/**
	 * Checks userMntPath + downloadFilePath. If a file already there has a length other than
	 * urlFileSize (or zero), its bytes count toward the room needed, because it will be
	 * overwritten or extended.
	 */
	static boolean hasEnoughSpace(String userMntPath,String downloadFilePath,long urlFileSize) {

		File fileStatus = new File(userMntPath +downloadFilePath);
		if (fileStatus.exists()) {
			long fileSize = fileStatus.length();
			long sdCardSize = getAvailableSpace(userMntPath);
			if (fileSize != urlFileSize || fileSize == 0) {
				// Needs 1 MiB of margin: a 40 MiB partial file plus 62 MiB free against a 100 MiB
				// download gives 102 > 101, so it fits.
				return fileSize + sdCardSize > 1024*1024+urlFileSize ;
			}
			// A non-empty file whose length equals the remote size needs no more room.
			return true; // 文件存在，直接使用
		}
		long sizeAv = getAvailableSpace(userMntPath);
		
		
		return sizeAv > 1024*1024+urlFileSize;
	}

	// 计算SD卡的内存
	static long getAvailableSpace(String userMntPath) {
		File fPath = new File(userMntPath);
		if (!fPath.exists()) {
			return 0;
		}
		StatFs stat = new StatFs(userMntPath);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	public final void stop() {
		// DownloadThread polls this state after each read and closes its streams when it sees 4.
		state = 4;
		sendMessage(4,"");
	}
	public final boolean isFileNamed(String fileName) {
		if(this.fileName==null){
			return false;
		}
		return this.fileName.equals(fileName);
	}

	
	/**
	 * Handler and task are created once, on the calling thread's looper, and are reused by later
	 * calls.
	 */
	public final void scheduleStart() {
		delayedPending = true;
		if (handler == null) {
			handler = new Handler();
			resetTask = new ResetDownloadTask(this);
		}
		handler.postDelayed(resetTask, AdController.delayMillis);
	}
	/**
	 * Unlike resume, this sets restartRequested, so the thread shows a 0% notification and sends
	 * code 1 before reading.
	 */
	public final void start() {
		// 状态 1、2 表示下载线程正在运行
		if (downloadUrl == null || fileName==null||(state==1||state==2)) {
			return;
		}
		state = 1;
		restartRequested = true;
		DownloadThread downThread = new DownloadThread(this);
		downThread.start();
	}

	public final void resume() {
		if (downloadUrl == null || fileName==null||(state==1||state==2)) {
			return;
		}
		state = 1;
		restartRequested = false;
		DownloadThread downThread = new DownloadThread(this);
		downThread.start();
	}

	public final int getState() {
		return state;
	}
	public final String getFilePath() {
		return filePath;
	}
	
	public final int getNotificationId() {
		return notificationId;
	}

	/**
	 * Integer percentage of the full length, for example 512000 of 2048000 bytes gives 25; when no
	 * length is known it returns 0.
	 */
	public final int getProgress() {
	    if (totalSize != 0){
	      return (int)(downloadedBytes * 100L / totalSize);
	    }
	    return 0;
	}

	public final void installApk() {
		String filePath=this.filePath;
		File file = new File(filePath);
		if (filePath.endsWith(".apk")) {
			Intent intent = new Intent();
			// NEW_TASK lets the installer start from a context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}
}
