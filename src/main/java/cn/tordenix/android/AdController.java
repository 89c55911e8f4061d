/*
 * Holds one ad slot's settings and views, loads its content according to adType, and handles click
 * reports and the download of the advertised APK. init must run first. It copies the parameters,
 * creates the HTTP client and URL builder, and creates the view for the ad type with an id taken
 * from the shared static counter. load then starts the loading path for that type, at most once
 * per init, guarded by loadState. getView returns the view that init made. Reports go through
 * httpClient to buildUrl(adCode, name, code), with "1" when a download starts, "2" when it
 * finishes and "3" on a click.
 */
package cn.tordenix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

public class AdController
{
    static AdLogger    logger          = new AdLogger(AdController.class.getSimpleName());
    /**
     * Counter shared by every controller in the process. Each init that creates a view adds one
     * first and uses the result as both the view id and viewId, so the first id handed out is
     * 0x3000001.
     */
    public static int  idBase          = 0x3000000;
    /**
     * Static delay shared by every controller; each startDelay call posts delayTask this many
     * milliseconds later (5 * 1000 = 5000).
     */
    public static int  delayMillis		= 5 * 1000;
    public int         viewId          = 0;
    public String      clickUrl;
    public String      adCode;
    public String      url;
    public String      title;
    public String      name;
    public int         width           = 0;
    public int         height          = 0;
    /**
     * init sets this to 0 and load sets it to 1; load returns early while it is 1 or 2, so a
     * second load after init is ignored.
     */
    public int         loadState       = 0;
    /**
     * Selects both the view and the loading path: 1 uses imageViewAd, 2 and 4 use webView, 3 uses
     * imageView; any other value creates no view and makes load do nothing.
     */
    public int         adType          = 0;
    public int         downloadType    = 0;
    public int         metric          = 0;
    public int         kind            = 0;
    public int         displaySeconds  = 0;
    public int         showReportSeconds = 0;
    public int         postSeconds     = 0;
    public int         showBoutique    = 0;
    public boolean     notifyEnabled   = true;
    public boolean     toastEnabled    = true;
    private boolean    hideNotification = false;
    AdConfig           urlBuilder;
    AdHttpClient       httpClient;
    Activity           activity;
    public Bitmap      icon            = null;
    Handler            callbackHandler = null;
    public AdLoadingView     imageView       = null;
    public WebView     webView         = null;
    public ImageView   imageViewAd 	   = null;
    public AdBannerView      progressView    = null;
    ApkDownloader      downloadTask    = null;
    DownloadManager    downloadManager = null;
    private int        downloadId      = 0;
    /**
     * Receives the what codes posted by sendDownloadMessage.
     */
    public Handler     downloadHandler = new AdLoadHandler(this);
    /**
     * Handed to DownloadManager.addDownload in toggleDownload, so the download task reports back
     * through it.
     */
    public Handler     downloadCallbackHandler = new AdDownloadHandler(this);
    Handler            delayHandler;
    DelayTask          delayTask;
    boolean            delayRunning   = false;
    public int timeoutMillis          = 6 * 1000;
    boolean pageLoaded=false;

    /**
     * Needs callbackHandler from init; before init it is null and sendMessage throws.
     */
    static void sendCallbackMessage(AdController controller, int what)
    {
        Message message = new Message();
        message.what = what;
        controller.callbackHandler.sendMessage(message);
    }

    static void onDownloadStart(AdController controller)
    {
        if (controller.toastEnabled)
            Toast.makeText(controller.activity, controller.title + " 开始下载...", Toast.LENGTH_SHORT).show();
        // Download start is reported with code "1", matching "2" for finish and "3" for click.
        controller.httpClient.get(controller.urlBuilder.buildUrl(controller.adCode, controller.name, "1"));
    }

    static void sendDownloadMessage(AdController controller, int what)
    {
        Message message = new Message();
        message.what = what;
        controller.downloadHandler.sendMessage(message);
    }

    static void updateDownloadProgress(AdController controller)
    {
        if (controller.downloadTask != null && controller.downloadTask.totalSize != 0L)
        {
            long downSize = controller.downloadTask.downloadedBytes;
            long total = controller.downloadTask.totalSize;
        }
    }

