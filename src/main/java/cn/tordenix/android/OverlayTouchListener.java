/*
 * Attached by handleLoadResult to the ad view, it turns a finger release inside that view into a
 * reportClick call with the touch position as "x_y" text.
 */
package cn.tordenix.android;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

// 广告视图触屏监听，在视图内抬起时上报点击
final class OverlayTouchListener implements View.OnTouchListener
{
	final AdBannerController	owner;

	OverlayTouchListener(AdBannerController owner)
	{
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		// Coordinates are relative to the view, so inside means 0 ≤ x < width and 0 ≤ y < height;
		// on a view 300 px wide, x = 300 is outside.
		boolean inside = event.getX() >= 0 && event.getY() >= 0 && event.getX() < v.getWidth() && event.getY() < v.getHeight();

		boolean inView =   (
				event.getX() >= 0 &&
				event.getY() >= 0 &&
				event.getX() < v.getWidth() &&
				event.getY() < v.getHeight());

		inside = inView || inside;

		// A release inside the view reports a click as "x_y" and returns false, while every other
		// event is consumed.
		boolean released = (event.getAction() == MotionEvent.ACTION_UP);

		if (released && inside)
		{
			float eventX = event.getX();
			float eventY = event.getY();
			new Rect(owner.adWidth - owner.adWidth / 10, 0, owner.adWidth, owner.adHeight);
			owner.reportClick(eventX + "_" + eventY);
			return false;
		}
		return true;
	}
}
