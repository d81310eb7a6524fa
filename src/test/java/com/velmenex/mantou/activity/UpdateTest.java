/*
 * Robolectric tests for UpdateManager's update check, download and install against Env.SERVER. A
 * test sets the server's version to "2.0" to get the update prompt, then confirms, cancels or
 * makes the download fail. Private UpdateManager fields (downloadUrl, updateThread, apkPath) are
 * read or set through reflection. restore() puts the version back after each test.
 */
package com.velmenex.mantou.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.velmenex.mantou.Env;
import com.velmenex.mantou.R;
import com.velmenex.mantou.net.UpdateManager;
import com.velmenex.mantou.view.CustomDialog;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@After
	public void restore() {
		// Resets the shared server so the next test starts from "1.0", the value
		// sameVersionShowsNothing runs with.
		Env.SERVER.version = "1.0";
	}

	@Test
	public void updateDownloadsAndInstalls() throws Exception {
		Env.SERVER.version = "2.0";
		MainActivity main = Env.launch();
		CustomDialog d = prompt();
		assertEquals("发现新版本,是否立即更新?", text(d, R.id.tv_custom_dialog_title));
		assertEquals("修复已知问题，提升稳定性", text(d, R.id.tv_custom_dialog_message));
		assertEquals("取消", text(d, R.id.btn_custom_dialog_negative));
		assertTrue(d.findViewById(R.id.btn_custom_dialog_negative).isShown());
		assertEquals("更新", text(d, R.id.btn_custom_dialog_positive));
		// Confirming closes the prompt and opens a ProgressDialog titled "正在下载更新".
		d.findViewById(R.id.btn_custom_dialog_positive).performClick();
		assertFalse(d.isShowing());
		ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在下载更新", shadowOf(p).getTitle());
		assertTrue(p.isShowing());
		Intent[] i = new Intent[1];
		// The lambda can only write to a final local, so the started intent is caught in a
		// one-slot array.
		Env.until(() -> (i[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, i[0].getAction());
		assertEquals("application/vnd.android.package-archive", i[0].getType());
		File apk = new File(i[0].getData().getPath());
		assertTrue(apk.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		// The install intent points to a file under external storage holding the full 16 KiB
		// download, with progress past 90.
		assertEquals(16 * 1024, apk.length());
		assertTrue(p.getProgress() > 90);
		Env.until(() -> !p.isShowing());
	}

	@Test
	public void failedDownloadClosesProgress() throws Exception {
		Env.SERVER.version = "2.0";
		MainActivity main = Env.launch();
		CustomDialog d = prompt();
		Field url = UpdateManager.class.getDeclaredField("downloadUrl");
		url.setAccessible(true);
		// The download URL is replaced with a file the server lacks before confirming; the
		// progress dialog must close and no install intent starts.
		url.set(main.updateManager, Env.SERVER.baseUrl() + "/files/missing.apk");
		d.findViewById(R.id.btn_custom_dialog_positive).performClick();
		ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
		Env.until(() -> !p.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void sameVersionShowsNothing() throws Exception {
		MainActivity main = Env.launch();
		// A non-empty downloadUrl shows the version reply was handled. Idling the looper then runs
		// anything posted, and no CustomDialog may be among the shown dialogs.
		Env.until(() -> !"".equals(field(main.updateManager, "downloadUrl")));
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof CustomDialog);
	}

	@Test
	public void cancelStopsUpdate() throws Exception {
		Env.SERVER.version = "2.0";
		MainActivity main = Env.launch();
		CustomDialog d = prompt();
		d.findViewById(R.id.btn_custom_dialog_negative).performClick();
		assertFalse(d.isShowing());
		// Cancel shows nothing new; the latest dialog is still the prompt.
		assertSame(d, ShadowDialog.getLatestDialog());
		main.updateManager.showUpdatePrompt();
		ProgressDialog p;
		// the server's handle() is synchronized: holding it keeps the download from starting
		synchronized (Env.SERVER) {
			prompt().findViewById(R.id.btn_custom_dialog_positive).performClick();
			p = (ProgressDialog) ShadowDialog.getLatestDialog();
			// The progress dialog's positive button is labelled "取消" and stops the download.
			assertEquals("取消", p.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(p.isShowing());
		((Thread) field(main.updateManager, "updateThread")).join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());
		// The file at apkPath holds less than the full 16 KiB, so the download stopped early.
		assertTrue(new File((String) field(main.updateManager, "apkPath")).length() < 16 * 1024);
	}

	private static CustomDialog prompt() throws Exception {
		// Waits until the latest dialog is a CustomDialog that is showing.
		Env.until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
		return (CustomDialog) ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static Object field(UpdateManager m, String name) throws Exception {
		Field f = UpdateManager.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(m);
	}
}
