/*
 * Holds static glue between the game's native methods and Android services. init must run first:
 * it loads the interstitial ad, stores the activity and context used by dialogs and analytics, and
 * builds the Demo billing wrapper for the default channel. setSMS then dispatches on an index to
 * show an ad, open the EditMID code screen or start an SMS purchase. QuitGame posts to mHandler,
 * whose confirm dialog ends in the native exitGame, and UMeng turns numeric ids into analytics
 * event names.
 */
package talravo.smsPack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.tordenix.android.TordenixInScreenAd;

import com.nordelor.jdssjj.mm.CoolMMJuJi;
import com.nordelor.jdssjj.mm.EditMID;
import com.umeng.analytics.MobclickAgent;

public class JniTestHelper {

	static Demo chinaMM;

	static Intent intent;
	static Intent intent1;

	// 插屏广告
	public static TordenixInScreenAd m_InScreenAd;

	public static Context context = null;

	public static final int China_Mobile_Market = 99;// 市场
	public static final int China_Mobile = 100;// 移动
	public static final int China_Unicom = 101;// 联通
	public static final int China_LoveGame = 102;// 电信
	public static final int China_QQGame = 103;// QQ

	static Activity instance;
	// 游戏当前短信渠道
	public static int GameSmS = China_Mobile_Market;
	/**
	 * Index of the purchase in progress; set by setSMS and read by Demo.readPaycode and
	 * IAPListener to pick a pay code and analytics ids.
	 */
	public static int SIM_ID = 0;

	/**
	 * Created during class initialisation without a looper argument, so it binds to that thread's
	 * looper. Only what 0 is handled; it shows an exit confirmation whose positive button calls
	 * exitGame.
	 */
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AlertDialog alertDialog = new AlertDialog.Builder(context)
						.setMessage("是否确定退出游戏")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										exitGame();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create();
				alertDialog.show();

