package cn.tordenix.android;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the view that leaves, and its progress view, once the entering animation ends.
 */
final class LeavingViewListener implements Animation.AnimationListener {
	final AdAnimator animator;
	final View leave;

	LeavingViewListener(AdAnimator animator, View leave) {
		this.animator = animator;
		this.leave = leave;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (leave != null)
			leave.setVisibility(View.GONE);
		if (animator.leavingView != null)
			animator.leavingView.setVisibility(View.GONE);
	}
}
