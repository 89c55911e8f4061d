package cn.tordenix.android;

public interface OnBannerAdListener {

	void onLoadAdOk();

	void onLoadAdError(String error);

	void onNetWorkError();
}
