/*
 * Touch listener for the in-screen overlay that consumes every event, so touches never reach the
 * views beneath.
 */
package cn.tordenix.android;

import android.view.MotionEvent;
import android.view.View;

//Inscreen Ad Touch listener, consumes every touch on the overlay
final class InScreenTouchListener implements View.OnTouchListener{

	final InScreenAdView inScreenView;
	InScreenTouchListener(InScreenAdView inScreenAdView) {
		this.inScreenView=inScreenAdView;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		return  true;
	}
}
