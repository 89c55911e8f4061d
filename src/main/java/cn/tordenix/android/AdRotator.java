/*
 * Runs a rotating ad slot. The constructor checks connectivity and sends the ad request, and
 * AdRequestCallback fills ads through parseConfig. loadNextAds then loads the ads in batches, and
 * AdMessageHandler calls layoutAds and showCurrentAd once an ad reaches load state 2. After that,
 * ShowNextAdTask calls rotateAd when each ad's display time ends, and TimeoutReportTask sends its
 * show report. Touches reach onAdClick through BannerTouchListener. The caller's handler gets
 * result codes from postResult: 1 for failure, 2 for started and 3 for no network.
 */
package cn.tordenix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets up the custom layout and animation for displaying ads.
 * 
 */
public class AdRotator{
	
	static AdLogger logger=new AdLogger(AdRotator.class.getSimpleName());
	/**
	 * Holds AdController items in display order and is always indexed with currentIndex %
	 * ads.size().
	 */
	ArrayList ads;
	
	/**
	 * Starts true, so showCurrentAd posts no timers until resume() clears it or the constructor
	 * clears it when the asset is missing.
	 */
	private boolean paused = true;
	/**
	 * Set once by AdMessageHandler when display begins. Until then pause and resume change only
	 * the paused flag.
	 */
	boolean started = false;
	/**
	 * Set by TimeoutReportTask so resume does not post a second show report for the same ad.
	 * rotateAd clears it for each new ad.
	 */
	boolean timeoutReported = false;
	private boolean bannerVisible = false; 

	/**
	 * Count of ads whose load has started, taken from the front of ads. The last one started is at
	 * index loadedCount-1.
	 */
	int loadedCount = 0;
	/**
	 * Only ever grows. The shown ad is always the one at currentIndex modulo the list size.
	 */
	int currentIndex = 0;
	private int switchCount=0;
	private long animDuration=700;
	private long animOffset=0;
	private int displaySeconds=0;
	private int showReportSeconds=5;
	private int placeholder=0;
	/**
	 * The delay and posting time of each timer let pause subtract the elapsed time, and let
	 * onAdClick work out how long the ad has shown.
	 */
	private long nextDelay=0;
	private long nextStartTime=0;
	private long timeoutDelay=0;
	private long timeoutStartTime=0;
	
	/**
	 * Given to every AdController in parseAdItem. Its messages trigger the start of display.
	 */
	public Handler handler= new AdMessageHandler(this);
	private Handler callbackHandler;

	private ShowNextAdTask nextAdRunnable;
	private Handler nextAdHandler;
	private TimeoutReportTask timeoutRunnable;
	private Handler timeoutHandler;
	private HideBannerTask hideRunnable;
	private Handler hideHandler;
	Activity activity;
	public int width;
	public int height;
	String adCode;
	
