/*
 * Handles four kinds of launch, chosen by intent extras and checked in order. WebUrl carries a
 * click as JSON; it shows AdWebView with its toolbar buttons and may schedule a delayed click
 * post. NOTID asks whether to keep or cancel a download. HideNOTID cancels a download task and its
 * notification. Wall shows BoutiqueLayout. If none of these applies, the activity finishes.
 * backPressed and clickPosted are static, so they are shared by every instance in the process.
 */
package cn.tordenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageButton;

import org.json.JSONException;
import org.json.JSONObject;

public class TordenixAdActivity extends Activity
{
	static AdLogger						logger				= new AdLogger(TordenixAdActivity.class.getSimpleName());
	public AdWebView					adView				= null;
	public static boolean				backPressed			= false;
	public static boolean				clickPosted			= false;

	/**
	 * findViewById must find an ImageButton inside adView for each of these ids, or the cast or
	 * setOnClickListener in onCreate fails.
	 */
	private int							closeButtonId		= 1;
	private int							backButtonId		= 2;
	private int							forwardButtonId		= 3;
	private int							refreshButtonId		= 4;
	private int							openButtonId		= 5;
	DownloadManager						downloadManager		= null;
	String								adUrl				= null;
	private String						wallUrl				= null;

	final Activity						activity			= this;

	int									notificationId		= -1;

	/**
	 * Any parse failure, including a null string, gives false.
	 */
	private static boolean isInteger(String str)
	{
		boolean bRet = false;

		try
		{
			Integer.parseInt(str);

			bRet = true;
		}
		catch (Exception e)
		{
			// s is not numeric
		}

		return bRet;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// 不处理转屏
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();

		if (intent != null)
		{
			String url = intent.getStringExtra("WebUrl");

			if (url != null)
			{
				String clickPi = null;
				String code = null;
				JSONObject jsonObject = null;
				int postFlag = 0;
				int clickTime = 0;
				int postTime = 0;
				int type = 0;
				String clickUrl = null;
				String adTId = null;

				try
				{
					// All eight keys must be present with the right types. Any JSONException
					// finishes the activity before a view is set.
					jsonObject = new JSONObject(url);

					code = jsonObject.getString("Code");
					postFlag = jsonObject.getInt("IsPost");
					clickUrl = jsonObject.getString("Url");
					adTId = jsonObject.getString("AdTID");
					clickPi = jsonObject.getString("ClickPI");
					clickTime = jsonObject.getInt("ClickTime");
					postTime = jsonObject.getInt("PostTime");
					type = jsonObject.getInt("Type");
					this.adUrl = clickUrl;
				}
				catch (JSONException e)
				{
					finish();
					return;
				}

				// A click is posted only when IsPost is 1 and no click has been posted yet in this
				// process. PostTime is in seconds, so 3 delays the post by 3000 ms.
				if ((postFlag == 1) && (!TordenixAdActivity.clickPosted))
				{
					PostClickTask task = new PostClickTask(this, type, code, adTId, clickPi, "" + clickTime);

					Handler handler = new Handler();
					handler.postDelayed(task, postTime * 1000);
				}

				this.adView = new AdWebView(this, clickUrl);

				// requestWindowFeature must come before setContentView, which is why it is called
				// here and in each branch below.
				requestWindowFeature(Window.FEATURE_NO_TITLE);

				setContentView(this.adView);

				this.adView.setAdViewClickListener(new AdViewClickListener(this));
				((ImageButton) findViewById(this.closeButtonId)).setOnClickListener(new AdCloseClickListener(this));

				((ImageButton) findViewById(this.backButtonId)).setOnClickListener(new AdBackClickListener(this));

				((ImageButton) findViewById(this.forwardButtonId)).setOnClickListener(new AdForwardClickListener(this));

				((ImageButton) findViewById(this.refreshButtonId)).setOnClickListener(new AdRefreshClickListener(this));

				((ImageButton) findViewById(this.openButtonId)).setOnClickListener(new AdOpenClickListener(this));
				return;
			}
			else
			{
				String strNotId = intent.getStringExtra("NOTID");
				// The activity is not finished here; it stays open behind the dialog, whose
				// listeners handle the choice.
				if ((strNotId != null) && (isInteger(strNotId)))
				{
					this.notificationId = Integer.parseInt(strNotId);

					this.downloadManager = DownloadManager.getInstance();

					requestWindowFeature(Window.FEATURE_NO_TITLE);

					new AlertDialog.Builder(this).setTitle("提示").setMessage("是否退出下载?").setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton("继续下载", new ContinueDownloadListener(this))
							.setNegativeButton("取消下载", new CancelDownloadListener(this)).show();

					return;
				}

				String strHideNotId = intent.getStringExtra("HideNOTID");

				if (strHideNotId != null)
				{
					requestWindowFeature(Window.FEATURE_NO_TITLE);

					// A value that is not an integer skips the cancel but still finishes.
					if (isInteger(strHideNotId))
					{

						int id = Integer.parseInt(strHideNotId);

						this.downloadManager = DownloadManager.getInstance();

						this.downloadManager.cancelTask(id);

						NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						nm.cancel(id);
					}

					// finish() does not end onCreate, so the Wall extra is still checked after
					// this.
					finish();
				}

				String strWallUrl = intent.getStringExtra("Wall");

				if (strWallUrl != null)
				{
					this.wallUrl = strWallUrl;

					final Handler handler = new WallCallbackHandler(this);

					BoutiqueLayout webLayout = new BoutiqueLayout(this, this.wallUrl, handler);

					requestWindowFeature(Window.FEATURE_NO_TITLE);

					setContentView(webLayout);
					return;
				}
			}
		}

		// Reached when there is no intent, when no extra matched, or after the HideNOTID branch.
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Every key event is consumed, because true is returned for all keys. Only Back acts: it
		// sets backPressed and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			backPressed = true;

			finish();
		}

		return true;
	}
}
