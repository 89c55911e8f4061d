package cn.tordenix.android;

import android.content.Context;
import android.widget.ImageView;

/**
 * The view of an image ad of creative type 3.
 */
public class AdLoadingView extends ImageView {

	public AdLoadingView(Context context) {
		super(context);
	}
}