				break;
			}
		}

	};

	public static void init(Activity mainActivity, Context con) {
		// 插屏广告
		m_InScreenAd = new TordenixInScreenAd(mainActivity, "YOUR_TORDENIX_APP_ID",
				true);
		m_InScreenAd.LoadInScreenAd(true);

		intent1 = new Intent(Intent.ACTION_VIEW);
		intent1.setData(Uri
				.parse("http://a.10086.cn/pams2/s/s.do?c=211&j=l&sflag=1&mmsg=ExampleSoft&lnpsgt=all&lnpspn=1&lnpsk=%E6%88%98%E5%9C%B0&lnpsr=1&lnpst=0&cuid=YOUR_CUID&gId=YOUR_GAME_ID&blockId=17317&p=72&lnpsid=48164296c30844d38100d85449978da7"));

		instance = mainActivity;
		context = con;

		// Demo is built only for the China_Mobile_Market channel, so a purchase through setSMS on
		// that channel depends on init having run first.
		if (GameSmS == China_Mobile_Market)
			chinaMM = new Demo(con, mainActivity);
	}

	/**
	 * 101 and 200 are checked first, so they never become SIM_ID. Any other index, for example 2,
	 * sets SIM_ID to 2, starts the order through Demo.setSmS and sends UMeng(103).
	 */
	public static void setSMS(final int Index) {
		if (Index == 101) {
			// Shows the ad only when one is already loaded; otherwise it only requests one, and
			// nothing is shown on this call.
			if (m_InScreenAd.IsInScreenAdLoad()) {
				// 广告已经请求完毕
				m_InScreenAd.ShowInScreenAd();
			} else {
				// 请求广告
				m_InScreenAd.LoadInScreenAd(true);
			}
		} else if (Index == 200) {

			Intent intent = new Intent();
			intent.setClass(CoolMMJuJi.cmmAct, EditMID.class);
			CoolMMJuJi.cmmAct.startActivity(intent);

		} else {

			SIM_ID = Index;

			switch (GameSmS) {

			// 市场（友盟）
			case China_Mobile_Market:
				chinaMM.setSmS();

				// 友盟统计
				JniTestHelper.UMeng(SIM_ID + 101);
				break;

			}
		}
	}

	public static void GOHome() {
	}

	public static native void exitApp();

	// 统计信息
	public static native void GetBuy(int Grade);

	public static native void GeFailure(int index);

	// 计数信息
	static void UMeng(int _id) {
		// Ids 101–105, 111–115 and 121–125 map to start, success and failure events for SIM_ID
		// 0–4, using offsets 101, 111 and 121; any other id sends nothing.
		switch (_id) {
		case 101:
			MobclickAgent.onEvent(instance, "simOn_1");
			break;
		case 102:
			MobclickAgent.onEvent(instance, "simOn_2");
			break;
		case 103:
			MobclickAgent.onEvent(instance, "simOn_3");
			break;
		case 104:
			MobclickAgent.onEvent(instance, "simOn_4");
			break;
		case 105:
			MobclickAgent.onEvent(instance, "simOn_5");
			break;
		case 111:
			MobclickAgent.onEvent(instance, "simSuc_1");
			break;
		case 112:
			MobclickAgent.onEvent(instance, "simSuc_2");
			break;
		case 113:
			MobclickAgent.onEvent(instance, "simSuc_3");
			break;
		case 114:
			MobclickAgent.onEvent(instance, "simSuc_4");
			break;
		case 115:
			MobclickAgent.onEvent(instance, "simSuc_5");
			break;
		case 121:
			MobclickAgent.onEvent(instance, "simFul_1");
			break;
		case 122:
			MobclickAgent.onEvent(instance, "simFul_2");
			break;
		case 123:
			MobclickAgent.onEvent(instance, "simFul_3");
			break;
		case 124:
			MobclickAgent.onEvent(instance, "simFul_4");
			break;
		case 125:
			MobclickAgent.onEvent(instance, "simFul_5");
			break;
		}
	}

	static void MoreGames() {
		JniTestHelper.intent = new Intent(Intent.ACTION_VIEW);

		// China_LoveGame opens its own page, while China_Mobile_Market (the default) and any
		// unlisted channel open the market page; China_Mobile and China_Unicom open nothing.
		switch (GameSmS) {

		case China_LoveGame:
			JniTestHelper.intent.setData(Uri
					.parse("http://wapgame.189.cn"));
			JniTestHelper.instance.startActivity(JniTestHelper.intent);
			break;
			
		case China_Mobile_Market:
			JniTestHelper.intent.setData(Uri.parse(
					"http://a.10086.cn/pams2/s/s.do?c=211&j=l&sflag=1&mmsg=ExampleSoft&lnpsgt=all&lnpspn=1&lnpsk=%E6%88%98%E5%9C%B0&lnpsr=1&lnpst=0&cuid=YOUR_CUID&gId=YOUR_GAME_ID&blockId=17317&p=72&lnpsid=48164296c30844d38100d85449978da7"));
			JniTestHelper.instance.startActivity(JniTestHelper.intent);
			break;
			
		case China_Mobile:
		case China_Unicom:
			break;

		default:
			JniTestHelper.intent.setData(Uri.parse(
					"http://a.10086.cn/pams2/s/s.do?c=211&j=l&sflag=1&mmsg=ExampleSoft&lnpsgt=all&lnpspn=1&lnpsk=%E6%88%98%E5%9C%B0&lnpsr=1&lnpst=0&cuid=YOUR_CUID&gId=YOUR_GAME_ID&blockId=17317&p=72&lnpsid=48164296c30844d38100d85449978da7"));
			JniTestHelper.instance.startActivity(JniTestHelper.intent);
			break;
		}

	}

	public static native void exitGame();

	public static void ExitGameActivity() {
	}

	private static void showTipDialog(String title, String msg) {
	}

	public static void QuitGame(int Index) {
		// Skipped on the China_Mobile channel; passing 0 brings up the exit dialog, and other
		// values are posted but ignored by mHandler.
		if (GameSmS != China_Mobile)
			mHandler.sendEmptyMessage(Index);
	}
}
