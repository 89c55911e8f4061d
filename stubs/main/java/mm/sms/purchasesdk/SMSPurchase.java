// Stand-in for the SMS billing SDK (mm.sms.purchasesdk): no SMS is sent and nothing is charged.
// Every order answers unpaid unless a test's own call to setPaying(true) makes it pay. Callbacks
// come on the main looper, as the real SDK's do.
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class SMSPurchase {

	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 1001;
	public static final int ORDER_UNPAID = 1401;

	private static SMSPurchase instance;

	private final Handler main = new Handler(Looper.getMainLooper());
	private String appId;
	private boolean paying;
	private int orders;

	public static synchronized SMSPurchase getInstance() {
		if (instance == null)
			instance = new SMSPurchase();
		return instance;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case ORDER_OK:
			return "订购成功";
		case ORDER_UNPAID:
			return "订购失败：未付费";
		default:
			return "未知错误(" + code + ")";
		}
	}

	/** For tests only: whether the following orders are paid. */
	public void setPaying(boolean paying) {
		this.paying = paying;
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
	}

	public void smsInit(Context context, final OnSMSPurchaseListener listener) {
		main.post(new Runnable() {
			public void run() {
				listener.onInitFinish(INIT_OK);
			}
		});
	}

	public void smsOrder(Context context, final String paycode, final OnSMSPurchaseListener listener,
			String userData) {
		final int code = paying ? ORDER_OK : ORDER_UNPAID;
		final HashMap<String, String> result = new HashMap<String, String>();
		if (code == ORDER_OK) {
			result.put("Paycode", paycode);
			result.put("TradeID", appId + "-" + System.currentTimeMillis() + "-" + (++orders));
		}
		main.post(new Runnable() {
			public void run() {
				listener.onBillingFinish(code, result);
			}
		});
	}
}
