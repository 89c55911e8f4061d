/*
 * Drives one in-screen ad inside its container. load() checks connectivity, can add a progress bar
 * and a timeout, and sends the request whose reply reaches AdLoadCallback, which fills adManager
 * through parseAdData. uiHandler, passed to adManager, runs handleLoadResult on messages 2 and 3.
 * That method reports the load outcome, builds the hidden overlay, the ad view and the close
 * button once, and notifies listenerHandler. show() starts the display and report timers, touches
 * on the ad view reach reportClick, and cancelCallbacks drops pending timers and hides the views;
 * parsed config sits in static AdConfig fields that every instance shares.
 */
package cn.tordenix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

// 广告控制器
public class AdBannerController
{
	// 日志句柄
	static AdLogger log = new AdLogger(AdBannerController.class.getSimpleName());

	// 广告容器
	InScreenAdView container;
	// 广告请求参数
	AdConfig request;
	// 广告加载器
	private AdRequester loader;
	// 广告数据上报句柄
	AdHttpClient reporter;

	// 超时处理
	private Handler timeoutHandler;
	/**
	 * Posted timeoutMillis after a non-silent load() and removed by cancelCallbacks.
	 */
	private TimeoutTask timeoutTask;
	// 时延显示广告
	private Handler showHandler;
	/**
	 * Posted by show() after adManager.displaySeconds seconds.
	 */
	private ShowTask showTask;

	// 关闭覆盖对象，消息句柄和任务
	private Handler overlayHandler;
	/**
	 * Created by handleLoadResult on the first successful load. reportClick dereferences it, so
	 * clicks must come after that.
	 */
	public AdBannerView overlayView;
	private HideOverlayTask hideOverlayTask;

	// 汇报任务句柄
	private Handler putHandler;
	/**
	 * Posted by show() after showReportSeconds seconds, then sends the report in PutTask unless
	 * cancelCallbacks removes it first.
	 */
	private PutTask putTask;

	// 进度条
	private ProgressBar progressBar;

	// 广告管理
	AdController adManager;

	// 主线程消息处理
	public Handler uiHandler = new MessageHandler(this);

	// 父类主线程的消息函数
	public Handler listenerHandler;

	// 当前的父类Activity
	Activity activity;
	// 加载超时
	private static int timeoutMillis = 10 * 1000;

	// 视图ID
	private final int closeButtonId = 6;
	private final int idSecond = 7;

	// 基本常数
	private static int defaultFlags = 393216;
	private static int topFlags = 458752;
	// 广告唯一key
	public String adCode;
	// 关闭按钮
	ImageButton closeButton;
	private boolean hasTimer = false;
	private boolean hasLoaded = false;
	private boolean hasError = false;
	// 覆盖层是否显示
	private boolean overlayShown = false;
	// 广告宽度，高度
	public int adWidth = 300;
	/**
	 * Both sizes start at 300 by 250. parseAdData replaces them with pixel values before
	 * handleLoadResult sizes the overlay, the ad view and the hit rectangle.
	 */
	public int adHeight = 250;
	private int currentFlags = 0;
	private int baseFlags = 0;

	// 显示定时器
	boolean timerStarted = false;

	public int adType = 0x00000000;

	// 广告显示开始时间
	public long startTime = 0;
	public boolean adMode = false;
	public boolean showDelaySeconds = false;
	// 静默加载
	private boolean silentLoad = false;
	// 网络状态
	private boolean networkReady = false;

