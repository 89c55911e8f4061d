package cn.tordenix.android;

public interface OnInScreenAdListener {

	void onLoadAdOk();

	void onLoadAdError(String error);

	void onNetWorkError();

	void onClose();
}
