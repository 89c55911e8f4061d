/*
 * Worker thread that carries out one ApkDownloader transfer. It picks the storage folder, asks
 * downloadFile whether to skip, resume or restart, then streams the body into the file at the
 * resume offset while updating state, progress and the notification. Results go back through the
 * downloader's sendMessage codes: 3 for no space, 8 for an existing complete APK, 5 for done and 6
 * for failure.
 */
package cn.tordenix.android;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DownloadThread extends Thread{
	private long startOffset;
	final ApkDownloader downloader;
	public DownloadThread(ApkDownloader downloader) {
		this.downloader=downloader;
	}

	@Override
	public final void run() {
		downloader.sdPath = ApkDownloader.getUrlSDpath(downloader.fileName,downloader.downloadUrl);
		// 没有存储空间可用
		if (downloader.sdPath == null) {
			downloader.state = 3;
			downloader.sendMessage(3,"本地内存空间不足");
			return;
		}
		
		// sdPath always ends with a slash, so the name can be appended directly.
		downloader.filePath=downloader.sdPath+downloader.fileName;
		long alreadyDownloadSize = 0;
		alreadyDownloadSize =downloader.downloadFile(downloader.downloadUrl);
		
		// 本地已有完整的 apk
		if (alreadyDownloadSize == 0) {
			downloader.state = 5;
			downloader.sendMessage(8,"");
			return;
		}
		
		startOffset = (alreadyDownloadSize == -1) ? 0
				: alreadyDownloadSize;

		HttpURLConnection httpUrl=null;
		RandomAccessFile randomAccessFile = null;
		InputStream inputStream = null;
		// Cannot equal a formatted time, so the first chunk read always updates progress.
		String strTime = "11";
		try {
			if(downloader.restartRequested)
			{
				downloader.restartRequested=false;
				downloader.showProgress(0);
				downloader.sendMessage(1, "");
			}
			// Counting from the offset keeps getProgress right on resume, because totalSize holds
			// the full remote length.
			downloader.downloadedBytes = startOffset;
			httpUrl = (HttpURLConnection) new URL(downloader.downloadUrl).openConnection();
			httpUrl.setConnectTimeout(5000);
            httpUrl.setRequestMethod("GET");  
            /*断点续传需要知道文件的大小*/ 
           httpUrl.setRequestProperty("Range", "bytes=" + startOffset+ "-");
			// ***创建对apk文件写入 while循环读取下载
			randomAccessFile = new RandomAccessFile(downloader.filePath, "rwd");
			randomAccessFile.seek(startOffset);
			
			inputStream = httpUrl.getInputStream();
			int readSize = 0;
			byte[] buf = new byte[1024*4];
			while ((readSize = inputStream.read(buf)) != -1) {
				// 已被 stop() 取消
				if (downloader.state == 4) {
					try {
						inputStream.close();
						randomAccessFile.close();
						httpUrl.disconnect(); // 一定要在finally语句块中，即使出现异常也会断开连接
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				randomAccessFile.write(buf, 0, readSize);
				downloader.downloadedBytes += readSize;

				// 每秒最多更新一次通知进度
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy年MM月dd日   HH:mm:ss");
				String curTime = df
						.format(new Date(System.currentTimeMillis()));
				if (!curTime.equals(strTime)) {
					downloader.state = 2;
					downloader.showProgress(downloader
							.getProgress());
					strTime = curTime;
				}

			}
			// Reached only after the stream ends; installApk then opens the system installer for
			// the file.
			downloader.state = 5;
			downloader.showProgress(100);
			downloader.installApk();
			
			downloader.sendMessage(5,"");
			
		} catch (Exception e) {
			downloader.state = 6;
			downloader.sendMessage(6,"");
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				if (randomAccessFile != null)
					randomAccessFile.close();
				if (httpUrl != null)
					httpUrl.disconnect(); // 一定要在finally语句块中，即使出现异常也会断开连接
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
