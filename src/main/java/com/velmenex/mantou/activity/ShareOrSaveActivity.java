/*
 * Shows the image from the "imgUrl" extra and lets the user share or save it. onCreate opens the
 * loading dialog and starts the image load, whose outcome goes to ShareImageLoadListener. Sharing
 * hands the image URL to the one-key share panel. Saving shows the dialog and runs SaveImageTask
 * one second later on the main thread.
 */
package com.velmenex.mantou.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmenex.mantou.R;
import com.velmenex.mantou.net.AppUtils;
import com.velmenex.mantou.net.LoadingDialog;
import com.velmenex.mantou.view.StickerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ShareOrSaveActivity extends Activity implements OnClickListener {
    /** 分享相关控件 */
    private LinearLayout closeLayout, saveLayout, shareLayout;
    /** 显示图片的控件 */
    private ImageView previewImage;
    /** 加载对话框 */
    LoadingDialog loadingDialog;
    /** 图片地址 */
    String imageUrl;
    /** 图片显示设置 */
    private DisplayImageOptions options;
    /** 需要保存或分享的容器 */
    private RelativeLayout sticker_container;
    /** 贴图控件 */
    private StickerView stickerView;
    /** 用来管理贴图 */
    private ArrayList<View> stickers;

    /**
     * 初始化控件
     */
    private void initViews() {
        sticker_container = (RelativeLayout) findViewById(R.id.rl_shareorsave_share_container);
        previewImage = (ImageView) findViewById(R.id.iv_editorupload_image);
        closeLayout = (LinearLayout) findViewById(R.id.ll_shareorsave_close);
        saveLayout = (LinearLayout) findViewById(R.id.ll_shareorsave_save);
        shareLayout = (LinearLayout) findViewById(R.id.ll_shareorsave_share);
        closeLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        sticker_container.setOnClickListener(this);
        // The load uses imageUrl and options, which onCreate sets before calling this method.
        ImageLoader.getInstance().displayImage(imageUrl, previewImage, options, new ShareImageLoadListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareorsave);
        // Options and imageUrl are set before initViews, because initViews starts the load with
        // them.
        options = AppUtils.createImageOptions(R.drawable.img_load_default_bg);
        imageUrl = getIntent().getStringExtra("imgUrl");
        loadingDialog = new LoadingDialog(ShareOrSaveActivity.this);
        loadingDialog.showLoading();
        initViews();
        stickers = new ArrayList<View>();
    }

    /**
     * ShareSDK分享图片
     */
    private void shareImage() {
        OnekeyShare oks = new OnekeyShare();
        // Silent mode with SSO turned off; the remote image URL serves as title link, image, link
        // and site link, so nothing is read from local storage.
        oks.setSilent(true);
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.app_name));
        oks.setTitleUrl(imageUrl);
        oks.setText("调戏好友绝佳利器");
        oks.setImageUrl(imageUrl);
        oks.setUrl(imageUrl);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(imageUrl);
        // 启动分享GUI
        oks.show(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_shareorsave_share_container:
                // Tapping the container background takes the sticker out of edit mode, if one is
                // set.
                if (stickerView != null) {
                    stickerView.setInEdit(false);
                }
                break;
            case R.id.ll_shareorsave_close:
                finish();
                break;
            case R.id.ll_shareorsave_share:
                shareImage();
                break;
            case R.id.ll_shareorsave_save:
                loadingDialog.showLoading();
                // The Handler is created on the UI thread, so SaveImageTask runs there after a
                // one-second delay while the dialog is already showing.
                new Handler().postDelayed(new SaveImageTask(ShareOrSaveActivity.this), 1000);
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Page end here pairs with the page start in onResume under the same name.
        MobclickAgent.onPageEnd("ShareOrSaveActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ShareOrSaveActivity");
        MobclickAgent.onResume(this);
    }
}
