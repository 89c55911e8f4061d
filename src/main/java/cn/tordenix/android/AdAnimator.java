/*
 * Builds entrance animations (fade, slide from right, slide from top, scale, rotate, and slide
 * plus fade) and hands each to startAnimation. startAnimation gives the animation its timing,
 * makes the entering view visible and starts it there. It also starts the same animation on the
 * entering progress view when there is one. The last pair of progress views passed in is kept in
 * enteringView and leavingView.
 */
package cn.tordenix.android;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Sets up animation properties for entering and leaving a view.
 * 
 */
public class AdAnimator  {
 	private static AdLogger logger=new AdLogger(AdAnimator.class.getSimpleName());
	public View leavingView;
	public View enteringView;
	public final int modeFirst=1;
	public final int modeSecond=2;
	public final int modeNone=-1;
	public final int modeDefault=0;
	public final int modeAlternate=1;
	public final int modeAlternateTwo=2;
	public final int modeThree=3;
	public final int modeFour=4;
	public final int modeFive=5;
	public final int modeSix=6;
	public final int modeSeven=7;
	long durationMs=2000;
	long startOffsetMs=0;
	public AdAnimator() {
	}

	/**
	 * The leaving ad view goes only to LeavingViewListener. The entering and leaving progress
	 * views are stored on this object, and the entering one is animated too.
	 */
	private void startAnimation(View enter, View leave ,View entering,
			View leaving ,Animation animation,long millis, long off){
			animation.setDuration(millis);
			animation.setStartOffset(off);
			enter.setVisibility(View.VISIBLE);
			// fadeIn passes null here, so its listener is built with no leaving view.
			animation.setAnimationListener(new LeavingViewListener(this, leave));
			enter.startAnimation(animation);
			enteringView=entering;
			leavingView=leaving;
			if(enteringView!=null){
				logger.i("enteringViewgetVisibility");
				enteringView.setVisibility(View.VISIBLE);
				enteringView.bringToFront();
				// This is the same Animation object already started on enter, so both views share
				// one timing.
				enteringView.startAnimation(animation); 
			}
	}

	public final void fadeIn(View current, View progressV,long millis, long off) {
		Animation alpha_entrance = new AlphaAnimation(0.0f, 1.0f);
		startAnimation(current,null,progressV,null,alpha_entrance,millis,off);
	}

	public final void slideInFromRight(View current,View old, View progressV,View OldProgressV,
			long millis, long off) {
		// X starts one parent width to the right (1.0 of the parent) and ends at 0, while Y stays
		// put.
		Animation slide_in_right_entrance = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		startAnimation(current,old,progressV,OldProgressV,slide_in_right_entrance,millis,off);
	}
	public final void slideInFromTop(View current,View old,View progressV,View OldProgressV,
			long millis, long off) {

		// Y starts one parent height above (-1.0) and ends in place, while X stays put.
		Animation slide_in_right_entrance = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);	
		
		startAnimation(current,old,progressV,OldProgressV,slide_in_right_entrance,millis,off);
	}
	public final void scaleIn(View current,View old, View progressV,View OldProgressV,
			long millis, long off) {
		// Grows from zero to full size on both axes around a pivot set half the parent's width and
		// height into the view.
		ScaleAnimation animation = new ScaleAnimation(
				0f, 1.0f,0f ,1.0f,                    //X、Y方向的起始scale与结束scale
				ScaleAnimation.RELATIVE_TO_PARENT,    //X轴相对父控件缩放
			    0.5f,                                 //中心点为中心
				ScaleAnimation.RELATIVE_TO_PARENT,    //Y轴相对父控件缩放
			    0.5f);                                //中心点为中心
		startAnimation(current,old,progressV,OldProgressV,animation,millis,off);
	}
	public final void rotateIn(View current,View old, View progressV,View OldProgressV,
			long millis, long off) {
		// Turns from -90 to 0 degrees about the view's bottom-left corner (pivot X 0 and Y 1 of
		// its own size).
		RotateAnimation animation = new RotateAnimation(-90.0f ,0.0f,
			    Animation.RELATIVE_TO_SELF,0f,           //设置X方向远点
			    Animation.RELATIVE_TO_SELF,1f );  
		startAnimation(current,old,progressV,OldProgressV,animation,millis,off);
	}
	public final void slideAndFade(View current,View old,View progressV,View OldProgressV,
			long millis, long off) {
		
		TranslateAnimation slide_in_right_entrance = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		Animation alpha_entrance = new AlphaAnimation(0.0f,1.0f);
		// With false, each child keeps its own interpolator. Both children run together as one
		// animation passed to startAnimation.
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(slide_in_right_entrance);
		set.addAnimation(alpha_entrance);
		startAnimation(current,old,progressV,OldProgressV,set,millis,off);
	}

}
