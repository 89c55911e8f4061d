package cn.tordenix.android;

import android.content.Intent;
import android.webkit.WebView;

// 供网页中的JavaScript调用的接口
public class BoutiqueLayout$JavaScriptCallBack
{
    final BoutiqueLayout layout;

    public BoutiqueLayout$JavaScriptCallBack(BoutiqueLayout layout, WebView webView)
    {
        this.layout = layout;
    }

    public void goBack()
    {
        this.layout.goBack();
    }

    public boolean installApp(String strPackagename)
    {
        String logMessage = "installApp" + strPackagename;

        return BoutiqueLayout.isAppInstalled(this.layout.context, strPackagename);
    }

    public void openApp(int id, String strDown, String strPackage, String strName)
    {
        String idMessage = "id:" + id;
        String downMessage = "strdown:" + strDown;
        String packageMessage = "openApp:" + strPackage;
        String nameMessage = "strname:" + strName;

        Intent intent = this.layout.context.getPackageManager().getLaunchIntentForPackage(strPackage);

        if (intent != null)
        {
            this.layout.context.startActivity(intent);
        }
        else if (strDown.endsWith(".apk"))
        {
            this.layout.updateAppItem(id, strDown, strName);
        }
        else
        {
            this.layout.openAdPage(strDown);
        }
    }
}
