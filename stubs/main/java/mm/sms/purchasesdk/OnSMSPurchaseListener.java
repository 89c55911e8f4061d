// Stand-in for the SMS billing SDK's listener (mm.sms.purchasesdk): only what the game calls.
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {

	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap arg1);
}
