/*
 * Drives an app self-update. It asks the server for the newest version and shows a confirm dialog
 * with the update notes. It then runs the download on a background thread while a progress dialog
 * tracks it, and finally opens the downloaded APK in the system installer. The package-private
 * fields are shared across threads with the download task, the dialog listeners and UpdateHandler.
 */
package com.velmenex.mantou.net;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import com.velmenex.mantou.view.CustomDialog;

import java.io.File;

/**
 * 版本升级
 * 
 */
public class UpdateManager {
	
	private Context context;
	
	private CustomDialog updateDialog;
	
	private Thread updateThread;
	
	String updateNotes = "";
	String downloadUrl = "";
	String apkPath = "";
	int progress;
	boolean cancelled = false;
	ProgressDialog progressDialog;
	
	@SuppressLint("HandlerLeak")
	Handler updateHandler = new UpdateHandler(this);
	
	private Runnable downloadRunnable = new ApkDownloadTask(this);
	
	public UpdateManager(Context context) {
		this.context = context;
	}
	
	public void showUpdatePrompt() {
		showUpdateDialog();
	}
	
	public void requestNewestVersion(Handler mHandler) {
		// The reply reaches UpdateCheckHandler with arg1 set to 1, and mHandler is passed through
		// to it.
		AppUtils.postNoCookie(1, new UpdateCheckHandler(this, mHandler),
				ApiUrls.NEWEST_VERSION_URL);
	}
	
	private void showUpdateDialog() {
		updateDialog = new CustomDialog(context);
		updateDialog.setTitleText("发现新版本,是否立即更新?");
		updateDialog.setMessageText(updateNotes);
		updateDialog.setNegativeText("取消");
		updateDialog.setPositiveText("更新");
		updateDialog.showBothButtons();
		updateDialog.setNegativeListener(new DismissDialogListener(this, updateDialog));
		updateDialog.setPositiveListener(new ConfirmUpdateListener(this, updateDialog));
		updateDialog.show();
	}
	
	final void showDownloadDialog() {
		// The progress dialog is built before startDownload, because UpdateHandler reads
		// progressDialog as soon as the first progress message arrives.
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载更新");
		progressDialog.setButton("取消", new CancelDownloadListener(this));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.show();
		startDownload();
	}
	
	private void startDownload() {
		updateThread = new Thread(downloadRunnable);
		updateThread.start();
	}
	
	final void installApk() {
		// Does nothing if the file at apkPath is missing. Otherwise the NEW_TASK flag lets the
		// install screen start from a context that is not an activity.
		File file = new File(apkPath);
		if (file.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(i);
		}
	}
	
	/**
	 * Returns the versionName of this app's own package. The exception arises only if the package
	 * lookup fails.
	 */
	public String getVersionName() throws PackageManager.NameNotFoundException {
		PackageInfo packInfo = context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0);
		return packInfo.versionName;
	}
	
}
