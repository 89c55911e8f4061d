// The launcher: the host's part under Robolectric, and no more. It starts the ad server stand-in
// and points AdRequester.baseUrl at it, grants the manifest's permissions as an install does,
// starts CoolMMJuJi, then plays the engine and the player from the commands in -Dcommands
// (separated by ';') and prints what the screen shows after each; -Dshots=true also saves a PNG
// of the top window under target/screens/. Run: mvn -q test -Dtest=Launcher -Dcommands="..."
//   engine:  setSMS N | QuitGame N | MoreGames
//   player:  press TEXT (a dialog button) | type TEXT (into the EditText, then done)
//            tapAd | closeAd (the interstitial) | wait N (seconds pass) | back (the back key)
//   banner:  banner CODE (puts a TordenixAdView on the screen, printing its callbacks)
package talravo.smsPack;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.tordenix.android.AdRequester;
import cn.tordenix.android.OnBannerAdListener;
import cn.tordenix.android.TordenixAdView;
import com.nordelor.jdssjj.mm.CoolMMJuJi;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import mm.sms.purchasesdk.SMSPurchase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static final File FILES = new File("stubs/adserver/files");
	public static AdServer server;
	public static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private static int toastsSeen;
	private static int step;

	/** The device and the install: ad server, permissions, storage figures, then CoolMMJuJi. */
	public static CoolMMJuJi start(File lists) throws Exception {
		server = new AdServer(lists, FILES);
		AdRequester.baseUrl = server.baseUrl();
		SMSPurchase.getInstance().setPaying(false);
		// a fresh process: no downloads yet
		ReflectionHelpers.setStaticField(cn.tordenix.android.DownloadManager.class, "instance", null);
		stack.clear();
		started.clear();
		toastsSeen = 0;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.INTERNET",
				"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_NETWORK_STATE");
		// Every storage root here reports the same fixed figures, whatever is written to it, where
		// a device reports its actual, changing space.
		for (File root : new File[] { android.os.Environment.getExternalStorageDirectory(),
				android.os.Environment.getDataDirectory(), android.os.Environment.getDownloadCacheDirectory() })
			ShadowStatFs.registerStats(root, 1 << 20, 1 << 19, 1 << 19);
		stack.add(Robolectric.buildActivity(CoolMMJuJi.class).setup());
		settle();
		return (CoolMMJuJi) stack.get(0).get();
	}

	/** Lets background work finish and runs what it posted to the main thread. */
	public static void settle() throws InterruptedException {
		for (int i = 0, quiet = 0; i < 1000 && (quiet < 3 || i < 15); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			quiet = busy() ? 0 : quiet + 1;
		}
		shadowOf(Looper.getMainLooper()).idle();
		follow();
	}

	/** Whether another thread is running the SDK's code, other than sleeping (a poll, at most 0.1 s). */
	private static boolean busy() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = t.getValue();
			if (t.getKey() == Thread.currentThread() || stack.length == 0 || stack[0].getMethodName().startsWith("sleep"))
				continue;
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith("cn.tordenix.android."))
					return true;
			}
		}
		return false;
	}

	/** Lets seconds pass on the device's clock, settling along the way. */
	public static void pass(int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 2; i++) {
			// Device time moves in half-second jumps here, running all main-looper work due within
			// each jump, where on a device it flows continuously.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			settle();
		}
	}

	/** Opens the app's own activities that were started, and drops the finished ones. */
	private static void follow() {
		for (int i = 0; i < stack.size(); i++) {
			Intent next;
			while ((next = shadowOf(stack.get(i).get()).getNextStartedActivity()) != null) {
				started.add(next);
				if (next.getComponent() != null && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
					try {
						Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
								.asSubclass(Activity.class);
						stack.add(Robolectric.buildActivity(cls, next).setup());
					} catch (ClassNotFoundException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		for (int i = stack.size() - 1; i > 0; i--) {
			if (stack.get(i).get().isFinishing())
				stack.remove(i).pause().stop().destroy();
		}
	}

	public static final List<Intent> started = new ArrayList<>();

	public static Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	public static List<Dialog> dialogs() {
		List<Dialog> shown = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing())
				shown.add(d);
		}
		return shown;
	}

	/** Presses the button with this text on a shown dialog. */
	public static void press(String text) throws InterruptedException {
		for (Dialog d : dialogs()) {
			if (!(d instanceof AlertDialog))
				continue;
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE,
					AlertDialog.BUTTON_NEUTRAL }) {
				Button b = ((AlertDialog) d).getButton(which);
				if (b != null && text.contentEquals(b.getText())) {
					b.performClick();
					settle();
					return;
				}
			}
		}
		throw new IllegalStateException("no dialog button " + text);
	}

	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root) && root.getVisibility() == View.VISIBLE)
			return type.cast(root);
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				T found = find(g.getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** A finger's tap at (x, y) of the view. */
	public static void tap(View view, float x, float y) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	public static void perform(String command) throws Exception {
		String[] words = command.split(" ", 2);
		String arg = words.length > 1 ? words[1] : "";
		switch (words[0]) {
		case "setSMS": JniTestHelper.setSMS(Integer.parseInt(arg)); break;
		case "QuitGame": JniTestHelper.QuitGame(Integer.parseInt(arg)); break;
		case "MoreGames": JniTestHelper.MoreGames(); break;
		case "press": press(arg); break;
		case "type": {
			EditText edit = find(top().getWindow().getDecorView(), EditText.class);
			edit.setText(arg);
			edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
			break;
		}
		case "back":
			// Only the key-down half is sent here; a real back press also delivers the matching
			// key-up.
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;
		case "tapAd": {
			View ad = adView();
			tap(ad, ad.getWidth() / 2f, ad.getHeight() / 2f);
			break;
		}
		case "closeAd": ((View) adControllerField("closeButton")).performClick(); break;
		case "wait": pass(Integer.parseInt(arg)); break;
		case "banner": {
			TordenixAdView banner = new TordenixAdView(top(), arg);
			banner.setOnBannerAdListener(new OnBannerAdListener() {
				public void onLoadAdOk() { System.out.println("banner: onLoadAdOk"); }
				public void onLoadAdError(String e) { System.out.println("banner: onLoadAdError " + e); }
				public void onNetWorkError() { System.out.println("banner: onNetWorkError"); }
			});
			top().addContentView(banner, new RelativeLayout.LayoutParams(-1, -2));
			settle();
			banner.dispatchWindowFocusChanged(true);
			break;
		}
		default: throw new IllegalArgumentException("unknown command " + command);
		}
		settle();
	}

	private static View adView() throws Exception {
		Object controller = adControllerField("adManager");
		return (View) controller.getClass().getMethod("getView").invoke(controller);
	}

	/** A field of the interstitial's AdBannerController, as the player sees it on screen. */
	@SuppressWarnings("unchecked")
	private static <T> T adControllerField(String name) throws Exception {
		Object core = ReflectionHelpers.getField(JniTestHelper.m_InScreenAd, "adCore");
		Object controller = ReflectionHelpers.getField(core, "controller");
		return (T) ReflectionHelpers.getField(controller, name);
	}

	/** Prints what the screen shows: top activity, title, dialogs, new toasts, started intents. */
	public static void print(String after) throws Exception {
		Activity top = top();
		System.out.println("== after " + after);
		System.out.println("  activity: " + top.getClass().getSimpleName() + "  title: " + top.getTitle());
		for (Dialog d : dialogs()) {
			StringBuilder s = new StringBuilder("  dialog:");
			if (d instanceof AlertDialog) {
				CharSequence title = shadowOf((AlertDialog) d).getTitle();
				if (title != null && title.length() > 0)
					s.append(" [").append(title).append("]");
				s.append(" ").append(shadowOf((AlertDialog) d).getMessage());
				for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
					Button b = ((AlertDialog) d).getButton(which);
					if (b != null && b.getText().length() > 0)
						s.append("  <").append(b.getText()).append(">");
				}
			}
			System.out.println(s);
		}
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		if (toastsSeen < toasts.size())
			System.out.println("  toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		toastsSeen = toasts.size();
		for (Intent i : started)
			System.out.println("  started: " + i.getAction() + " " + (i.getData() != null ? i.getData() : i.getComponent().getShortClassName()));
		started.clear();
		if (JniTestHelper.m_InScreenAd != null) {
			View ad = adView();
			if (ad != null && ad.isShown())
				System.out.println("  interstitial ad shown" + (((View) adControllerField("closeButton")).isShown() ? ", close button shown" : ""));
		}
		TordenixAdView banner = find(top.getWindow().getDecorView(), TordenixAdView.class);
		if (banner != null && banner.rotator != null) {
			List<?> ads = ReflectionHelpers.getField(banner.rotator, "ads");
			int index = ReflectionHelpers.getField(banner.rotator, "currentIndex");
			if (ads != null && !ads.isEmpty() && ((cn.tordenix.android.AdController) ads.get(index % ads.size())).getLoadState() == 2)
				System.out.println("  banner shows: " + ((cn.tordenix.android.AdController) ads.get(index % ads.size())).title);
		}
		if (Boolean.getBoolean("shots"))
			shot(top, String.format("%02d", step++));
	}

	/** Draws the activity's window, as the screen would (view animations advance as it draws). */
	public static Bitmap draw(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// A window that has not been laid out is drawn at 480 by 800 here, where a device lays it
		// out to its display size.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void shot(Activity activity, String name) throws Exception {
		Bitmap bitmap = draw(activity);
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void run() throws Exception {
		start(new File("stubs/adserver/lists"));
		print("start");
		for (String command : System.getProperty("commands", "").split(";")) {
			command = command.trim();
			if (command.isEmpty())
				continue;
			perform(command);
			print(command);
		}
		server.stop();
	}
}
