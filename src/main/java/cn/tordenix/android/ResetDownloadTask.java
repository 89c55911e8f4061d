/*
 * Runs after scheduleStart's delay and clears delayedPending so hidden-mode notifications resume.
 */
package cn.tordenix.android;

public final class ResetDownloadTask implements Runnable{
	final ApkDownloader downloader;
	ResetDownloadTask(ApkDownloader downloader) {
		this.downloader=downloader;
	}
		@Override
		public final void run() {
			downloader.delayedPending=false;
		}
	}
