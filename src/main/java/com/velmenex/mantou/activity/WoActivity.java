/*
 * Profile screen. On creation it shows the loading dialog and requests the user's info, and
 * UserInfoHandler applies each reply to the fields declared here. Tapping a header row opens an
 * editor: a name screen for the nickname, a bottom popup for gender, a date dialog for the
 * birthday and a popup for the avatar source. An avatar change runs through activity results
 * (camera or gallery, then the system crop) and ends in a background upload. The handler reads and
 * writes the package-private fields directly, so those fields and the request codes are shared
 * state between the two classes.
 */
package com.velmenex.mantou.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.velmenex.mantou.R;
import com.velmenex.mantou.net.ApiUrls;
import com.velmenex.mantou.net.AppUtils;
import com.velmenex.mantou.net.LoadingDialog;
import com.velmenex.mantou.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WoActivity extends Activity implements OnClickListener {
	/**
	 * Some values serve both as activity request codes and as handler codes: logout posts under
	 * 200, and 100 is both the nickname editor's request code and its post code.
	 */
	private final int logoutRequest = 200;
	private final int sessionRequest = 201;
	private final int nicknameRequest = 100;
	private final int avatarRequest = 101;

	/**
	 * The userInfo preferences; the handler writes the avatar URL, the login flag and the session
	 * id here.
	 */
	SharedPreferences prefs;

	ImageView headerImage;
	LinearLayout headerInfoLayout;
	TextView yearText;
	TextView nicknameText;
	CircleImageView avatarView;
	/**
	 * Set from the crop result before the upload, and shown by the handler only after the server
	 * accepts it.
	 */
	Bitmap avatarBitmap;
	TextView genderText;
	TextView birthdayText;

	private Button logoutButton;

	private ImageView backButton;

	private LinearLayout nicknameLayout;
	private LinearLayout genderLayout;
	private LinearLayout birthdayLayout;
	private PopupWindow genderPopup;
	private ImageView maleIcon;
	private ImageView femaleIcon;

	ListView listView;

	PopupWindow avatarPopup;

	LoadingDialog loadingDialog;

	DisplayImageOptions displayOptions;

	/**
	 * Pending values that the handler reads after a successful update: nickname for code 100,
	 * birthday for 1 and genderCode for 2. genderCode starts at "1", matching the male icon
	 * selected in initViews.
	 */
	String nickname = "";
	String birthday = "";
	String genderCode = "1";

	/**
	 * The handler is built at field initialization, so it exists before onCreate issues the first
	 * request.
	 */
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new UserInfoHandler(this);

	/**
	 * Inflates the list header that holds the profile fields and wires the clicks. The gender and
	 * avatar popups are built once here and reused on every tap. This must run before onCreate's
	 * first request, because the handler writes into these views.
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);

		logoutButton = (Button) findViewById(R.id.logout);
		logoutButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.list_view);
		View header = getLayoutInflater().inflate(R.layout.header, null);
		listView.addHeaderView(header);

		headerImage = (ImageView) header.findViewById(R.id.header_image);
		headerInfoLayout = (LinearLayout) header.findViewById(R.id.header_info);
		yearText = (TextView) header.findViewById(R.id.year_text);

		nicknameLayout = (LinearLayout) header.findViewById(R.id.nickname_layout);
		genderLayout = (LinearLayout) header.findViewById(R.id.gender_layout);
		birthdayLayout = (LinearLayout) header.findViewById(R.id.birthday_layout);

		birthdayText = (TextView) header.findViewById(R.id.birthday_text);
		genderText = (TextView) header.findViewById(R.id.gender_text);
		nicknameText = (TextView) header.findViewById(R.id.nickname_text);
		avatarView = (CircleImageView) header.findViewById(R.id.avatar_view);

		backButton.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		avatarView.setOnClickListener(this);

		View popup = getLayoutInflater().inflate(R.layout.gender_popup, null);
		ImageView cancelButton = (ImageView) popup.findViewById(R.id.cancel);
		ImageView confirmButton = (ImageView) popup.findViewById(R.id.confirm);

		maleIcon = (ImageView) popup.findViewById(R.id.male_icon);
		femaleIcon = (ImageView) popup.findViewById(R.id.female_icon);
		// The default selection matches genderCode's initial "1".
		maleIcon.setSelected(true);

		LinearLayout maleLayout = (LinearLayout) popup.findViewById(R.id.male_layout);
		LinearLayout femaleLayout = (LinearLayout) popup.findViewById(R.id.female_layout);

		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		maleLayout.setOnClickListener(this);
		femaleLayout.setOnClickListener(this);

		// Full-screen popup, shown from onClick anchored at the bottom.
		genderPopup = new PopupWindow(popup, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		genderPopup.setAnimationStyle(R.style.PopupAnimation);

		// 初始化选择头像popup
		LayoutInflater inflater = LayoutInflater.from(this);
		View avatarPopupView = inflater.inflate(R.layout.pop_choose_photo, null);
		avatarPopupView.findViewById(R.id.whole_layout).setOnClickListener(new DismissPopupListener(WoActivity.this));

		LinearLayout takePhoto = (LinearLayout) avatarPopupView.findViewById(R.id.take_photo);
		LinearLayout pickPhoto = (LinearLayout) avatarPopupView.findViewById(R.id.pick_photo);
		LinearLayout chooseCancel = (LinearLayout) avatarPopupView.findViewById(R.id.choose_cancel);

		takePhoto.setOnClickListener(new TakePhotoListener(WoActivity.this));
		pickPhoto.setOnClickListener(new PickPhotoListener(WoActivity.this));
		chooseCancel.setOnClickListener(new ClosePopupListener(WoActivity.this));

		avatarPopup = new PopupWindow(avatarPopupView);
		avatarPopup.setWidth(LayoutParams.MATCH_PARENT);
		avatarPopup.setHeight(LayoutParams.MATCH_PARENT);
		avatarPopup.setAnimationStyle(R.style.PopupAnimation);
	}

	/**
	 * Asks the system crop activity for a square 250 by 250 JPEG of the given image. The crop is
	 * written to user_photo.jpg on external storage and also returned as a bitmap under "data",
	 * and the result comes back to onActivityResult with request code 3.
	 */
	private void startCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "user_photo.jpg")));
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Shows the loading dialog, then uploads on a new thread; the reply reaches the handler's 101
	 * branch, which closes the dialog.
	 */
	private void uploadAvatar(String cookieString, String path) {
		loadingDialog.showLoading();

		new Thread(new AvatarUploadTask(WoActivity.this, path, cookieString)).start();

	}

	/**
	 * Gallery pick; the result returns with request code 2 and is passed to startCrop.
	 */
	final void pickImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 2);
	}

	/**
	 * Camera capture with request code 1; the full-size output is directed to user.jpg on external
	 * storage only when storage is mounted.
	 */
	final void takePhoto() {
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		if (isSdCardMounted()) {
			Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "user.jpg"));

			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		startActivityForResult(getImageByCamera, 1);
	}

	private boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Dispatches on request code: 100 posts the new nickname, 1 and 2 pass the image to startCrop,
	 * and 3 uploads the cropped file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The nickname and camera results are gated on RESULT_OK; the gallery and crop branches
		// below check their data instead.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case nicknameRequest:
				// Kept in the field so the handler can show it once the server confirms.
				nickname = data.getStringExtra("name");

				Map<String, String> params = new HashMap<String, String>();
				params.put("nickname", nickname);
				AppUtils.postFormWithCookie(nicknameRequest, AppUtils.getCookieString(this), messageHandler, ApiUrls.SET_NICKNAME_URL, params);

				loadingDialog.showLoading();
				break;
			default:
				break;
			}
		}

		if (requestCode == 2) { // 如果是直接从相册获取
			if (data != null) {
				startCrop(data.getData());
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) { // 如果是调用相机拍照时
			File tempFile = new File(Environment.getExternalStorageDirectory(), "user.jpg");
			startCrop(Uri.fromFile(tempFile));
		} else if (requestCode == 3) { // 取得裁剪后的图片
			// Any exception here, such as one from a null data intent, is only printed, and no
			// upload starts.
			try {
				// The bitmap is returned because of return-data; the upload sends the file written
				// through EXTRA_OUTPUT, not this bitmap.
				avatarBitmap = data.getParcelableExtra("data");

				File tempFile = new File(Environment.getExternalStorageDirectory(), "user_photo.jpg");
				String cookieString = AppUtils.getCookieString(this);
				uploadAvatar(cookieString, tempFile.getPath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Click router for the header rows, the logout button and the gender popup's controls, keyed
	 * by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nickname_layout:
			Intent intent = new Intent(WoActivity.this, ModifyNameActivity.class);
			startActivityForResult(intent, nicknameRequest);
			break;
		case R.id.gender_layout:
			genderPopup.showAtLocation((View) findViewById(R.id.whole_layout), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.birthday_layout:

			// Birthday dialog; BirthdayPickListener posts the picked date.
			net.simonvt.datepicker.DatePickDialog datePicker = new net.simonvt.datepicker.DatePickDialog(WoActivity.this, new BirthdayPickListener(WoActivity.this), "日期选择", "确定", "取消");
			datePicker.show();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.avatar_view:
			avatarPopup.showAtLocation((View) findViewById(R.id.whole_layout), Gravity.BOTTOM, 0, 0);
			break;

		case R.id.logout:
			// Logout shows the dialog first; the handler's 200 and 201 branches complete the flow.
			loadingDialog.showLoading();

			AppUtils.postWithCookie(logoutRequest, AppUtils.getCookieString(this), messageHandler, ApiUrls.LOGOUT_URL);
			break;

		case R.id.cancel:
			genderPopup.dismiss();
			break;
		// The male and female rows only change the pending code and the icons; nothing is sent
		// until confirm.
		case R.id.male_layout:
			genderCode = "1";
			maleIcon.setSelected(true);
			femaleIcon.setSelected(false);
			break;
		case R.id.female_layout:
			genderCode = "2";
			femaleIcon.setSelected(true);
			maleIcon.setSelected(false);
			break;
		// Sends the pending genderCode under code 2; the handler updates the text only on success.
		case R.id.confirm:
			genderPopup.dismiss();
			Map<String, String> params = new HashMap<String, String>();

			params.put("gender", genderCode);

			AppUtils.postFormWithCookie(2, AppUtils.getCookieString(this), messageHandler, ApiUrls.SET_GENDER_URL, params);

			loadingDialog.showLoading();

			break;
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_wo);
		prefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		initViews();

		displayOptions = AppUtils.createImageOptions(R.drawable.default_head);

		loadingDialog = new LoadingDialog(this);
		// The dialog stays visible through the info and signature-list replies, and the handler
		// closes it when they finish or fail.
		loadingDialog.showLoading();
		AppUtils.postWithCookie(0, AppUtils.getCookieString(this), messageHandler, ApiUrls.USER_INFO_URL);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page analytics; the page end and pause calls pair with the start and resume calls in
		// onResume.
		MobclickAgent.onPageEnd("WoActivity");
		MobclickAgent.onPause(this);
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WoActivity");
		MobclickAgent.onResume(this);
	};
}
