/*
 * Wraps the SMS purchase SDK for a single billing flow. The constructor is called from
 * JniTestHelper.init. It registers itself as the static Demo.demo, configures the SDK with the app
 * id and key, and starts SDK initialisation with an IAPListener. It then shows a progress dialog
 * that stays up until IAPListener.onBillingFinish dismisses it. A purchase starts with setSmS,
 * which reloads the pay code and posts ITEM0 to mHandler, whose handler calls order to send the
 * SMS order. The pay code comes from the "data" shared preferences, falling back to the smsMessage
 * entry picked by JniTestHelper.SIM_ID.
 */
package talravo.smsPack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.nordelor.jdssjj.mm.R;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class Demo implements View.OnClickListener {
	private final String TAG = "Demo"; // LOG 标记

	public final static int ITEM0 = 1;// 计费 item 按钮

	private static final int PRODUCT_NUM = 1;// 计费点

	private final static String APPID = "YOUR_APP_ID"; // 商户应用ID

	private final static String APPKEY = "YOUR_APP_KEY"; // 商户签名key
	private final static String PRODUCTNUM = "ProductNUM";
	private final static String PAYCODE = "Paycode";
	// 定义一系列的 SMS 计费点
	private final static String[] smsMessage = { "30000288711005",

	"30000288711006",

	"30000288711007",

	"30000288711008",

	"30000288711009",

	"30000288711009", "30000288711009" };

	private Context context;
	public Activity instance;

	private ProgressDialog mProgressDialog;
	private String mPaycode;
	private EditText mPaycodeView;
	private int mProductNum;
	IAPListener mListener;// Listener
	public SMSPurchase purchase;// 计费类

	/**
	 * Created without a looper argument, so messages run on the thread that constructed this Demo;
	 * setSmS goes through it rather than calling order directly.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ITEM0:
				order(context, mListener);
				break;
			}
		}
	};// 计费处理Handler

	/**
	 * Trims the text typed into mPaycodeView, saves it to preferences and makes it the pay code
	 * for later orders; does nothing while mPaycodeView is null.
	 */
	private DialogInterface.OnClickListener mOkListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			if (mPaycodeView != null) {
				String paycode = mPaycodeView.getText().toString().trim();
				savePaycode(paycode);
				mPaycode = paycode;
			}
		}

	};

	public static Demo demo; // 静态 Demo 实例

	public Demo(Context context, Activity activity) {

		instance = activity;
		this.context = context;
		demo = this;
		// 设置标题
		instance.setTitle(instance.getResources().getString(R.string.app_name)
				+ "(APPID:" + APPID + ")");
		mProgressDialog = new ProgressDialog(instance);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("请稍候...");
		this.context = context;

		IAPHandler iapHandler = new IAPHandler(instance);

		// 初始化程序paycode
		mPaycode = readPaycode();
		mListener = new IAPListener(instance, iapHandler);

		purchase = SMSPurchase.getInstance();

		// Each SDK call has its own try block, so a failing setAppInfo still lets smsInit run and
		// the progress dialog still appears.
		try {

			purchase.setAppInfo(APPID, APPKEY);

		} catch (Exception e) {

			e.printStackTrace();

		}

		try {

			// 初始化SDK
			purchase.smsInit(this.context, mListener);

		} catch (Exception e) {

			e.printStackTrace();

		}
		showProgressDialog();
	}

	public void setSmS() {
		mPaycode = readPaycode();
		purchase = SMSPurchase.getInstance();
		mHandler.sendEmptyMessage(ITEM0); // 进行发送短信操作
	}

	@Override
	public void onClick(View v) {

	}

	// 计费指令, Handle sending SMS Order
	public void order(Context context, OnSMSPurchaseListener listener) {

		try {
			// Uses the context argument, but passes the field mListener rather than the listener
			// argument; the outcome arrives through IAPListener.onBillingFinish.
			purchase.smsOrder(context, mPaycode, mListener, "test!!!");

		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	private void showProgressDialog() {
		// Recreates the dialog if none exists and calls show only when it is not already visible,
		// so repeated calls do not stack dialogs.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(instance);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候.....");
		}
		if (!mProgressDialog.isShowing())
			mProgressDialog.show();

	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	private void savePaycode(String paycode) {
		SharedPreferences.Editor sharedata = instance.getSharedPreferences(
				"data", 0).edit();
		sharedata.putString(PAYCODE, paycode);
		sharedata.commit();
	}

	/*
	 * 通过简单的MessageBox显示订购方式
	 * 
	 * @param title 显示标题
	 * 
	 * @param msg 显示内容
	 */

	public void showDialog(String title, String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);

		builder.setIcon(context.getResources().getDrawable(R.drawable.icon));

		// A null message is replaced so the dialog always has text to show.
		if (null == msg) {

			msg = "Undefined error";

		}

		builder.setMessage(msg);

		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();

					}

				});

		builder.create().show();

	}

	private String readPaycode() {
		SharedPreferences sharedPreferences = instance.getSharedPreferences(
				"data", 0);

		// A saved pay code takes precedence over smsMessage; with nothing saved and SIM_ID 2, the
		// result is smsMessage[2].
		String paycode = sharedPreferences.getString(PAYCODE,
				smsMessage[JniTestHelper.SIM_ID]);

		return paycode;
	}
}