	// 曝光程序的初始化
	AdBannerController(Context context, InScreenAdView adContainer, Handler listener, String code, boolean bSilentLoad)
	{
		// The cast requires context to be an Activity, because reportClick calls
		// startActivityForResult on it; any other Context throws ClassCastException here.
		activity = (Activity)context;
		silentLoad = bSilentLoad;

		// 属于当前的Container
		container = adContainer;
		currentFlags |= topFlags;
		baseFlags |= defaultFlags;
		// 消息线程
		listenerHandler = listener;
		// 该广告代码
		adCode = code;

		// 请求参数的设定
		request = new AdConfig(activity);

		// 广告加载启动
		loader = new AdRequester();

		// 广告上报线程
		reporter = new AdHttpClient();

		// 超时线程
		timeoutHandler = new Handler();
		// Each no-argument Handler here, like the MessageHandler behind uiHandler, binds to the
		// constructing thread's Looper. The constructor must run on a thread that has one,
		// normally the UI thread, and every posted task then runs there.
		timeoutTask = new TimeoutTask(this);

		// 显示时延
		showHandler = new Handler();
		showTask = new ShowTask(this);

		// 覆盖层线程
		overlayHandler = new Handler();
		hideOverlayTask = new HideOverlayTask(this);

		// 返回汇报线程
		putHandler = new Handler();
		putTask = new PutTask(this);

		// 广告管理容器
		adManager = new AdController();
	}

	// 从assets加载图片，失败返回null
	private static Drawable loadAssetDrawable(Context context, String fileName)
	{
		// Returns null only when opening or closing the asset throws IOException, for example when
		// the file is not in assets. Callers either fall back to a system icon or pick a different
		// click path on null.
		Bitmap bm = null;
		Drawable d = null;
		try {
			InputStream is = context.getAssets().open(fileName);
			bm = BitmapFactory.decodeStream(is);
			is.close();
			d = new BitmapDrawable(bm);
		} catch (IOException e) {
			d = null;
		}
		return d;
	}

	// 处理广告加载结果，成功时构建覆盖层和关闭按钮
	static void handleLoadResult(AdBannerController owner)
	{
		// Load state 2 is the only success value; every other state reports "2" and sends message
		// 6.
		if (owner.adManager.getLoadState() == 2)
		{
			// 1 代表成功加载
			owner.reporter.sendLoadReport(owner.request.getLoadReportUrl(owner.adCode, "1"));

			// The views are built only on the first success, so a later successful load reuses
			// them and only repeats the report and message 4.
			if (owner.overlayView == null)
			{
				// 广告覆盖层
				owner.overlayView = new AdBannerView(owner.activity);
				owner.overlayView.setContentSize(1, owner.adWidth, owner.adHeight);
				RelativeLayout.LayoutParams overlayLayout = new RelativeLayout.LayoutParams(
					owner.adWidth,
					owner.adHeight);
				// 居中显示
				overlayLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				overlayLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				// Added first, the overlay sits below the ad view in z-order, which is why
				// reportClick calls bringToFront before showing it.
				owner.container.addView(owner.overlayView, overlayLayout);

				// 点击之前不显示
				owner.overlayView.setVisibility(View.GONE);

				RelativeLayout.LayoutParams adVLayout = new RelativeLayout.LayoutParams(
					owner.adWidth,
					owner.adHeight);
				adVLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				adVLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				owner.adManager.updateProgress(4, owner.adWidth, owner.adHeight);
				// The ad view must be in the container before findViewById below and before the
				// close button's ALIGN_LEFT and ALIGN_TOP rules, which refer to its id.
				owner.container.addView(owner.adManager.getView(), adVLayout);
				owner.container.addView(owner.adManager.getProgressView(), adVLayout);
				// 广告视图触屏监听
				owner.container.findViewById(owner.adManager.getViewId()).setOnTouchListener(new OverlayTouchListener(owner));
				// 退出按钮图片
				owner.closeButton = new ImageButton(owner.activity);

				int cb_w = TordenixAdView.dip2px(owner.activity, 26.0F);
				int cb_h = TordenixAdView.dip2px(owner.activity, 26.0F);
				RelativeLayout.LayoutParams closeLayout = new RelativeLayout.LayoutParams(cb_w, cb_h);

				ImageButton ib = owner.closeButton;
				Context context = owner.activity;

				// StateListDrawable uses the first state set that matches, so the entries run from
				// most to least specific. The empty set matches everything and must stay last, or
				// the pressed and focused images would never show.
				StateListDrawable bg = new StateListDrawable();

				// Each image falls back to the system delete icon when its asset cannot be opened.
				// The focused state reuses the pressed image file.
				Drawable normal = loadAssetDrawable(context, "btn_init.png");
				if (normal == null)
				{
					normal = context.getResources().getDrawable(
						android.R.drawable.ic_delete);
				}

				Drawable pressed = loadAssetDrawable(context, "btn_click.png");
				if (pressed == null)
				{
					pressed = context.getResources().getDrawable(
						android.R.drawable.ic_delete);
				}

				Drawable focused = loadAssetDrawable(context, "btn_click.png");
				if (focused == null)
				{
					focused = context.getResources().getDrawable(
						android.R.drawable.ic_delete);
				}

				bg.addState(
					new int[] {
						android.R.attr.state_enabled,
						android.R.attr.state_focused
					},
					focused);
				bg.addState(new int[] {
					android.R.attr.state_pressed,
					android.R.attr.state_enabled
				}, pressed);
				bg.addState(
					new int[] {
						android.R.attr.state_focused
					},
					focused);
				bg.addState(new int[] {
					android.R.attr.state_pressed
				}, pressed);
				bg.addState(
					new int[] {
						android.R.attr.state_enabled
					},
					normal);
				bg.addState(new int[] {
					}, normal);
				ib.setBackgroundDrawable(bg);

				// 左上角关闭按钮
				closeLayout.addRule(RelativeLayout.ALIGN_LEFT, owner.adManager.getViewId());
				closeLayout.addRule(RelativeLayout.ALIGN_TOP, owner.adManager.getViewId());

				owner.closeButton.setId(owner.closeButtonId);
				owner.container.addView(owner.closeButton, closeLayout);

				owner.closeButton.setOnClickListener(new CloseButtonListener(owner));
				owner.closeButton.setVisibility(View.GONE);
			}
			// Message 4 is sent on every successful result, whether or not the views were just
			// built.
			owner.sendMessage(4, "");
		}
		else
		{
			// 2 代表加载不成功
			owner.reporter.sendLoadReport(owner.request.getLoadReportUrl(owner.adCode, "2"));
			owner.sendMessage(6, "加载广告失败");
		}
	}

