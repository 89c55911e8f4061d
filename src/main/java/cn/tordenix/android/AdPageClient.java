package cn.tordenix.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdPageClient extends WebViewClient {
	final AdController controller;

	AdPageClient(AdController controller) {
		this.controller = controller;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		AdController.setPageLoaded(controller);
	}
}
