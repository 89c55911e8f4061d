/*
 * Banner container that sizes itself from STR_SIZE, converted from dp to pixels, and hands ad
 * loading and rotation to an AdRotator along with its BannerAdHandler. Window focus resumes the
 * rotator and loss of focus pauses it. The adCode constructor returns early without permissions,
 * leaving rotator null, so focus changes then do nothing. The single-argument constructor also
 * leaves rotator null.
 */
package cn.tordenix.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.widget.RelativeLayout;

/**
 * 广告View，表示一个横幅广告。
 * */
public class TordenixAdView extends RelativeLayout {

    public static final int INSCREENLISTEN_ERROR = 1;

    public static final int INSCREENLISTEN_OK = 2;

    public static final int INSCREENLISTEN_NONET = 3;

    public static final int INSCREENLISTEN_CLOSE = 4;

    public static final int INSCREENLISTEN_CLICK = 5;


    
    private static AdLogger logger = new AdLogger(TordenixAdView.class.getSimpleName());

    public AdRotator rotator = null;
    
    private Activity activity;
    
    /**
     * Read only inside the constructor, so changing it affects only views built afterwards.
     */
    public static String STR_SIZE = "320_50";

    private int adWidth;

    private int adHeight;
    
    public Handler handler = new BannerAdHandler(this);
    
    
    public TordenixAdView(Context context) {
        super(context);
    }

    public TordenixAdView(Context context, String adCode) {
        super(context);
        activity = (Activity) context;
  
        if(!PermissionChecker.checkPermissions(context))
        	return;
        
        // For example, at density 1.5 the size "320_50" becomes 480 by 75 pixels.
        adWidth = dip2px(activity,stringToWidth(STR_SIZE));
        adHeight = dip2px(activity,stringToHeight(STR_SIZE));
        
        this.setLayoutParams(new LayoutParams(adWidth, adHeight));
        this.setBackgroundColor(Color.TRANSPARENT);
        
        this.rotator = new AdRotator(context, this, adWidth, adHeight, adCode, this.handler);
    }

    private static boolean isInteger(String str) {
        boolean bRet = false;
        try {
            Integer.parseInt(str);
            bRet = true;
        } catch (Exception e) {
        }
        return bRet;
    }

    /**
     * The cast truncates toward zero, e.g. 0.7 dp at density 1.0 gives 0.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (context.getResources().getDisplayMetrics().density * dpValue);
    }

    public static int px2dip(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density);
    }

    // 尺寸字符串格式为"宽_高"
    public static int stringToHeight(String size) {
        int height;
        if (size == null) {
            height = 0;
        } else {
            String[] parts = size.split("_");
            // "320_50" splits into ["320", "50"] and gives 50. "320" or "320_x" gives 0, and any
            // parts after the second are ignored.
            height = parts.length >= 2 && isInteger(parts[1]) ? Integer.parseInt(parts[1]) : 0;
        }
        return height;
    }

    public static int stringToWidth(String size) {
        int width;
        if (size == null) {
            width = 0;
        } else {
            String[] parts = size.split("_");
            // Same parsing as stringToHeight but takes the first part. It still needs two parts,
            // so "320" gives 0.
            width = parts.length >= 2 && isInteger(parts[0]) ? Integer.parseInt(parts[0]) : 0;
        }
        return width;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this.rotator != null) {
        	if (hasFocus) {
        		this.rotator.resume();
        	} else {
        		this.rotator.pause();
        	}
        }
    }

    public OnBannerAdListener onBannerAdListener;

    public void setOnBannerAdListener(OnBannerAdListener listener) {
        this.onBannerAdListener = listener;
        return;
    }
}
