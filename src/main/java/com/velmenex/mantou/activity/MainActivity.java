/*
 * Builds the avatar-making screen, with a preview image and stacked sticker views for signatures
 * and decorations, a left sliding menu, a font gallery and grid, and a popup panel. onCreate opens
 * the preference files, asks for the newest version and requests the image categories. initViews
 * asks for a session first when none is saved. Each request names requestHandler as its callback
 * along with its own code: 0 for the session, 1 for categories, 202 for the signature list and 205
 * for login. New stickers go into both stickerContainer and the stickers list, and activeSticker
 * marks the one in edit mode. captureAutograph renders the container to a file, and saveAndUpload
 * passes that path to a background thread.
 */
package com.velmenex.mantou.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.velmenex.mantou.R;
import com.velmenex.mantou.adapter.IconTextAdapter;
import com.velmenex.mantou.adapter.SelectableImageAdapter;
import com.velmenex.mantou.adapter.UserListAdapter;
import com.velmenex.mantou.application.FBApplication;
import com.velmenex.mantou.net.ApiUrls;
import com.velmenex.mantou.net.AppUtils;
import com.velmenex.mantou.net.LoadingDialog;
import com.velmenex.mantou.net.UpdateManager;
import com.velmenex.mantou.view.StickerView;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 头像生成页面
 */
public class MainActivity extends Activity {
    /** 菜单按钮 */
    private ImageView menuButton;
    /** 底部菜单 */
    private LinearLayout bottomLayout;
    /** 左边的菜单控件 */
    ListView listView;
    /** 图片显示框 */
    ImageView previewView;
    /** 装载贴图、文字的容器 */
    RelativeLayout stickerContainer;
    /** 横向滚动控件 */
    HorizontalScrollView scrollView;
    /** 弹出的PopWindow */
    PopupWindow popupWindow;
    /** 菜单的画廊和表格控件 */
    Gallery gallery;
    /**
     * Lays all fonts out in a single row; setupGalleryGrid sizes it from fontList.
     */
    GridView gridView;
    /** 工具条 */
    LinearLayout toolbarLayout;
    /** 贴图画廊的适配器 */
    UserListAdapter stickerAdapter;
    /** 左边菜单的列表适配器 */
    IconTextAdapter categoryAdapter;
    /** 底部滚动菜单的适配器 */
    SelectableImageAdapter gridAdapter;
    /**
     * Created in onCreate and asked for the newest version, with versionHandler as the reply
     * target.
     */
    UpdateManager updateManager;
    /** 用户信息 */
    SharedPreferences userPrefs;
    /** 签名信息 */
    SharedPreferences signaturePrefs;
    /** 屏幕宽度、高度 */
    int screenWidth, screenHeight;
    /** 退出时间 */
    private long exitTime;
    /** 显示对话框 */
    LoadingDialog loadingDialog;
    /** 图片显示设置 */
    DisplayImageOptions displayOptions;
    /** 统一管理签名和装饰图片 */
    ArrayList<View> stickers;
    /** 当前处于活动状态的sticker */
    StickerView activeSticker;
    /** 贴图列表 */
    JSONArray stickerList = null;
    /** 图片分类 */
    JSONArray categoryList = null;
    /** 字体id 和 sticker_Id */
    JSONArray fontIdList = null;
    /** 字体列表 */
    JSONArray fontList = null;
    /** 选中的字体 */
    List<Boolean> fontSelected = null;
    /** 选中的sticker */
    List<Boolean> stickerSelected = null;
    /** 选中的滚动控件项 */
    int selectedIndex = 0;

    /** 处理第三方登录信息 */
    Handler thirdPartyHandler = new ThirdPartyInfoHandler(this);
    /**
     * Callback target for the version request that onCreate sends through updateManager.
     */
    private Handler versionHandler = new StickerHintHandler(this);
    /** 请求结果处理 */
    Handler requestHandler = new MainActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // ShareSDK is initialised here, before shareApp can open a share panel.
        ShareSDK.initSDK(this);
        loadingDialog = new LoadingDialog(this);
        // The loading dialog is shown before any request starts; nothing in this method dismisses
        // it.
        loadingDialog.showLoading();
        displayOptions = AppUtils.createImageOptions(R.drawable.img_load_default_bg);
        // Both preference files are opened before initViews, which reads session_id from
        // userPrefs; opening them after it would leave userPrefs null at that read.
        signaturePrefs = getSharedPreferences("autograph", Context.MODE_PRIVATE);
        userPrefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        updateManager = new UpdateManager(this);
        updateManager.requestNewestVersion(versionHandler);

