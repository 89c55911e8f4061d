/*
 * Full-screen, semi-transparent dark overlay added on top of an Activity's content, starting
 * hidden. A child ImageView swallows all touches, and an AdBannerController created last handles
 * loading and showing. load and show make the overlay visible, hide cancels the controller's
 * callbacks and hides it again. Each window focus change runs a permission check.
 */
package cn.tordenix.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class InScreenAdView extends RelativeLayout {

	static AdLogger logger=new AdLogger(InScreenAdView.class.getSimpleName());
	private boolean autoShow = false;
	private int width, height;
	public static String defaultSize = "300_250";
	public AdBannerController controller = null;

	private Activity activity = null;
	Handler handler = new Handler();
	private String adId = null;

	public InScreenAdView(Context context, Handler uiHandler,String adCode, boolean delayShow) {
		super(context);
		adId = adCode;
		// The context must be an Activity, because the view adds itself to its content.
		activity = (Activity) context;
		autoShow = delayShow;
		// 默认
		width = parseWidth(defaultSize);
		height = parseHeight(defaultSize);
		width = dpToPx(activity, width);
		height = dpToPx(activity, height);

		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		setVisibility(View.GONE);
		
		setBackgroundColor(Color.DKGRAY);
		getBackground().setAlpha(150);
		
		activity.addContentView(this, layoutParams);
		ImageView imageView = new ImageView(activity);

		// 屏幕大小适配
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		imageView.setOnTouchListener(new InScreenTouchListener(this));
		addView(imageView, layoutParams);

		controller = new AdBannerController(activity, this,uiHandler, adId, delayShow);
	}
	public final void hide() {
		if (controller != null) {
			controller.cancelCallbacks();
			setVisibility(View.GONE);
		}
	}

	/**
	 * With delayed showing off, the overlay appears before the controller loads; otherwise it
	 * stays hidden until show.
	 */
	public final void load(boolean requestAd) {
		if (autoShow == false) {
			setVisibility(View.VISIBLE);
		}
		controller.load(requestAd);

	}

	public static int dpToPx(Context context, float dp) {
		// Truncates toward zero: 25 dp at density 1.5 is 37.5, giving 37.
		return (int) (context.getResources().getDisplayMetrics().density * dp);
	}

	/**
	 * Reads the number before the first underscore, for example "300_250" gives 300; null, a
	 * missing underscore or a non-number gives 0.
	 */
	public static int parseWidth(String size) {
		if (size == null) {
			return 0;
		}
		String[] parts = size.split("_");
		if ((parts.length >= 2) && (isInteger(parts[0])))
			return Integer.parseInt(parts[0]);
		return 0;
	}

	/**
	 * Same as parseWidth but reads the second part, so "300_250" gives 250.
	 */
	public static int parseHeight(String size) {
		if (size == null) {
			return 0;
		}
		String[] parts = size.split("_");
		if ((parts.length >= 2) && (isInteger(parts[1])))
			return Integer.parseInt(parts[1]);
		return 0;
	}

	private static boolean isInteger(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public final void show() {
		if (controller != null) {
			setVisibility(View.VISIBLE);
			controller.show();
		}
	}

	// Focus changes only trigger the permission check, nothing else is done
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		PermissionChecker.checkPermissions(activity);
	}
}
