/*
 * Decodes a drawable resource into a full-size Bitmap through the context's resources;
 * BitmapFactory returns null when the resource cannot be decoded.
 */
package com.velmenex.mantou.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片加载
 */
public class BitmapHelper {

	/**
	 * 解码一个 drawable 资源
	 */
	public static Bitmap loadBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
