package cn.tordenix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Drawn over an ad: mode 1 is the translucent cover shown after a click, mode 7 a strip over the
 * right tenth of a banner that opens the app wall; other modes draw nothing.
 */
public class AdBannerView extends View {

	private int mode = 0;
	private int contentWidth = 0;
	private int contentHeight = 0;
	private Paint paint = new Paint();

	public AdBannerView(Context context) {
		super(context);
	}

	public final void setContentSize(int mode, int width, int height) {
		this.mode = mode;
		this.contentWidth = width;
		this.contentHeight = height;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mode == 1) {
			paint.setColor(Color.argb(100, 0, 0, 0));
			canvas.drawRect(0, 0, contentWidth, contentHeight, paint);
		} else if (mode == 7) {
			paint.setColor(Color.rgb(255, 140, 0));
			canvas.drawRect(contentWidth - contentWidth / 10, 0, contentWidth, contentHeight, paint);
		}
	}
}
