/*
 * Gathers app-wide helpers: image display options for the image loader, cookie assembly from
 * stored preferences, fire-and-forget POST calls, writing bitmaps to external storage, and phone
 * number checking. Each post helper builds one of the Runnable tasks in this package and runs it
 * on a fresh thread, and that task hands the response body to the given Handler. getCookieString
 * produces a cookie string of the kind that postWithCookie and postFormWithCookie take.
 */
package com.velmenex.mantou.net;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velmenex.mantou.R;
import com.velmenex.mantou.application.FBApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用程序级工具类
 */
@TargetApi(7)
public class AppUtils {
	
	/**
	 * The same drawable is shown for loading, empty URIs and failed loads. Images are cached in
	 * memory and on disk, downscaled by an integer sample size, and decoded as RGB_565, which uses
	 * half the memory per pixel of ARGB_8888.
	 */
	public static DisplayImageOptions createImageOptions(int defaultDrawableId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultDrawableId).showImageForEmptyUri(defaultDrawableId)
				.showImageOnFail(defaultDrawableId)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100).resetViewBeforeLoading(true).build();
	}
	
	/**
	 * 读取Cookie
	 */
	public static String getCookieString(Context context) {
		// Builds the header from the private userInfo preferences. For session abc, auth key k and
		// code v it returns PHPSESSID=abc;k=v. With no stored auth key it returns only
		// PHPSESSID=abc;, and a missing session still yields PHPSESSID=;.
		SharedPreferences sharePreferences = context.getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		StringBuilder sb = new StringBuilder();
		String sessionKey = sharePreferences.getString("session_id", "");
		String authKey = sharePreferences.getString(FBApplication.KEY_AUTH_K, "");
		String authCode = sharePreferences.getString(FBApplication.KEY_AUTH_V, "");
		sb.append("PHPSESSID=").append(sessionKey).append(";");
		if (!authKey.equals("")) {
			sb.append(authKey).append("=").append(authCode);
		}
		return sb.toString();
	}
	
	/**
	 * post请求,不传送cookie
	 */
	public static void postNoCookie(final int what, final Handler mHandler,
			final String url) {
		// All four post helpers return at once and start one new thread per call. The response
		// body reaches mHandler later, with arg1 equal to what, and nothing is sent if the request
		// fails.
		new Thread(new PostNoCookieTask(url, what, mHandler)).start();
	}
	
	/**
	 * post表单,不传送cookie
	 */
	public static void postForm(final int what, final Handler mHandler,
			final String url, final Map<String, String> params) {
		new Thread(new PostFormNoCookieTask(url, params, what, mHandler))
				.start();
	}
	
	/**
	 * post请求,传送cookie
	 */
	public static void postWithCookie(final int what, final String cookie,
			final Handler mHandler, final String url) {
		new Thread(new PostWithCookieTask(url, cookie, what, mHandler)).start();
	}
	
	/**
	 * post表单,传送cookie
	 */
	public static void postFormWithCookie(final int what, final String cookie,
			final Handler mHandler, final String url, final Map<String, String> params) {
		new Thread(new PostFormTask(url, cookie, params, what, mHandler))
				.start();
	}
	
	/**
	 * 保存缩放过的头像
	 * 
	 * @param bitmap
	 */
	public static void saveAvatarToSd(Context context, Bitmap bitmap) {
		final File storageDir = new File(Environment
				.getExternalStorageDirectory(), "Autograph");
		if (!storageDir.exists()) {
			storageDir.mkdir();
		}
		final File file = new File(storageDir, "mantou.png");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 80;
		// Starts at JPEG quality 80 and lowers it by 10 per pass until the size, counted in whole
		// kilobytes by integer division, is at most 100. For example, a 180 KB first result is
		// re-encoded at 70, then 60, and so on.
		bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// 压缩到100KB以内
		while (baos.toByteArray().length / 1024 > 100) {
			baos.reset();
			options -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		try {
			// The file name is fixed, so each call replaces the previous avatar file. Write errors
			// are only printed.
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断手机格式是否正确
	 */
	public static boolean isValidPhone(String phone) {
		boolean isValid = false;
		if (phone != null && !phone.equals("")) {
			// Accepts exactly 11 digits starting with 13, 15, 17 or 18. After 15, any digit except
			// 4 may follow, so 15812345678 passes and 15412345678 fails. Null or empty input
			// returns false without compiling the pattern.
			String regex = "^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$";
			Pattern p = Pattern.compile(regex);
			Matcher matcher = p.matcher(phone);
			isValid = matcher.matches();
		}
		return isValid;
	}
	
	/**
	 * 保存默认皮肤
	 * 
	 * @param context
	 */
	public static void saveDefaultBitmap(Context context) {
		// Decodes the bundled share picture and writes it losslessly as PNG to mantou.png. It uses
		// a different external-storage directory from the avatar and also replaces any earlier
		// file.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.share_picture);
		File storageDir = new File(Environment.getExternalStorageDirectory(),
				"Boohee");
		if (!storageDir.exists()) {
			storageDir.mkdir();
		}
		File file = new File(storageDir, "mantou.png");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
