package talravo.smsPack;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class IAPHandler extends Handler {

	public static final int INIT_FINISH = 10000;

	public IAPHandler(Activity context) {
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case INIT_FINISH:
			// 初始化完成：关闭进度框并显示结果
			Demo.demo.dismissProgressDialog();
			Demo.demo.showDialog("提示", (String) msg.obj);
			break;
		}
	}
}