	// 解析返回的广告数据，全部有效时返回true
	static boolean parseAdData(AdBannerController owner, String recvContent)
	{
		// The reply is comma-separated: record 0 is the '|'-separated config and each later record
		// is one '|'-separated ad. At least one ad record is needed, so a reply without a comma
		// returns false.
		String[] recvStrings = recvContent.split(",");
		if (recvStrings.length > 1)
		{
			boolean configValid = true;
			boolean adValid = true;
			for (int i = 0; i < recvStrings.length; i++)
			{
				if (i == 0)
				{
					String[] configFields = recvStrings[0].split("\\|");
					// The config needs at least 10 fields. Field 7 is never read, and field 3 goes
					// to both parseWidth and parseHeight, whose results dpToPx converts for the
					// activity.
					if (configFields.length >= 10)
					{
						// These writes happen before fields 4 to 6 are checked, so a config
						// rejected later has already changed these static values, adWidth and
						// adHeight.
						AdConfig.primaryValue = configFields[0];
						AdConfig.secondaryValue = configFields[1];
						AdConfig.tertiaryValue = configFields[2];
						owner.adWidth = InScreenAdView.dpToPx(
							owner.activity,
							InScreenAdView.parseWidth(configFields[3]));
						owner.adHeight = InScreenAdView.dpToPx(
							owner.activity,
							InScreenAdView.parseHeight(configFields[3]));
						// 遇到无效字段时不再读取后面的字段
						if (isInteger(configFields[4]))
						{
							// Each flag is true only for the value 1; for example, "2" parses but
							// gives false.
							AdConfig.optionFlag = Integer.parseInt(configFields[4]) == 1;
							if (isInteger(configFields[5]))
							{
								AdConfig.postClickEnabled = Integer.parseInt(configFields[5]) == 1;
								if (isInteger(configFields[6]))
								{
									AdConfig.timeoutReportEnabled = Integer.parseInt(configFields[6]) == 1;
									// A non-integer field 8 is tolerated: extraFlag keeps its
									// previous value and extraValue is still taken.
									if (isInteger(configFields[8]))
										AdConfig.extraFlag = Integer.parseInt(configFields[8]) == 1;
									AdConfig.extraValue = configFields[9];
									configValid = true;
								}
								else
									configValid = false;
							}
							else
								configValid = false;
						}
						else
							configValid = false;
					}
					else
						configValid = false;
				}
				else
				{
					String[] adFields = recvStrings[i].split("\\|");
					// Defaults used when a numeric field does not parse: displaySeconds 15,
					// showReportSeconds 15, postSeconds 0 and metric 0, while closeSeconds falls
					// back to displaySeconds. displaySeconds itself is used only for that
					// fallback.
					int displaySeconds = 15;
					boolean toastEnabled = false;
					// An ad record needs at least 14 fields, integer fields 2 to 4, a kind of 1 or
					// 2 and a download type of 1 or 2. Otherwise it marks the result invalid.
					if (adFields.length >= 14)
					{
						String name = adFields[0];
						String title = adFields[1];
						if (!isInteger(adFields[2]))
						{
							// continue skips the shared adValid = false below, which this branch
							// has already set.
							adValid = false;
							continue;
						}
						int kind = Integer.parseInt(adFields[2]);
						if (kind == 1 || kind == 2)
						{
							if (!isInteger(adFields[3]))
							{
								adValid = false;
								continue;
							}
							int adType = Integer.parseInt(adFields[3]);
							if (!isInteger(adFields[4]))
							{
								adValid = false;
								continue;
							}
							int downloadType = Integer.parseInt(adFields[4]);
							if (downloadType == 1 || downloadType == 2)
							{
								String url = adFields[5];
								String clickUrl = adFields[6];
								if (isInteger(adFields[7]))
								{
									displaySeconds = Integer.parseInt(adFields[7]);
								}
								int showReportSeconds = isInteger(adFields[8]) ? Integer.parseInt(adFields[8]) : 15;
								int postSeconds = isInteger(adFields[9]) ? Integer.parseInt(adFields[9]) : 0;
								int closeSeconds = isInteger(adFields[10]) ? Integer.parseInt(adFields[10]) : displaySeconds;
								int metric = isInteger(adFields[11]) ? Integer.parseInt(adFields[11]) : 0;

								String notifyNetworks = adFields[12];
								// Fields 12 and 13 are '_' separated lists checked against
								// getFilterValue(1).
								boolean notifyEnabled = notifyNetworks != null ? containsInt(notifyNetworks, owner.request.getFilterValue(1)) : false;
								String toastNetworks = adFields[13];
								if (toastNetworks != null)
								{
									toastEnabled = containsInt(toastNetworks, owner.request.getFilterValue(1));
								}
								// Every valid ad record calls init on the same adManager with the
								// parsed values, the controller's uiHandler and the current pixel
								// size.
								owner.adManager.init(owner.activity, owner.adCode,
									adType, url, clickUrl,
									kind, downloadType,
									owner.uiHandler, owner.adWidth, owner.adHeight,
									metric, closeSeconds, showReportSeconds, postSeconds, name, title, notifyEnabled, toastEnabled, 0,
									false);
								adValid = true;
								continue;
							}
						}
					}
					// Reached when there are fewer than 14 fields, or when the kind or download
					// type is outside 1 and 2.
					adValid = false;
				}
			}

			// adValid is overwritten by every ad record, so only the last record decides; for
			// example, an invalid record followed by a valid one still returns true if the config
			// record is valid.
			return configValid && adValid;
		}
		return false;
	}