    static void reportDownloadFinished(AdController controller)
    {
        controller.httpClient.get(controller.urlBuilder.buildUrl(controller.adCode, controller.name, "2"));
    }

    /**
     * The handler and task are created once, on the first call, and reused afterwards. new
     * Handler() binds to the calling thread's Looper, so that first call must come from a thread
     * that has one. Each call posts one more run.
     */
    static void startDelay(AdController controller)
    {
        controller.delayRunning = true;
        if (controller.delayHandler == null)
        {
            controller.delayHandler = new Handler();
            controller.delayTask = new DelayTask(controller);
        }
        controller.delayHandler.postDelayed(controller.delayTask, delayMillis);
    }

    /**
     * Only clears the flag; runs that are already posted stay queued.
     */
    static void stopDelay(AdController controller)
    {
        controller.delayRunning = false;
    }

    static void setPageLoaded(AdController controller)
    {
        controller.pageLoaded = true;
    }

    static void release()
    {
    }
    
    /**
     * Scales to the width and height given to init; createScaledBitmap throws
     * IllegalArgumentException when either is 0, as it is before init.
     */
    final Bitmap scaleBitmap(Bitmap srcImage)
    {
        Bitmap mBitmap = Bitmap.createScaledBitmap(srcImage, width, height, true);
        return mBitmap;
    }
    
    public final void load()
    {
        // 1: 正在加载, 2: 已加载
        if (loadState == 1 || loadState == 2)
        	return;

        loadState = 1;
        
        switch (adType){
        case 1:
        	new AdLoadThread(this).start();
            break;
        case 2:
        case 4:
        	if(webView!=null){
        		// Cleared before this load starts, so a true value can only come from
        		// setPageLoaded during this load.
        		pageLoaded=false;
        		webView.setWebViewClient(new AdPageClient(this));
        	}
   
	         webView.setWebChromeClient(new AdPageChromeClient(this));
	         
	        if (url.length() > 7) {
	            if (url.substring(0, 7).equals("http://") != true && !url.startsWith("https://"))
	                url = "http://" + url;
	        } else
	            url = "http://" + url;
	        
	        webView.getSettings().setJavaScriptEnabled(true);
	        webView.setHorizontalScrollBarEnabled(false);
	        webView.setHorizontalScrollbarOverlay(false);
	        webView.setVerticalScrollBarEnabled(false);
	        webView.setVerticalScrollbarOverlay(false);
	        // LOAD_NO_CACHE makes every load fetch the page from the network rather than the
	        // WebView cache.
	        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	        webView.loadUrl(url);
            // Started only after loadUrl, so it runs while the page is loading and has this
            // controller to inspect.
            new Thread(new  AdPageLoadTask(this)).start();
            break;
        case 3:
        	new AdLoadThread(this).start();
            break;
        default:
            break;
      }
    }
           
    /**
     * The banner view is created on the first call and reused; width and height here shadow the
     * fields and only go to setContentSize, so the ad size is left unchanged.
     */
    public final void updateProgress(int mode,int width,int height)
    {
    	if(this.progressView==null){
    		AdBannerView pBar = new AdBannerView(this.activity);
   		 	this.progressView = pBar;
    	}
 
   	  this.progressView.setContentSize(mode,width, height);
    }
    
