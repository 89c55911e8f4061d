/*
 * Writes info and error lines to the Android log under one fixed tag, prefixing each message with
 * the name given at construction.
 */
package cn.tordenix.android;

import android.util.Log;

public final class AdLogger {

	private String name;
	private String label = "TordenixLog";

	public AdLogger(String name) {
		this.name = name;
	}

	public void i(String msg) {
		Log.i(label, name + ": " + msg);
	}

	public void e(String msg) {
		Log.e(label, name + ": " + msg);
	}

}
