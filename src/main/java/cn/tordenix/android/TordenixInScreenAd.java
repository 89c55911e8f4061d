/*
 * Wraps an InScreenAdView and tracks its status. The status is NORMAL after construction, LOADING
 * after LoadInScreenAd, SHOW after ShowInScreenAd and CLOSE after DisScreenAd. ShowInScreenAd acts
 * only once the status is LOADOK, which none of these methods set. That step is left to
 * InScreenAdHandler, which is given this object. Listeners are stored in onInScreenAdListener for
 * other code to call.
 */
package cn.tordenix.android;

import android.content.Context;
import android.os.Handler;

public class TordenixInScreenAd {

	private static AdLogger logger = new AdLogger(
			TordenixInScreenAd.class.getSimpleName());

	private InScreenAdView adCore = null;

	private String adId;

	public static final int INSCREEN_STATUS_NORMAL = 0x01;

	public static final int INSCREEN_STATUS_NONET = 0x02;

	public static final int INSCREEN_STATUS_LOADING = 0x03;

	public static final int INSCREEN_STATUS_LOADOK = 0x04;

	public static final int INSCREEN_STATUS_SHOW = 0x05;

	public static final int INSCREEN_STATUS_LOADERROR = 0x06;

	public static final int INSCREEN_STATUS_CLOSE = 0x07;

	private static int loadFlags = 0x0003 << 0x10;

	private static int showFlags = 0x0004 << 0x10;

	public Handler handler = new InScreenAdHandler(this);

	boolean autoClose = false;

	boolean loadRequested = false;

	int status = 0;

	Context context;

	public TordenixInScreenAd(Context context, String adId, boolean autoclose) {
		super();

		this.context = context;
		this.adId = adId;
		this.autoClose = autoclose;

		this.status = INSCREEN_STATUS_NORMAL;
		this.adCore = new InScreenAdView(this.context, handler, adId,
				this.autoClose);
	}

	public boolean IsInScreenAdLoad() {
		boolean bRet = false;
		if (this.status == INSCREEN_STATUS_LOADOK)
			bRet = true;

		return bRet;
	}

	/**
	 * True while shown. Without autoClose it is also true while loading.
	 */
	public boolean IsInScreenAdRuning() {
		boolean bRet = false;
		if (this.status == INSCREEN_STATUS_SHOW
				|| (this.autoClose == false && this.status == INSCREEN_STATUS_LOADING))
			bRet = true;

		return bRet;
	}

	public OnInScreenAdListener onInScreenAdListener;

	public void LoadInScreenAd(boolean isTest) {
		// 未获得权限时不加载
		boolean bPermission = false;

		bPermission = PermissionChecker.checkPermissions(this.context);
		if (!bPermission)
			return;

		// A load starts only from NORMAL, NONET, LOADERROR, CLOSE or 0, so repeated calls during a
		// load or show are ignored.
		if (this.status == INSCREEN_STATUS_LOADING
				|| this.status == INSCREEN_STATUS_LOADOK
				|| this.status == INSCREEN_STATUS_SHOW)
			return;

		// Stores the test flag that was passed in, not whether a load is pending.
		this.loadRequested = isTest;
		this.status = INSCREEN_STATUS_LOADING;

		this.adCore.load(isTest);
	}

	public void ShowInScreenAd() {
		if (this.status != INSCREEN_STATUS_LOADOK)
			return;

		this.status = INSCREEN_STATUS_SHOW;

		this.adCore.show();
	}

	/**
	 * Sets CLOSE even if the ad was never shown, which lets a later LoadInScreenAd start again.
	 */
	public void DisScreenAd() {
		if (this.adCore != null) {
			this.status = INSCREEN_STATUS_CLOSE;
			this.adCore.hide();
		}
	}

	public void setOnInScreenAdListener(OnInScreenAdListener listener) {
		this.onInScreenAdListener = listener;
		return;
	}
}
