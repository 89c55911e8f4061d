/*
 * Drives the banner view end to end under Robolectric. Each test writes an ad list for code B into
 * a temporary folder, starts the game through Launcher, attaches a TordenixAdView and runs queued
 * work with Launcher.settle(). Launcher.pass advances the clock so rotation, show reports and
 * clicks can be timed. Every request the stub server receives is kept in Launcher.server.reports,
 * which reported() matches exactly, and listener callbacks are recorded in heard in order. The
 * game is started once per test and reused by later banner() calls, and the server is stopped
 * after each test.
 */
package cn.tordenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RelativeLayout;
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
import org.robolectric.shadows.ShadowToast;
import talravo.smsPack.Launcher;

/** The banner, as an app that embeds the SDK puts it on the game's screen. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	/**
	 * Shared config line of eleven pipe fields: the fourth gives the banner size as width_height
	 * and the last the wall page. Items follow it, separated by commas, and {host} resolves to the
	 * stub server, as the URL checks against server.host() show.
	 */
	static final String CONFIG = "p1|p2|p3|320_50|0|1|1|1|0|x|http://{host}/files/wall.html";

	/**
	 * The folder holding the ad lists; each file is named after its ad code.
	 */
	@Rule
	public TemporaryFolder lists = new TemporaryFolder();
	CoolMMJuJi game;
	/**
	 * Listener events in arrival order: ok, error followed by the message, or no network.
	 */
	final List<String> heard = new ArrayList<>();

	/** A banner item: shown 10 s, show report after 5 s. */
	static String item(String id, int kind, int click, int metric, int wall) {
		// Fields in order: id, title T plus id, kind, a type of 1, the click action, the image,
		// and the target, which is an apk when click is 2. Then come 10 and 5 as display and
		// report seconds, 2, the sort metric, two 0_1 pairs, 0, the wall flag and a final 0.
		// Example: item("b1", 2, 1, 20, 0) gives b1|Tb1|2|1|1|...|10|5|2|20|0_1|0_1|0|0|0.
		return id + "|T" + id + "|" + kind + "|1|" + click + "|http://{host}/files/banner1.png|http://{host}/files/"
				+ (click == 2 ? "app.apk" : "page.html") + "|10|5|2|" + metric + "|0_1|0_1|0|" + wall + "|0";
	}

	TordenixAdView banner(String list) throws Exception {
		// The list is rewritten before each view is built, so every call loads the newest list,
		// while the game itself starts only on the first call.
		Files.write(new File(lists.getRoot(), "B").toPath(), list.getBytes("UTF-8"));
		if (game == null)
			game = Launcher.start(lists.getRoot());
		TordenixAdView view = new TordenixAdView(game, "B");
		// The listener is set before the view is added and the queue settled, so the load result
		// reaches heard.
		view.setOnBannerAdListener(new OnBannerAdListener() {
			public void onLoadAdOk() { heard.add("ok"); }
			public void onLoadAdError(String error) { heard.add("error " + error); }
			public void onNetWorkError() { heard.add("no network"); }
		});
		// Full width, wrap-content height.
		game.addContentView(view, new RelativeLayout.LayoutParams(-1, -2));
		Launcher.settle();
		return view;
	}

	@After
	public void stop() {
		Launcher.server.stop();
	}

	static AdController current(TordenixAdView view) {
		AdRotator r = view.rotator;
		// currentIndex is taken modulo the list size, so the lookup still works if the index
		// counts past the end as ads rotate.
		return (AdController) r.ads.get(r.currentIndex % r.ads.size());
	}

	boolean reported(String query) {
		// This is an exact match on the whole query, so reports carrying extra parameters such as
		// a click time need a startsWith check instead.
		return Launcher.server.reports.contains(query);
	}

	@Test
	public void loadsShowsTheBestAdAndRotatesOnceFocused() throws Exception {
		// b1 has the higher metric (20 against 10), so it is shown first even though it is listed
		// second.
		TordenixAdView view = banner(CONFIG + "," + item("b2", 2, 1, 10, 0) + "," + item("b1", 2, 1, 20, 0));
		assertEquals(List.of("ok"), heard);
		assertTrue(reported("act=load&code=B&result=1"));
		AdController first = current(view);
		assertEquals("b1", first.name);
		assertTrue(first.getView().isShown());
		// Without window focus the 10 s display time does not run down, so the same ad stays.
		Launcher.pass(10);
		assertSame(first, current(view));

		// With focus, 5 s brings b1's show report, and 5 more end its 10 s and rotate to b2.
		view.dispatchWindowFocusChanged(true);
		Launcher.pass(5);
		assertTrue(reported("act=show&code=B&ad=b1"));
		Launcher.pass(5);
		AdController second = current(view);
		assertEquals("b2", second.name);
		// Visibility is checked only after drawing, passing a second and drawing again, which lets
		// the change of view complete.
		Launcher.draw(game);
		Launcher.pass(1);
		Launcher.draw(game);
		assertTrue(second.getView().isShown());
		assertFalse(first.getView().isShown());
	}

	@Test
	public void losingFocusKeepsTheTimeLeft() throws Exception {
		// Trace: 4 s focused, then 10 s unfocused with the count held at 4. Then 1 s focused
		// reaches 5 s and the report, 4 s more makes 9 s with b1 still up, and 1 s more reaches 10
		// s and rotates to b2.
		TordenixAdView view = banner(CONFIG + "," + item("b1", 2, 1, 20, 0) + "," + item("b2", 2, 1, 10, 0));
		view.dispatchWindowFocusChanged(true);
		Launcher.pass(4);
		view.dispatchWindowFocusChanged(false);
		Launcher.pass(10);
		assertEquals("b1", current(view).name);
		assertFalse(reported("act=show&code=B&ad=b1"));
		view.dispatchWindowFocusChanged(true);
		Launcher.pass(1);
		assertTrue(reported("act=show&code=B&ad=b1"));
		Launcher.pass(4);
		assertEquals("b1", current(view).name);
		Launcher.pass(1);
		assertEquals("b2", current(view).name);
	}

	@Test
	public void tapsOpenTheAdPageTheWallOrTheDownload() throws Exception {
		// b1 carries the wall flag and opens a page, and b2, which has the lower metric, is a
		// download ad.
		TordenixAdView view = banner(CONFIG + "," + item("b1", 2, 1, 20, 1) + "," + item("b2", 2, 2, 10, 0));
		view.dispatchWindowFocusChanged(true);
		View ad = current(view).getView();
		int width = view.rotator.width;
		// Two taps in a row start only one activity, because the repeat is ignored.
		Launcher.tap(ad, 5, 5);
		Launcher.tap(ad, 5, 5);
		assertEquals(1, Launcher.started.size());
		// The ad page is handed over as a JSON string in the WebUrl extra.
		JSONObject json = new JSONObject(Launcher.started.get(0).getStringExtra("WebUrl"));
		assertEquals(1, json.getInt("Type"));
		assertEquals("b1", json.getString("AdTID"));
		assertEquals("http://" + Launcher.server.host() + "/files/page.html", json.getString("Url"));

		// A tap two pixels from the right edge of a wall-flagged ad opens the wall page, with the
		// ad code appended as a query.
		Launcher.tap(ad, width - 2, 5);
		Intent wall = Launcher.started.get(1);
		assertEquals("http://" + Launcher.server.host() + "/files/wall.html?code=B", wall.getStringExtra("Wall"));

		// With focus on, b1's 10 s run out and b2 is now current.
		Launcher.pass(10);
		Launcher.tap(current(view).getView(), 5, 5);
		assertEquals("Tb2 开始下载...", ShadowToast.getTextOfLatestToast());
		assertTrue(reported("act=download&code=B&ad=b2&step=1"));
		assertTrue(Launcher.server.reports.stream().anyMatch(r -> r.startsWith("act=click&code=B&ad=b2&time=")));
		// The download runs in the background, so queued work is settled up to 50 times until the
		// step-2 report arrives.
		for (int i = 0; i < 50 && !reported("act=download&code=B&ad=b2&step=2"); i++)
			Launcher.settle();

		// without btn_goback_press.png the link opens in the browser as it is
		Activity bare = Robolectric.buildActivity(NoAssets.class).setup().get();
		Files.write(new File(lists.getRoot(), "B").toPath(), (CONFIG + "," + item("b1", 2, 1, 20, 0).replace("http://{host}/files/page", "https://{host}/files/page")).getBytes());
		TordenixAdView plain = new TordenixAdView(bare, "B");
		bare.addContentView(plain, new RelativeLayout.LayoutParams(-1, -2));
		Launcher.settle();
		Launcher.tap(current(plain).getView(), 5, 5);
		// Here the link arrives as the intent's data rather than in a WebUrl extra.
		assertEquals("https://" + Launcher.server.host() + "/files/page.html", Launcher.started.get(Launcher.started.size() - 1).getDataString());
	}

	/** An activity whose own assets lack the SDK's images. */
	public static class NoAssets extends Activity {
		@Override
		public AssetManager getAssets() {
			return Resources.getSystem().getAssets();
		}
	}

	@Test
	public void loadErrorsReachTheListener() throws Exception {
		// An empty list, just 0, gives the first error in heard; this call also starts the game.
		banner("0");
		// An image the server does not have fails the load, which is reported with result=2.
		banner(CONFIG + "," + item("b1", 2, 1, 20, 0).replace("banner1.png", "none.png"));
		assertTrue(reported("act=load&code=B&result=2"));
		Launcher.server.reports.clear();
		// Only the events after this point are checked for the malformed item.
		int before = heard.size();
		banner(CONFIG + ",b1|bad");
		assertTrue(reported("act=load&code=B&result=2"));
		assertEquals(List.of("error 加载广告失败"), heard.subList(before, heard.size()));
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the view reports no network instead of requesting; the saved info
		// is put back for the next case.
		shadowOf(cm).setActiveNetworkInfo(null);
		banner("0");
		shadowOf(cm).setActiveNetworkInfo(network);
		// With the server down the request itself fails, giving the last error.
		Launcher.server.stop();
		banner("0");
		assertEquals("error 无广告匹配", heard.get(0));
		assertEquals("error 加载广告失败", heard.get(1));
		assertEquals(List.of("no network", "error 请求广告失败！"), heard.subList(heard.size() - 2, heard.size()));
	}

	@Test
	public void parseRules() throws Exception {
		// The view only hosts its rotator here; ads is replaced before each parse so earlier
		// entries don't count.
		TordenixAdView view = banner("0");
		AdRotator r = view.rotator;
		r.ads = new ArrayList();
		// Only b1 survives: bad|x is dropped, b2 has kind 3, b3 has click 3 and b4 a non-numeric
		// type. b1's report delay of 20 exceeds its 10 s display and comes out as 10.
		r.parseConfig("a|b|c|320_50|1|0|1|0|1|e|w," + item("b1", 1, 1, 5, 0).replace("|10|5|", "|10|20|")
				+ ",bad|x," + item("b2", 3, 1, 5, 0) + "," + item("b3", 1, 3, 5, 0) + "," + item("b4", 2, 1, 5, 0).replace("|2|1|1|", "|2|x|1|"));
		assertEquals(1, r.ads.size());
		assertEquals(10, ((AdController) r.ads.get(0)).showReportSeconds);
		// The config flags are static and are set from the first line of the parse.
		assertTrue(AdConfig.optionFlag && !AdConfig.postClickEnabled && AdConfig.timeoutReportEnabled && AdConfig.extraFlag);
		assertEquals("w", AdConfig.wallUrl);

		r.ads = new ArrayList();
		// One valid item under the full CONFIG leaves two entries in ads.
		r.parseConfig(CONFIG + "," + item("b1", 2, 1, 5, 0));
		assertEquals(2, r.ads.size());

		r.ads = new ArrayList();
		r.parseConfig(CONFIG + "," + item("b1", 2, 1, 1, 0) + "," + item("b2", 2, 1, 3, 0) + "," + item("b3", 2, 1, 2, 0)
				+ "," + item("b4", 2, 1, 5, 0) + "," + item("b5", 2, 1, 4, 0));
		// Sorting is descending by metric: 5, 4, 3, 2, 1 gives b4 b5 b2 b3 b1.
		r.sortAdsByMetric();
		StringBuilder order = new StringBuilder();
		for (Object ad : r.ads)
			order.append(((AdController) ad).name);
		assertEquals("b4b5b2b3b1", order.toString());
		r.loadedCount = 0;
		// One call starts three loads, and the fourth ad stays in state 0 until queued work runs
		// and the rest load.
		r.loadNextAds();
		assertEquals(3, r.loadedCount);
		assertEquals(0, ((AdController) r.ads.get(3)).getLoadState());
		Launcher.settle();
		assertEquals(5, r.loadedCount);
	}

	@Test
	public void kindOneSendsNoShowReportWithTimeoutReportsOff() throws Exception {
		// The replace clears the seventh config field, after which a kind-1 ad sends no show
		// report even past its 5 s.
		TordenixAdView view = banner(CONFIG.replace("|1|1|1|0|", "|1|0|1|0|") + "," + item("b1", 1, 1, 20, 0));
		view.dispatchWindowFocusChanged(true);
		Launcher.pass(6);
		assertFalse(reported("act=show&code=B&ad=b1"));
	}
}
