package cn.tordenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import com.nordelor.jdssjj.mm.CoolMMJuJi;
import java.io.File;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import talravo.smsPack.JniTestHelper;
import talravo.smsPack.Launcher;

/** The ad browser, opened by a tap on the interstitial, and the app wall, opened by the banner. */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

	CoolMMJuJi game;
	String files;

	@Before
	public void start() throws Exception {
		game = Launcher.start(new File("stubs/adserver/lists"));
		files = "http://" + Launcher.server.host() + "/files/";
	}

	@After
	public void stop() {
		Launcher.server.stop();
	}

	TordenixAdActivity openBrowser() throws Exception {
		InScreenAdView core = org.robolectric.util.ReflectionHelpers.getField(JniTestHelper.m_InScreenAd, "adCore");
		Launcher.tap(core.controller.adManager.getView(), 5, 5);
		return (TordenixAdActivity) Launcher.top();
	}

	boolean clickPosted() {
		return Launcher.server.reports.stream().anyMatch(r -> r.startsWith("act=click&code=YOUR_TORDENIX_APP_ID&ad=ad1"));
	}

	@Test
	public void browserShowsThePageWithItsButtonsAndPostsTheClickOnce() throws Exception {
		TordenixAdActivity browser = openBrowser();
		WebView page = browser.adView.webView;
		assertEquals(files + "page.html", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).pushEntryToHistory(files + "a.html");
		shadowOf(page).pushEntryToHistory(files + "b.html");
		browser.findViewById(2).performClick();
		browser.findViewById(3).performClick();
		browser.findViewById(4).performClick();
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertEquals(1, shadowOf(page).getGoForwardInvocations());
		assertEquals(1, shadowOf(page).getReloadInvocations());
		assertFalse(browser.isFinishing());
		browser.findViewById(5).performClick();
		Launcher.settle();
		assertEquals(files + "b.html", Launcher.started.get(Launcher.started.size() - 1).getDataString());
		assertFalse(clickPosted());
		Launcher.pass(2);
		assertTrue(clickPosted());
		Launcher.server.reports.clear();
		Launcher.pass(2);
		assertFalse(clickPosted());
		browser.findViewById(1).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void backKeyClosesTheBrowserBeforeTheClickIsPosted() throws Exception {
		TordenixAdActivity browser = openBrowser();
		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(TordenixAdActivity.backPressed);
		assertTrue(browser.isFinishing());
		Launcher.pass(3);
		assertFalse(clickPosted());
	}

	@Test
	public void apkLinkInThePageStartsItsDownload() throws Exception {
		TordenixAdActivity browser = openBrowser();
		shadowOf(browser.adView.webView).getDownloadListener().onDownloadStart(files + "app.apk", "", "", "", 0);
		Launcher.settle();
		assertEquals("app.apk 开始下载...", ShadowToast.getTextOfLatestToast());
	}

	BoutiqueLayout openWall() throws Exception {
		TordenixAdView banner = new TordenixAdView(game, "YOUR_BANNER_CODE");
		game.addContentView(banner, new android.widget.RelativeLayout.LayoutParams(-1, -2));
		Launcher.settle();
		banner.dispatchWindowFocusChanged(true);
		Launcher.tap(BannerTest.current(banner).getView(), banner.rotator.width - 1, 1);
		TordenixAdActivity wall = (TordenixAdActivity) Launcher.top();
		return Launcher.find(wall.getWindow().getDecorView(), BoutiqueLayout.class);
	}

	@Test
	public void wallLoadsItsPageAndKeepsItsLinks() throws Exception {
		BoutiqueLayout wall = openWall();
		assertEquals(files + "wall.html?code=YOUR_BANNER_CODE", shadowOf(wall.webView).getLastLoadedUrl());
		shadowOf(wall.webView).getWebChromeClient().onProgressChanged(wall.webView, 40);
		assertEquals(View.VISIBLE, wall.progressBar.getVisibility());
		shadowOf(wall.webView).getWebChromeClient().onProgressChanged(wall.webView, 100);
		assertEquals(View.GONE, wall.progressBar.getVisibility());
		assertTrue(shadowOf(wall.webView).getWebViewClient().shouldOverrideUrlLoading(wall.webView, files + "page.html"));
		assertEquals(files + "page.html", shadowOf(wall.webView).getLastLoadedUrl());
		// another site's page never gets the wall's JavaScriptCallBack: it opens in the ad browser
		assertTrue(shadowOf(wall.webView).getWebViewClient().shouldOverrideUrlLoading(wall.webView, "http://other.example/x.html"));
		assertEquals(files + "page.html", shadowOf(wall.webView).getLastLoadedUrl());
		Launcher.settle();
		TordenixAdActivity browser = (TordenixAdActivity) Launcher.top();
		assertEquals("http://other.example/x.html", shadowOf(browser.adView.webView).getLastLoadedUrl());
		browser.finish();
		Launcher.settle();

		shadowOf(wall.webView).setCanGoBack(true);
		wall.jsCallBack.goBack();
		assertEquals(1, shadowOf(wall.webView).getGoBackInvocations());
		shadowOf(wall.webView).setCanGoBack(false);
		wall.jsCallBack.goBack();
		Launcher.settle();
		assertTrue(Launcher.top() instanceof CoolMMJuJi);
	}

	static long installs() {
		return Launcher.started.stream().filter(i -> "application/vnd.android.package-archive".equals(i.getType())).count();
	}

	@Test
	public void wallOpensInstalledAppsDownloadsApksAndOpensPages() throws Exception {
		BoutiqueLayout wall = openWall();
		assertFalse(wall.jsCallBack.installApp("example.demo"));
		wall.jsCallBack.openApp(1, files + "app.apk", "example.demo", "Demo");
		wall.jsCallBack.openApp(1, files + "app.apk", "example.demo", "Demo");
		assertEquals("Demo 正在下载", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 50 && installs() == 0; i++)
			Launcher.settle();
		assertEquals(1, installs());
		wall.jsCallBack.openApp(1, files + "app.apk", "example.demo", "Demo");
		Launcher.settle();
		assertEquals(2, installs());

		PackageInfo demo = new PackageInfo();
		demo.packageName = "example.demo";
		demo.applicationInfo = new android.content.pm.ApplicationInfo();
		demo.applicationInfo.packageName = "example.demo";
		shadowOf(game.getPackageManager()).installPackage(demo);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "example.demo";
		launcher.activityInfo.name = "example.demo.Main";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("example.demo"), launcher);
		assertTrue(wall.jsCallBack.installApp("example.demo"));
		wall.jsCallBack.openApp(1, files + "app.apk", "example.demo", "Demo");
		Launcher.settle();
		assertEquals("example.demo", Launcher.started.get(Launcher.started.size() - 1).getComponent().getPackageName());

		wall.jsCallBack.openApp(2, files + "page.html", "example.other", "Other");
		Launcher.settle();
		TordenixAdActivity browser = (TordenixAdActivity) Launcher.top();
		assertEquals(files + "page.html", shadowOf(browser.adView.webView).getLastLoadedUrl());
		assertEquals(0, new JSONObject(browser.getIntent().getStringExtra("WebUrl")).getInt("IsPost"));
	}
}
