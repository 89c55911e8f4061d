package cn.tordenix.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// 应用墙的链接在自身的WebView中打开
final class BoutiqueWebViewClient extends WebViewClient
{
	final BoutiqueLayout layout;

	BoutiqueWebViewClient(BoutiqueLayout layout)
	{
		this.layout = layout;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		view.loadUrl(url);
		return true;
	}
}
