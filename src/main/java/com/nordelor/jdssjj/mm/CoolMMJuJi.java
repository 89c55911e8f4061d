package com.nordelor.jdssjj.mm;

import android.app.Activity;
import android.os.Bundle;

import talravo.smsPack.JniTestHelper;

public class CoolMMJuJi extends Activity {

	public static CoolMMJuJi cmmAct;

	static {
		// 游戏引擎
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cmmAct = this;
		JniTestHelper.init(this, this);
	}
}
