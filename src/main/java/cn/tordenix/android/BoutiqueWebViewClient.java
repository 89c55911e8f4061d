package cn.tordenix.android;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// 应用墙自身主机的链接在自身的WebView中打开，其他链接在广告浏览器中打开，不带JavaScriptCallBack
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
		String host = Uri.parse(url).getHost();
		if (host != null && host.equals(Uri.parse(layout.url).getHost()))
			view.loadUrl(url);
		else
			layout.openAdPage(url);
		return true;
	}
}
