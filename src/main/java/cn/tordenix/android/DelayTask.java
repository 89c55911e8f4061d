package cn.tordenix.android;

final class DelayTask implements Runnable {
	final AdController controller;

	DelayTask(AdController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		AdController.stopDelay(controller);
	}
}