	/**
	 * Splits source on '_' and returns true if any part parses to value, skipping parts that are
	 * not integers; for example, "1_x_3" gives true for 3 and false for 2.
	 */
	private static boolean containsInt(String source, int value)
	{
		String[] aString = source.split("_");
		for (int i = 0; i < aString.length; i++)
		{
			if (isInteger(aString[i]) && value == Integer.parseInt(aString[i]))
				return true;
		}
		return false;
	}

	/**
	 * Accepts whatever Integer.parseInt accepts, such as "-5". Null, "1.5" and numbers beyond the
	 * int range give false.
	 */
	static boolean isInteger(String source)
	{
		try {
			Integer.parseInt(source);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static int loadedCount = 0;
	public static int shownCount = 0;

	// 显示广告产品
	public final void show()
	{
		// displaySeconds and showReportSeconds are seconds; for example, a displaySeconds of 3 runs
		// showTask after 3000 ms. startTime is the base for the click time in reportClick.
		long showDelayLength = adManager.displaySeconds * 1000;
		startTime = System.currentTimeMillis();
		showHandler.postDelayed(showTask, showDelayLength);

		long PutShowDelay = adManager.showReportSeconds * 1000;
		// putTask runs its report after showReportSeconds; for example, 15 gives 15000 ms.
		// cancelCallbacks removes both tasks if it is called first.
		putHandler.postDelayed(putTask, PutShowDelay);

		// 定时延期已经开始
		timerStarted = true;
		// 去掉进度条
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
		// 广告产品状态设为可见
		adManager.getView().setVisibility(View.VISIBLE);
		adManager.getProgressView().setVisibility(View.VISIBLE);
	}

	// 发出bundle的消息通知
	public final void sendMessage(int what, String data)
	{
		// Any text goes in a Bundle under the key "data". If listenerHandler is null, the message
		// is built but never sent.
		Message msg = new Message();
		msg.what = what;
		if (data != "" && data != null)
		{
			Bundle bundle = new Bundle();
			bundle.putString("data", data);
			msg.setData(bundle);
		}
		// 发出消息
		if (listenerHandler != null)
			listenerHandler.sendMessage(msg);
	}

	// 报告Click反馈
	public final void reportClick(String pi)
	{
		int millisPerSecond = 1000;
		boolean isPost = true;
		// 覆盖层未显示时才处理点击
		if (!overlayShown)
		{
			// overlayShown blocks further clicks until hideOverlayTask runs 2 s later and
			// hideOverlay clears it.
			overlayShown = true;
			// 到顶部
			overlayView.bringToFront();
			overlayView.setVisibility(View.VISIBLE);
			// 2秒后隐藏覆盖层
			overlayHandler.postDelayed(hideOverlayTask, millisPerSecond * 2);

			// 点击距显示开始的秒数
			long elapsed = System.currentTimeMillis() - startTime;
			// Whole seconds since show(); for example, 4500 ms gives 4.
			int clickSeconds = (int) elapsed / millisPerSecond;
			String jsonUrl = null;
			// 调用webView或浏览器打开网页
			if (adManager.getDownloadType() == 1)
			{
				// Download type 1 opens the click URL. Any other type, which parseAdData limits to
				// 2, calls toggleDownload instead.
				AdFlags.postEnabled = true;
				TordenixAdActivity.clickPosted = false;
				TordenixAdActivity.backPressed = false;
				// 决定是否上报点击
				if (AdConfig.postClickEnabled || adManager.kind != 2)
					isPost = true;
				else
				{
					// Only a kind 2 ad with postClickEnabled off skips the click post, both in the
					// JSON and in the direct reports below.
					AdFlags.postEnabled = false;
					isPost = false;
				}

				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("Code", adCode);
					jsonObj.put("IsPost", isPost ? 1 : 0);
					jsonObj.put("Url", adManager.clickUrl);
					jsonObj.put("AdTID", adManager.name);
					jsonObj.put("ClickTime", clickSeconds);
					jsonObj.put("ClickPI", pi);
					jsonObj.put("PostTime", adManager.postSeconds);
					jsonObj.put("Type", 2);
					jsonUrl = jsonObj.toString();
				} catch (JSONException e) {
					jsonUrl = null;
				}

				// The presence of this asset picks the path: with it, TordenixAdActivity gets the
				// JSON; without it, a browser opens and the click is posted here.
				Drawable drawExit = loadAssetDrawable(activity, "btn_goback_press.png");

				if (drawExit != null)
				{
					Intent adIntent = new Intent(activity, TordenixAdActivity.class);
					adIntent.putExtra("WebUrl", jsonUrl);
					activity.startActivityForResult(adIntent, 0);
				}
				else
				{
					String appUrl = adManager.clickUrl;
					if (appUrl == null)
					{
						Uri uri = Uri.parse("http://www.adnetwork.example");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(intent);
					}
					else if (appUrl.length() > 7)
					{
						String formatUrl = appUrl.substring(0, 7).equals("http://") || appUrl.startsWith("https://") ? appUrl : "http://" + appUrl;
						Uri uri = Uri.parse(formatUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(intent);
					}
					else
					{
						Uri uri = Uri.parse("http://www.adnetwork.example");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(intent);
					}

					if (AdConfig.postClickEnabled || adManager.kind != 2)
					{
						// 上报点击
						reporter.sendClickReport(request.getClickReportUrl(adCode, adManager.name, "" + clickSeconds, pi));
					}
				}
			}
			else
			{
				// For non-web ads the click is reported right away, under the same kind and
				// postClickEnabled rule.
				adManager.toggleDownload();
				if (AdConfig.postClickEnabled || adManager.kind != 2)
				{
					// 上报点击
					reporter.sendClickReport(request.getClickReportUrl(adCode, adManager.name, "" + clickSeconds, pi));
				}
			}
		}
	}

	// 加载广告
	public final void load(boolean bNetReady)
	{
		networkReady = bNetReady;

		// Without a connectivity service or a connected active network, the container is hidden
		// and message 2 is sent, and no request is made.
		boolean cn = false;
		// 检查是否有可用的网络
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null)
		{
			final NetworkInfo ni = cm.getActiveNetworkInfo();
			cn = ni != null && ni.isConnected();
		}
		// 网络不可用时隐藏容器并通知
		if (!cn)
		{
			container.setVisibility(View.GONE);
			sendMessage(2, "");
		}
		else
		{
			// 非静默加载时显示进度条
			if (!silentLoad)
			{
				// 启动超时
				timeoutHandler.postDelayed(timeoutTask, timeoutMillis);
				// 添加进度条
				progressBar = new ProgressBar(activity);
				// show() and cancelCallbacks hide this bar. Silent loads leave progressBar null
				// and start no timeout.
				RelativeLayout.LayoutParams prLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
				prLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				prLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				container.addView(progressBar, prLayout);
			}

			// 建立网络请求
			String requestUrl = AdRequester.baseUrl;
			String httpParam = request.getClientParams(adCode);
			if (loader != null)
			{
				// The client parameters for adCode go to AdRequester.baseUrl, and the reply comes
				// back through AdLoadCallback.
				loader.send(requestUrl, httpParam);
				loader.setListener(new AdLoadCallback(this));
			}
		}
	}

	// 隐藏广告覆盖层
	public final void hideOverlay()
	{
		// 覆盖层视图存在
		if (overlayView != null)
			overlayView.setVisibility(View.GONE);
		// Clearing overlayShown lets reportClick handle the next click.
		overlayShown = false;
	}

	// 取消所有计时器
	public final void cancelCallbacks()
	{
		// Only pending show, report and timeout callbacks are removed; tasks that already ran are
		// unaffected.
		if (putHandler != null)
			putHandler.removeCallbacks(putTask);
		showHandler.removeCallbacks(showTask);
		if (timeoutHandler != null)
			timeoutHandler.removeCallbacks(timeoutTask);
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
		if (closeButton != null)
			closeButton.setVisibility(View.GONE);

		if (adManager != null)
		{
			if (adManager.getView() != null)
				adManager.getView().setVisibility(View.GONE);
			if (adManager.getProgressView() != null)
				adManager.getProgressView().setVisibility(View.GONE);
		}
	}

}
