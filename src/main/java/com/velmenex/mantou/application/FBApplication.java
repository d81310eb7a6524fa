/*
 * Keeps app-wide state and manages the login screens. onCreate sets up the shared image loader
 * with an unbounded disk cache in the app's cache directory. It also hands the application context
 * to ShareLogin, so both are ready before any activity runs. Login and register screens join a
 * shared list through addActivity. onLoginSuccess finishes every screen in that list and empties
 * it, and onTerminate does the same.
 */
package com.velmenex.mantou.application;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velmenex.mantou.net.ShareLogin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 应用程序: 全局数据与登录界面管理
 */
public class FBApplication extends Application {
	/**
	 * Keys of the user's login in the "userInfo" preferences. Every value is stored as a string,
	 * and KEY_IS_LOGIN holds "true" once a login has succeeded.
	 */
	public static final String KEY_UID = "uid";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_STATUS = "status";
	public static final String KEY_AVATAR = "avatar";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_AUTH_K = "auth_k";
	public static final String KEY_AUTH_V = "auth_v";
	public static final String KEY_IS_LOGIN = "is_login";

	public static String userAgent = "Mantou/1.0 (Android)";
	/** 短信验证 (占位值) */
	public static String smsAppKey = "sms-app-key";
	public static String smsAppSecret = "sms-app-secret";

	/** 第三方平台用户Id */
	public static String platformUserId;
	/** 当前查看的历史图片 */
	public static JSONArray imageRecords;

	/** 登录、注册界面, 登录成功后关闭 */
	private static List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(getCacheDir())).build());
		ShareLogin.context = this;
	}

	public void addActivity(Activity activity) {
		// The list is static, so an activity added through any instance lands in the same list
		// that the static onLoginSuccess walks.
		activities.add(activity);
	}

	public static void onLoginSuccess() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Cleared after finishing, so a later login does not call finish again on screens that are
		// already closed.
		activities.clear();
	}

	@Override
	public void onTerminate() {
		onLoginSuccess();
		super.onTerminate();
	}
}
