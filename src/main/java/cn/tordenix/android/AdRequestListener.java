package cn.tordenix.android;

public interface AdRequestListener {

	void onRequestFailed();

	void onRequestSuccess(String data);
}
