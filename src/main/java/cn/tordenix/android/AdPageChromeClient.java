package cn.tordenix.android;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class AdPageChromeClient extends WebChromeClient {
	final AdController controller;

	AdPageChromeClient(AdController controller) {
		this.controller = controller;
	}

	@Override
	public final void onProgressChanged(WebView view, int progress) {
		super.onProgressChanged(view, progress);
		if (progress == 100)
			AdController.setPageLoaded(controller);
	}
}
