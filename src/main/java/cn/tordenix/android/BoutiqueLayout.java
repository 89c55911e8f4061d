/*
 * Fills its parent with an app-wall web page shown in a WebView, plus a progress bar placed near
 * the centre. A JavaScript bridge lets the page go back, ask whether a package is installed, or
 * open an app. openApp launches an installed app. Otherwise it downloads ".apk" links through one
 * AdDownloadController per item id, kept in appItems, or opens other links in TordenixAdActivity.
 * goBack steps back through the WebView history and, when none is left, sends message 1 to
 * callbackHandler.
 */
package cn.tordenix.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BoutiqueLayout extends RelativeLayout
{
	static AdLogger				logger			= new AdLogger(BoutiqueLayout.class.getSimpleName());

	ArrayList<AdDownloadController> appItems		= null;
	Handler						callbackHandler	= null;
	public JavaScriptCallBack jsCallBack		= null;
	private int					marginLeft		= 0;
	private int					marginTop		= 0;
	ProgressBar					progressBar		= null;
	public WebView				webView			= null;

	Context context;

	/**
	 * These ids only need to differ within this layout.
	 */
	private final int			webViewId		= 11;
	private final int			progressBarId	= 12;

	String url;

	public final void goBack()
	{
		// With no url, goBack neither navigates nor notifies the host.
		if (url == null)
			return;

		if (webView.canGoBack())
		{
			webView.goBack();
			return;
		}
		else
		{
			Message msg = new Message();
			// what 1 tells the host that there is no page left to go back to.
			msg.what = 1;
			if (this.callbackHandler != null)
			{
				this.callbackHandler.sendMessage(msg);
			}
			return;
		}
	}

	/**
	 * Items are matched by id in a linear search, and the first match wins. An existing controller
	 * is reused, so a repeated tap acts on its download state (toast, install or restart) rather
	 * than starting a second download. Only unknown ids get a new controller, which starts
	 * downloading and is then stored.
	 */
	public final void updateAppItem(int id, String strDown, String strName)
	{
		boolean bFound = false;
		int size = appItems.size();
		for (int i = 0; i < size; i++)
		{
			AdDownloadController item = appItems.get(i);
			if (item.getItemId() == id)
			{
				bFound = true;
				item.download(strName);

				break;
			}
		}

		if (!bFound)
		{
			AdDownloadController control = new AdDownloadController(context);
			control.setItem(id, strDown, strName);
			control.download(strName);
			appItems.add(control);
		}
	}

	public BoutiqueLayout(Context context, String url, final Handler callbackHandler)
	{
		super(context);

		this.url = url;
		this.context = context;

		this.callbackHandler = callbackHandler;
		appItems = new ArrayList<AdDownloadController>();

		// 设置自身大小
		LayoutParams showParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		setLayoutParams(showParam);

		// 设置进度条在自身中部
		DisplayMetrics dm = new DisplayMetrics();
		dm = this.getResources().getDisplayMetrics();
		// For example, a 480x800 screen gives leftMargin (480 - 66) / 2 = 207 and topMargin (800 -
		// 150) / 2 = 325.
		marginLeft = (dm.widthPixels - 66) / 2;
		marginTop = (dm.heightPixels - 150) / 2;

		// 创建webView
		this.webView = new WebView(context);
		RelativeLayout.LayoutParams wvparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// 创建进度条
		this.progressBar = new ProgressBar(context);
		RelativeLayout.LayoutParams pbparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		pbparams.leftMargin = this.marginLeft;
		pbparams.topMargin = this.marginTop;

		this.webView.setId(this.webViewId);
		addView(this.webView, wvparams);

		this.progressBar.setId(this.progressBarId);
		addView(this.progressBar, pbparams);

		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setPluginsEnabled(true);
		this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		this.webView.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

		this.jsCallBack = new JavaScriptCallBack(this, this.webView);

		// Page scripts reach the bridge's public methods under the name JavaScriptCallBack, e.g.
		// JavaScriptCallBack.goBack().
		this.webView.addJavascriptInterface(this.jsCallBack, "JavaScriptCallBack");
		this.webView.setWebViewClient(new BoutiqueWebViewClient(this));
		this.webView.setWebChromeClient(new BoutiqueChromeClient(this));
		// Nothing is loaded when url is null, so goBack also stays inert.
		if (this.url != null)
		{
			if (this.url.length() == 0)
				this.url = ("http://" + this.url);
			this.webView.loadUrl(this.url);
		}
	}

	public static boolean isAppInstalled(Context context, String packageName)
	{
		if (packageName == null)
			return false;

		try
		{
			// getApplicationInfo throws NameNotFoundException for an unknown package.
			// GET_UNINSTALLED_PACKAGES also counts packages that were removed but kept their data.
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return false;
	}

	public final void openAdPage(String strUrl)
	{
		Intent intent = new Intent(this.context, TordenixAdActivity.class);
		// TordenixAdActivity reads WebUrl as the JSON of a click; the wall posts no click
		JSONObject json = new JSONObject();
		// Every key is filled in because TordenixAdActivity reads each one with getString or
		// getInt and finishes itself if one is missing.
		try
		{
			json.put("Code", "").put("IsPost", 0).put("Url", strUrl).put("AdTID", "").put("ClickPI", "")
				.put("ClickTime", 0).put("PostTime", 0).put("Type", 0);
		}
		catch (JSONException e)
		{
		}
		intent.putExtra("WebUrl", json.toString());

		this.context.startActivity(intent);

		return;
	}

	// 供网页中的JavaScript调用的接口
	public static class JavaScriptCallBack
	{
		final BoutiqueLayout layout;

		public JavaScriptCallBack(BoutiqueLayout layout, WebView webView)
		{
			this.layout = layout;
		}

		public void goBack()
		{
			this.layout.goBack();
		}

		/**
		 * Only reports whether the package is present; nothing is installed.
		 */
		public boolean installApp(String strPackagename)
		{
			return BoutiqueLayout.isAppInstalled(this.layout.context, strPackagename);
		}

		public void openApp(int id, String strDown, String strPackage, String strName)
		{
			// getLaunchIntentForPackage returns null when the package is absent or has no launcher
			// activity. Only then is the link checked: ".apk" links are downloaded, and anything
			// else is opened as a page.
			Intent intent = this.layout.context.getPackageManager().getLaunchIntentForPackage(strPackage);

			if (intent != null)
			{
				this.layout.context.startActivity(intent);
			}
			else if (strDown.endsWith(".apk"))
			{
				this.layout.updateAppItem(id, strDown, strName);
			}
			else
			{
				this.layout.openAdPage(strDown);
			}
		}
	}
}
