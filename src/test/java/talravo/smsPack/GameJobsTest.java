/*
 * Exercises the game's own jobs as the engine triggers them through JniTestHelper. System.out is
 * captured in start() because engine calls appear there as lines beginning with engine:, and
 * printed() returns everything written so far. ShadowMobclickAgent.events is static, so it is
 * cleared before each game starts. Each test starts the game from the shared stub lists, then
 * stops the server and restores System.out afterwards. Payments, the gift-code screen, the quit
 * dialog and the market link are checked through printed lines, recorded events, dialogs and
 * started activities.
 */
package talravo.smsPack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.nordelor.jdssjj.mm.CoolMMJuJi;
import com.nordelor.jdssjj.mm.EditMID;
import com.nordelor.jdssjj.mm.R;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import mm.sms.purchasesdk.SMSPurchase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The game's own jobs, from the start as CoolMMJuJi joins them. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

	private final PrintStream saved = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private CoolMMJuJi game;

	@Before
	public void start() throws Exception {
		System.setOut(new PrintStream(out, true, "UTF-8"));
		ShadowMobclickAgent.events.clear();
		game = Launcher.start(new File("stubs/adserver/lists"));
	}

	@After
	public void stop() {
		Launcher.server.stop();
		System.setOut(saved);
	}

	private String printed() throws Exception {
		return out.toString("UTF-8");
	}

	@Test
	public void startShowsTitleAndInitResultAndRequestsTheInterstitial() {
		// The title is the app name followed by the APPID. No progress dialog is left open after
		// start, and the last dialog shows the init result.
		assertEquals(game.getString(R.string.app_name) + "(APPID:YOUR_APP_ID)", game.getTitle().toString());
		for (Dialog d : Launcher.dialogs())
			assertFalse(d instanceof ProgressDialog);
		assertEquals("初始化结果：初始化成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The game's interstitial was loaded at start.
		assertTrue(Launcher.server.reports.contains("act=load&code=YOUR_TORDENIX_APP_ID&result=1"));
	}

	@Test
	public void unpaidOrderTellsTheEngineOfTheFailureAndGrantsNothing() throws Exception {
		// Without paying, item 1 prints GetBuy(400) then GeFailure(1) and never GetBuy(1). Its
		// events end in _2, while item 2's end in _3.
		JniTestHelper.setSMS(1);
		Launcher.settle();
		assertTrue(printed().contains("engine: GetBuy(400)\nengine: GeFailure(1)\n"));
		assertFalse(printed().contains("GetBuy(1)"));
		assertEquals(Arrays.asList("simOn_2", "simFul_2"), ShadowMobclickAgent.events);
	}

	@Test
	public void paidOrderGrantsTheItemWithTheSavedPaycodeElseTheItemsOwn() throws Exception {
		// setPaying(true) makes the order succeed.
		SMSPurchase.getInstance().setPaying(true);
		JniTestHelper.setSMS(2);
		Launcher.settle();
		assertTrue(printed().contains("engine: GetBuy(2)"));
		assertTrue(printed().contains("订购结果：订购成功,Paycode:30000288711007,tradeid:"));
		assertEquals(Arrays.asList("simOn_3", "simSuc_3"), ShadowMobclickAgent.events);

		// A Paycode saved in the data preferences replaces the item's own in the success message.
		game.getSharedPreferences("data", 0).edit().putString("Paycode", "30000999").commit();
		JniTestHelper.setSMS(2);
		Launcher.settle();
		assertTrue(printed().contains("Paycode:30000999,"));
	}

	private EditMID openGiftScreen() throws Exception {
		// Item 200 opens the gift screen as the top activity.
		JniTestHelper.setSMS(200);
		Launcher.settle();
		Activity top = Launcher.top();
		assertTrue(top instanceof EditMID);
		return (EditMID) top;
	}

	private void enter(String code) throws Exception {
		EditMID screen = openGiftScreen();
		EditText edit = (EditText) screen.findViewById(R.id.sample_edit_text0);
		edit.setText(code);
		// Done on the keyboard submits the code and closes the screen, whatever was typed.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Launcher.settle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void giftCodeGrantsOnceAndIsRemembered() throws Exception {
		// A wrong code and an empty one grant nothing.
		enter("9999");
		enter("");
		assertFalse(printed().contains("GetBuy(200)"));
		enter("2148");
		enter("2148");
		// 2148 grants only once, so GetBuy(200) is printed exactly once, counted as split pieces
		// minus one, and the saved file holds 40 bytes.
		assertEquals(1, printed().split("engine: GetBuy\\(200\\)", -1).length - 1);
		assertTrue(new File(game.getFilesDir(), EditMID.SaveStr).length() == 40);
	}

	@Test
	public void backKeyClosesTheGiftScreen() throws Exception {
		EditMID screen = openGiftScreen();
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void quitDialogExitsOnConfirmAndClosesOnCancel() throws Exception {
		// Cancel closes the dialog without exiting, and confirm prints exitGame.
		JniTestHelper.QuitGame(0);
		Launcher.settle();
		assertEquals("是否确定退出游戏", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Launcher.press("取消");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(printed().contains("exitGame"));
		JniTestHelper.QuitGame(0);
		Launcher.settle();
		Launcher.press("确定");
		assertTrue(printed().contains("engine: exitGame"));
	}

	@Test
	public void moreGamesOpensTheMarket() {
		JniTestHelper.MoreGames();
		// Exactly one VIEW intent goes to the market, and nothing is started after it.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().startsWith("http://a.10086.cn/pams2/s/s.do?"));
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
