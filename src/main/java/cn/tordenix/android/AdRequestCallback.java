package cn.tordenix.android;

import java.util.ArrayList;

/**
 * Handles callbacks for the ad rotator.
 * 
 */
final class AdRequestCallback implements AdRequestListener {
	final AdRotator rotator;

	AdRequestCallback(AdRotator rotator) {
		this.rotator = rotator;
	}

	/**
	 * Failure is posted as code 1.
	 */
	@Override
	public final void onRequestFailed() {
		rotator.logger.i("requestFailed: ");
		rotator.postResult(1, "请求广告失败！");
	}

	/**
	 * The parsed data replaces the ad list. It is sorted when sortMode is 1. An empty list sends
	 * load report "2" and posts failure.
	 */
	@Override
	public final void onRequestSuccess(String data) {
		rotator.logger.i("***Recv:" + data);
		String strData=AdRequester.parseResponse(data);
		if (strData!=null) {
			if("0".equals(strData)){
				rotator.postResult(1, "无广告匹配");
			}
			else{
			rotator.ads = new ArrayList();
			rotator.parseConfig(strData);
			if(rotator.config.sortMode==1)
				rotator.sortAdsByMetric();
			if (rotator.ads.isEmpty()){
				String strUrl=rotator.config.getLoadReportUrl(rotator.adCode,"2");
				rotator.reporter.sendLoadReport(strUrl);
				rotator.postResult(1, "加载广告失败");
			}
			else 
				rotator.loadNextAds();
			}
		}
		else rotator.postResult(1,"请求数据异常");

	}
}