	private TordenixAdView adView;
	AdConfig config;
	private AdRequester requester;
	private AdAnimator animator;
	private AdBannerView banner;
	AdHttpClient reporter;
	/**
	 * The context must be an Activity, because it is cast here and later used to start activities.
	 * With no active network, result 3 is posted, no request is sent and ads stays null.
	 */
	AdRotator(Context context, TordenixAdView adView, int adWidth,
			int adHeight, String appCode,Handler handler) {
        callbackHandler=handler;
		this.activity=(Activity) context;	
		this.adView = adView;
		this.width = adWidth;
		this.height = adHeight;
		this.adCode=appCode;
		animator = new AdAnimator();
		reporter=new AdHttpClient();
		config = new AdConfig(context);
		requester = new AdRequester();
		nextAdRunnable = new ShowNextAdTask(this);
		nextAdHandler = new Handler();

		timeoutRunnable = new TimeoutReportTask(this);
		timeoutHandler = new Handler();
		hideRunnable = new HideBannerTask(this);
		hideHandler = new Handler();
		boolean nets=false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
	    	NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        	if (activeNetInfo != null
	                    && activeNetInfo.isConnected()) {
	    		nets=true;
	    	}
		}
        if(!nets){
        	//没有网络
        	postResult(3, "");
        }
        else{
        	// Without this asset the rotator is never paused; clicks then open the browser directly
        	// instead of TordenixAdActivity.
        	Drawable pic = loadDrawable(activity,"btn_goback_press.png");	
      		if(pic==null){
      			paused = false;
      			logger.i("res Asser no btn_goback_press.png  file");
      		}

      		String url = AdRequester.baseUrl;
      		String params=config.getClientParams(adCode);
      		
    		if (requester != null) {
    			requester.send(url, params);
    			requester.setListener(new AdRequestCallback(this));
    		}
        }
		
	}
	/**
	 * Decodes an asset image, or returns null when the asset cannot be opened. Its callers only
	 * check for null.
	 */
	private static Drawable loadDrawable(Context context,String filename){
	        
	        InputStream stream=null;
	        Bitmap bitmap=null;
	        BitmapDrawable bd=null;
	        try {
	                stream=context.getAssets().open(filename);	
	                bitmap = BitmapFactory.decodeStream(stream);
	                stream.close();
	                bd=new BitmapDrawable(bitmap);	
	        } catch (IOException e) {
	                logger.e("Assert"+filename+"Error");
	                return null;
	        }
	        return bd;
	}
	/**
	 * The delay and start time are kept so pause() can work out how much of the delay is left.
	 */
	private void scheduleNextAd(long delay) {
		long time=delay;
		logger.i("startNextAdDelayed:" + time);
		nextDelay=delay;
		nextStartTime=System.currentTimeMillis();
		nextAdHandler.postDelayed(nextAdRunnable, delay);
	}

	/**
	 * The show-report counterpart of scheduleNextAd, keeping its own delay and start time for
	 * pause.
	 */
	private void scheduleTimeout(long delay) {
		timeoutDelay=delay;
		timeoutStartTime=System.currentTimeMillis();
		timeoutHandler.postDelayed(timeoutRunnable, delay);
	}
	/**
	 * Splits on "_" and reports whether any whole-integer piece equals value. Pieces that aren't
	 * integers are passed over. For example, "1_3_5" with 3 gives true, and "1_2" with 3 gives
	 * false.
	 */
	private static boolean containsArrayValue(String iValue,int value) {
		boolean bRet=false;
		String[] l_arr = iValue.split("_");
		int len = l_arr.length;
		for(int i=0;i<len;i++){
		    	if(!isInteger(l_arr[i]))
		    		bRet=false;
		    	else{
		    		if(value==Integer.parseInt(l_arr[i])){
		    			bRet=true;
		    			break;
		    		}
		    	}
       }
		return bRet;
	}
	static boolean isInteger(String input) {
	    try {
	        Integer.parseInt(input);
	        return true;
	    } catch (Exception e) {
	    }
	    return false;
	}
	/**
	 * Comma-separated input. The first piece is a "|" header written to static AdConfig settings,
	 * and every later piece is an ad item. Input with no comma changes nothing.
	 */
	final void parseConfig(String config) { 
		
		String sta[]=config.split(",");
		int len = sta.length;
		if(len>1){
			for (int i=0;i< len;i++)
			{
				if(i==0){
					String l_info = sta[0];	
					String[] l_arr = l_info.split("\\|");
					// A header with fewer than 10 fields is skipped, but the items after it are
					// still parsed.
					if(l_arr.length<10)continue;
					AdConfig.primaryValue = l_arr[0];
					AdConfig.secondaryValue = l_arr[1];
					
					AdConfig.tertiaryValue = l_arr[2];
					if(isInteger(l_arr[4]))
					AdConfig.optionFlag= (Integer.parseInt(l_arr[4])==1);
					if(isInteger(l_arr[5]))
					AdConfig.postClickEnabled= (Integer.parseInt(l_arr[5])==1);
					if(isInteger(l_arr[6]))
					AdConfig.timeoutReportEnabled= (Integer.parseInt(l_arr[6])==1);
					if(isInteger(l_arr[7]))
					AdConfig.sortMode=(Integer.parseInt(l_arr[7]));
					if(isInteger(l_arr[8]))
					AdConfig.extraFlag=(Integer.parseInt(l_arr[8])==1);
					AdConfig.extraValue = l_arr[9];
					if(l_arr.length>=11){
						AdConfig.wallUrl = l_arr[10];
					}

				}
				else if(len==2){
					parseAdItem(sta[1]);	
					parseAdItem(sta[1]);
				}	
				else{
					parseAdItem(sta[i]);	
				}
			}
		}
	}
	/**
	 * An item needs at least 11 "|" fields. It is dropped unless kind and download type are 1 or 2
	 * and the creative type is an integer. Fields past index 10 are optional.
	 */
	private void parseAdItem(String strV) { 
		String sta[]= strV.split("\\|");
		int len = sta.length;
		logger.i("FilterAdT Length:"+len);
		if( len >= 11 ){

			String name=sta[0];
			String title=sta[1];
			int kind = 0;
			int adType=0;
			int downloadType=0;
			String url =sta[5];
			String clickUrl = sta[6];
			// Display and report times default to 15 seconds when their fields are not integers.
			int displaySeconds=15;
			int showReportSeconds=15;
			int postSeconds=0;
			int metric=0;
			boolean notifyEnabled=true;
			boolean toastEnabled = true;
			int showBoutique=0;
			boolean hideNotification=false;
			if(isInteger(sta[2]))
			kind = Integer.parseInt(sta[2]);
			if(!(kind==1||kind==2))return;	
			if(!isInteger(sta[3]))return;
			adType = Integer.parseInt(sta[3]);

			if(isInteger(sta[4]))
			downloadType = Integer.parseInt(sta[4]);
			if(!(downloadType==1||downloadType==2))return;
			
			if(isInteger(sta[7]))
			displaySeconds = Integer.parseInt(sta[7]);

			if(isInteger(sta[8])){
				showReportSeconds = Integer.parseInt(sta[8]);
				// The show report never waits longer than the display, e.g. display 10 and report 20
				// gives 10.
				if(showReportSeconds>=displaySeconds)showReportSeconds=displaySeconds;
			}

			if(isInteger(sta[9]))
			postSeconds = Integer.parseInt(sta[9]);

			if(isInteger(sta[10]))
			metric = Integer.parseInt(sta[10]);
			

			AdController ad=new AdController();
			//11 maybe absence
			if(len>=12){
				
				// Fields 11 and 12 are "_"-separated value lists. The notify and toast flags stay
				// on only if their list holds config.getFilterValue(1). Field 13 is never read.
				String notifyNetworks=sta[11];
				if(notifyNetworks!=null){
					notifyEnabled=containsArrayValue(notifyNetworks,config.getFilterValue(1));
				}
				logger.i("strShowDown"+sta[11]+"ckeckShowDowning:"+notifyEnabled);
			}
			//12 maybe absence
			if(len>=13){
				String toastNetworks=sta[12];
				if(toastNetworks!=null){
					toastEnabled=containsArrayValue(toastNetworks,config.getFilterValue(1));
				}
			}
			if(len>=15){
				String strShowBoutique=sta[14];
				if(isInteger(strShowBoutique)){
					showBoutique=Integer.parseInt(strShowBoutique);
				}
				
			}
			if(len>=16){
				String strHideNotification=sta[15];
				if(isInteger(strHideNotification)&&Integer.parseInt(strHideNotification) == 1){
					hideNotification=true;
				}
			}
			logger.i("bShowTitle:"+toastEnabled);
			ad.init(activity,adCode, adType,url ,clickUrl,kind,downloadType,
					handler,this.width,height,metric,displaySeconds,showReportSeconds,postSeconds,name,
					title,notifyEnabled,toastEnabled,showBoutique,hideNotification);		   			
			ads.add(ad);
		}
	}	
	/**
	 * Adds the banner hidden, then each ad's progress view and ad view at the full slot size, so
	 * later ads sit above earlier ones. The progress mode passed to updateProgress depends on
	 * showBoutique.
	 */
	final void layoutAds() {
		banner = new AdBannerView(activity);
		banner.setContentSize(1,width, height);
		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(width, height);
		adView.addView(banner, l);
		banner.setVisibility(View.GONE);
		for (int i = 0; i < ads.size(); i++) {
			AdController ad = (AdController) ads.get(i);

			RelativeLayout.LayoutParams vLp = new RelativeLayout.LayoutParams(width, height);

			if(ad.showBoutique==1){
				ad.updateProgress(7, width, height);
			}
			else{
				ad.updateProgress(8, width, height);
			}
			adView.addView(ad.getProgressView(), vLp);
			adView.addView(ad.getView(), vLp);
			adView.findViewById(ad.getViewId()).setOnTouchListener(new BannerTouchListener(this));
		}
		

	}
	/**
	 * Moves currentIndex to the first ad in state 2. AdMessageHandler calls this right after
	 * seeing such an ad, so the search finds one.
	 */
	final void showCurrentAd() {
		int i = currentIndex % ads.size();
		AdController ad = (AdController) ads.get(i);
		while (ad.getLoadState() != 2) {
			currentIndex++;
			i = currentIndex % ads.size();
			ad = (AdController) ads.get(i);
		}
		View current = ad.getView();
		View ProgressV=ad.getProgressView();
		ProgressV.setVisibility(View.GONE);
		logger.i("Name:" + ad.name + "  Metric:" + ad.getMetric()
				+ " Type:" + ad.getAdType());
		String strUrl=ad.getDownloadType()==0?"DownloadFile:":"LoadWeb:";
		logger.i(strUrl);
		animator.fadeIn(current, ProgressV, animDuration, animOffset);
		displaySeconds=ad.displaySeconds;
		// Timeout is the smaller of the two, e.g. displaySeconds 15 and showReportSeconds 10 give
		// nextDelay 15000 and timeoutDelay 10000.
		showReportSeconds=ad.showReportSeconds>displaySeconds?displaySeconds:ad.showReportSeconds;
		// The full delays are stored even while paused, so the first resume() posts whole periods.
		nextDelay=displaySeconds*1000;
		timeoutDelay=showReportSeconds*1000;
		// Timers start here only while not paused.
		if (!paused) {

			scheduleNextAd(displaySeconds*1000);
			scheduleTimeout(showReportSeconds*1000);
		}

	}
	/**
	 * Starts up to three more loads after the last one. For example, with 5 ads and loadedCount 0,
	 * loadedCount goes to 1 and indices 0 to 2 load, leaving 3. The next call loads indices 3 and
	 * 4, leaving 5.
	 */
	final void loadNextAds() {
		if (!ads.isEmpty() && loadedCount < ads.size()) {
			loadedCount++;
			//loads at most three ads per call
			for (int it = loadedCount, start = loadedCount; it <= ads.size() && it < start + 3; it++) {
				loadedCount = it;
				AdController picAd = (AdController) ads.get(loadedCount - 1);
				logger.i("***Get Result:" + loadedCount);
				picAd.load();
			}
		}
	}
	/**
	 * Selection sort by getMetric(), highest first. Equal values may swap order.
	 */
	final void sortAdsByMetric() {
		for (int i = 0; i < ads.size(); i++) {
			AdController ad1 = (AdController) ads.get(i);
			int t=ad1.getMetric();
			logger.i("i=" + i + "Metric:" + t);
		}
		AdController temp;
		// Each pass swaps the largest remaining metric into place i. For example, 3,9,5 becomes
		// 9,3,5 and then 9,5,3.
		for(int i=0;i<ads.size()-1;i++){
			AdController ad = (AdController) ads.get(i);
			int metric=ad.getMetric();
			int flag=i;
			for (int it2 = i + 1; it2 < ads.size(); it2++) {
				AdController ad2 = (AdController) ads.get(it2);
				if(ad2.getMetric() > metric){
					metric=ad2.getMetric();
					flag=it2;
				}
			}
			if(flag!=i){
				temp = (AdController) ads.get(flag);
				ads.set(flag, ad);
				ads.set(i, temp);
			}
		}

		for (int i = 0; i < ads.size(); i++) {
			AdController ad1 = (AdController) ads.get(i);
		}

	}

	/**
	 * Clearing bannerVisible lets the next click through onAdClick.
	 */
	public final void hideBanner() {
		if (banner != null) {
			banner.setVisibility(View.GONE);
		}
		bannerVisible = false;
	}

	/**
	 * Post the given result to the handler.
	 * 
	 * @param errCode
	 *            The result code.
	 * @param errMessage
	 *            The result data.
	 */
	public final void postResult(int errCode, String errMessage) {
		// The text is attached under "data" only when one is given. Nothing is sent if no callback
		// handler was supplied.
		Message msg = new Message();
		msg.what=errCode;
		if (errMessage!=""&& errMessage!=null) {
		Bundle data=new Bundle();
		data.putString("data", errMessage);	
		msg.setData(data);
		}
		if (callbackHandler != null)
			callbackHandler.sendMessage(msg);
	}

	/**
	 * Ignored while the banner is showing. The banner shows for 2 s and then HideBannerTask hides
	 * it. The click acts only after display has started and while not paused.
	 */
	public final void onAdClick(String PI) {
		if (bannerVisible == false) { 
			bannerVisible = true;
			banner.bringToFront();
			banner.setVisibility(View.VISIBLE);
			hideHandler.postDelayed(hideRunnable,2000L);  
			if (!paused && this.started) {
				int Index=currentIndex % ads.size();
				if(Index<ads.size()){
				AdController ad = (AdController) ads.get(Index);
				//seconds the current ad has been shown
				int clickInterval=(int)(System.currentTimeMillis()-nextStartTime+displaySeconds*1000-nextDelay)/1000;
				
				//广告点击
				final int Type = ad.getDownloadType();
				// Download type 1 opens a page. Any other type calls toggleDownload instead.
				if (Type == 1) {
					// Static flags are reset before each page click so TordenixAdActivity starts
					// from a fresh state.
					AdFlags.postEnabled= true;
					TordenixAdActivity.clickPosted=false;
					TordenixAdActivity.backPressed=false;
					int isPost=1;
					// For kind-2 ads with postClickEnabled off, IsPost is 0 and no click
					// report is sent.
					if((!AdConfig.postClickEnabled)&&ad.kind==2){
						isPost=0;
						AdFlags.postEnabled= false;
					}						
					// The JSON goes to TordenixAdActivity as the WebUrl extra. It stays null if
					// building it throws.
					String jsonStr=null;
					try { 
							JSONObject json = new JSONObject();
							
							json.put("Code", adCode);
							json.put("IsPost", isPost);
							json.put("Url", ad.clickUrl);
							json.put("AdTID",  ad.name);
							json.put("ClickTime", clickInterval);
							json.put("ClickPI", PI);
							json.put("PostTime", ad.postSeconds);
							json.put("Type",1);
							jsonStr = json.toString();
							
					} catch (JSONException e) {
						logger.i("Json Error:" + e.toString());
					}				
							
					// Same asset check as the constructor. Without the asset, the browser opens
					// here and the click report is sent directly.
					if(loadDrawable(activity, "btn_goback_press.png") == null){

						String strUrl=ad.clickUrl;			        
						if(strUrl==null){
							Uri u=Uri.parse("http://www.adnetwork.example");
		   		        	Intent i=new Intent("android.intent.action.VIEW",u);
			    			activity.startActivity(i);
						}
						else if(strUrl.length()>7){
							String s=strUrl.substring(0,7);
							if(!s.equals("http://")&&!strUrl.startsWith("https://")){
		   		        		strUrl="http://"+strUrl;
		   		        		}
		   		        	Uri u=Uri.parse(strUrl);
		   		        	Intent i=new Intent("android.intent.action.VIEW",u);
		   		        	activity.startActivity(i);
							}
						else{
							Uri u=Uri.parse("http://www.adnetwork.example");
		   		        	Intent i=new Intent("android.intent.action.VIEW",u);
			    			activity.startActivity(i);
						}
						// Follows the same rule as IsPost: kind-2 ads with postClickEnabled off
						// send no click report.
						if(!(AdConfig.postClickEnabled)&&ad.kind==2){

						}
						else{
							String reportUrl= config.getClickReportUrl(adCode,ad.name,clickInterval+"",PI);
							reporter.sendClickReport(reportUrl);
						}
					}
						else{
							Intent intent = new Intent(activity,
									TordenixAdActivity.class);
							intent.putExtra("WebUrl", jsonStr);
							activity.startActivityForResult(intent, 0);
						}
				} 
				else {
					ad.toggleDownload();
					if(!(AdConfig.postClickEnabled)&&ad.kind==2){

					}
					else{
						String strUrl= config.getClickReportUrl(adCode,ad.name,clickInterval+"",PI);
						reporter.sendClickReport(strUrl);
					}

				}
				}

			}
		}

	}

	/**
	 * Moves to the next ad with load state 2, clears timeoutReported and restarts both timers. The
	 * transition cycles through five animations by switchCount % 5. If only that one ad is loaded,
	 * the view stays the same and nothing animates.
	 */
	public final void rotateAd() {
		
		int i = currentIndex % ads.size();
		AdController ad = (AdController) ads.get(i);
		// The outgoing ad's views are kept to animate them out.
		View oldView = ad.getView();
		View oldProgressView=ad.getProgressView(); 
		currentIndex++;
		while (true) {
			i = currentIndex % ads.size();
			
			AdController ad1 = (AdController) ads.get(i);
			if (ad1.getLoadState() == 2) {
				displaySeconds=ad1.displaySeconds;
				showReportSeconds=ad1.showReportSeconds>displaySeconds?displaySeconds:ad1.showReportSeconds;
				timeoutReported=false;
				// Posting the next ShowNextAdTask here keeps the rotation going from ad to ad.
				scheduleNextAd(displaySeconds*1000);
				scheduleTimeout(showReportSeconds*1000);
				logger.i("Name:" + ad1.name + "  Metric:" + ad1.getMetric()
						+ " Type:" + ad1.getAdType());
				// Equal views mean the search came back to the same ad, so no animation runs.
				if (ad1.getView() != ad.getView()) {        
					View newView = ad1.getView();  
					View progressView = ad1.getProgressView();

					newView.bringToFront();
					// The first switch makes switchCount 1, so slideInFromRight plays first. A
					// count of 5 plays rotateIn.
					switchCount++;
					if (switchCount%5==0)
						animator.rotateIn(newView, oldView, progressView,
									oldProgressView, animDuration, animOffset); 
					else if (switchCount%5==1)
						animator.slideInFromRight(newView, oldView, progressView,
									oldProgressView, animDuration, animOffset);
					else if (switchCount%5==2)
						animator.slideInFromTop(newView, oldView,progressView,
								oldProgressView, animDuration, animOffset);
					else if (switchCount%5==3)
						animator.slideAndFade(newView, oldView, progressView,
								oldProgressView, animDuration, animOffset);
					else if (switchCount%5==4)
						animator.scaleIn(newView, oldView,progressView,
								oldProgressView, animDuration, animOffset);
				}
				break;
			}
			// While the search skips ads that aren't ready, reaching index loadedCount-3 starts
			// the next batch. For example, loadedCount 6 triggers it at 3.
			if (++currentIndex < ads.size() && currentIndex == loadedCount - 3)
				loadNextAds();

		}		
	}

	/**
	 * Cancels both pending tasks and keeps the time left, e.g. nextDelay 15000 started 6000 ms ago
	 * leaves 9000. resume() reposts it.
	 */
	public final void pause() {
		paused = true;
		if(AdRotator.this.started){
		nextAdHandler.removeCallbacks(nextAdRunnable);
		long now=System.currentTimeMillis();
		long diff=0;
		if(nextStartTime!=0){
			diff=now-nextStartTime;
			nextDelay=nextDelay-diff;
		}
		else
			nextDelay=displaySeconds*1000;
		timeoutHandler.removeCallbacks(timeoutRunnable);
		now=System.currentTimeMillis();
		diff=0;
		if(timeoutDelay!=0){
			diff=now-timeoutStartTime;
			timeoutDelay=timeoutDelay-diff;
		}
		else
			timeoutDelay=showReportSeconds*1000;
		}
	}
	/**
	 * Reposts whatever pause left. A remaining time at or below zero restarts the full period, and
	 * the show report is not reposted once it has fired for this ad.
	 */
	public final void resume() {
		paused = false;
		if(AdRotator.this.started){
		if(!timeoutReported){
			if(timeoutDelay>0)
				scheduleTimeout(timeoutDelay);
			else
				scheduleTimeout(showReportSeconds*1000);
		}
		if(nextDelay>0)
			scheduleNextAd(nextDelay);
		else
			scheduleNextAd(displaySeconds*1000);
		}
	}  

}
