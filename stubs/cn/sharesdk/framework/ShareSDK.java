// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): hands out the QQ and Weibo sign-in
// stand-ins. No outside service is called.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		if (QQ.NAME.equals(name))
			return new QQ();
		return SinaWeibo.NAME.equals(name) ? new SinaWeibo() : null;
	}
}
