/*
 * Receives SMS SDK callbacks. Initialisation results are forwarded as an INIT_FINISH message to
 * the IAPHandler. Billing results are reported to the native side and to the analytics events in
 * JniTestHelper, and then the progress dialog owned by Demo.demo is closed.
 */
package talravo.smsPack;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class IAPListener implements OnSMSPurchaseListener {
	private final String TAG = "IAPListener";

	private IAPHandler iapHandler;

	public IAPListener(Context context, IAPHandler iapHandler) {
		this.iapHandler = iapHandler;
	}

	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);
		Message msg = iapHandler.obtainMessage(IAPHandler.INIT_FINISH);
		String result = "初始化结果：" + SMSPurchase.getReason(code);
		msg.obj = result;
		msg.sendToTarget();
	}

	public void onBillingFinish(int code, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "";
		result = "订购结果：订购成功";

		// Only codes 1001 and 1214 count as success. With SIM_ID 2, success calls GetBuy(2) and
		// UMeng(113), while failure calls GetBuy(400), GeFailure(2) and UMeng(123).
		if (code != 1001 && code != 1214) {
			// 订购失败
			result = "订购结果：" + SMSPurchase.getReason(code);
			JniTestHelper.GetBuy(400);
			JniTestHelper.GeFailure(JniTestHelper.SIM_ID);
			// 友盟统计 失败(界面的提示就不弄了)
			JniTestHelper.UMeng(JniTestHelper.SIM_ID + 121);
		} else {
			// 订购成功
			JniTestHelper.GetBuy(JniTestHelper.SIM_ID);
			// 友盟统计
			JniTestHelper.UMeng(JniTestHelper.SIM_ID + 111);

			if (arg1 != null) {
				String paycode = (String) arg1.get("Paycode");

				if ((paycode != null) && (paycode.trim().length() != 0))
					result = result + ",Paycode:" + paycode;

				String tradeId = (String) arg1.get("TradeID");
				if ((tradeId != null) && (tradeId.trim().length() != 0))
					result = result + ",tradeid:" + tradeId;
			}
		}

		// 取消显示正在加载图片
		Demo.demo.dismissProgressDialog();
		System.out.println(result);
	}

}
