/*
 * Shows a text field for a redeem code and checks it when the player taps the field, presses the
 * keyboard's Done action or presses Back. Each code can be redeemed once. A per-code flag array is
 * loaded from app-private storage in onCreate. On a match, the flag is set to 1, the match is
 * reported to the native side through JniTestHelper.GetBuy(200), and the array is written back
 * before the activity finishes.
 */
package com.nordelor.jdssjj.mm;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import talravo.smsPack.JniTestHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class EditMID extends Activity {

	public static final String SaveStr = "edit.dat";
	public static String nameString;
	EditText editText0;

	/**
	 * One flag per code, where 0 means unused and 1 means redeemed; index i pairs with freeStr[i],
	 * and the array is stored on disk as ten big-endian ints (40 bytes).
	 */
	public int[] freedata = new int[10];
	public String[] freeStr = { "0514", "2148", "4578", "3412", "2017", "8796",
			"3325", "7685", "8854", "2144", "8890", "4036" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.main);
		editText0 = (EditText) findViewById(R.id.sample_edit_text0);

		// 延时弹出软键盘
		final Timer myTimer = new Timer();
		// Runs once after 500 ms on the timer's own thread and then cancels the timer, so the soft
		// keyboard is toggled without the player having to tap the field.
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				myTimer.cancel();
			}
		}, 500);

		editText0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Back();
			}
		});

		editText0.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Back();
				}
				// Returning false leaves the action to the default editor handling after Back has
				// already run.
				return false;
			}

		});

		readData();
	}

	public void Back() {
		editText0.setText(editText0.getText().toString());
		nameString = editText0.getText().toString();

		// A code matches only while its flag is still 0, so entering a code again after it was
		// saved has no effect; on a match the file is rewritten immediately, before finish.
		for (int i = 0; i < freedata.length; i++) {
			if (nameString.equals(freeStr[i]) && freedata[i] == 0) {
				freedata[i] = 1;
				JniTestHelper.GetBuy(200);
				SaveData();
			}

		}

		EditMID.this.finish();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Back();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	// 存档
	public void SaveData() {
		FileOutputStream fos;
		try {

			fos = openFileOutput(SaveStr, MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			for (int i = 0; i < freedata.length; i++) {
				dos.writeInt(freedata[i]);
			}

			dos.close();
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void readData() {

		try {
			FileInputStream fis = openFileInput(SaveStr);
			DataInputStream dis = new DataInputStream(fis);

			for (int i = 0; i < freedata.length; i++) {

				freedata[i] = dis.readInt();
			}

			dis.close();
			fis.close();
		} catch (Exception e) {
			// Any failure, such as no file on first run or a file too short for ten ints, rewrites
			// the file from the array as it stands, so a first run creates it filled with zeros.
			SaveData();
		}

	}

}
