/*
 * Touch listener that layoutAds sets on each ad view. A finger lift inside the view opens the ad
 * wall in TordenixAdActivity when the current ad has showBoutique 1 and the touch falls in the
 * rightmost tenth of the slot. Otherwise it passes the coordinates to onAdClick as "x_y".
 */
package cn.tordenix.android;

import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

final class BannerTouchListener implements View.OnTouchListener {
	final AdRotator rotator;

	BannerTouchListener(AdRotator rotator) {
		this.rotator = rotator;

	}
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		int inside = 0;
		int inView = 0;
		float x=0.0f;
		float y=0.0f;

		// Both checks compute the same in-bounds test in view coordinates, and the right and
		// bottom edges count as outside.
		inView = (event.getX() < 0.0F) || (event.getY() < 0.0F)
				|| (event.getX() >= view.getWidth())
				|| (event.getY() >= view.getHeight()) ? 0 : 1;
		inside = inView;
		if (event.getX() >= 0.0F && event.getY() >= 0.0F
				&& event.getX() < view.getWidth()
				&& event.getY() < view.getHeight()) {
			inside = 1;
		}

		if ((event.getAction() == MotionEvent.ACTION_UP) && (inside != 0)) {
			x=event.getX();
			y=event.getY();
			int index=rotator.currentIndex % rotator.ads.size();
			AdController ad = (AdController) rotator.ads.get(index);
			
			//合并广告处理
			Rect rect = new Rect(rotator.width - rotator.width / 10, 0, rotator.width, rotator.height); 
			boolean bBoutique=rect.contains((int) event.getX(),(int) event.getY());
			rotator.logger.i("点击bBoutique:"+bBoutique+"m_iShowBoutique:"+ad.showBoutique );
    		if(ad.showBoutique==1&&bBoutique){
    			Intent intent = new Intent(rotator.activity,
						TordenixAdActivity.class);
				intent.putExtra("Wall", AdConfig.wallUrl+"?"
						+ rotator.config.getWallParams(rotator.adCode));
				rotator.activity.startActivity(intent);
    		}	  		
			else{
			rotator.onAdClick(x+"_"+y);
			}
			// Returning true for other events, including the down event, keeps the later up event
			// coming to this listener.
			return false;
		}
		return true;		
	}		
}
