package cn.tordenix.android;

import android.os.Handler;
import android.os.Message;

final class InScreenAdHandler  extends Handler{

	final TordenixInScreenAd inScreenAd;
	InScreenAdHandler(TordenixInScreenAd inScreenAd) {
		this.inScreenAd=inScreenAd;
	}

	@Override
	public final void handleMessage(Message msg) {
		if(!Thread.currentThread().isInterrupted()){
			String data="";
			switch (msg.what) {
			case 2: // 网络错误
				this.inScreenAd.status=2;
				if(this.inScreenAd.onInScreenAdListener!=null){
					this.inScreenAd.onInScreenAdListener.onNetWorkError();
				}
				break;
			case 4: // 加载成功，已关闭时忽略
				if(this.inScreenAd.status!=7){
					this.inScreenAd.status=4;
					if((this.inScreenAd.loadRequested||this.inScreenAd.autoClose==false)){
						this.inScreenAd.ShowInScreenAd();
					}
					if(this.inScreenAd.onInScreenAdListener!=null){
						this.inScreenAd.onInScreenAdListener.onLoadAdOk();
					}
				}
				break;
			case 6: // 加载失败
				this.inScreenAd.status=6;
				data=msg.getData().getString("data");
				this.inScreenAd.DisScreenAd();
				if(this.inScreenAd.onInScreenAdListener!=null){
					this.inScreenAd.onInScreenAdListener.onLoadAdError(data);
				}
				break;
			case 7: // 关闭
				this.inScreenAd.status=7;
				this.inScreenAd.DisScreenAd();
				if(this.inScreenAd.onInScreenAdListener!=null){
					this.inScreenAd.onInScreenAdListener.onClose();
				}
				break;
			}
		}
	    super.handleMessage(msg);
	}
}