    public final void init(Context context, final String adCode, final int adType, final String url,
 final
    		String clickUrl, final int kind, final int downloadType, final Handler 
        callbackHandler,final int width, final int height, int metric, int displaySeconds, int showReportSeconds,
        int postSeconds, final String name, final String title,final boolean notifyEnabled,
        final boolean toastEnabled, final int showBoutique,final boolean hideNotification)
    {
        this.adCode = adCode;
        // The context is cast to Activity, so init throws ClassCastException for any other
        // Context.
        this.activity = (Activity) context;
        this.adType = adType;
        this.downloadType = downloadType;
        this.width = width;
        this.height = height;
        this.displaySeconds = displaySeconds;
        this.callbackHandler = callbackHandler;
        this.url = url;
        this.clickUrl = clickUrl;
        this.name = name;
        this.title = title;
        this.metric = metric;
        this.showReportSeconds = showReportSeconds;
        this.postSeconds = postSeconds;
        this.kind = kind;
        // Resetting to 0 lets load run again after a repeated init.
        this.loadState = 0;
        this.notifyEnabled = notifyEnabled;
        this.toastEnabled = toastEnabled;
        this.showBoutique = showBoutique;
        this.hideNotification = hideNotification;
        
        // A new client and URL builder are made on every init, replacing the previous ones.
        httpClient = new AdHttpClient();
        urlBuilder = new AdConfig(context);
        switch (this.adType)
        {
            case 1:
            // A view is created only when none exists yet, so a repeated init keeps the same view
            // and its earlier viewId.
            if (this.imageViewAd == null)
            {
	                AdController.idBase += 1;
	                this.imageViewAd = new ImageView(this.activity);
 	               this.imageViewAd.setId(AdController.idBase);
	                this.viewId = AdController.idBase;
            }

            // Every view starts hidden; init never makes it visible.
            this.imageViewAd.setVisibility(View.GONE);
            break;
            case 2:
            case 4:
            if (webView == null){
                AdController.idBase += 1;
                this.webView = new WebView(this.activity);
                this.webView.setId(AdController.idBase);
                this.viewId = AdController.idBase;
                this.webView.getSettings().setJavaScriptEnabled(true);
                this.webView.getSettings().setPluginsEnabled(true);
                // gb2312 is only the default, used when a page does not declare its own charset.
                this.webView.getSettings().setDefaultTextEncodingName("gb2312"); 
            }
              this.webView.setVisibility(View.GONE);
            break;
            case 3:
            if (this.imageView == null)
            {
                AdController.idBase += 1;
            	this.imageView = new AdLoadingView(this.activity);
            	this.imageView.setId(AdController.idBase);
                this.viewId = AdController.idBase;
            }

            this.imageView.setVisibility(View.GONE);
            break;
            default:
            break;
        }
    }

    public final int getMetric()
    {
        return this.metric;
    }
    
    public final String getName()
    {
        return this.name;
    }
    
    public final int getViewId()
    {
        return this.viewId;
    }

    public final int getLoadState()
    {
        return this.loadState;
    }

    public final int getDownloadType()
    {
        return this.downloadType;
    }

    public final int getAdType()
    {
        return this.adType;
    }
    

    public final View getProgressView()
    {
        return this.progressView;
    }
    
    /**
     * Returns null when adType matches no case, or when no view was created for it.
     */
    public final View getView()
    {
        View view = null;

        switch (adType)
        {
            case 1:
            	view = imageViewAd;
            break;
            case 2:
            case 4:
            view = webView;
            break;
            case 3:
            view = imageView;
            break;
            default:
             break;
        }

        return view;
    }
   
    public final void reportClick()
    {
    	this.httpClient.get(this.urlBuilder.buildUrl(adCode,name, "3"));
    }
    
     /**
      * 安装APK文件
      */
	public final void installApk() {
		if (this.downloadTask != null) {
			String filepath = this.downloadTask.getFilePath();
			File apkfile = new File(filepath);

			// Only paths ending in ".apk" are opened; otherwise nothing happens. ACTION_VIEW with
			// the package-archive MIME type hands the file to the system installer.
			// FLAG_ACTIVITY_NEW_TASK starts it in its own task.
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
	
    public final void showDownloadingToast()
    {
    	if (this.toastEnabled)
    			Toast.makeText(this.activity,this.title +" 正在下载",Toast.LENGTH_SHORT).show();
   }
    
   public final void toggleDownload(){
       if (this.downloadTask == null || this.downloadTask.getFilePath() != title)
       {
           this.downloadManager = DownloadManager.getInstance();
           this.downloadTask = this.downloadManager.addDownload(this.activity, this.downloadCallbackHandler, this.clickUrl, this.notifyEnabled,this.hideNotification,this.title);
           // The task's notification id is stored as the download id.
           this.downloadId = this.downloadTask.getNotificationId();
       }
       else
       {
    	   // States 1, 2 and 6 only show a toast, 5 opens the installer, and 0, 3 and 4 call start
    	   // again on the same task; any other state does nothing.
    	   int status = downloadTask.getState();
           switch (status){    	   
             case 1:
             case 2:
             case 6:
        		 showDownloadingToast();
        		 break;
         	case 5:
        		 installApk();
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
}
