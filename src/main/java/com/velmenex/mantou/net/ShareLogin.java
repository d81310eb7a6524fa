/*
 * Starts a third-party login for QQ or Sina Weibo through ShareSDK. Each call attaches a fresh
 * listener that reports back to the given Handler with the given code.
 */
package com.velmenex.mantou.net;

import android.content.Context;
import android.os.Handler;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

/**
 * 分享登录
 */
public class ShareLogin {
	/**
	 * Must be set before either login method is called, since getPlatform receives it.
	 */
	public static Context context;
	
	public static void loginWithQq(Handler mHandler, int what) {
		Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
		qq.setPlatformActionListener(new QqLoginListener(mHandler, qq, what));
		qq.showUser(null);
	}
	
	public static void loginWithWeibo(Handler mHandler, int what) {
		Platform sina = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		sina.setPlatformActionListener(new WeiboLoginListener(sina, what,
				mHandler));
		sina.SSOSetting(true);
		sina.showUser(null);
	}
	
}
