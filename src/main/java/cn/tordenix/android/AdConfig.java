package cn.tordenix.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Settings from the first record of the ad list, shared by every ad, and the URLs of the
 * requests and reports, all on AdRequester.baseUrl.
 */
public class AdConfig {

	public static String primaryValue;
	public static String secondaryValue;
	public static String tertiaryValue;
	public static boolean optionFlag = false;
	public static boolean postClickEnabled = false;
	public static boolean timeoutReportEnabled = false;
	public static int sortMode = 0;
	public static boolean extraFlag = false;
	public static String extraValue;
	public static String wallUrl;

	private Context context;

	public AdConfig(Context context) {
		this.context = context;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public final String getClientParams(String code) {
		return "code=" + encode(code);
	}

	public final String getWallParams(String code) {
		return "code=" + encode(code);
	}

	public final String getLoadReportUrl(String code, String result) {
		return AdRequester.baseUrl + "?act=load&code=" + encode(code) + "&result=" + encode(result);
	}

	public final String getClickReportUrl(String code, String ad, String seconds, String pi) {
		return AdRequester.baseUrl + "?act=click&code=" + encode(code) + "&ad=" + encode(ad)
				+ "&time=" + encode(seconds) + "&pi=" + encode(pi);
	}

	public final String getTimeoutReportUrl(String code, String ad) {
		return AdRequester.baseUrl + "?act=show&code=" + encode(code) + "&ad=" + encode(ad);
	}

	/**
	 * step 1: download started, 2: download finished, 3: click.
	 */
	public final String buildUrl(String code, String ad, String step) {
		return AdRequester.baseUrl + "?act=download&code=" + encode(code) + "&ad=" + encode(ad)
				+ "&step=" + encode(step);
	}

	/**
	 * The type of the active network (ConnectivityManager.TYPE_*), -1 without one.
	 */
	public final int getFilterValue(int kind) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? -1 : info.getType();
	}
}