        initViews();
        // Requests the image categories under code 1 without a cookie; the reply goes to
        // requestHandler.
        AppUtils.postNoCookie(1, requestHandler, ApiUrls.IMAGE_CATEGORIES_URL);
        // The sticker list is only created here, so addSticker depends on onCreate having
        // finished.
        stickers = new ArrayList<View>();
    }

    /**
     * 依据字体列表的个数来设定 GridView 的宽度和列数
     */
    final void setupGalleryGrid() {
        // fontList must already be loaded, since its length sets both the grid width and the
        // column count.
        int i = fontList.length();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        float density = localDisplayMetrics.density;
        // Each font gets 64dp of width, a 60dp column plus room for spacing, all in one row; for
        // example, 5 fonts at density 2.0 give a 640px wide grid with 120px columns.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (64 * i * density), LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth((int) (60 * density));
        // The spacing of 10 is raw pixels and is not scaled by density.
        gridView.setHorizontalSpacing(10);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(i);
    }

    /**
     * 添加一个签名或者贴图
     * 
     * @param bitmap
     *            内容
     */
    @SuppressLint("InlinedApi")
    void addSticker(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerListener(this, stickerView));

        // MATCH_PARENT makes every sticker view cover the whole container, so stickers stack in
        // the order they were added.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        stickerContainer.addView(stickerView, params);
        // Tracked in the stickers list as well as in the container's own children.
        stickers.add(stickerView);
        // The new sticker becomes the one in edit mode, and the previous active one is switched
        // off.
        setActiveSticker(stickerView);
    }

    /**
     * 设置活动的贴图（文字或者图片）
     * 
     * @param stickerView
     *            活动的贴图
     */
    private void setActiveSticker(StickerView stickerView) {
        // Turning the previous sticker off first keeps at most one sticker in edit mode, as long
        // as changes go through this method.
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * 字体置前
     * 
     * @param id
     *            Sticker 对应的id
     */
    @SuppressLint("NewApi")
    void moveFontToFront(String id) {
        JSONArray tempJsonArray = new JSONArray();
        JSONObject tempFont = new JSONObject();
        try {
            String fontId = "";
            // Maps the sticker id to its font_id; if several entries match, the last one wins, and
            // with no match fontId stays empty.
            for (int i = 0; i < fontIdList.length(); i++) {
                if (fontIdList.getJSONObject(i).getString("id").equals(id)) {
                    fontId = fontIdList.getJSONObject(i).getString("font_id");
                }
            }
            // Splits fontList into the matching font and the rest, keeping the rest in their
            // original order.
            for (int i = 0; i < fontList.length(); i++) {
                if (fontList.getJSONObject(i).getString("font_id").equals(fontId)) {
                    tempFont = fontList.getJSONObject(i);
                } else {
                    tempJsonArray.put(fontList.getJSONObject(i));
                }
            }

            // Empties the same JSONArray object instead of replacing the field; JSONArray.remove
            // needs API level 19, which the NewApi suppression covers.
            for (int i = fontList.length() - 1; (i < fontList.length()) && (i >= 0); i--) {
                fontList.remove(i);
            }
            for (int i = 0; i < tempJsonArray.length(); i++) {
                fontList.put(tempJsonArray.getJSONObject(i));
            }
            // Puts the chosen font at index 0 and moves the font that held that index to the end;
            // for example, [A, B, C] with B chosen becomes [A, C], then [B, C, A].
            JSONObject tempObject = fontList.getJSONObject(0);
            fontList.put(0, tempFont);
            fontList.put(tempObject);
            // fontSelected is rebuilt to fontList's length with only index 0 true, so only the
            // front font is marked.
            fontSelected.clear();
            boolean isSelected = false;
            for (int i = 0; i < fontList.length(); i++) {
                if (i == 0) {
                    isSelected = true;
                } else {
                    isSelected = false;
                }
                fontSelected.add(isSelected);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 上传用户信息
     * 
     * @param openId
     *            第三方用户Id
     * @param userName
     *            用户名
     * @param userAvatar
     *            头像
     * @param gender
     *            性别
     */
    final void uploadUserInfo(String openId, String userName, String userAvatar, String gender) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", openId);
        params.put("nickname", userName);
        params.put("avatar", userAvatar);
        params.put("gender", gender);
        // Sends the third-party profile to the login endpoint under code 205, with requestHandler
        // as the reply target.
        AppUtils.postForm(205, requestHandler, ApiUrls.LOGIN_URL, params);
    }

    /**
     * 在后台线程中处理图片
     * 
     * @param cookie
     *            Cookie
     * @param path
     *            图片地址
     */
    final void saveAndUpload(String cookie, String path, HashMap<String, String> values) {
        // The dialog is shown on the calling thread before the work moves to a new thread, which
        // gets the image path, the cookie and the extra form values.
        loadingDialog.showLoading();
        new Thread(new ShareRequestTask(this, path, cookie, values)).start();
    }

    /**
     * 设置界面
     */
    @SuppressLint("InflateParams")
    private void initViews() {
        // A missing session_id reads as the string "null", the same as a stored "null", and either
        // case requests a new session.
        if (userPrefs.getString("session_id", "null").equals("null")) {
            requestToken();
        }
        AppUtils.saveDefaultBitmap(MainActivity.this);
        SlidingMenu slidingMenu = new SlidingMenu(this);
        stickerContainer = (RelativeLayout) findViewById(R.id.layout_sticker_contianer);
        ImageView menuImageView = (ImageView) findViewById(R.id.iv_main_menu);
        ImageView submitImageView = (ImageView) findViewById(R.id.iv_main_submit);
        gallery = (Gallery) findViewById(R.id.gallery_main_font);
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollview_main_scroll);
        ImageView userLoginImageView = (ImageView) findViewById(R.id.iv_main_user_login);
        menuButton = (ImageView) findViewById(R.id.iv_main_menu_button);
        menuButton.setOnClickListener(new MainClickListener(this));

        previewView = (ImageView) findViewById(R.id.iv_main_image);
        // The screen size in pixels is cached here; screenWidth later sizes the sliding menu and
        // the crop in captureAutograph.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        previewView.setOnClickListener(new MainClickListener(this));

        gridView = (GridView) findViewById(R.id.gridview_main_font);
        toolbarLayout = (LinearLayout) findViewById(R.id.layout_main_scroll);
        bottomLayout = (LinearLayout) findViewById(R.id.layout_main_bottom);
        bottomLayout.setOnClickListener(new MainClickListener(this));

        LayoutInflater factory = getLayoutInflater();
        // Inflated without a parent, so the layout's root params are ignored, and the PopupWindow
        // below fills the screen instead.
        View layout = factory.inflate(R.layout.layout_main_popup_window, null);
        ImageView closeImageView = (ImageView) layout.findViewById(R.id.iv_dialog_go_back);
        Button uploadButton = (Button) layout.findViewById(R.id.btn_main_upload_photo);
        TextView saveToAutographTextView = (TextView) layout.findViewById(R.id.tv_main_save_to_my_autograph);
        LinearLayout secondLayout = (LinearLayout) layout.findViewById(R.id.ll_main_dialog_second_line);
        LinearLayout thirdLayout = (LinearLayout) layout.findViewById(R.id.ll_main_dialog_third_line);
        closeImageView.setOnClickListener(new MainClickListener(this));
        uploadButton.setOnClickListener(new MainClickListener(this));
        saveToAutographTextView.setOnClickListener(new MainClickListener(this));
        secondLayout.setOnClickListener(new MainClickListener(this));
        thirdLayout.setOnClickListener(new MainClickListener(this));
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.AnimationPreviewPopupWindow);

        submitImageView.setOnClickListener(new SubmitClickListener(this));
        // The menu button and the left menu's item listener both get the slidingMenu instance.
        menuImageView.setOnClickListener(new MenuToggleListener(this, slidingMenu));
        userLoginImageView.setOnClickListener(new ProfileClickListener(this));

        View menu = getLayoutInflater().inflate(R.layout.layout_user_left_menu, null);
        listView = (ListView) menu.findViewById(R.id.lv_left_menu);
        LinearLayout phoneShareLayout = (LinearLayout) menu.findViewById(R.id.ll_left_menu_share);
        phoneShareLayout.setOnClickListener(new ActionClickListener(this));
        listView.setOnItemClickListener(new MenuItemClickListener(this, slidingMenu));

        gallery.setOnItemClickListener(new ImageItemClickListener(this));
        gridView.setOnItemClickListener(new GalleryItemClickListener(this));
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // The menu behind takes two fifths of the screen width, with the division done first:
        // 1080px gives 216 * 2 = 432px.
        slidingMenu.setBehindWidth(screenWidth / 5 * 2);
        slidingMenu.setFadeDegree(0.35f);
        // SLIDING_CONTENT slides only the content area and leaves the window decor in place.
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(menu);
    }

    /**
     * 请求 Session ID
     */
    private void requestToken() {
        // Uses code 0 and sends no cookie, because no session exists yet.
        AppUtils.postNoCookie(0, requestHandler, ApiUrls.AUTHORIZE_SESSION_URL);
    }

    /**
     * one key share
     */
    final void shareApp() {
        OnekeyShare oks = new OnekeyShare();
        // Silent mode with SSO turned off; the same download link serves as title link, text
        // suffix, link and site link.
        oks.setSilent(true);
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.app_name) + "——娱乐大众有态度");
        oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.velmenex.mantou");
        oks.setText("本宝宝就是来炫耀和调戏好友的，让你低调成为朋友圈红人！" + "http://a.app.qq.com/o/simple.jsp?pkgname=com.velmenex.mantou");
        oks.setImagePath(android.os.Environment.getExternalStorageDirectory() + "/Boohee/mantou.png");
        oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.velmenex.mantou");

        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.velmenex.mantou");
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * 获取签名图片
     * 
     * @return 保存后图片的地址
     */
    final String captureAutograph() {
        // Edit mode is turned off first, so the active sticker is drawn in its non-edit state.
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        int height = previewView.getHeight();
        // The crop keeps a 1242:1656 (3:4) shape at the preview's height; for example, height 1200
        // gives whRatio 1.38 and newWidth 900, centred on a 1080px screen from x = 90 to 990.
        float whRatio = 1656f / height;
        int newWidth = (int) (1242f / whRatio);
        Bitmap bitmap = Bitmap.createBitmap(previewView.getWidth(), previewView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Draws the container and its children into a bitmap the size of previewView.
        stickerContainer.draw(canvas);
        // The centred crop is drawn back onto the same bitmap, scaled to the full screen width.
        canvas.drawBitmap(bitmap, new Rect((screenWidth - newWidth) / 2, 0, newWidth + (screenWidth - newWidth) / 2, height), new Rect(0, 0, screenWidth, height), null);
        AppUtils.saveAvatarToSd(this, bitmap);
        // The returned path is a fixed string and is not taken from saveAvatarToSd.
        return android.os.Environment.getExternalStorageDirectory() + "/Autograph/mantou.png";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Codes 202 and 111111 both reload the signature list using the name stored in
            // signaturePrefs, not a value from the returned Intent; other codes and cancelled
            // results do nothing.
            switch (requestCode) {
                case 202:
                case 111111:
                    loadingDialog.showLoading();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("name", signaturePrefs.getString("name", ""));
                    AppUtils.postForm(202, requestHandler, ApiUrls.SIGNATURE_LIST_URL, params);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Pressing back twice within two seconds exits: a press at time t shows the hint and
            // records t, and a second press at t + 1500 ms finishes; exitTime starts at 0, so the
            // first press always shows the hint.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(MainActivity.this, "再按一次退出馒头", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                ((FBApplication) getApplication()).onTerminate();
            }
            // Back is always consumed here, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page end here pairs with the page start in onResume under the same name.
        MobclickAgent.onPageEnd("MainActivity");
        MobclickAgent.onPause(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainActivity");
        MobclickAgent.onResume(this);
    }
}
