package cn.tordenix.android;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

// 加载时显示进度条，完成后隐藏
final class BoutiqueChromeClient extends WebChromeClient
{
	final BoutiqueLayout layout;

	BoutiqueChromeClient(BoutiqueLayout layout)
	{
		this.layout = layout;
	}

	@Override
	public final void onProgressChanged(WebView view, int progress)
	{
		super.onProgressChanged(view, progress);
		layout.progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
	}
}
