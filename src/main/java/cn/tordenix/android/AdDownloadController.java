/*
 * Controls one downloadable app item on the boutique wall. setItem records the item id, URL and
 * display name. The first download call registers a task with the shared DownloadManager, passing
 * handler (a DownloadHandler bound to this object). Later calls act on that task's state instead
 * of creating another. Toasts use the name given to setItem.
 */
package cn.tordenix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;

public class AdDownloadController {
	


	 /**
	  * Not read by any method in this class.
	  */
	 private static AdLogger logger = new AdLogger(AdDownloadController.class.getSimpleName());
	private String downloadUrl = null;
	private String downloadName = null;
	private int downloadId = 0;
	private boolean showToast = true;
	private boolean toastEnabled = true;
	Activity activity = null;
	private ApkDownloader downloadTask = null;
	private DownloadManager downloadManager = null;
	/**
	 * Handed to DownloadManager.addDownload, so task callbacks arrive at this controller.
	 */
	public Handler handler = new DownloadHandler(this);
	private int itemId = 0;
	/**
	 * The constructor casts the context to Activity, so any other Context throws
	 * ClassCastException.
	 */
	public AdDownloadController(Context adapter){
		this.activity = (Activity)adapter;
	}
	
	public static void release(){
		
	}
	
	public final int getItemId()
    {
        return itemId;
    }
	
	/**
	 * Must run before the first download call, which sends downloadUrl to the DownloadManager.
	 */
	public final void setItem(int id,String url,String name){
		
		this.itemId = id;
		this.downloadName = name;
		this.downloadUrl = url;	
	}
	

	
	/**
	 * name only matters on the first call, where it is passed to addDownload. Later calls ignore
	 * it. States 1, 2 and 6 only show a toast, 5 opens the installer, and 0, 3 and 4 restart the
	 * task.
	 */
	public final void download(String name)
    {
       if (this.downloadTask == null)
       {
           this.downloadManager = DownloadManager.getInstance();
           // Here notification is always on and hiding is always off, unlike AdController, which
           // passes its own flags.
           this.downloadTask = this.downloadManager.addDownload(this.activity, this.handler, this.downloadUrl, true,false, name);
           this.downloadId = this.downloadTask.getNotificationId();
       }
       else
       {
    	   int status = downloadTask.getState();
           switch (status){    	   
             case 1:
             case 2:
             case 6:
        		 showDownloadingToast();
        		 break;
         	case 5:
        		 	installPackage();
      		break; 
        	case 0:
        	case 3:
        	case 4:
       		 downloadTask.start();
            break;   
            default:
            break;
        }
     }
   }
		
   public final void showDownloadingToast()
   {
    	if (this.toastEnabled)
    			Toast.makeText(this.activity,this.downloadName +" 正在下载",Toast.LENGTH_SHORT).show();
   }
   
   public final void showStartToast()
   {
    	if (this.toastEnabled)
    			Toast.makeText(this.activity,this.downloadName +" 开始下载...",Toast.LENGTH_SHORT).show();
	}
   
   public final void updateProgress(){
	   if(this.downloadTask != null){
	        if(this.downloadTask.totalSize==0L)
	        	 return;
	        
	        final long downSize = this.downloadTask.downloadedBytes;
	   		final long total = this.downloadTask.totalSize;
	   	    }
    }
   
   
   public final void openInstaller(){
		if (this.downloadTask != null) {
			String filepath = this.downloadTask.getFilePath();
			File apkfile = new File(filepath);

			if (filepath.endsWith(".apk")) {
				Intent i = new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setAction(Intent.ACTION_VIEW);

				i.setDataAndType(Uri.fromFile(apkfile),
						"application/vnd.android.package-archive");
				activity.startActivity(i);
			}

		}
	}

	 /**
	  * Does nothing when no task exists or its file path does not end in ".apk"; otherwise the
	  * system installer is opened on the file.
	  */
	 public final void installPackage() {
			if (this.downloadTask != null) {
				String filepath = this.downloadTask.getFilePath();
				File apkfile = new File(filepath);

				if (filepath.endsWith(".apk")) {
					Intent i = new Intent();
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setAction(Intent.ACTION_VIEW);

					i.setDataAndType(Uri.fromFile(apkfile),
							"application/vnd.android.package-archive");
					activity.startActivity(i);
				}

			}
		}
}
