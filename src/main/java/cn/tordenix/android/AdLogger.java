package cn.tordenix.android;

public final class AdLogger {

	private String name;
	private String label = "TordenixLog";

	public AdLogger(String name) {
		this.name = name;
	}

}
