package cn.tordenix.android;

import android.app.Activity;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The ad browser: the page above a bar of five buttons, ids 1 close, 2 back, 3 forward, 4 refresh,
 * 5 open in the browser.
 */
public class AdWebView extends RelativeLayout {

	private static final int barId = 10;
	private static final int[] icons = { android.R.drawable.ic_menu_close_clear_cancel,
			android.R.drawable.ic_media_previous, android.R.drawable.ic_media_next,
			android.R.drawable.ic_popup_sync, android.R.drawable.ic_menu_view };

	public WebView webView;

	public AdWebView(Activity activity, String url) {
		super(activity);
		LinearLayout bar = new LinearLayout(activity);
		bar.setId(barId);
		for (int i = 0; i < icons.length; i++) {
			ImageButton button = new ImageButton(activity);
			button.setId(i + 1);
			button.setImageResource(icons[i]);
			bar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		barParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(bar, barParams);

		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webParams.addRule(ABOVE, barId);
		addView(webView, webParams);
		webView.loadUrl(url);
	}

	public final void setAdViewClickListener(DownloadListener listener) {
		webView.setDownloadListener(listener);
	}
}
