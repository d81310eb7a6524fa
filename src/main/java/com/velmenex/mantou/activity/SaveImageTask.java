/*
 * Copies the already-downloaded image for the activity's imageUrl from the image loader's disk
 * cache into the system media store. It reports success or failure with a toast, then broadcasts a
 * media scan request and hides the loading dialog.
 */
package com.velmenex.mantou.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;

class SaveImageTask implements Runnable {
	private final ShareOrSaveActivity activity;

	SaveImageTask(ShareOrSaveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		File bitmapFile = ImageLoader.getInstance().getDiskCache().get(activity.imageUrl);

		// A timestamp title keeps repeated saves from sharing a name.
		String name = System.currentTimeMillis() + ".jpg";
		try {
			MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmapFile.getAbsolutePath(), name, null);
			Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
		}

		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(bitmapFile.getAbsolutePath() + name))));

		// This runs whether or not the insert succeeded.
		activity.loadingDialog.dismissLoading();
	}
}
