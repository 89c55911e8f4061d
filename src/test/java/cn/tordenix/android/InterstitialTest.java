/*
 * Covers the interstitial that the game creates at start and loads again whenever
 * JniTestHelper.setSMS(101) is called. start() writes the ad list under the app code into a
 * temporary folder and starts the game, and only then sets a listener, so the start-up load
 * reports nothing to heard. The controller is reached by reflection through the adCore field and
 * holds the ad view, close button, overlay and container. Timing tests advance the clock with
 * Launcher.pass and check the requests the stub server recorded. The last test calls
 * AdBannerController.parseAdData directly to pin down which lists are accepted.
 */
package cn.tordenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import com.nordelor.jdssjj.mm.CoolMMJuJi;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import talravo.smsPack.JniTestHelper;
import talravo.smsPack.Launcher;

/** The interstitial, from the game's start and its setSMS(101). */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

	/**
	 * The code the game's own interstitial uses, which is also the name of its list file.
	 */
	static final String CODE = "YOUR_TORDENIX_APP_ID";
	/**
	 * Ten config fields, the fourth (300_250) giving the ad size.
	 */
	static final String CONFIG = "p1|p2|p3|300_250|0|1|1|0|0|x";

	@Rule
	public TemporaryFolder lists = new TemporaryFolder();
	CoolMMJuJi game;
	final List<String> heard = new ArrayList<>();

	/** An ad record: id ad1, the given kind, creative type and click action; close button after 3 s. */
	static String ad(int kind, int type, int click) {
		String creative = type == 2 ? "page.html" : "ad.png";
		String target = click == 2 ? "app.apk" : "page.html";
		// After the two URLs come 5, 4, 2, 3, 10 and two 0_1 pairs. parseRules shows that 4 is the
		// show-report delay and 3 the display time, with 5 used when 3 is unreadable. Type 2 loads
		// a page into a WebView, and type 3 gives an AdLoadingView.
		return "ad1|Game|" + kind + "|" + type + "|" + click + "|http://{host}/files/" + creative
				+ "|http://{host}/files/" + target + "|5|4|2|3|10|0_1|0_1";
	}

	void start(String list) throws Exception {
		Files.write(new File(lists.getRoot(), CODE).toPath(), list.getBytes("UTF-8"));
		game = Launcher.start(lists.getRoot());
		// The listener is set after start, so the start-up load's ok is never heard.
		inScreenAd().setOnInScreenAdListener(listener());
	}

	@After
	public void stop() {
		Launcher.server.stop();
	}

	TordenixInScreenAd inScreenAd() {
		return JniTestHelper.m_InScreenAd;
	}

	AdBannerController controller() {
		// The field is read by name, so renaming adCore breaks these tests.
		InScreenAdView core = ReflectionHelpers.getField(inScreenAd(), "adCore");
		return core.controller;
	}

	OnInScreenAdListener listener() {
		return new OnInScreenAdListener() {
			public void onLoadAdOk() { heard.add("ok"); }
			public void onLoadAdError(String error) { heard.add("error " + error); }
			public void onNetWorkError() { heard.add("no network"); }
			public void onClose() { heard.add("close"); }
		};
	}

	boolean reported(String query) {
		return Launcher.server.reports.contains(query);
	}

	@Test
	public void loadsShowsClosesAndShowsAgain() throws Exception {
		start(CONFIG + "," + ad(2, 1, 1));
		AdBannerController c = controller();
		// The start-up load has already shown the ad.
		assertEquals(TordenixInScreenAd.INSCREEN_STATUS_SHOW, inScreenAd().status);
		assertTrue(c.adManager.getView().isShown());
		assertTrue(reported("act=load&code=" + CODE + "&result=1"));
		assertFalse(c.closeButton.isShown());
		new TordenixInScreenAd(game, "OTHER", true); // another interstitial keeps its own code
		// The close button appears at 3 s, while the show report waits until 4 s.
		Launcher.pass(3);
		assertTrue(c.closeButton.isShown());
		assertFalse(reported("act=show&code=" + CODE + "&ad=ad1"));
		Launcher.pass(1);
		assertTrue(reported("act=show&code=" + CODE + "&ad=ad1"));

		// Closing sets status CLOSE, hides the container and reaches the listener once.
		c.closeButton.performClick();
		Launcher.settle();
		assertEquals(TordenixInScreenAd.INSCREEN_STATUS_CLOSE, inScreenAd().status);
		assertEquals(View.GONE, c.container.getVisibility());
		assertEquals(List.of("close"), heard);

		// setSMS(101) loads and shows the ad again, and this time the listener hears ok.
		JniTestHelper.setSMS(101);
		Launcher.settle();
		assertEquals(List.of("close", "ok"), heard);
		assertTrue(c.adManager.getView().isShown());
	}

	@Test
	public void tapOpensTheAdBrowserWithTheClickOnceWhileTheOverlayShows() throws Exception {
		start(CONFIG + "," + ad(2, 3, 1));
		AdBannerController c = controller();
		// A type 3 creative is shown as an AdLoadingView.
		assertTrue(c.adManager.getView() instanceof AdLoadingView);
		View ad = c.adManager.getView();
		// The second tap, while the overlay is still up, starts nothing.
		Launcher.tap(ad, 10, 20);
		Launcher.tap(ad, 10, 20);
		assertTrue(c.overlayView.isShown());
		Intent intent = Launcher.started.get(0);
		assertEquals(1, Launcher.started.size());
		assertEquals(TordenixAdActivity.class.getName(), intent.getComponent().getClassName());
		JSONObject json = new JSONObject(intent.getStringExtra("WebUrl"));
		assertEquals(CODE, json.getString("Code"));
		assertEquals(1, json.getInt("IsPost"));
		assertEquals("http://" + Launcher.server.host() + "/files/page.html", json.getString("Url"));
		assertEquals("ad1", json.getString("AdTID"));
		// The tap point, written as x_y floats.
		assertEquals("10.0_20.0", json.getString("ClickPI"));
		assertEquals(2, json.getInt("PostTime"));
		assertEquals(2, json.getInt("Type"));
		// The overlay goes after 2 s, and the click report carries time=0 and the tap point.
		Launcher.pass(2);
		assertFalse(c.overlayView.isShown());
		assertTrue(reported("act=click&code=" + CODE + "&ad=ad1&time=0&pi=10.0_20.0"));

		// without btn_goback_press.png the link opens in the browser as it is
		Activity bare = Robolectric.buildActivity(BannerTest.NoAssets.class).setup().get();
		Files.write(new File(lists.getRoot(), CODE).toPath(), (CONFIG + "," + ad(2, 1, 1).replace("http://{host}/files/page", "https://{host}/files/page")).getBytes());
		TordenixInScreenAd plain = new TordenixInScreenAd(bare, CODE, true);
		plain.LoadInScreenAd(true);
		Launcher.settle();
		plain.ShowInScreenAd();
		Launcher.tap(((InScreenAdView) ReflectionHelpers.getField(plain, "adCore")).controller.adManager.getView(), 1, 1);
		// The plain https link is handed over as the intent data.
		assertEquals("https://" + Launcher.server.host() + "/files/page.html", Launcher.started.get(Launcher.started.size() - 1).getDataString());
	}

	@Test
	public void tapOnADownloadAdStartsTheApkDownload() throws Exception {
		// With click action 2 the tap downloads the apk, shows a toast with the title, and reports
		// step 1 and the click. Step 2 is reported once the file is done, followed by the install
		// intent.
		start(CONFIG + "," + ad(2, 1, 2));
		View ad = controller().adManager.getView();
		Launcher.tap(ad, 10, 20);
		Launcher.settle();
		assertEquals("Game 开始下载...", ShadowToast.getTextOfLatestToast());
		assertTrue(reported("act=download&code=" + CODE + "&ad=ad1&step=1"));
		assertTrue(reported("act=click&code=" + CODE + "&ad=ad1&time=0&pi=10.0_20.0"));
		for (int i = 0; i < 50 && !reported("act=download&code=" + CODE + "&ad=ad1&step=2"); i++)
			Launcher.settle();
		assertTrue(reported("act=download&code=" + CODE + "&ad=ad1&step=2"));
		Intent install = Launcher.started.get(Launcher.started.size() - 1);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/DownloadAdTordenix/app.apk"));

		// After 2 s another tap installs the already downloaded file, with the same data URI.
		Launcher.pass(2);
		Launcher.started.clear();
		Launcher.tap(ad, 10, 20);
		Launcher.settle();
		assertEquals(install.getData(), Launcher.started.get(0).getData());
	}

	@Test
	public void webCreativeCountsAsLoadedWhenItsPageFinishesElseFailsAfterItsTimeout() throws Exception {
		start(CONFIG + "," + ad(2, 2, 1));
		// Type 2 loads the target page into a WebView, and the load counts as done only on
		// onPageFinished, which is fired here by hand.
		WebView page = (WebView) controller().adManager.getView();
		assertEquals("http://" + Launcher.server.host() + "/files/page.html", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		Launcher.settle();
		assertEquals(TordenixInScreenAd.INSCREEN_STATUS_SHOW, inScreenAd().status);

		controller().closeButton.performClick();
		Launcher.settle();
		// With the https page nothing fires onPageFinished, so the load fails on its own timeout
		// within 7 s and is reported with result 2.
		Files.write(new File(lists.getRoot(), CODE).toPath(), (CONFIG + "," + ad(2, 2, 1).replace("http://{host}/files/page", "https://{host}/files/page")).getBytes());
		JniTestHelper.setSMS(101);
		Launcher.settle();
		assertEquals("https://" + Launcher.server.host() + "/files/page.html", shadowOf(page).getLastLoadedUrl());
		Launcher.pass(7);
		// The sequence is ok from the first page, then close, then the load error.
		assertEquals(List.of("ok", "close", "error 加载广告失败"), heard);
		assertTrue(reported("act=load&code=" + CODE + "&result=2"));
	}

	@Test
	public void loadErrorsReachTheListener() throws Exception {
		start("0");
		// An empty list leaves status CLOSE from start.
		assertEquals(TordenixInScreenAd.INSCREEN_STATUS_CLOSE, inScreenAd().status);
		JniTestHelper.setSMS(101);
		Launcher.settle();
		assertEquals("error 无广告匹配", heard.get(0));

		// A config with an extra field and an image the server lacks gives a load failure with
		// result 2.
		Files.write(new File(lists.getRoot(), CODE).toPath(), (CONFIG + "|x," + ad(2, 1, 1).replace("ad.png", "none.png")).getBytes());
		JniTestHelper.setSMS(101);
		Launcher.settle();
		assertEquals("error 加载广告失败", heard.get(1));
		assertTrue(reported("act=load&code=" + CODE + "&result=2"));

		// A list with no config line, only an ad record, gives a different error text.
		Files.write(new File(lists.getRoot(), CODE).toPath(), ad(2, 1, 1).getBytes());
		JniTestHelper.setSMS(101);
		Launcher.settle();
		assertEquals("error 加载广告失败！！！", heard.get(2));

		// With the server down the request fails, giving yet another text.
		Launcher.server.stop();
		JniTestHelper.setSMS(101);
		Launcher.settle();
		assertEquals("error 加载广告失败！", heard.get(3));
	}

	@Test
	public void withoutNetworkOrPermissionsNothingIsRequested() throws Exception {
		start(CONFIG + "," + ad(2, 1, 1));
		// Requests counted so far; neither case below may add one.
		int requests = Launcher.server.reports.size();
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no network the status becomes NONET and the listener hears no network.
		shadowOf(cm).setActiveNetworkInfo(null);
		TordenixInScreenAd offline = new TordenixInScreenAd(game, CODE, true);
		offline.setOnInScreenAdListener(listener());
		offline.LoadInScreenAd(true);
		Launcher.settle();
		assertEquals(List.of("no network"), heard);
		assertEquals(TordenixInScreenAd.INSCREEN_STATUS_NONET, offline.status);

		// Without READ_PHONE_STATE the load does nothing: status stays NORMAL and no request is
		// sent.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.READ_PHONE_STATE");
		TordenixInScreenAd denied = new TordenixInScreenAd(game, CODE, true);
		denied.LoadInScreenAd(true);
		Launcher.settle();
		assertEquals(TordenixInScreenAd.INSCREEN_STATUS_NORMAL, denied.status);
		assertEquals(requests, Launcher.server.reports.size());
	}

	@Test
	public void nonSilentLoadShowsItselfAndTimesOutAfterTenSeconds() throws Exception {
		// A second code, WEB, with a web creative, for the non-silent instance.
		Files.write(new File(lists.getRoot(), "WEB").toPath(), (CONFIG + "," + ad(2, 2, 1)).getBytes("UTF-8"));
		start(CONFIG + "," + ad(2, 1, 1));
		TordenixInScreenAd shown = new TordenixInScreenAd(game, "WEB", false);
		shown.setOnInScreenAdListener(listener());
		InScreenAdView core = ReflectionHelpers.getField(shown, "adCore");
		core.controller.adManager.timeoutMillis = 60000; // a page still loading at 10 s
		// A non-silent load shows the view while loading, then gives up after 10 s with its own
		// timeout error and hides the view, regardless of the longer timeoutMillis.
		shown.LoadInScreenAd(false);
		Launcher.settle();
		assertTrue(core.isShown());
		Launcher.pass(10);
		assertEquals(List.of("error 加载广告超时"), heard);
		assertFalse(core.isShown());
		WebView page = (WebView) core.controller.adManager.getView();
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		Launcher.settle();
	}

	@Test
	public void reportsFollowTheConfigFlags() throws Exception {
		// kind 1 with timeoutReportEnabled off: no show report; kind 2 with postClickEnabled off: no click report
		start("p1|p2|p3|300_250|0|0|0|0|0|x," + ad(1, 1, 2));
		Launcher.pass(5);
		assertFalse(reported("act=show&code=" + CODE + "&ad=ad1"));
		controller().closeButton.performClick();
		Launcher.settle();
		Files.write(new File(lists.getRoot(), CODE).toPath(), ("p1|p2|p3|300_250|0|0|0|0|0|x," + ad(2, 1, 1)).getBytes());
		JniTestHelper.setSMS(101);
		Launcher.settle();
		Launcher.tap(controller().adManager.getView(), 1, 1);
		// With postClickEnabled off the page JSON has IsPost 0.
		assertEquals(0, new JSONObject(Launcher.started.get(0).getStringExtra("WebUrl")).getInt("IsPost"));
		Launcher.pass(5);
		assertTrue(reported("act=show&code=" + CODE + "&ad=ad1"));
		for (String r : Launcher.server.reports)
			assertFalse(r, r.startsWith("act=click"));
	}

	@Test
	public void parseRules() throws Exception {
		start("0");
		AdBannerController c = controller();
		String good = ad(2, 1, 1);
		// Accepted; the width is 300 scaled by the display density.
		assertTrue(AdBannerController.parseAdData(c, CONFIG + "," + good));
		assertEquals((int) (300 * game.getResources().getDisplayMetrics().density), c.adWidth);
		assertEquals(3, c.adManager.displaySeconds);
		assertEquals(4, c.adManager.showReportSeconds);
		// A non-numeric ninth config field is tolerated.
		assertTrue(AdBannerController.parseAdData(c, "p1|p2|p3|300_250|0|1|1|0|y|x," + good));
		// A malformed record before a good one is skipped, but one after it fails the whole list,
		// as the rejected cases below show.
		assertTrue(AdBannerController.parseAdData(c, CONFIG + ",bad," + good));
		// An unreadable display time falls back to the earlier 5.
		assertTrue(AdBannerController.parseAdData(c, CONFIG + "," + good.replace("|3|10|", "|x|10|")));
		assertEquals(5, c.adManager.displaySeconds);
		// Each of these is rejected: config without ads, a nine-field config, a non-numeric fifth,
		// sixth or seventh field, a trailing bad record, kind x or 3, type x, or click 3.
		for (String bad : new String[] { CONFIG, "p1|p2|p3|300_250|0|1|1|0|0," + good,
				CONFIG.replace("|1|1|0|0|", "|x|1|0|0|") + "," + good, CONFIG.replace("|1|1|0|0|", "|1|x|0|0|") + "," + good,
				CONFIG.replace("|300_250|0|", "|300_250|x|") + "," + good,
				CONFIG + "," + good + ",bad", CONFIG + "," + good.replace("|Game|2|", "|Game|x|"),
				CONFIG + "," + good.replace("|Game|2|", "|Game|3|"), CONFIG + "," + good.replace("|Game|2|1|1|", "|Game|2|x|1|"),
				CONFIG + "," + good.replace("|Game|2|1|1|", "|Game|2|1|3|") })
			assertFalse(bad, AdBannerController.parseAdData(c, bad));
		// parseResponse trims the text and returns null when nothing is left.
		assertNull(AdRequester.parseResponse(" "));
		assertEquals("0", AdRequester.parseResponse(" 0\n"));
	}
}
