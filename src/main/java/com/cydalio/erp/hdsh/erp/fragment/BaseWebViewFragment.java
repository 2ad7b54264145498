/*
 * Hosts a web page in a WebView and lets it call native features through two JavaScript bridge
 * names, answering by evaluating named callback functions in the page. initView wires refresh, the
 * clients, settings and bridges, then loads getPageUrl; later loads go through loadUrl, which
 * records mCurrentUrl for refresh and back navigation. Flows that wait on a permission, settings
 * screen, location or the scanner keep their input in fields and ErpConstants page markers, so
 * only the starting fragment handles the result. Picked media return to the page as base64 data
 * URIs, or are watermarked, compressed and uploaded per a JSON config.
 */
package com.cydalio.erp.hdsh.erp.fragment;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNRoutePlanManager;
import com.google.gson.Gson;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnUpdateListener;
import com.hjq.http.request.PostRequest;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hw.videoprocessor.VideoProcessor;
import com.cydalio.cucc.httprequestlib.temp.NeteaseAccountTemp;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.activity.BdGuideActivity;
import com.cydalio.erp.hdsh.erp.activity.LoginActivity;
import com.cydalio.erp.hdsh.erp.activity.MainActivity;
import com.cydalio.erp.hdsh.erp.activity.ScanActivity;
import com.cydalio.erp.hdsh.erp.constants.ErpConstants;
import com.cydalio.erp.hdsh.erp.entity.ErpTeamsList;
import com.cydalio.erp.hdsh.erp.entity.UploadFileApi;
import com.cydalio.erp.hdsh.erp.entity.UploadFileConfig;
import com.cydalio.erp.hdsh.erp.entity.WatermarkInfo;
import com.cydalio.erp.hdsh.erp.fileprovider.ErpFileProvider;
import com.cydalio.erp.hdsh.erp.pictureselector.GlideEngine;
import com.cydalio.erp.hdsh.erp.util.ActivityStackUtil;
import com.cydalio.erp.hdsh.erp.util.Base64BitmapUtil;
import com.cydalio.erp.hdsh.erp.util.ErpLogoutHelper;
import com.cydalio.erp.hdsh.erp.util.SPUtils;
import com.cydalio.erp.hdsh.erp.util.location.MapUtil;
import com.cydalio.erp.hdsh.erp.util.update.AppVersionUtil;
import com.cydalio.erp.hdsh.erp.widget.dialog.ErpCommonDialog;
import com.cydalio.erp.hdsh.im.config.preference.Preferences;
import com.cydalio.erp.hdsh.im.login.LogoutHelper;
import com.cydalio.erp.hdsh.im.team.TeamCreateHelper;
import com.king.zxing.util.LogUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.dialog.EasyProgressDialog;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.log.sdk.util.FileUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;

/**
 * Abstract base for every web-page tab. A subclass must supply getPageUrl, whose host decides
 * which links stay in the WebView and which is the fallback for refreshes before any loadUrl call;
 * it may also override the protected hooks near the end (web view and progress bar ids,
 * pull-to-refresh, first-load cover, localStorage entries). Members such as activity,
 * findViewById, mErpUserInfoTemp, mSPUtils, getMainActivity and the toast helpers come from
 * BaseFragment. Several paths dereference getMainActivity() directly, so they assume a
 * MainActivity host.
 */
public abstract class BaseWebViewFragment extends BaseFragment {
    public static final String TAG = "BaseWebViewFragment";

    /**
     * Request code handed to openPermissionSettings when CALL_PHONE was permanently denied, so the
     * returning result can be matched to the phone-call flow in callPhoneAfterPermissionGranted.
     */
    public static final int CALL_PHONE_PERMISSION_REQUEST_CODE = 787;
    /**
     * Used when the navigation flow sends the user to the location-source settings screen from
     * tryToStartNavi, through MainActivity.startActivityForResult.
     */
    public static final int GPS_NAVI_REQUEST_CODE = 999;
    /**
     * Used by showSettingDialog when location permission for navigation has been permanently
     * denied and the permission settings are opened.
     */
    public static final int LOCATION_PERMISSION_NAVI_REQUEST_CODE = 333;
    /**
     * Passed to PictureSelector.forResult in PhotoUploadPermissionGranted, so camera and album
     * picks for PhotoUpload come back through the activity-result path under these two codes
     * rather than through a listener.
     */
    public static final int REQUEST_CODE_CHOOSE_PHOTO_CAMERA = 567;
    public static final int REQUEST_CODE_CHOOSE_PHOTO_ALBUM = 678;
    /**
     * Used by scanToCheckWorkAttendance when it opens the GPS settings screen for the
     * scan-to-clock-in flow.
     */
    public static final int GPS_SCAN_TO_CHECK_WORK_ATTENDANCE_REQUEST_CODE = 282;
    /**
     * Used by the media-choosing flows when they open the GPS settings screen to get a position
     * for a watermark.
     */
    public static final int GPS_CHOOSE_MEDIA_REQUEST_CODE = 282;
    /**
     * Used when location or camera permission for scan-to-clock-in has been denied and the app's
     * permission settings are opened.
     */
    public static final int LOCATION_PERMISSION_SCAN_TO_CHECK_WORK_ATTENDANCE_REQUEST_CODE = 585;

    public static final int REQUEST_CODE_CHOOSE_VIDEO_CAMERA = 789;
    public static final int REQUEST_CODE_CHOOSE_VIDEO_ALBUM = 890;

    /**
     * Used by sendLocationToH5ToUnbind when it opens GPS settings before a vehicle can be unbound.
     */
    public static final int GPS_UNBIND_CAR_REQUEST_CODE = 686;

    public static final int REQUEST_CODE_CHOOSE_MEDIAFILE_CAMERA = 901;
    public static final int REQUEST_CODE_CHOOSE_MEDIAFILE_ALBUM = 902;

    /**
     * Set in initView from getWebViewId and nulled in onDestroy; loadUrl returns early when it is
     * null.
     */
    protected WebView mWebView;
    protected FrameLayout mFlBackClickArea;
    /**
     * Hidden when progress reaches 100 and shown again by the next progress event below 100.
     */
    protected ProgressBar mWebViewProgressBar;
    protected TextView mTvPageTitle;
    protected RelativeLayout mRlTopBar;
    /**
     * Pending multi-file callback from onShowFileChooser; sendFileUriToH5 answers it exactly once
     * and nulls it, which lets the page open the chooser again.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private boolean arrived = false;
    private boolean isAlreadyArrivedBtnClick = false;
    private View mBtnArrived;

    /**
     * 视频全屏参数
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Non-null only while a page video is shown full screen. showCustomView refuses a second view
     * while it is set, and hideCustomView returns early when it is null. The shared
     * COVER_SCREEN_PARAMS above fill the holder with the video view and the decor view with the
     * holder.
     */
    private View customView;
    private FrameLayout fullscreenContainer;
    /**
     * Callback from the WebView for the current full-screen view; hideCustomView calls it after
     * removing the holder so the page leaves full-screen mode.
     */
    private IX5WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Becomes true when the user taps the go-to-settings button in a GPS dialog of the
     * media-choosing flows, and is never reset here; from then on those flows skip the GPS dialog
     * and open the picker even if GPS is still off.
     */
    private boolean isApplyGpsBtn = false;
    /**
     * Pending single-URI callback from the older openFileChooser overloads, answered and cleared
     * by sendFileUriToH5 in the same way as mFilePathCallback.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Replaced on every jyCreatedGroupWithContractInfo call; its onSuccess passes the created team
     * and that call's contract id to onCreateTeamSuccess.
     */
    private RequestCallback<CreateTeamResult> mCreateTeamResultRequestCallback;

    /**
     * 保存扫码得到的json
     */
    private JSONObject mScanResultJsonObject;

    /**
     * Raw navigation JSON from jyDriveStartNavigationClick; kept in a field because tryToStartNavi
     * can be re-entered from the retry dialog, and startNavi parses it only after a location
     * result arrives.
     */
    private String mNavigationInfo;

    /**
     * Last URL loaded through loadUrl. It stays empty after the first page, which initView loads
     * directly, so the refresh paths fall back to getPageUrl and onBackPressed compares it against
     * getPageUrl.
     */
    protected String mCurrentUrl;

    /**
     * 是否需要刷新数据（当在后台执行刷新数据的操作时，在页面切换回来时，刷新数据）
     */
    private boolean needRefreshData = false;

    private RefreshLayout mRefreshLayout;

    /**
     * 保存拨打电话的号码
     */
    private String mPhoneNumber;

    /**
     * Black full-screen holder for page video. Returning true from onTouchEvent consumes every
     * touch that reaches it, so touches the video view does not take are not passed on to views
     * behind it in the decor view.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }

    }

    @Override
    protected void initView() {
        // An empty access token ends the session: logout, open LoginActivity, finish the host and
        // return before any view is found, so mWebView stays null and the refresh layout and
        // bridges are never set up for this instance.
        if (TextUtils.isEmpty(mErpUserInfoTemp.getAccessToken())) {
            showLongToast("请重新登录以更新您的信息");
            ErpLogoutHelper.logout();
            LoginActivity.start(activity);
            activity.finish();
            return;
        }

        mRlTopBar = findViewById(R.id.rl_web_view_fragment_top_bar);
        mFlBackClickArea = findViewById(R.id.fl_back_click_area);
        mTvPageTitle = findViewById(R.id.tv_title);
        // The id comes from an overridable hook so a subclass layout can use another WebView id;
        // the progress bar on the next line works the same way.
        mWebView = findViewById(getWebViewId());
        mWebViewProgressBar = findViewById(getWebViewProgressbarId());

        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(activity.getApplicationContext()));
        // canRefresh defers to enablePullDownToRefresh, false unless a subclass overrides it, and
        // load-more is always refused, so by default pulling the page does nothing.
        mRefreshLayout.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View content) {
                return enablePullDownToRefresh();
            }

            @Override
            public boolean canLoadMore(View content) {
                return false;
            }
        });
        // Reloads mCurrentUrl, or getPageUrl when no loadUrl call has happened yet.
        // finishRefresh(true) runs right after the load is issued, so the header closes at once
        // instead of waiting for the page to finish.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            String refreshUrl;
            if (TextUtils.isEmpty(mCurrentUrl)) {
                refreshUrl = getPageUrl();
            } else {
                refreshUrl = mCurrentUrl;
            }
            LogUtil.i(TAG, "initView: refreshUrl--> " + refreshUrl);
            loadUrl(mWebView, refreshUrl);
            mRefreshLayout.finishRefresh(true);
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only Uri.getHost is compared. A URL with no host, such as tel: or mailto:,
                // yields null, never equals the page host and is therefore handed to ACTION_VIEW;
                // a different port or scheme on the same host still counts as in-app.
                LogUtil.i(TAG, "shouldOverrideUrlLoading: url--> " + url);
                // A link to another site opens outside, away from the bridges and the session.
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getPageUrl()).getHost())) {
                    try {
                        // When no installed app handles the URL the failure is only logged, and
                        // the method still returns true, so the WebView stays on the current page.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        LogUtil.e(TAG, "shouldOverrideUrlLoading: no app opens " + url);
                    }
                    return true;
                }
                // Same-host links go through loadUrl so the localStorage entries are written and
                // mCurrentUrl follows the navigation; returning true stops the WebView from
                // loading the URL a second time by itself.
                loadUrl(view, url);
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Errors are only logged; no retry or error page is shown here, and the progress
                // callbacks alone decide what happens to the loading cover.
                super.onReceivedError(webView, errorCode, description, failingUrl);
                LogUtil.e(TAG, "onReceivedError: errorCode--> " + errorCode);
                LogUtil.e(TAG, "onReceivedError: description--> " + description);
                LogUtil.e(TAG, "onReceivedError: failingUrl--> " + failingUrl);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                // Runs once a document reports its title and writes the subclass's entries into
                // window.localStorage again, so the entries also exist after navigations that did
                // not go through loadUrl, such as the first page loaded in initView.
                super.onReceivedTitle(webView, title);
                LogUtil.i(TAG, "onReceivedTitle: title--> " + title);

                HashMap<String, String> additionalHttpHeaders = getAdditionalHttpHeaders();
                LogUtil.i(TAG, "onReceivedTitle: additionalHttpHeaders--> " + additionalHttpHeaders);
                if (additionalHttpHeaders != null && !additionalHttpHeaders.isEmpty()) {
                    LogUtil.i(TAG, "onReceivedTitle: 添加headers--> " + additionalHttpHeaders);
                    StringBuilder itemBuilder = new StringBuilder();
                    Set<String> keys = additionalHttpHeaders.keySet();
                    for (String key : keys) {
                        String value = additionalHttpHeaders.get(key);
                        // Each key and value lands inside single quotes, e.g. an entry token→abc
                        // becomes window.localStorage.setItem('token', 'abc'); and all entries are
                        // sent to the page as one script.
                        itemBuilder.append("window.localStorage.setItem('").append(key).append("', '").append(value).append("');");
                    }
                    executeJSFunction(itemBuilder.toString());
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar and cover are hidden only at exactly 100; e.g. 40 shows the bar at 40
                // and updates the cover text to 正在加载 40%, and a later 100 hides both.
                if (newProgress == 100) {
                    mWebViewProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
                    if (getMainActivity() != null) {
                        getMainActivity().hideLoadingCover("加载完毕 " + newProgress + "%");
                    }
                } else {
                    if (mWebViewProgressBar.getVisibility() != View.VISIBLE)
                        mWebViewProgressBar.setVisibility(View.VISIBLE);
                    mWebViewProgressBar.setProgress(newProgress);
                    if (getMainActivity() != null) {
                        getMainActivity().updateLoadingCoverProgress("正在加载 " + newProgress + "%");
                    }
                }
            }

            // Older chooser signatures, with and without an accept type; all three keep the
            // callback in mUploadMessage and open the same single-image picker, ignoring the
            // accept type and capture hints.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                LogUtil.i(TAG, "openFileChooser 1");
                mUploadMessage = valueCallback;
                choosePicture();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                LogUtil.i(TAG, "openFileChooser 2");
                mUploadMessage = valueCallback;
                choosePicture();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType,
                                        String capture) {
                LogUtil.i(TAG, "openFileChooser 3");
                mUploadMessage = valueCallback;
                choosePicture();
            }

            // Returning true tells the WebView this code now owns filePathCallback and will answer
            // it; choosePicture guarantees one answer on a pick, an empty result or a cancel.
            // fileChooserParams is not consulted, so only images are offered.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                LogUtil.i(TAG, "openFileChooser 4:" + filePathCallback.toString());
                mFilePathCallback = filePathCallback;
                choosePicture();
                return true;
            }

            // The page's full-screen request moves its video into a holder on the decor view and
            // forces landscape; onHideCustomView reverses both and sets portrait.
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                showCustomView(view, customViewCallback);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        // Settings, including enabling JavaScript and DOM storage, are applied before the bridges
        // are added and before the first page loads.
        initWebViewSettings();
        // The same JSObject class is registered under two global names, so the page can call any
        // bridge method as either JYTeamsNative.x() or JYExternalNative.x(); each name gets its
        // own instance, but both act on this fragment's fields.
        String jsObjectName1 = "JYTeamsNative";
        mWebView.addJavascriptInterface(new JSObject(activity), jsObjectName1);
        LogUtil.i(TAG, "initView: jsObjectName1--> " + jsObjectName1);
        String jsObjectName2 = "JYExternalNative";
        mWebView.addJavascriptInterface(new JSObject(activity), jsObjectName2);
        LogUtil.i(TAG, "initView: jsObjectName2--> " + jsObjectName2);
        String homePageUrl = getPageUrl();
        LogUtil.i(TAG, getClass().getSimpleName() + "initView: homePageUrl--> " + homePageUrl);
        // With an empty home URL everything is wired but no page loads, and the loading cover is
        // never shown.
        if (TextUtils.isEmpty(homePageUrl)) {
            LogUtil.e(TAG, "initData: 无法加载页面，因为页面地址为空");
            return;
        }

        // The cover shown here is hidden by onProgressChanged once progress reaches 100.
        if (showLoadingCoverWhenFirstTimeLoadPage() && getMainActivity() != null) {
            getMainActivity().showLoadingCover("正在加载页面,请稍候");
        }
        // The first load bypasses loadUrl: no localStorage script runs beforehand and mCurrentUrl
        // stays empty; onReceivedTitle writes the entries once this page has a title.
        mWebView.loadUrl(homePageUrl);
    }

    /**
     * Moves the page's full-screen view into a FullscreenHolder added to the window's decor view
     * and hides the status bar. If a custom view is already showing, the new request is declined
     * at once by calling onCustomViewHidden on its callback, leaving the existing one in place.
     */
    private void showCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        View decor = this.getActivity().getWindow().getDecorView();
        // The decor view is cast to FrameLayout; a decor of another type throws ClassCastException
        // here, before any field has been changed.
        FrameLayout rootView = (FrameLayout) this.getActivity().getWindow().getDecorView();
        fullscreenContainer = new BaseWebViewFragment.FullscreenHolder(getActivity());
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        rootView.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        // Stored last so hideCustomView can tell the WebView the view is gone.
        customViewCallback = callback;
    }

    /**
     * 设置是否全屏
     *
     * @param visible
     */
    private void setStatusBarVisibility(boolean visible) {
        // setFlags(value, mask) changes only the bits in the mask: visible=false sets
        // FLAG_FULLSCREEN, visible=true writes 0 under that mask and so clears it, and all other
        // window flags are untouched.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Undoes showCustomView in reverse: status bar back, holder removed from the decor view,
     * fields cleared, then the WebView is told the view is hidden. Returns early when nothing is
     * shown, so repeated calls do nothing.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        setStatusBarVisibility(true);
        FrameLayout rootView = (FrameLayout) getActivity().getWindow().getDecorView();
        rootView.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Single-image picker used for page file inputs; every outcome, whether a pick, an empty
     * result or a cancel, ends in sendFileUriToH5, so whichever chooser callback is pending always
     * gets exactly one answer.
     */
    private void choosePicture() {
        PictureSelector.create(getActivity())
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .theme(R.style.picture_WeChat_style)// 主题样式(不设置为默认样式) 也可参考demo values/styles下 例如：R.style.picture.white.style
                .isWeChatStyle(true)// 是否开启微信图片选择风格
                .isWithVideoImage(false)// 图片和视频是否可以同选 ,只在ofAll模式下有效
                .maxSelectNum(1)// 最大图片选择数量
                .imageSpanCount(4)// 每行显示个数
                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 仿微信样式 套用到所有主题样式使用
                .isPreviewImage(true)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .isCompress(true)// 是否压缩
                .compressQuality(80)// 图片压缩后输出质量
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .isGif(true)// 是否显示gif图片
                .isPreviewEggs(false)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .circleDimmedLayer(true)// 是否使用预览圆形图片样式
                .setCircleStrokeWidth(3)// 设置圆形预览图片裁剪框宽度(第一次打开时的背景圈宽度)
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null && !result.isEmpty()) { // result Callback
                            LocalMedia localMedia = result.get(0);
                            // getRealPath is preferred and getPath is the fallback when it is
                            // empty; the same rule is used for every LocalMedia path in this
                            // class.
                            File photoFile = new File(TextUtils.isEmpty(localMedia.getRealPath()) ? localMedia.getPath() : localMedia.getRealPath());
                            Uri fileUri = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                fileUri = ErpFileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", photoFile);
                            } else {
                                fileUri = Uri.fromFile(photoFile);
                            }

                            sendFileUriToH5(fileUri);
                        } else {
                            LogUtil.i(TAG, "choosePicture result is empty");

                            // Both the empty-result and the cancel branch send null, which the
                            // chooser callbacks take as no file chosen.
                            sendFileUriToH5(null);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.i(TAG, "choosePicture Cancel");

                        sendFileUriToH5(null);
                    }
                });
    }

    /**
     * Scales a quality percentage toward 800 KB: maxSize / size × 100, capped at 100. E.g. a
     * 1,638,400-byte file gives 819,200 / 1,638,400 = 0.5 → 50; anything up to 819,200 bytes gives
     * 100. A size of 0 divides a float by zero to Infinity, casts to Integer.MAX_VALUE and is
     * capped to 100.
     */
    private int getCompressQuality(long size) {
        float maxSize = 800 * 1024;
        int compressQuality = (int) ((maxSize / size) * 100);
        if (compressQuality > 100) {
            compressQuality = 100;
        }
        LogUtil.i(TAG, "getCompressQuality: compressQuality--> " + compressQuality);
        return compressQuality;
    }

    /**
     * Answers whichever chooser callback is pending and nulls it so it fires once. The array form
     * receives a one-element array on success and null, not an empty array, when nothing was
     * chosen.
     */
    private void sendFileUriToH5(Uri fileUri) {
        if (this.mUploadMessage != null) {
            mUploadMessage.onReceiveValue(fileUri);
            mUploadMessage = null;
        }

        if (this.mFilePathCallback != null) {
            if (fileUri != null) {
                mFilePathCallback.onReceiveValue(new Uri[]{fileUri});
            } else {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = null;
        }
    }

    /**
     * WebView configuration applied once from initView before any page loads.
     */
    private void initWebViewSettings() {
        WebSettings settings = mWebView.getSettings();
        settings.setAllowFileAccess(true); // 允许访问文件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportZoom(true); // 支持缩放
        settings.setBuiltInZoomControls(true); // 设置内置的缩放控件
        //是否使用广视角视窗，需要js标签的支持
        settings.setUseWideViewPort(false);
        settings.setMediaPlaybackRequiresUserGesture(false);//解决视频无法自动播放问题
        // With multiple windows off, target=_blank links and window.open load in this same WebView
        // instead of asking for a new window.
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(true);
        // enable Web Storage: localStorage, sessionStorage
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        // The app cache size is unbounded; cache, web databases and geolocation data each get a
        // private directory from getDir, which creates it when absent.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setAppCachePath(activity.getDir("appcache", Context.MODE_PRIVATE).getPath());
        settings.setDatabasePath(activity.getDir("databases", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(activity.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        long start = System.currentTimeMillis();
        // createInstance must precede getInstance, and sync flushes in-memory cookies to storage
        // before pages load.
        CookieSyncManager.createInstance(activity);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Wipes persistent and session cookies, syncs the removal to storage, then reloads through
     * refreshData, so the reloaded page starts without any cookie from the earlier session. The
     * page triggers it through reloadWebView.
     */
    public void clearCookiesAndRefresh() {

        // 拿到cookie管理类
        CookieSyncManager.createInstance(activity);
        // 拿到cookie控制器
        CookieManager cookieManager = CookieManager.getInstance();

        // 移除cookie
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        CookieSyncManager.getInstance().sync();
        CookieSyncManager.getInstance().startSync();


        refreshData();
    }

    /**
     * Central in-app navigation. It writes the subclass's entries into window.localStorage of the
     * document still loaded, then loads the new URL and records it. The write reaches the next
     * page only because localStorage is kept per origin, so it serves same-origin targets;
     * onReceivedTitle repeats it once the new page arrives.
     */
    private void loadUrl(WebView webView, String url) {
        // The null check is on the field while loading uses the webView argument; every caller
        // here passes mWebView, so both are the same object.
        if (mWebView == null) {
            LogUtil.e(TAG, "loadUrl failed: mWebView is null");
            return;
        }

        // An empty URL is logged and skipped, leaving mCurrentUrl unchanged.
        if (TextUtils.isEmpty(url)) {
            LogUtil.e(TAG, "loadUrl failed: url is null");
            return;
        }

        HashMap<String, String> additionalHttpHeaders = getAdditionalHttpHeaders();

        LogUtil.i(TAG, "loadUrl: additionalHttpHeaders--> " + additionalHttpHeaders);
        if (additionalHttpHeaders != null && !additionalHttpHeaders.isEmpty()) {
            LogUtil.i(TAG, "loadUrl: 添加headers--> " + additionalHttpHeaders);
            StringBuilder itemBuilder = new StringBuilder();
            Set<String> keys = additionalHttpHeaders.keySet();
            for (String key : keys) {
                String value = additionalHttpHeaders.get(key);
                itemBuilder.append("window.localStorage.setItem('").append(key).append("', '").append(value).append("');");
            }
            executeJSFunction(itemBuilder.toString());
            // Both branches load the same URL; they differ only in whether the storage script runs
            // first.
            webView.loadUrl(url);
        } else {
            LogUtil.i(TAG, "loadUrl: 未添加headers");
            webView.loadUrl(url);
        }
        // Recorded once the load is issued, so mCurrentUrl names the requested URL whatever the
        // outcome of the load.
        mCurrentUrl = url;
        LogUtil.i(TAG, "loadUrl: 加载页面--> " + url);
    }

    /**
     * 刷新页面
     */
    public void refreshData() {
        // When the fragment is hidden this only sets needRefreshData, and onHiddenChanged reloads
        // on the next show; when visible it shows the cover, reloads mCurrentUrl or getPageUrl at
        // once and clears the flag again.
        LogUtil.i(getFragmentTag(), "refreshData: isHidden--> " + isHidden());
        // Set first so a hidden fragment remembers the request; the visible branch clears it right
        // after loading.
        needRefreshData = true;
        if (!isHidden()) {
            if (getMainActivity() != null) {
                getMainActivity().showLoadingCover("正在为您刷新数据");
            }
            String refreshUrl;
            if (TextUtils.isEmpty(mCurrentUrl)) {
                refreshUrl = getPageUrl();
            } else {
                refreshUrl = mCurrentUrl;
            }
            LogUtil.i(TAG, "refreshData: refreshUrl--> " + refreshUrl);
            loadUrl(mWebView, refreshUrl);
            needRefreshData = false;
        }
    }

    /**
     * Only a switch to visible with a pending needRefreshData reloads; hiding, or showing with no
     * pending request, changes nothing. The steps mirror the visible branch of refreshData.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        LogUtil.i(getFragmentTag(), "onHiddenChanged: isHidden--> " + hidden);
        if (!hidden && needRefreshData) {
            if (getMainActivity() != null) {
                getMainActivity().showLoadingCover("正在为您刷新数据");
            }
            String refreshUrl;
            if (TextUtils.isEmpty(mCurrentUrl)) {
                refreshUrl = getPageUrl();
            } else {
                refreshUrl = mCurrentUrl;
            }
            LogUtil.i(TAG, "refreshData: refreshUrl--> " + refreshUrl);
            loadUrl(mWebView, refreshUrl);
            needRefreshData = false;
        }
    }

    /**
     * 将扫码得到的结果传递给H5页面处理
     *
     * @param scanResult 扫码得到的结果
     */
    public void transferScanResultToH5Page(String scanResult) {
        // Handles raw scanner text only in the fragment that opened the scanner: the tag check
        // against ErpConstants.PAGE_NAME_OPEN_SCAN, which scanNow sets, means other web fragments
        // alive at the same time ignore the result.
        LogUtil.i(TAG, "transferScanResultToH5Page: scanResult--> " + scanResult);
        Log.d("ZG", "=================" + scanResult);
        // Empty text clears the marker, so no fragment treats a later result as its own.
        if (TextUtils.isEmpty(scanResult)) {
            showLongToast("未扫描到有用信息");
            ErpConstants.PAGE_NAME_OPEN_SCAN = "";
            return;
        }

        if (getFragmentTag().equals(ErpConstants.PAGE_NAME_OPEN_SCAN)) {
            try {
                Log.d("ZG", "=================" + scanResult + "asdfasdfas");
                // Text that is not a JSON object, such as plain text, a number or an array, throws
                // either while parsing or at the cast and is only logged; mScanResultJsonObject
                // then keeps its previous value, which is null after scanNow.
                mScanResultJsonObject = (JSONObject) JSONObject.parse(scanResult);
            } catch (Exception e) {
                LogUtil.e(TAG, "transferScanResultToH5Page: ", e);
            }

            if (mScanResultJsonObject != null) {
                String type = mScanResultJsonObject.getString("type");

                // Type "21" needs the user's position and goes through scanToCheckWorkAttendance;
                // type "22" is returned to the page as it is. Any other type sends nothing and
                // leaves the marker set.
                if ("21".equals(type)) {
                    scanToCheckWorkAttendance();
                } else if ("22".equals(type)) {
                    // The text is embedded as a JSON-encoded string literal, so quotes or
                    // backslashes inside the scan cannot end the argument early.
                    executeJSFunction("jyCallback_DriveScanFinished(" + toJsStringLiteral(scanResult) + ")");
                    ErpConstants.PAGE_NAME_OPEN_SCAN = "";
                }
            } else {
                // Non-JSON text is passed back unchanged as a string literal; this path leaves the
                // page marker set.
                if (scanResult.length() > 0) {
                    executeJSFunction("jyCallback_DriveScanFinished(" + toJsStringLiteral(scanResult) + ")");
                } else {
                    showLongToast("本次扫码未获取到有效信息");
                    ErpConstants.PAGE_NAME_OPEN_SCAN = "";
                }
            }
        }
    }

    /**
     * Clock-in by scan: with location and camera granted and GPS on, it takes one location result
     * under a 5-second timeout and sends the scan plus address to the page. Does nothing when no
     * scan result is stored.
     */
    public void scanToCheckWorkAttendance() {
        if (mScanResultJsonObject != null) {
            activity.requestPermission(
                    new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.CAMERA"},
                    permissions -> {
                        if (MapUtil.getInstance().checkGPSIsOpen(activity)) {
                            MainActivity mainActivity = getMainActivity();
                            if (mainActivity != null) {
                                // checkNeedUploadCarLocation is triggered on every granted, GPS-on
                                // path of the location flows before the local work starts.
                                mainActivity.checkNeedUploadCarLocation();
                            }

                            // progressDialog doubles as the timeout flag: message 12, posted 5,000
                            // ms later, acts only if the dialog is still showing, which means the
                            // location callback has not dismissed it yet.
                            progressDialog = new EasyProgressDialog(activity);
                            progressDialog.show();
                            handler.postDelayed(() -> handler.sendEmptyMessage(12), 5000);
                            MapUtil.getInstance().startOnceLocation(activity, bdLocation -> {
                                LogUtil.d(TAG, "scanToCheckWorkAttendance: ");
                                progressDialog.dismiss();
                                // A result counts only when it carries a non-empty address;
                                // coordinates without an address are treated as a failure.
                                if (bdLocation != null && !TextUtils.isEmpty(bdLocation.getAddrStr())) {
                                    sendCheckAttendanceInfoToWeb(bdLocation);
                                } else {
                                    // Retry rescans rather than relocating: it asks for the camera
                                    // again and reopens ScanActivity, and since
                                    // PAGE_NAME_OPEN_SCAN still holds this fragment's tag, the new
                                    // result comes back here.
                                    new ErpCommonDialog.Builder(activity)
                                            .setDialogCancelable(false)
                                            .setTitle("打卡失败")
                                            .setMessage("打卡失败，因为无法获取您的位置。\n1.请检查您的网络连接是否正常。\n2.请检查GPS开关是否已打开。\n提示：开启GPS后，获取位置需要花费一些时间，推荐点击【立即重试】来重新获取位置。")
                                            .setLeftBtnText("稍后再试")
                                            .setRightBtnText("立即重试")
                                            .setRightBtnClickListener(dialog -> {
                                                activity.requestPermission(
                                                        new String[]{"android.permission.CAMERA"},
                                                        cameraPermissions -> {
                                                            // 跳转至扫码页面扫码
                                                            ScanActivity.startScan(activity, "", false);
                                                        },
                                                        null);
                                            })
                                            .create()
                                            .show();
                                }
                            });
                        } else {
                            // Shown when GPS is off; 去开启 opens the location-source settings from
                            // MainActivity with GPS_SCAN_TO_CHECK_WORK_ATTENDANCE_REQUEST_CODE.
                            new ErpCommonDialog.Builder(activity)
                                    .setDialogCancelable(false)
                                    .setTitle("需要开启GPS")
                                    .setMessage("需要开启【GPS】，以确定您的位置，否则您将无法通过扫描二维码来打卡。")
                                    .setLeftBtnText("取消")
                                    .setRightBtnText("去开启")
                                    .setRightBtnClickListener(dialog -> {
                                        Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        if (getMainActivity() != null) {
                                            getMainActivity().startActivityForResult(gpsIntent, GPS_SCAN_TO_CHECK_WORK_ATTENDANCE_REQUEST_CODE);
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    },
                    deniedPermissions -> {
                        // Permanently denied permissions get the settings dialog listing them; a
                        // plain denial gets an explanation whose button opens the same permission
                        // settings.
                        if (AndPermission.hasAlwaysDeniedPermission(BaseWebViewFragment.this, deniedPermissions)) {
                            showSettingDialog(activity, deniedPermissions, LOCATION_PERMISSION_SCAN_TO_CHECK_WORK_ATTENDANCE_REQUEST_CODE);
                        } else {
                            new ErpCommonDialog.Builder(activity)
                                    .setDialogCancelable(false)
                                    .setTitle("需要您的授权")
                                    .setMessage("需要授予应用【定位权限】，以确定您的位置，否则您将无法通过扫描二维码来打卡。")
                                    .setLeftBtnText("取消")
                                    .setRightBtnText("去授权")
                                    .setRightBtnClickListener(dialog -> activity.openPermissionSettings(LOCATION_PERMISSION_SCAN_TO_CHECK_WORK_ATTENDANCE_REQUEST_CODE))
                                    .create()
                                    .show();
                        }
                    }
            );
        }
    }

    /**
     * Adds address, longitude and latitude, the last two as strings, to the stored scan JSON,
     * sends the whole object to jyCallback_DriveScanFinished as a string literal and clears the
     * scan marker. E.g. {"type":"21"} becomes
     * {"type":"21","address":…,"longitude":"…","latitude":"…"}.
     */
    private void sendCheckAttendanceInfoToWeb(BDLocation bdLocation) {
        mScanResultJsonObject.put("address", bdLocation.getAddrStr());
        mScanResultJsonObject.put("longitude", "" + bdLocation.getLongitude());
        mScanResultJsonObject.put("latitude", "" + bdLocation.getLatitude());
        executeJSFunction("jyCallback_DriveScanFinished(" + toJsStringLiteral(JSONObject.toJSONString(mScanResultJsonObject)) + ")");
        ErpConstants.PAGE_NAME_OPEN_SCAN = "";
    }

    /**
     * A JSON string is also a valid JavaScript string literal: the value is wrapped in double
     * quotes with quotes, backslashes and control characters escaped, e.g. a"b becomes "a\"b", so
     * it can be pasted into a call expression.
     */
    private static String toJsStringLiteral(String value) {
        return JSONObject.toJSONString(value);
    }

    /**
     * Starts navigation for the fragment that set ErpConstants.PAGE_NAME_OPEN_NAVI: it needs
     * stored navigation info, fine location permission and GPS, then hands off to startNavi. Any
     * other fragment returns silently after the info check.
     */
    public void tryToStartNavi() {
        LogUtil.d(TAG, "tryToStartNavi: ");
        if (TextUtils.isEmpty(mNavigationInfo)) {
            showLongToast("无法开启导航，因为导航信息为空");
            ErpConstants.PAGE_NAME_OPEN_NAVI = "";
            return;
        }

        if (getFragmentTag().equals(ErpConstants.PAGE_NAME_OPEN_NAVI)) {
            activity.requestPermission(
                    new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                    permissions -> {
                        if (MapUtil.getInstance().checkGPSIsOpen(activity)) {
                            MainActivity mainActivity = getMainActivity();
                            if (mainActivity != null) {
                                mainActivity.checkNeedUploadCarLocation();
                            }

                            startNavi();
                        } else {
                            new ErpCommonDialog.Builder(activity)
                                    .setDialogCancelable(false)
                                    .setTitle("需要开启GPS")
                                    .setMessage("需要开启【GPS】，以确定您的位置，否则您将无法使用导航功能。")
                                    .setLeftBtnText("取消")
                                    .setRightBtnText("去开启")
                                    .setRightBtnClickListener(dialog -> {
                                        // The settings screen is opened only when the host is a
                                        // MainActivity; showRunOnBackgroundTip(false) is called on
                                        // it first, and the result returns under
                                        // GPS_NAVI_REQUEST_CODE.
                                        if (activity instanceof MainActivity) {
                                            MainActivity mainActivity = getMainActivity();
                                            mainActivity.showRunOnBackgroundTip(false);
                                            mainActivity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_NAVI_REQUEST_CODE);
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    },
                    deniedPermissions -> {
                        // A permanent denial shows the settings dialog under
                        // LOCATION_PERMISSION_NAVI_REQUEST_CODE; a plain denial shows a toast and
                        // clears the navigation marker.
                        if (AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
                            showSettingDialog(activity, deniedPermissions, LOCATION_PERMISSION_NAVI_REQUEST_CODE);
                        } else {
                            showLongToast("请开启定位权限后再试！");
                            ErpConstants.PAGE_NAME_OPEN_NAVI = "";
                        }
                    }
            );
        }
    }

    /**
     * Retry prompt for navigation when no usable position arrived; 立即重试 re-enters tryToStartNavi,
     * which repeats the info, marker, permission and GPS checks.
     */
    private void showDialog() {
        new ErpCommonDialog.Builder(activity)
                .setDialogCancelable(false)
                .setTitle("请重试")
                .setMessage("开启GPS后，获取位置可能需要花费一些时间，推荐点击【立即重试】来重新获取位置并开始导航。")
                .setLeftBtnText("取消")
                .setRightBtnText("立即重试")
                .setRightBtnClickListener(dialog -> tryToStartNavi())
                .create()
                .show();
    }

    /**
     * Shows progress, arms a 5,000 ms timeout (message 10) and requests one location. With a
     * usable result it builds a start node from it and an end node from mNavigationInfo, stops any
     * running cruise and hands both to the route planner; without one it shows the retry dialog.
     */
    private void startNavi() {
        LogUtil.d(TAG, "startNavi: ");

        progressDialog = new EasyProgressDialog(activity);
        progressDialog.show();
        handler.postDelayed(() -> handler.sendEmptyMessage(10), 5000);
        MapUtil.getInstance().startOnceLocation(activity, bdLocation -> {
            progressDialog.dismiss();
            if (bdLocation != null && !TextUtils.isEmpty(bdLocation.getAddrStr())) {
                String addrStr = bdLocation.getAddrStr();
                BaiduNaviManagerFactory.getCommonSettingManager().setViaPointCount(16);
                double longitude = bdLocation.getLongitude();
                double latitude = bdLocation.getLatitude();
                List<BNRoutePlanNode> routeNodes = new ArrayList<>();
                BNRoutePlanNode sNode = new BNRoutePlanNode.Builder()
                        .longitude(longitude).latitude(latitude).build();
                routeNodes.add(sNode);

                // Expected shape:
                // {"parameters":{"carNumber":"…","endName":"…","endLongitude":"…","endLatitude":"…"}}.
                // A missing object or parameters member ends with a toast, and carNumber must be
                // non-empty although the route uses only the coordinates.
                JSONObject navigationInfoJson = (JSONObject) JSONObject.parse(mNavigationInfo);
                if (navigationInfoJson == null) {
                    showLongToast("无法开启导航,因为获取不到终点信息");
                    return;
                }

                JSONObject parameters = navigationInfoJson.getJSONObject("parameters");

                if (parameters == null) {
                    showLongToast("无法开启导航,因为获取不到终点信息");
                    return;
                }

                String carNumber = parameters.getString("carNumber");

                if (TextUtils.isEmpty(carNumber)) {
                    showLongToast("无法开启导航,因为获取不到您的车牌号码");
                    return;
                }
                String endName = parameters.getString("endName");
                String endLongitudeStr = parameters.getString("endLongitude");
                String endLatitudeStr = parameters.getString("endLatitude");
                BNRoutePlanNode eNode = null;

                // Both coordinates must be non-empty and parse as doubles; e.g. endLongitude "abc"
                // throws NumberFormatException, sets the flag, leaves eNode null and ends with the
                // 终点坐标有误 toast.
                if (!TextUtils.isEmpty(endLongitudeStr) && !TextUtils.isEmpty(endLatitudeStr)) {
                    double endLongitude = 0.0D;
                    double endLatitude = 0.0D;
                    boolean isErrorFormatForLongitudeAndLatitude = false;
                    try {
                        endLatitude = Double.parseDouble(endLatitudeStr);
                        endLongitude = Double.parseDouble(endLongitudeStr);
                    } catch (NumberFormatException e) {
                        LogUtil.e(TAG, "onCreate: ", e);
                        isErrorFormatForLongitudeAndLatitude = true;
                    }

                    if (!isErrorFormatForLongitudeAndLatitude) {
                        eNode = new BNRoutePlanNode.Builder()
                                .longitude(endLongitude)
                                .latitude(endLatitude)
                                .build();
                    }
                }

                if (eNode == null) {
                    showLongToast("无法开启导航,因为终点坐标有误");
                    return;
                }

                routeNodes.add(eNode);

                // A running cruise session is stopped before route planning starts.
                if (BaiduNaviManagerFactory.getCruiserManager().isCruiserStarted()) {
                    BaiduNaviManagerFactory.getCruiserManager().stopCruise();
                }

                // Planning results arrive as messages on a main-looper Handler; every stage shows
                // a toast, and only MSG_NAVI_ROUTE_PLAN_TO_NAVI opens BdGuideActivity.
                BaiduNaviManagerFactory.getRoutePlanManager().routePlanToNavi(
                        routeNodes,
                        1,
                        null,
                        new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                // 1000：算路开始，1002：算路成功，1003：算路失败，8000：算路成功准备进入导航
                                switch (msg.what) {
                                    case IBNRoutePlanManager.MSG_NAVI_ROUTE_PLAN_START: {
                                        Toast.makeText(getMainActivity().getApplicationContext(), "算路开始", Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                    case IBNRoutePlanManager.MSG_NAVI_ROUTE_PLAN_SUCCESS: {
                                        Toast.makeText(getMainActivity().getApplicationContext(), "算路成功", Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                    case IBNRoutePlanManager.MSG_NAVI_ROUTE_PLAN_FAILED: {
                                        Toast.makeText(getMainActivity().getApplicationContext(), "算路失败", Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                    case IBNRoutePlanManager.MSG_NAVI_ROUTE_PLAN_TO_NAVI: {
                                        Toast.makeText(getMainActivity().getApplicationContext(), "算路成功准备进入导航", Toast.LENGTH_SHORT).show();

                                        Intent intent = new Intent(getMainActivity(), BdGuideActivity.class);
                                        startActivity(intent);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }
                );
            } else {
                showDialog();
            }
        });
    }

    /**
     * Timeout handler for the three one-shot location flows, keyed by message what: 10 from
     * startNavi, 11 from sendLocationToH5ToUnbind, 12 from scanToCheckWorkAttendance. Each case
     * acts only while progressDialog is still showing, i.e. the location callback has not
     * dismissed it first. Built at field initialisation, so it uses the looper of the thread that
     * creates the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    // Navigation timeout: closes the progress dialog and offers the retry dialog.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        showDialog();
                    }
                    break;
                // Unbind timeout: stops the pending request and still answers the page, with
                // address "cs" and both coordinates "0", so jyCallback_DriverUntieVehicle is
                // called either way.
                case 11:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        MapUtil.getInstance().stopSingleLocation();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("address", "cs");
                        jsonObject.put("latitude", "0");
                        jsonObject.put("longitude", "0");
                        executeJSFunction("jyCallback_DriverUntieVehicle('" + jsonObject.toJSONString() + "')");
                    }
                    break;
                // Scan timeout: stops the pending request and sends the stored scan with address
                // "cs" and zero coordinates to jyCallback_DriveScanFinished, without clearing the
                // scan marker.
                case 12:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        MapUtil.getInstance().stopSingleLocation();
                        mScanResultJsonObject.put("address", "cs");
                        mScanResultJsonObject.put("longitude", "0");
                        mScanResultJsonObject.put("latitude", "0");
                        executeJSFunction("jyCallback_DriveScanFinished(" + toJsStringLiteral(JSONObject.toJSONString(mScanResultJsonObject)) + ")");
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shared by the three location flows; each creates a new dialog, and handler checks whichever
     * one is current.
     */
    private EasyProgressDialog progressDialog;

    /**
     * Wraps the created team in a one-element ErpTeamsList with type "1" and the contract id, and
     * sends it to callback_GetTeamsListInfo inside single quotes; a result without a team only
     * shows a toast.
     */
    private void onCreateTeamSuccess(CreateTeamResult result, String contractId) {
        Team team = result.getTeam();

        if (team == null) {
            showLongToast("创建群组发生异常，请稍后再试");
            return;
        }

        ErpTeamsList erpTeamsList = new ErpTeamsList();
        ArrayList<ErpTeamsList.TeamsBean> teamsBeans = new ArrayList<>();
        ErpTeamsList.TeamsBean teamsBean = new ErpTeamsList.TeamsBean();
        teamsBean.setTeamid(team.getId());
        teamsBean.setTeamName(team.getName());
        teamsBean.setMemberNumber("" + team.getMemberCount());
        teamsBean.setType("1");
        teamsBean.setContractId(contractId);
        teamsBeans.add(teamsBean);
        erpTeamsList.setTeams(teamsBeans);
        String erpTeamsListJson = JSONObject.toJSONString(erpTeamsList);
        LogUtil.i(TAG, "onSuccess: erpTeamsListJsonStr--> " + erpTeamsListJson);
        executeJSFunction("callback_GetTeamsListInfo('" + erpTeamsListJson + "')");
    }

    /**
     * 相册图片上传
     *
     * @param files  文件
     * @param fileType 类型
     */
    private void choosePicHttp(List<LocalMedia> files, int fileType, boolean addWatermark, WatermarkInfo watermarkInfo, String httpConfig) {
        // Image upload. With a watermark, a worker thread decodes each picked image, draws the
        // description lines, writes a new JPEG and then uploads the new files on the UI thread;
        // without one the original files are uploaded. The loading cover stays up until
        // uploadFileHttp hides it.
        MainActivity mainActivity = getMainActivity();
        mainActivity.showLoadingCover("正在处理");
        if (addWatermark) {
            new Thread(() -> {
                List<File> newFiles = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    // The position is the last one MapUtil holds, read per image; when it is null
                    // the coordinate and address lines are left out.
                    BDLocation bdLocation = MapUtil.getInstance().getLocation();
                    List<String> description = new ArrayList<>();
                    String color = "#D9D1C0";
                    // Default lines: time in yyyy年MM月dd日 HH:mm:ss, coordinates, address. With
                    // watermarkInfo the order is other info, time, address, coordinates, each only
                    // when set, and the colour may be overridden.
                    if (watermarkInfo == null) {
                        String time = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis()));
                        description.add("时间：" + time);
                        if (bdLocation != null) {
                            description.add("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude());
                            description.add("位置：" + bdLocation.getAddrStr());
                        }
                    } else {
                        try {
                            if (!TextUtils.isEmpty(watermarkInfo.getColor())) {
                                color = watermarkInfo.getColor();
                            }
                            if (!TextUtils.isEmpty(watermarkInfo.getOtherInfo())) {
                                description.add(watermarkInfo.getOtherInfo());
                            }
                            if (!TextUtils.isEmpty(watermarkInfo.getTime())) {
                                // getTime is used as a SimpleDateFormat pattern; an invalid
                                // pattern throws IllegalArgumentException into the catch, and the
                                // lines gathered before it are still drawn.
                                String time = new SimpleDateFormat(watermarkInfo.getTime()).format(new Date(System.currentTimeMillis()));
                                description.add("时间：" + time);
                            }

                            if (bdLocation != null) {
                                if (watermarkInfo.isAddress()) {
                                    description.add("位置：" + bdLocation.getAddrStr());
                                }
                                if (watermarkInfo.isCoordinate()) {
                                    description.add("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude());
                                }
                            }
                        } catch (Exception e) {
                            // The catch hides the cover and shows a toast, but the loop continues
                            // and the upload still starts afterwards.
                            mainActivity.runOnUiThread(() -> {
                                getMainActivity().hideLoadingCover("");
                                showLongToast("水印信息异常");
                            });
                            e.printStackTrace();
                        }
                    }
                    // Decoded at full size, and each watermarked image is written to its own new
                    // file by bitmapToFile.
                    Bitmap bitmap = BitmapFactory.decodeFile(TextUtils.isEmpty(files.get(i).getRealPath()) ? files.get(i).getPath() : files.get(i).getRealPath());
                    bitmap = addWaterMark(activity, bitmap, description, color);
                    newFiles.add(bitmapToFile(bitmap));
                }
                // uploadFileHttp runs on the UI thread because it updates the loading cover and
                // starts the request there.
                getMainActivity().runOnUiThread(() -> {
                    uploadFileHttp(newFiles, fileType, httpConfig);
                });

            }).start();
        } else {
            // Without a watermark nothing is decoded, so no worker thread is used; runOnUiThread
            // called from the UI thread runs the upload immediately.
            List<File> newFiles = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                newFiles.add(new File(TextUtils.isEmpty(files.get(i).getRealPath()) ? files.get(i).getPath() : files.get(i).getRealPath()));
            }
            mainActivity.runOnUiThread(() -> {
                uploadFileHttp(newFiles, fileType, httpConfig);
            });
        }
    }

    /**
     * @param files  文件集合
     * @param fileType 类型
     */
    private void chooseVideoHttp(List<LocalMedia> files, int fileType, boolean addWatermark, WatermarkInfo watermarkInfo, String httpConfig) {
        // Watermarked videos go one at a time through uploadWatermarkVideoHttpFor with a fresh
        // accumulator; otherwise each video is compressed by scaleVideo on a worker thread and all
        // results are uploaded together.
        if (addWatermark) {
            uploadWatermarkVideoHttpFor(files, watermarkInfo, httpConfig, fileType, new ArrayList<>());
        } else {
            List<File> newFiles = new ArrayList<>();
            getMainActivity().showLoadingCover("正在上传");
            new Thread(() -> {
                for (int i = 0; i < files.size(); i++) {
                    // scaleVideo returns the original path when compression fails, so every picked
                    // video contributes exactly one file.
                    String path = scaleVideo(TextUtils.isEmpty(files.get(i).getRealPath()) ? files.get(i).getPath() : files.get(i).getRealPath(), files.get(i).getFileName());
                    newFiles.add(new File(path));
                }
                getMainActivity().runOnUiThread(() -> uploadFileHttp(newFiles, fileType, httpConfig));
            }).start();
        }
    }

    /**
     * 任意文件上传
     *
     * @param fileList      文件集合
     * @param fileType      类型
     * @param addWatermark  是否添加水印
     * @param watermarkInfo 水印信息
     */
    private void chooseMediaFileHttp(List<LocalMedia> fileList, int fileType, boolean addWatermark, WatermarkInfo watermarkInfo, String httpConfig) {
        // Mixed files go through uploadMediaHttpFor, which processes and removes the head of
        // fileList one by one, so the list passed in is modified.
        uploadMediaHttpFor(fileList, watermarkInfo, httpConfig, fileType, new ArrayList<>(), addWatermark);
    }

    /**
     * 文件上传
     */
    private void uploadFileHttp(List<File> files, int fileType, String httpConfig) {
        // Posts the files to the server described by httpConfig, a JSON with host, api and param
        // {code, data_id, group_id} parsed into UploadFileConfig. Upload progress goes to the
        // cover; the server response, re-serialised with Gson, is passed to
        // callback_HttpFileUpload inside single quotes.
        try {
            if (TextUtils.isEmpty(httpConfig)) {
                getMainActivity().hideLoadingCover("");
                showLongToast("文件服务器配置有误");
                return;
            }
            if (files == null || files.size() == 0) {
                showLongToast("文件上传失败，请重试");
                return;
            }
            UploadFileConfig uploadFileConfig = new Gson().fromJson(httpConfig, UploadFileConfig.class);
            // The Authorization header is then added to EasyConfig's shared instance rather than
            // to this request alone, so it is also present on later EasyHttp requests built from
            // that configuration.
            UploadFileApi fileApi = new UploadFileApi(uploadFileConfig.getHost(), uploadFileConfig.getApi());
            //设置Header
            EasyConfig.getInstance().addHeader("Authorization", "" + mErpUserInfoTemp.getAccessToken());
            PostRequest request = EasyHttp.post(this).api(
                    fileApi.setFiles(
                            files
                    ).setCode(
                            uploadFileConfig.getParam().getCode()
                    ).setDataId(
                            uploadFileConfig.getParam().getData_id()
                    ).setGroupId(
                            uploadFileConfig.getParam().getGroup_id()
                    )
            );
            request.request(new HttpCallback<>(new OnUpdateListener() {
                @Override
                public void onProgress(int progress) {
                    // Each progress update rewrites the cover text, e.g. 文件正在上传：60%.
                    getMainActivity().showLoadingCover("文件正在上传：" + progress + "%");
                }

                @Override
                public void onSucceed(Object data) {
                    getMainActivity().hideLoadingCover("");
                    String jsonData = new Gson().toJson(data);
                    // fileType 0, 1 and 2 send the same callback; any other value sends nothing,
                    // though the cover is still hidden.
                    if (fileType == 0) {
                        executeJSFunction("callback_HttpFileUpload('" + jsonData + "')");
                    } else if (fileType == 1) {
                        executeJSFunction("callback_HttpFileUpload('" + jsonData + "')");
                    } else if (fileType == 2) {
                        executeJSFunction("callback_HttpFileUpload('" + jsonData + "')");
                    }
                }

                @Override
                public void onFail(Exception e) {
                    // A failed request hides the cover and shows the exception message in a toast.
                    getMainActivity().hideLoadingCover("");
                    showLongToast("文件上传失败：" + e.getMessage());
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
            getMainActivity().hideLoadingCover("");
            showLongToast("文件服务器配置有误");
        }
    }

    //获取系统copy的东西
    public static String getClipboardContent(Context context) {
        // Returns the text of the first clip item, or "" when the clipboard is empty or that item
        // has no text, as with a clip that holds only a URI or an intent.
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clipData = manager.getPrimaryClip();

        if (clipData == null || clipData.getItemCount() <= 0) {

            return "";
        }

        ClipData.Item firstClipItem = clipData.getItemAt(0);

        if (firstClipItem != null && firstClipItem.getText() != null) {

            return firstClipItem.getText().toString();
        }

        return "";
    }

    /**
     * 相册图片选择 回调数据
     *
     * @param fileList     文件集合
     * @param addWatermark 是否添加水印
     * @param watermarkBean
     */
    public void choosePicResult(List<LocalMedia> fileList, boolean addWatermark, WatermarkInfo watermarkBean) {
        // Returns images to the page as data URIs joined by '&', e.g. two JPEGs give
        // data:image/jpeg;base64,AAA&data:image/jpeg;base64,BBB passed to callback_PhotoUpload.
        // The watermark path works on a worker thread; the plain path reads the files on the
        // calling thread.
        if (addWatermark) {
            StringBuilder stringBuilder = new StringBuilder();
            getMainActivity().showLoadingCover("正在上传");
            new Thread(() -> {
                for (int i = 0; i < fileList.size(); i++) {
                    BDLocation bdLocation = MapUtil.getInstance().getLocation();
                    List<String> description = new ArrayList<>();
                    String color = "#D9D1C0";
                    if (watermarkBean == null) {
                        String time = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis()));
                        description.add("时间：" + time);
                        if (bdLocation != null) {
                            description.add("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude());
                            description.add("位置：" + bdLocation.getAddrStr());
                        }
                    } else {
                        try {
                            if (!TextUtils.isEmpty(watermarkBean.getColor())) {
                                color = watermarkBean.getColor();
                            }
                            if (!TextUtils.isEmpty(watermarkBean.getOtherInfo())) {
                                description.add(watermarkBean.getOtherInfo());
                            }
                            if (!TextUtils.isEmpty(watermarkBean.getTime())) {
                                String time = new SimpleDateFormat(watermarkBean.getTime()).format(new Date(System.currentTimeMillis()));
                                description.add("时间：" + time);
                            }
                            if (bdLocation != null) {
                                if (watermarkBean.isAddress()) {
                                    description.add("位置：" + bdLocation.getAddrStr());
                                }
                                if (watermarkBean.isCoordinate()) {
                                    description.add("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude());
                                }
                            }
                        } catch (Exception e) {
                            getMainActivity().runOnUiThread(() -> {
                                showLongToast("水印信息异常");
                            });
                            e.printStackTrace();
                        }
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(TextUtils.isEmpty(fileList.get(i).getRealPath()) ? fileList.get(i).getPath() : fileList.get(i).getRealPath());
                    bitmap = addWaterMark(activity, bitmap, description, color);
                    String base64Bitmap = "data:" + fileList.get(i).getMimeType() + ";base64," + Base64BitmapUtil.bitmapToBase64(bitmap);
                    // '&' goes before every item but the first, so the string splits cleanly on
                    // '&'; base64 output itself never contains '&'.
                    if (!TextUtils.isEmpty(stringBuilder.toString())) {
                        base64Bitmap = "&" + base64Bitmap;
                    }
                    stringBuilder.append(base64Bitmap);
                }
                // The page callback and hiding the cover run on the UI thread once all images are
                // done.
                getMainActivity().runOnUiThread(() -> {
                    executeJSFunction("callback_PhotoUpload('" + stringBuilder + "')");
                    getMainActivity().hideLoadingCover("");
                });
            }).start();

        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < fileList.size(); i++) {
                File file = new File(TextUtils.isEmpty(fileList.get(i).getRealPath()) ? fileList.get(i).getPath() : fileList.get(i).getRealPath());
                int size = (int) file.length();
                byte[] buffer = new byte[size];
                try {
                    BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
                    in.read(buffer, 0, buffer.length);
                    in.close();
                } catch (Exception e) {
                    LogUtils.e("base64 文件转byte64", e);
                }
                // NO_WRAP keeps the output on one line, since a line break inside the
                // single-quoted JavaScript string would end it.
                String base64Data = android.util.Base64.encodeToString(buffer, android.util.Base64.NO_WRAP);
                String base64Bitmap = "data:" + fileList.get(i).getMimeType() + ";base64," + base64Data;
                if (!TextUtils.isEmpty(stringBuilder.toString())) {
                    base64Bitmap = "&" + base64Bitmap;
                }
                stringBuilder.append(base64Bitmap);
            }
            executeJSFunction("callback_PhotoUpload('" + stringBuilder + "')");
        }
    }


    /**
     * 视频选择 回调数据
     *
     * @param fileList     文件集合
     * @param addWatermark 是否添加水印
     * @param watermarkInfo
     */
    public void chooseVideoResult(List<LocalMedia> fileList, boolean addWatermark, WatermarkInfo watermarkInfo) {
        // Returns videos to the page as data URIs; watermarked ones go through
        // uploadWatermarkVideo, others are compressed and encoded on a worker thread, then joined
        // by '&' into callback_VideoUpload.
        if (addWatermark) {
            uploadWatermarkVideo(fileList, watermarkInfo);
        } else {
            getMainActivity().showLoadingCover("正在上传");
            StringBuilder stringBuilder = new StringBuilder();
            new Thread(() -> {
                for (int i = 0; i < fileList.size(); i++) {
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();//这个是存储输出流内容
                    try (InputStream fis = new FileInputStream(scaleVideo(TextUtils.isEmpty(fileList.get(i).getRealPath()) ? fileList.get(i).getPath() : fileList.get(i).getRealPath(), fileList.get(i).getFileName()))) {//实例化输入流
                        // 3,145,728 bytes is 3 × 1,048,576, a multiple of 3, so a full chunk
                        // encodes to exactly 4,194,304 base64 characters with no '=' padding and
                        // chunks can be concatenated; a read of n bytes is first cut to n with
                        // Arrays.copyOf so stale bytes from the previous chunk are not encoded.
                        byte[] temp = new byte[3145728];
                        int n;
                        byte[] base64;
                        while ((n = fis.read(temp)) != -1) {   //一组组读取数据存放在temp中，只要数据还没读完，n就不等于-1
                            if (n != 3145728) {
                                base64 = Base64.encodeBase64(Arrays.copyOf(temp, n));    //对读进来的信息进行base64编码
                            } else {
                                base64 = Base64.encodeBase64(temp);    //对读进来的信息进行base64编码
                            }
                            outStream.write(base64, 0, base64.length); //向输出流写入字节（输出base64编码后的temp内所有内容）
                            outStream.flush();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(stringBuilder.toString())) {
                        // outStream holds only base64 characters, so its toString under the
                        // default charset reproduces them exactly.
                        String base64Video = "data:" + fileList.get(i).getMimeType() + ";base64," + outStream;
                        stringBuilder.append(base64Video);
                    } else {
                        String base64Video = "&" + "data:" + fileList.get(i).getMimeType() + ";base64," + outStream;
                        stringBuilder.append(base64Video);
                    }


                }
                getMainActivity().runOnUiThread(() -> {
                    executeJSFunction("callback_VideoUpload('" + stringBuilder + "')");
                    getMainActivity().hideLoadingCover("");
                });
            }).start();
        }
    }

    /**
     * 视频添加水印后以base64回传页面
     *
     * @param fileList 文件集合
     * @param watermarkBean
     */
    private void uploadWatermarkVideo(List<LocalMedia> fileList, WatermarkInfo watermarkBean) {
        // Watermarks each video and returns all of them as data URIs. Per file it compresses,
        // renders the description to a PNG and runs an FFmpeg overlay; each finish appends its
        // result, and when finishedIndexes reaches the file count the page gets
        // callback_VideoUpload. Results are appended in finish order, not pick order.
        getMainActivity().showLoadingCover("正在处理");
        StringBuilder stringBuilder = new StringBuilder();
        List<String> finishedIndexes = new ArrayList<>();
        new Thread(() -> {
            for (int i = 0; i < fileList.size(); i++) {
                String inputPath = scaleVideo(TextUtils.isEmpty(fileList.get(i).getRealPath()) ? fileList.get(i).getPath() : fileList.get(i).getRealPath(), fileList.get(i).getFileName());
                // Names use the current millisecond: txt_<ms>.png under FileUtils.getFilePath and
                // watermark_<ms>.mp4 under FileUtils.getVideoFilePath.
                long time = System.currentTimeMillis();
                String pathTxt = FileUtils.getFilePath(getMainActivity()) + "/";
                String txtFileName = "txt_" + time + ".png";
                String txtFilePath = pathTxt + txtFileName;
                File watermarkImageFile = new File(txtFilePath);
                if (!watermarkImageFile.exists()) {
                    try {
                        watermarkImageFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                watermarkImageFile.getParentFile().mkdirs();
                String path = FileUtils.getVideoFilePath(getMainActivity()) + "/";
                String fileName = "watermark_" + time + ".mp4";
                String filePath = path + fileName;
                File watermarkedVideoFile = new File(filePath);
                if (!watermarkedVideoFile.exists()) {
                    try {
                        watermarkedVideoFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                watermarkedVideoFile.getParentFile().mkdirs();
                BDLocation bdLocation = MapUtil.getInstance().getLocation();
                StringBuilder description = new StringBuilder();
                String color = "#D9D1C0";
                if (watermarkBean == null) {
                    String formattedTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis()));
                    description.append("时间：" + formattedTime);
                    if (bdLocation != null) {
                        description.append("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude());
                        description.append("位置：" + bdLocation.getAddrStr());
                    }
                } else {
                    // With a WatermarkInfo each part ends in \n, which becomes a line break in the
                    // rendered text image.
                    try {
                        if (!TextUtils.isEmpty(watermarkBean.getColor())) {
                            color = watermarkBean.getColor();
                        }
                        if (!TextUtils.isEmpty(watermarkBean.getOtherInfo())) {
                            description.append(watermarkBean.getOtherInfo() + "\n");
                        }
                        if (!TextUtils.isEmpty(watermarkBean.getTime())) {
                            String formattedTime = new SimpleDateFormat(watermarkBean.getTime()).format(new Date(System.currentTimeMillis()));
                            description.append("时间：" + formattedTime + "\n");
                        }
                        if (bdLocation != null) {
                            if (watermarkBean.isAddress()) {
                                description.append("位置：" + bdLocation.getAddrStr() + "\n");
                            }
                            if (watermarkBean.isCoordinate()) {
                                description.append("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude() + "\n");
                            }
                        }
                    } catch (Exception e) {
                        getMainActivity().hideLoadingCover("");
                        getMainActivity().runOnUiThread(() -> {
                            showLongToast("水印信息异常");
                        });
                        e.printStackTrace();
                    }
                }
                // The text image is written first; FFmpeg runs only when textToPicture reports
                // success.
                boolean textToPictureStatus = textToPicture(watermarkImageFile.getAbsolutePath(), description.toString(), getMainActivity(), color);
                int finalI = i;
                if (textToPictureStatus) {//文字转图片成功
                    // FFmpeg is started from the UI thread; its callbacks decide when the page is
                    // answered.
                    getMainActivity().runOnUiThread(() -> {
                        try {
                            //添加水印视频
                            myRxFFmpegSubscriber = new MyRxFFmpegSubscriber();
                            RxFFmpegInvoke.getInstance()
                                    .runCommandRxJava(addWaterMarkCmd(
                                            inputPath,
                                            watermarkImageFile.getAbsolutePath(),
                                            watermarkedVideoFile.getPath(),
                                            fileList.get(finalI).getWidth(),
                                            fileList.get(finalI).getHeight()
                                    )).subscribe(new RxFFmpegSubscriber() {
                                        @Override
                                        public void onFinish() {
                                            Log.e("FFmpeg", "onFinish");
                                            // The watermarked output is read back in 3 MiB chunks
                                            // with the same base64 chunking as chooseVideoResult.
                                            ByteArrayOutputStream outStream = new ByteArrayOutputStream();//这个是存储输出流内容
                                            try (InputStream fis = new FileInputStream(watermarkedVideoFile.getPath())) {//实例化输入流
                                                byte[] temp = new byte[3145728];
                                                int n;
                                                byte[] base64;
                                                while ((n = fis.read(temp)) != -1) {   //一组组读取数据存放在temp中，只要数据还没读完，n就不等于-1
                                                    if (n != 3145728) {
                                                        base64 = Base64.encodeBase64(Arrays.copyOf(temp, n));    //对读进来的信息进行base64编码
                                                    } else {
                                                        base64 = Base64.encodeBase64(temp);    //对读进来的信息进行base64编码
                                                    }
                                                    outStream.write(base64, 0, base64.length); //向输出流写入字节（输出base64编码后的temp内所有内容）
                                                    outStream.flush();
                                                }
                                                String data;
                                                if (TextUtils.isEmpty(stringBuilder.toString())) {
                                                    data = "data:" + fileList.get(finalI).getMimeType() + ";base64," + outStream;
                                                } else {
                                                    data = "&" + "data:" + fileList.get(finalI).getMimeType() + ";base64," + outStream;
                                                }
                                                stringBuilder.append(data);
                                                finishedIndexes.add(finalI + "");
                                                // Completion is counted rather than tracked per
                                                // index, so the callback fires once, when the last
                                                // pending run finishes.
                                                if (finishedIndexes.size() == fileList.size()) {
                                                    getMainActivity().runOnUiThread(() -> {
                                                        executeJSFunction("callback_VideoUpload('" + stringBuilder + "')");
                                                        getMainActivity().hideLoadingCover("");
                                                    });
                                                }
                                            } catch (
                                                    IOException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onProgress(int progress, long progressTime) {
                                            // Progress above 0 updates the cover; with several
                                            // files running at once the figures of different runs
                                            // replace each other.
                                            if (progress > 0) {
                                                getMainActivity().showLoadingCover("正在添加水印信息：" + progress + "%");
                                            }
                                        }

                                        @Override
                                        public void onError(String message) {
                                            getMainActivity().hideLoadingCover("");
                                            Log.e("FFmpeg", "message" + message);
                                            showLongToast(message + "");
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        } catch (Exception e) {
                            getMainActivity().hideLoadingCover("");
                            Log.e("FFmpeg", "Exception" + e.getLocalizedMessage());
                        }
                    });

                }
            }
        }).start();
    }

    /**
     * Upload variant: every video's FFmpeg run is started without waiting for the previous one;
     * each finish adds its output file, and the upload starts once every file has finished, with
     * newFiles in finish order.
     */
    private void uploadWatermarkVideoHttp(List<LocalMedia> fileList, WatermarkInfo watermarkBean, String httpConfig, int fileType) {
        getMainActivity().showLoadingCover("正在处理");
        List<String> finishedIndexes = new ArrayList<>();
        List<File> newFiles = new ArrayList<>();
        new Thread(() -> {
            for (int i = 0; i < fileList.size(); i++) {
                String inputPath = scaleVideo(TextUtils.isEmpty(fileList.get(i).getRealPath()) ? fileList.get(i).getPath() : fileList.get(i).getRealPath(), fileList.get(i).getFileName());
                long time = System.currentTimeMillis();
                String pathTxt = FileUtils.getFilePath(getMainActivity()) + "/";
                String txtFileName = "txt_" + time + ".png";
                String txtFilePath = pathTxt + txtFileName;
                File watermarkImageFile = new File(txtFilePath);
                if (!watermarkImageFile.exists()) {
                    try {
                        watermarkImageFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                watermarkImageFile.getParentFile().mkdirs();
                String path = FileUtils.getVideoFilePath(getMainActivity()) + "/";
                String fileName = "watermark_" + time + ".mp4";
                String filePath = path + fileName;
                File watermarkedVideoFile = new File(filePath);
                if (!watermarkedVideoFile.exists()) {
                    try {
                        watermarkedVideoFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                watermarkedVideoFile.getParentFile().mkdirs();
                BDLocation bdLocation = MapUtil.getInstance().getLocation();
                StringBuilder description = new StringBuilder();
                String color = "#D9D1C0";
                if (watermarkBean == null) {
                    String formattedTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis()));
                    description.append("时间：" + formattedTime);
                    if (bdLocation != null) {
                        description.append("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude());
                        description.append("位置：" + bdLocation.getAddrStr());
                    }
                } else {
                    try {
                        if (!TextUtils.isEmpty(watermarkBean.getColor())) {
                            color = watermarkBean.getColor();
                        }
                        if (!TextUtils.isEmpty(watermarkBean.getOtherInfo())) {
                            description.append(watermarkBean.getOtherInfo() + "\n");
                        }
                        if (!TextUtils.isEmpty(watermarkBean.getTime())) {
                            String formattedTime = new SimpleDateFormat(watermarkBean.getTime()).format(new Date(System.currentTimeMillis()));
                            description.append("时间：" + formattedTime + "\n");
                        }
                        if (bdLocation != null) {
                            if (watermarkBean.isAddress()) {
                                description.append("位置：" + bdLocation.getAddrStr() + "\n");
                            }
                            if (watermarkBean.isCoordinate()) {
                                description.append("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude() + "\n");
                            }
                        }
                    } catch (Exception e) {
                        getMainActivity().hideLoadingCover("");
                        getMainActivity().runOnUiThread(() -> {
                            showLongToast("水印信息异常");
                        });
                        e.printStackTrace();
                    }
                }
                boolean textToPictureStatus = textToPicture(watermarkImageFile.getAbsolutePath(), description.toString(), getMainActivity(), color);
                int finalI = i;
                if (textToPictureStatus) {//文字转图片成功
                    getMainActivity().runOnUiThread(() -> {
                        try {
                            //添加水印视频
                            myRxFFmpegSubscriber = new MyRxFFmpegSubscriber();
                            RxFFmpegInvoke.getInstance()
                                    .runCommandRxJava(addWaterMarkCmd(
                                            inputPath,
                                            watermarkImageFile.getAbsolutePath(),
                                            watermarkedVideoFile.getPath(),
                                            fileList.get(finalI).getWidth(),
                                            fileList.get(finalI).getHeight()
                                    )).subscribe(new RxFFmpegSubscriber() {
                                        @Override
                                        public void onFinish() {
                                            Log.e("FFmpeg", "onFinish");
                                            newFiles.add(new File(watermarkedVideoFile.getPath()));
                                            finishedIndexes.add(finalI + "");
                                            if (finishedIndexes.size() == fileList.size()) {
                                                getMainActivity().runOnUiThread(() -> {
                                                    uploadFileHttp(newFiles, fileType, httpConfig);
                                                });
                                            }
                                        }

                                        @Override
                                        public void onProgress(int progress, long progressTime) {
                                            // The progress cover is updated only for a single-file
                                            // batch.
                                            if (fileList.size() == 1 && progress > 0) {
                                                getMainActivity().showLoadingCover("正在添加水印信息：" + progress + "%");
                                            }
                                        }

                                        @Override
                                        public void onError(String message) {
                                            getMainActivity().hideLoadingCover("");
                                            Log.e("FFmpeg", "message" + message);
                                            showLongToast(message + "");
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        } catch (Exception e) {
                            getMainActivity().hideLoadingCover("");
                            Log.e("FFmpeg", "Exception" + e.getLocalizedMessage());
                        }
                    });

                }
            }
        }).start();
    }

    /**
     * Sequential version: compresses only the head of fileList on a worker thread, then renders
     * and overlays it on the UI thread. On finish the output joins newFiles; with more than one
     * entry left the head is removed and the method calls itself, and with the last entry it
     * uploads newFiles. E.g. [A,B,C] → [B,C] → [C] → upload [A',B',C'].
     */
    private void uploadWatermarkVideoHttpFor(List<LocalMedia> fileList, WatermarkInfo watermarkBean, String httpConfig, int fileType, List<File> newFiles) {
        getMainActivity().showLoadingCover("正在处理");
        new Thread(() -> {
            String inputPath = scaleVideo(TextUtils.isEmpty(fileList.get(0).getRealPath()) ? fileList.get(0).getPath() : fileList.get(0).getRealPath(), fileList.get(0).getFileName());
            // File names, paths and the description are built on the UI thread after compression.
            getMainActivity().runOnUiThread(() -> {
                long time = System.currentTimeMillis();
                String pathTxt = FileUtils.getFilePath(getMainActivity()) + "/";
                String txtFileName = "txt_" + time + ".png";
                String txtFilePath = pathTxt + txtFileName;
                File watermarkImageFile = new File(txtFilePath);
                if (!watermarkImageFile.exists()) {
                    try {
                        watermarkImageFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                watermarkImageFile.getParentFile().mkdirs();
                String path = FileUtils.getVideoFilePath(getMainActivity()) + "/";
                String fileName = "watermark_" + time + ".mp4";
                String filePath = path + fileName;
                File watermarkedVideoFile = new File(filePath);
                if (!watermarkedVideoFile.exists()) {
                    try {
                        watermarkedVideoFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                watermarkedVideoFile.getParentFile().mkdirs();
                BDLocation bdLocation = MapUtil.getInstance().getLocation();
                StringBuilder description = new StringBuilder();
                String color = "#D9D1C0";
                if (watermarkBean == null) {
                    String formattedTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis()));
                    description.append("时间：" + formattedTime);
                    if (bdLocation != null) {
                        description.append("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude());
                        description.append("位置：" + bdLocation.getAddrStr());
                    }
                } else {
                    try {
                        if (!TextUtils.isEmpty(watermarkBean.getColor())) {
                            color = watermarkBean.getColor();
                        }
                        if (!TextUtils.isEmpty(watermarkBean.getOtherInfo())) {
                            description.append(watermarkBean.getOtherInfo() + "\n");
                        }
                        if (!TextUtils.isEmpty(watermarkBean.getTime())) {
                            String formattedTime = new SimpleDateFormat(watermarkBean.getTime()).format(new Date(System.currentTimeMillis()));
                            description.append("时间：" + formattedTime + "\n");
                        }
                        if (bdLocation != null) {
                            if (watermarkBean.isAddress()) {
                                description.append("位置：" + bdLocation.getAddrStr() + "\n");
                            }
                            if (watermarkBean.isCoordinate()) {
                                description.append("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude() + "\n");
                            }
                        }
                    } catch (Exception e) {
                        getMainActivity().hideLoadingCover("");
                        getMainActivity().runOnUiThread(() -> {
                            showLongToast("水印信息异常");
                        });
                        e.printStackTrace();
                    }
                }
                boolean textToPictureStatus = textToPicture(watermarkImageFile.getAbsolutePath(), description.toString(), getMainActivity(), color);
                if (textToPictureStatus) {//文字转图片成功
                    // Already on the UI thread, so this runOnUiThread runs at once.
                    getMainActivity().runOnUiThread(() -> {
                        try {
                            //添加水印视频
                            myRxFFmpegSubscriber = new MyRxFFmpegSubscriber();
                            RxFFmpegInvoke.getInstance()
                                    .runCommandRxJava(addWaterMarkCmd(
                                            inputPath,
                                            watermarkImageFile.getAbsolutePath(),
                                            watermarkedVideoFile.getPath(),
                                            fileList.get(0).getWidth(),
                                            fileList.get(0).getHeight()
                                    )).subscribe(new RxFFmpegSubscriber() {
                                        @Override
                                        public void onFinish() {
                                            Log.e("FFmpeg", "onFinish");
                                            newFiles.add(new File(watermarkedVideoFile.getPath()));
                                            // fileList shrinks by one per finished file, so size 1
                                            // marks the last file; the caller's list ends with one
                                            // element left.
                                            if (fileList.size() > 1) {
                                                fileList.remove(0);
                                                getMainActivity().runOnUiThread(() -> {
                                                    uploadWatermarkVideoHttpFor(fileList, watermarkBean, httpConfig, fileType, newFiles);
                                                });
                                            } else if (fileList.size() == 1) {
                                                getMainActivity().runOnUiThread(() -> {
                                                    uploadFileHttp(newFiles, fileType, httpConfig);
                                                });
                                            }
                                        }

                                        @Override
                                        public void onProgress(int progress, long progressTime) {
                                            // Because the list shrinks, the cover shows progress
                                            // only while the last file is processed.
                                            if (fileList.size() == 1 && progress > 0) {
                                                getMainActivity().showLoadingCover("正在添加水印信息：" + progress + "%");
                                            }
                                        }

                                        @Override
                                        public void onError(String message) {
                                            getMainActivity().hideLoadingCover("");
                                            Log.e("FFmpeg", "message" + message);
                                            showLongToast(message + "");
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        } catch (Exception e) {
                            getMainActivity().hideLoadingCover("");
                            Log.e("FFmpeg", "Exception" + e.getLocalizedMessage());
                        }
                    });

                }
            });
        }).start();
    }

    /**
     * Processes a mixed list one file at a time, choosing by MIME type and watermark flag:
     * watermarked video via FFmpeg, plain video and plain image by path, watermarked image by
     * drawing text and writing a JPEG. Each step adds one file to newFiles, removes the head and
     * recurses, and the last step uploads newFiles. Called on the UI thread.
     */
    private void uploadMediaHttpFor(List<LocalMedia> fileList, WatermarkInfo watermarkBean, String httpConfig, int fileType, List<File> newFiles, boolean addWatermark) {
        getMainActivity().showLoadingCover("正在处理");
        // contains("video") matches types such as video/mp4; anything else, including unknown
        // types, takes the image or plain-file branches.
        if (fileList.get(0).getMimeType().contains("video")) {
            if (addWatermark) {
                // Unlike the other video paths, videos here are not passed through scaleVideo
                // before the overlay.
                String inputPath = TextUtils.isEmpty(fileList.get(0).getRealPath()) ? fileList.get(0).getPath() : fileList.get(0).getRealPath();
                long time = System.currentTimeMillis();
                String pathTxt = FileUtils.getFilePath(getMainActivity()) + "/";
                String txtFileName = "txt_" + time + ".png";
                String txtFilePath = pathTxt + txtFileName;
                File watermarkImageFile = new File(txtFilePath);
                if (!watermarkImageFile.exists()) {
                    try {
                        watermarkImageFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                watermarkImageFile.getParentFile().mkdirs();
                String path = FileUtils.getVideoFilePath(getMainActivity()) + "/";
                String fileName = "watermark_" + time + ".mp4";
                String filePath = path + fileName;
                File watermarkedVideoFile = new File(filePath);
                if (!watermarkedVideoFile.exists()) {
                    try {
                        watermarkedVideoFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                watermarkedVideoFile.getParentFile().mkdirs();
                BDLocation bdLocation = MapUtil.getInstance().getLocation();
                StringBuilder description = new StringBuilder();
                String color = "#D9D1C0";
                if (watermarkBean == null) {
                    String formattedTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis()));
                    description.append("时间：" + formattedTime);
                    if (bdLocation != null) {
                        description.append("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude());
                        description.append("位置：" + bdLocation.getAddrStr());
                    }
                } else {
                    try {
                        if (!TextUtils.isEmpty(watermarkBean.getColor())) {
                            color = watermarkBean.getColor();
                        }
                        if (!TextUtils.isEmpty(watermarkBean.getOtherInfo())) {
                            description.append(watermarkBean.getOtherInfo() + "\n");
                        }
                        if (!TextUtils.isEmpty(watermarkBean.getTime())) {
                            String formattedTime = new SimpleDateFormat(watermarkBean.getTime()).format(new Date(System.currentTimeMillis()));
                            description.append("时间：" + formattedTime + "\n");
                        }
                        if (bdLocation != null) {
                            if (watermarkBean.isAddress()) {
                                description.append("位置：" + bdLocation.getAddrStr() + "\n");
                            }
                            if (watermarkBean.isCoordinate()) {
                                description.append("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude() + "\n");
                            }
                        }
                    } catch (Exception e) {
                        getMainActivity().hideLoadingCover("");
                        getMainActivity().runOnUiThread(() -> {
                            showLongToast("水印信息异常");
                        });
                        e.printStackTrace();
                    }
                }
                boolean textToPictureStatus = textToPicture(watermarkImageFile.getAbsolutePath(), description.toString(), getMainActivity(), color);
                if (textToPictureStatus) {//文字转图片成功
                    getMainActivity().runOnUiThread(() -> {
                        try {
                            //添加水印视频
                            myRxFFmpegSubscriber = new MyRxFFmpegSubscriber();
                            RxFFmpegInvoke.getInstance()
                                    .runCommandRxJava(addWaterMarkCmd(
                                            inputPath,
                                            watermarkImageFile.getAbsolutePath(),
                                            watermarkedVideoFile.getPath(),
                                            fileList.get(0).getWidth(),
                                            fileList.get(0).getHeight()
                                    )).subscribe(new RxFFmpegSubscriber() {
                                        @Override
                                        public void onFinish() {
                                            Log.e("FFmpeg", "onFinish");
                                            newFiles.add(new File(watermarkedVideoFile.getPath()));
                                            if (fileList.size() > 1) {
                                                fileList.remove(0);
                                                getMainActivity().runOnUiThread(() -> {
                                                    uploadMediaHttpFor(fileList, watermarkBean, httpConfig, fileType, newFiles, addWatermark);
                                                });
                                            } else if (fileList.size() == 1) {
                                                getMainActivity().runOnUiThread(() -> {
                                                    uploadFileHttp(newFiles, fileType, httpConfig);
                                                });
                                            }
                                        }

                                        @Override
                                        public void onProgress(int progress, long progressTime) {
                                            if (fileList.size() == 1 && progress > 0) {
                                                getMainActivity().showLoadingCover("正在添加水印信息：" + progress + "%");
                                            }
                                        }

                                        @Override
                                        public void onError(String message) {
                                            getMainActivity().hideLoadingCover("");
                                            Log.e("FFmpeg", "message" + message);
                                            showLongToast(message + "");
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        } catch (Exception e) {
                            getMainActivity().hideLoadingCover("");
                            Log.e("FFmpeg", "Exception" + e.getLocalizedMessage());
                        }
                    });

                }
            } else {
                // The worker thread here only records the path and schedules the next step.
                new Thread(() -> {
                    String path = TextUtils.isEmpty(fileList.get(0).getRealPath()) ? fileList.get(0).getPath() : fileList.get(0).getRealPath();
                    newFiles.add(new File(path));
                    if (fileList.size() > 1) {
                        fileList.remove(0);
                        getMainActivity().runOnUiThread(() -> {
                            uploadMediaHttpFor(fileList, watermarkBean, httpConfig, fileType, newFiles, addWatermark);
                        });
                    } else if (fileList.size() == 1) {
                        getMainActivity().runOnUiThread(() -> {
                            uploadFileHttp(newFiles, fileType, httpConfig);
                        });
                    }

                }).start();
            }
        } else if (addWatermark) {
            // Image watermarking runs on a worker thread; the next step or the upload is posted
            // back to the UI thread.
            new Thread(() -> {
                BDLocation bdLocation = MapUtil.getInstance().getLocation();
                List<String> description = new ArrayList<>();
                String color = "#D9D1C0";
                if (watermarkBean == null) {
                    String time = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis()));
                    description.add("时间：" + time);
                    if (bdLocation != null) {
                        description.add("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude());
                        description.add("位置：" + bdLocation.getAddrStr());
                    }
                } else {
                    try {
                        if (!TextUtils.isEmpty(watermarkBean.getColor())) {
                            color = watermarkBean.getColor();
                        }
                        if (!TextUtils.isEmpty(watermarkBean.getOtherInfo())) {
                            description.add(watermarkBean.getOtherInfo());
                        }
                        if (!TextUtils.isEmpty(watermarkBean.getTime())) {
                            String time = new SimpleDateFormat(watermarkBean.getTime()).format(new Date(System.currentTimeMillis()));
                            description.add("时间：" + time);
                        }
                        if (bdLocation != null) {
                            if (watermarkBean.isAddress()) {
                                description.add("位置：" + bdLocation.getAddrStr());
                            }
                            if (watermarkBean.isCoordinate()) {
                                description.add("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude());
                            }
                        }
                    } catch (Exception e) {
                        getMainActivity().runOnUiThread(() -> {
                            getMainActivity().hideLoadingCover("");
                            showLongToast("水印信息异常");
                        });
                        e.printStackTrace();
                    }
                }
                Bitmap bitmap = addWaterMark(activity, BitmapFactory.decodeFile(TextUtils.isEmpty(fileList.get(0).getRealPath()) ? fileList.get(0).getPath() : fileList.get(0).getRealPath()), description, color);
                File file = bitmapToFile(bitmap);
                newFiles.add(file);
                if (fileList.size() > 1) {
                    fileList.remove(0);
                    getMainActivity().runOnUiThread(() -> {
                        uploadMediaHttpFor(fileList, watermarkBean, httpConfig, fileType, newFiles, addWatermark);
                    });
                } else if (fileList.size() == 1) {
                    getMainActivity().runOnUiThread(() -> {
                        uploadFileHttp(newFiles, fileType, httpConfig);
                    });
                }
            }).start();
        } else {
            // A plain file is handled on the UI thread, where runOnUiThread runs the next step
            // immediately, so a list of n plain files recurses n levels deep in one call chain.
            String path = TextUtils.isEmpty(fileList.get(0).getRealPath()) ? fileList.get(0).getPath() : fileList.get(0).getRealPath();
            newFiles.add(new File(path));
            if (fileList.size() > 1) {
                fileList.remove(0);
                getMainActivity().runOnUiThread(() -> {
                    uploadMediaHttpFor(fileList, watermarkBean, httpConfig, fileType, newFiles, addWatermark);
                });
            } else if (fileList.size() == 1) {
                getMainActivity().runOnUiThread(() -> {
                    uploadFileHttp(newFiles, fileType, httpConfig);
                });
            }
        }
    }

    /**
     * 添加水印
     *
     * @return
     */
    public static String[] addWaterMarkCmd(String inputVideo, String logoImage, String out, int width, int height) {
        // Builds the FFmpeg arguments to overlay the text image bottom-left, 20 px from the left
        // and 5 px above the bottom. The image is sized relative to a 720×1280 frame (1280×720
        // when landscape) and then halved: 720×1280 gives 467×148 → 233×74; 1920×1080 gives
        // 700.5×222 → 700/2 = 350 and 222/2 = 111 after int truncation.
        double waterWidth = 467;
        double waterHeight = 148;
        double newWaterMarkWidth = width / 720.0 * waterWidth;
        double newWaterMarkHeight = height / 1280.0 * waterHeight;
        if (width > height) {
            newWaterMarkWidth = width / 1280.0 * waterWidth;
            newWaterMarkHeight = height / 720.0 * waterHeight;
        }
        // One argument each, so a path with spaces stays one argument.
        String filter = "[1:v]scale=%d:%d[logo];[0:v][logo]overlay=20:(main_h-overlay_h-5)";
        filter = String.format(filter, (int) newWaterMarkWidth / 2, (int) newWaterMarkHeight / 2);
        // -y overwrites the output file the callers already created empty; -preset superfast
        // favours encoding speed over output size.
        return new String[]{"ffmpeg", "-y", "-i", inputVideo, "-i", logoImage, "-filter_complex", filter, "-preset", "superfast", out};
    }

    /**
     * Converts dp to pixels, rounding half up: at density 2.75, 10 dp gives 27.5 + 0.5 = 28.
     */
    public static int dp2px(Context context, final float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Compresses to JPEG at quality 50 in memory, then copies the bytes in 100 KB chunks to a new
     * UUID-named .jpg in the app's external pictures directory and returns that file.
     */
    public File bitmapToFile(Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        File file = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + "/" + UUID.randomUUID().toString() + ".jpg");

        // try-with-resources closes the output stream even when a write fails.
        try (FileOutputStream stream = new FileOutputStream(file)) {
            file.createNewFile();

            InputStream bais = new ByteArrayInputStream(baos.toByteArray());

            byte[] buffer = new byte[1024 * 100];
            int count = 0;
            while ((count = bais.read(buffer)) != -1) {
                stream.write(buffer, 0, count);
            }

            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 文字转为图片
     *
     * @param path
     * @param content
     * @param context
     * @param color
     */
    public static boolean textToPicture(String path, String content, Context context, String color) {
        // Renders content as a text image and writes it as PNG to path; returns true only when
        // compress and flush completed without an IOException.
        Bitmap bitmap = textToBitmap(content, context, color);
        FileOutputStream fileOut = null;
        try {
            fileOut = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOut);
            fileOut.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOut != null)
                    fileOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Watermark font size from the last WatermarkInfo picked, reset to 0 when none is given.
     * Static, so the latest picker result applies to every instance. textToBitmap treats it as sp
     * through TextView.setTextSize, while addWaterMark uses it as pixels on a TextPaint; 0 means
     * each derives its own default.
     */
    private static int fontSize;

    /**
     * 将文字转为bitmap
     *
     * @param text
     * @param context
     * @return
     */
    private static Bitmap textToBitmap(String text, Context context, String color) {
        // Renders text to a bitmap by laying out an off-screen TextView at its natural size and
        // copying its drawing cache. Color.parseColor throws IllegalArgumentException for an
        // unparseable colour string, which propagates to the caller.
        TextView bitmapTextView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bitmapTextView.setLayoutParams(params);
        bitmapTextView.setText(text);
        // 10 sp is the default when no font size is configured.
        bitmapTextView.setTextSize(fontSize == 0 ? 10 : fontSize);
        bitmapTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        bitmapTextView.setDrawingCacheEnabled(true);
        bitmapTextView.setTextColor(Color.parseColor(color));
        // UNSPECIFIED specs let the view take the width of its longest line and the height of all
        // lines; CENTER_HORIZONTAL then centres shorter lines within that width.
        bitmapTextView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bitmapTextView.layout(0, 0, bitmapTextView.getMeasuredWidth(), bitmapTextView.getMeasuredHeight());
        bitmapTextView.buildDrawingCache();
        // The cache bitmap belongs to the view and is released by destroyDrawingCache, so a copy
        // is taken first.
        Bitmap bitmap = Bitmap.createBitmap(bitmapTextView.getDrawingCache());
        bitmapTextView.destroyDrawingCache();
        Bitmap newBitmap = null;
        try {
            newBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newBitmap == null ? bitmap : newBitmap;
    }

    private File getTempMovieDir() {
        File moviesDir = new File(getMainActivity().getCacheDir(), "movie");
        moviesDir.mkdirs();
        return moviesDir;
    }

    /**
     * 视频压缩
     *
     * @param path
     * @return
     */
    private String scaleVideo(String path, String name) {
        // Halves width, height and bit rate into scale_<name> under the app's external movies
        // directory, e.g. 1920×1080 at 8,000,000 bps becomes 960×540 at 4,000,000 bps. Returns
        // that path on success and the original path on any failure. Callers run it on worker
        // threads; progress is posted to the UI thread.
        boolean isTranscodeSuccessfully = false;
        // Files with the same picked name share this output path, so a later run overwrites an
        // earlier result.
        String transcodedPath = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/scale_" + name).getAbsolutePath();
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            // extractMetadata returns null when a key is missing, and parseInt then throws
            // NumberFormatException, which lands in the catch and makes the method return the
            // original path.
            int sourceWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int sourceHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int sourceBitRate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            int outW = sourceWidth / 2;
            int outH = sourceHeight / 2;
            int bitRate = sourceBitRate / 2;
            VideoProcessor.processor(getMainActivity().getApplicationContext())
                    .input(path)
                    .output(transcodedPath)
                    .outWidth(outW)
                    .outHeight(outH)
                    .bitrate(bitRate)
                    .progressListener(fraction -> {
                        // fraction runs from 0 to 1, e.g. 0.42 shows 文件正在压缩：42%.
                        int progress = (int) (fraction * 100);
                        getMainActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getMainActivity().showLoadingCover("文件正在压缩：" + progress + "%");
                            }
                        });
                    })
                    .process();
            isTranscodeSuccessfully = true;
        } catch (Exception e) {
            Log.e("shbailele", e.getLocalizedMessage().toString());
            e.printStackTrace();
        }
        if (isTranscodeSuccessfully) {
            return transcodedPath;
        } else {
            return path;
        }
    }


    /**
     * 其他格式文件选择 回调数据
     *
     * @param fileList     文件集合
     * @param addWatermark 是否添加水印
     * @param watermarkBean
     */
    public void chooseMediaFileResult(List<LocalMedia> fileList, boolean addWatermark, WatermarkInfo watermarkBean) {
        // Returns a mixed selection as data URIs joined by '&' to callback_MediaFileUpload: videos
        // are compressed first, other files are read as they are, all on a worker thread with the
        // 3 MiB base64 chunking.
        getMainActivity().showLoadingCover("正在上传");
        StringBuilder stringBuilder = new StringBuilder();
        new Thread(() -> {
            for (int i = 0; i < fileList.size(); i++) {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();//这个是存储输出流内容
                // The choice is by MIME type: for video/… entries the path read is scaleVideo's
                // output.
                try (InputStream fis = new FileInputStream(fileList.get(i).getMimeType().contains("video") ? scaleVideo(TextUtils.isEmpty(fileList.get(i).getRealPath()) ? fileList.get(i).getPath() : fileList.get(i).getRealPath(), fileList.get(i).getFileName()) : TextUtils.isEmpty(fileList.get(i).getRealPath()) ? fileList.get(i).getPath() : fileList.get(i).getRealPath())) {//实例化输入流
                    byte[] temp = new byte[3145728];
                    int n;
                    byte[] base64;
                    while ((n = fis.read(temp)) != -1) {   //一组组读取数据存放在temp中，只要数据还没读完，n就不等于-1
                        if (n != 3145728) {
                            base64 = Base64.encodeBase64(Arrays.copyOf(temp, n));    //对读进来的信息进行base64编码
                        } else {
                            base64 = Base64.encodeBase64(temp);    //对读进来的信息进行base64编码
                        }
                        outStream.write(base64, 0, base64.length); //向输出流写入字节（输出base64编码后的temp内所有内容）
                        outStream.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(stringBuilder.toString())) {
                    stringBuilder.append("data:" + fileList.get(i).getMimeType() + ";base64," + outStream);
                } else {
                    stringBuilder.append("&data:" + fileList.get(i).getMimeType() + ";base64," + outStream);
                }


            }
            getMainActivity().runOnUiThread(() -> {
                executeJSFunction("callback_MediaFileUpload('" + stringBuilder + "')");
                getMainActivity().hideLoadingCover("");
            });
        }).start();

    }


    /**
     * 将文字显示到上传图片
     *
     * @param context
     * @param bitmap
     * @param description  描述
     * @param color
     * @return
     */
    public static Bitmap addWaterMark(Context context, Bitmap bitmap, List<String> description, String color) {
        // Draws each description entry onto the bitmap bottom-up from the lower-left corner and
        // returns it, or null for a null input. heightGap is width/30 for portrait and height/25
        // otherwise, and serves as margin, line gap and default font size; e.g. 1080×1920 gives 36
        // px, 1920×1080 gives 43 px.
        Bitmap bitmapRet = bitmap;
        if (bitmap == null) {
            return null;
        }
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float fontLeftPadding = 0f;//字体所在区域距离图片左边的距离
            int heightGap;
            if (height > width) {
                heightGap = width / 30;
            } else {
                heightGap = height / 25;// 底边的padding和  字体padding都为 heightGap;   下面写数字都为此padding
            }
            // A configured fontSize replaces the derived size, here in pixels.
            int heightRealFontSize = fontSize == 0 ? heightGap : fontSize;// 字体实际大小 未指定时将宽度的1/30或者高度的1/25作为字体大小

            // A Canvas can only draw into a mutable bitmap, and decodeFile returns immutable ones
            // by default, so copy() makes a mutable ARGB_8888 version; the source is recycled
            // there.
            if (!bitmap.isMutable()) {
                bitmapRet = copy(bitmap, context);
            }
            Canvas canvas = new Canvas(bitmapRet);
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            textPaint.setTextSize(heightRealFontSize);// 字体大小
            textPaint.setTypeface(Typeface.DEFAULT);// 采用默认的宽度
            textPaint.setColor(Color.parseColor(color));// 字体颜色

            int textHeight = 0;// 示例文字的高度

            Rect rect = new Rect();
            // The bounds of a 12-character sample string measure one line's height at this font
            // size; it is subtracted once from the box width along with three gaps.
            textPaint.getTextBounds("hello world!", 0, 12, rect);
            textHeight = rect.height();

            int marginStart = heightGap + (int) fontLeftPadding;// 每一行字体框的左边距，如果支持从右往左的语言，需要用  screenWidth - 下面的maxWidth
            // E.g. width 1080, gap 36 and a sample height of 26 would give a wrap width of 1080 −
            // 108 − 26 = 946 px.
            int textBoxWidth = width - heightGap * 3 - textHeight;// 字体框的宽度（最大宽度） ，用于实现超出的换行
            int marginBottom = heightGap;// 距离底边距离

            // 从最后一行开始，自下而上逐行绘制文字框
            for (int i = description.size() - 1; i >= 0; i--) {
                String str = description.get(i);
                canvas.save();
                // StaticLayout wraps each entry within textBoxWidth, so a long entry may take
                // several lines, and its full height is used for placement.
                StaticLayout lineLayout = new StaticLayout(str, textPaint, textBoxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0, true);
                // Each layout is translated so its bottom sits marginBottom above the image
                // bottom; marginBottom then grows by the layout's height plus a gap. E.g. two
                // one-line entries of height 42 with gap 36: the last at y = H − 78, the first at
                // H − 156.
                canvas.translate(marginStart, height - lineLayout.getHeight() - marginBottom);//平移到左下角
                lineLayout.draw(canvas);
                marginBottom += lineLayout.getHeight() + heightGap;
                canvas.restore();
            }
            canvas.save();
            canvas.restore();
            return bitmapRet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapRet;
    }


    /**
     * Makes a mutable ARGB_8888 copy through a memory-mapped temporary file, so the pixels pass
     * through disk rather than a second heap buffer. The source is recycled before the new bitmap
     * is created, so callers must stop using it. The mapping assumes 4 bytes per pixel, e.g.
     * 4000×3000 maps 48,000,000 bytes, so the source must be ARGB_8888 for the pixels to line up.
     */
    public static Bitmap copy(Bitmap src, Context context) {
        try {

            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
                    + System.currentTimeMillis() + ".txt");
            if (file.exists()) {
                file.delete();
            }
            file.getParentFile().mkdirs();
            //创建一个RandomAccessFile
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            int width = src.getWidth();
            int height = src.getHeight();
            FileChannel fileChannel = randomAccessFile.getChannel();
            MappedByteBuffer pixelBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, 0, width * height * 4);
            src.copyPixelsToBuffer(pixelBuffer);
            //回收位图
            src.recycle();
            //创建一个新的Bitmap
            Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // copyPixelsToBuffer advanced the buffer's position, so it is rewound to 0 before the
            // pixels are read back.
            pixelBuffer.position(0);
            //然后从MappedByteBuffer读取数据，也就是图片上的数据
            newBitmap.copyPixelsFromBuffer(pixelBuffer);
            fileChannel.close();
            randomAccessFile.close();
            //删除临时文件
            file.delete();
            return newBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return src;

    }


    /**
     * Unbind flow: after location permission and GPS, one location result with a non-empty address
     * is sent as {"address","latitude","longitude"} to jyCallback_DriverUntieVehicle; message 11
     * answers the page after 5,000 ms if nothing came.
     */
    public void sendLocationToH5ToUnbind() {
        activity.requestPermission(
                new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                permissions -> {
                    if (MapUtil.getInstance().checkGPSIsOpen(activity)) {
                        MainActivity mainActivity = getMainActivity();
                        if (mainActivity != null) {
                            mainActivity.checkNeedUploadCarLocation();
                        }

                        progressDialog = new EasyProgressDialog(activity);
                        progressDialog.show();
                        MapUtil.getInstance().startOnceLocation(activity, bdLocation -> {
                            LogUtil.d(TAG, "sendLocationToH5ToUnbind: ");
                            progressDialog.dismiss();
                            if (bdLocation != null && !TextUtils.isEmpty(bdLocation.getAddrStr())) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("address", bdLocation.getAddrStr());
                                jsonObject.put("latitude", bdLocation.getLatitude() + "");
                                jsonObject.put("longitude", bdLocation.getLongitude() + "");
                                executeJSFunction("jyCallback_DriverUntieVehicle('" + jsonObject.toJSONString() + "')");
                            } else {
                                new ErpCommonDialog.Builder(activity)
                                        .setDialogCancelable(false)
                                        .setTitle("请重试")
                                        .setMessage("开启GPS后，获取位置可能需要花费一些时间，推荐点击【立即重试】来重新获取位置并解绑车辆")
                                        .setLeftBtnText("取消")
                                        .setRightBtnText("立即重试")
                                        .setRightBtnClickListener(dialog -> sendLocationToH5ToUnbind())
                                        .create()
                                        .show();
                            }
                        });
                        // The timeout is armed after the request starts; the dialog check in
                        // handler still decides whether it acts.
                        handler.postDelayed(() -> handler.sendEmptyMessage(11), 5000);
                    } else {
                        new ErpCommonDialog.Builder(activity)
                                .setDialogCancelable(false)
                                .setTitle("需要开启GPS")
                                .setMessage("需要开启【GPS】，以确定您的位置，否则您将无法解绑。")
                                .setLeftBtnText("取消")
                                .setRightBtnText("去开启")
                                .setRightBtnClickListener(dialog -> {
                                    Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    if (getMainActivity() != null) {
                                        getMainActivity().startActivityForResult(gpsIntent, GPS_UNBIND_CAR_REQUEST_CODE);
                                    }
                                })
                                .create()
                                .show();
                    }
                },
                null
        );
    }

    /**
     * The marker must be set before the scanner starts, since transferScanResultToH5Page accepts a
     * result only in the fragment whose tag matches it; the old scan JSON is cleared so a non-JSON
     * scan cannot reuse it.
     */
    private void scanNow() {
        ErpConstants.PAGE_NAME_OPEN_SCAN = getFragmentTag();
        mScanResultJsonObject = null;
        ScanActivity.startScan(activity, "", false);
    }

    /**
     * Requests CALL_PHONE and dials mPhoneNumber, which jyMakePhoneCall stored, once granted. A
     * plain denial offers 继续授权, which re-enters this method and asks again; a permanent denial
     * shows the settings dialog.
     */
    public void callPhoneAfterPermissionGranted() {
        if (TextUtils.isEmpty(mPhoneNumber)) {
            showLongToast("无法拨打电话，因为电话号码为空！");
            return;
        }

        activity.requestPermission(
                new String[]{"android.permission.CALL_PHONE"},
                permissions -> callPhoneNow(mPhoneNumber),
                deniedPermissions -> {
                    if (AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
                        showSettingDialog(activity, deniedPermissions, CALL_PHONE_PERMISSION_REQUEST_CODE);
                    } else {
                        new ErpCommonDialog.Builder(activity)
                                .setTitle("需要您的授权")
                                .setMessage("执行此操作需要您授予应用【拨打电话】的权限。")
                                .setLeftBtnText("取消")
                                .setRightBtnText("继续授权")
                                .setRightBtnClickListener(dialog -> {
                                    callPhoneAfterPermissionGranted();
                                })
                                .create()
                                .show();
                    }
                }
        );
    }

    /**
     * ACTION_CALL places the call directly without the dialer's confirmation, which is why
     * CALL_PHONE must be granted first.
     */
    private void callPhoneNow(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    /**
     * Lists the denied permissions by readable name, one per line, inside the
     * message_permission_always_failed text; 去授权 opens the app's permission settings with
     * requestCode so the return can be matched.
     */
    public void showSettingDialog(Context context, List<String> permissions, int requestCode) {
        List<String> permissionNames = Permission.transformText(context, permissions);
        String message = context.getString(R.string.message_permission_always_failed, TextUtils.join("\n", permissionNames));
        new ErpCommonDialog.Builder(context)
                .setDialogCancelable(false)
                .setTitle("需要您的授权")
                .setMessage(message)
                .setRightBtnText("去授权")
                .setRightBtnClickListener(dialog -> {
                    activity.openPermissionSettings(requestCode);
                })
                .setLeftBtnText("取消")
                .create()
                .show();
    }

    private void showMyPageForOuterUser() {
        if (getMainActivity() != null) {
            getMainActivity().showMyPageForOuterUser();
        }
    }

    private void showMessagePageForOuterUser() {
        if (getMainActivity() != null) {
            getMainActivity().showMessagePageForOuterUser();
        }
    }

    /**
     * Runs a script in the current page. From API 19 evaluateJavascript runs it and logs the
     * returned value; below that a javascript: URL is loaded and no value comes back. WebView
     * calls belong on the UI thread, which is why the worker-thread paths post to it before
     * calling here.
     */
    protected void executeJSFunction(String jsFunctionSentence) {
        LogUtil.i(TAG, "executeJSFunction: jsFunctionSentence--> " + jsFunctionSentence);
        String finalJSFunctionSentenceHighOSLevel = "javascript:" + jsFunctionSentence;
        String finalJSFunctionSentenceLowOSLevel = "javascript:(function({" + jsFunctionSentence + "})()";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LogUtil.i(TAG, "executeJSFunction: finalJSFunctionSentenceHighOSLevel--> " + finalJSFunctionSentenceHighOSLevel);
            mWebView.evaluateJavascript(finalJSFunctionSentenceHighOSLevel, value -> LogUtil.i(TAG, "executeJSFunction: value--> " + value));
        } else {
            LogUtil.i(TAG, "executeJSFunction: finalJSFunctionSentenceLowOSLevel--> " + finalJSFunctionSentenceLowOSLevel);
            mWebView.loadUrl(finalJSFunctionSentenceHighOSLevel);
        }
    }

    private class JSObject {
        /**
         * Context given at construction, always the host activity here; used to start chat
         * sessions and to read the clipboard.
         */
        protected Context context = null;

        JSObject(Context context) {
            this.context = context;
        }


        /**
         * Returns the teams created by the current user, as identified by
         * NeteaseAccountTemp.neteaseid, each with id, name, member count and type "1", to
         * callback_GetTeamsListInfo; teams created by others are left out.
         */
        @JavascriptInterface
        public void GetTeamsListInfo() {
            LogUtil.i(TAG, "GetTeamsListInfo: ");
            activity.runOnUiThread(() -> {
                NIMClient.getService(TeamService.class).queryTeamList().setCallback(new RequestCallback<List<Team>>() {
                    @Override
                    public void onSuccess(List<Team> teams) {
                        LogUtil.i(TAG, "onSuccess: teams--> " + teams);

                        // The result is posted to the UI thread again before the JSON is built and
                        // the page is called.
                        activity.runOnUiThread(() -> {
                            if (teams != null) {
                                ErpTeamsList erpTeamsList = new ErpTeamsList();
                                ArrayList<ErpTeamsList.TeamsBean> teamsBeans = new ArrayList<>();
                                for (Team team : teams) {
                                    if (team.getCreator().equals(NeteaseAccountTemp.neteaseid)) {
                                        ErpTeamsList.TeamsBean teamsBean = new ErpTeamsList.TeamsBean();
                                        teamsBean.setTeamid(team.getId());
                                        teamsBean.setTeamName(team.getName());
                                        teamsBean.setMemberNumber("" + team.getMemberCount());
                                        teamsBean.setTeamName(team.getName());
                                        teamsBean.setTeamName(team.getName());
                                        teamsBean.setType("1");
                                        teamsBeans.add(teamsBean);
                                    }
                                }
                                erpTeamsList.setTeams(teamsBeans);
                                Gson gson = new Gson();
                                String erpTeamsListJson = gson.toJson(erpTeamsList, ErpTeamsList.class);
                                LogUtil.i(TAG, "onSuccess: erpTeamsListJsonStr--> " + erpTeamsListJson);
                                executeJSFunction("callback_GetTeamsListInfo('" + erpTeamsListJson + "')");
                            } else {
                                showShortToast("群组信息为空");
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code) {
                        LogUtil.e(TAG, "onFailed: " + code);

                        activity.runOnUiThread(() -> {
                            showShortToast("获取群组信息失败");
                        });
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        LogUtil.e(TAG, "onException: ", throwable);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showShortToast("获取群组信息异常");
                            }
                        });
                    }
                });
            });
        }

        /**
         * Expects {"parameters":{"conversationId":"…","type":"0"|"1"}}: "0" opens a one-to-one
         * chat, "1" a team chat, and any other type or an empty id does nothing.
         */
        @JavascriptInterface
        public void GetConversationInfo(String conversationInfoJsonStr) {
            LogUtil.i(TAG, "GetConversationInfo: conversationInfoJsonStr--> " + conversationInfoJsonStr);
            activity.runOnUiThread(() -> {
                JSONObject jsonObject = (JSONObject) JSONObject.parse(conversationInfoJsonStr);
                if (jsonObject != null) {
                    JSONObject parameters = jsonObject.getJSONObject("parameters");

                    if (parameters != null) {
                        String conversationId = parameters.getString("conversationId");
                        if (!TextUtils.isEmpty(conversationId)) {
                            String type = parameters.getString("type");

                            if ("0".equals(type)) {
                                NimUIKit.startP2PSession(context, conversationId);
                            } else if ("1".equals(type)) {
                                NimUIKit.startTeamSession(context, conversationId);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Expects {"parameters":["id1","id2",…]}; the current user's id is appended and a normal
         * team with an empty name is created with no result callback. A missing or empty array
         * does nothing; only a null payload object gets a toast.
         */
        @JavascriptInterface
        public void CreatedTeamMembersInfo(String neteaseIdsInfoJson) {
            LogUtil.i(TAG, "CreatedTeamMembersInfo: neteaseIdsInfoJson--> " + neteaseIdsInfoJson);
            activity.runOnUiThread(() -> {
                JSONObject jsonObject = JSONObject.parseObject(neteaseIdsInfoJson);

                if (jsonObject != null) {
                    JSONArray parameters = jsonObject.getJSONArray("parameters");
                    if (parameters != null && !parameters.isEmpty()) {
                        List<String> accounts = new ArrayList<>();
                        for (Object parameter : parameters) {
                            accounts.add((String) parameter);
                        }

                        // Added unconditionally, so if the page already listed the current user
                        // the id appears twice.
                        accounts.add(NeteaseAccountTemp.neteaseid);
                        LogUtil.i(TAG, "CreatedTeamMembersInfo: accounts--> " + accounts);
                        TeamCreateHelper.createNormalTeam(activity, "", accounts, false, null);
                    }
                } else {
                    showLongToast("无法创建群组，因为成员id为空");
                }
            });
        }

        /**
         * Expects {"parameters":{"contractId":"…","uids":[…],"groupName":"…","type":"0"|"1"}}: "0"
         * creates a normal team, "1" an advanced one, other types create nothing. contractId is
         * required, the current user joins the member list, and a successful result is reported
         * through onCreateTeamSuccess.
         */
        @JavascriptInterface
        public void jyCreatedGroupWithContractInfo(String neteaseGroupInfoJson) {
            LogUtil.i(TAG, "jyCreatedGroupWithContractInfo: neteaseGroupInfoJson--> " + neteaseGroupInfoJson);

            activity.runOnUiThread(() -> {
                JSONObject jsonObject = JSONObject.parseObject(neteaseGroupInfoJson);
                if (jsonObject != null) {
                    JSONObject parameters = jsonObject.getJSONObject("parameters");

                    if (parameters != null) {
                        String contractId = parameters.getString("contractId");

                        if (TextUtils.isEmpty(contractId)) {
                            showLongToast("无法创建群组，因为合同id为空");
                            return;
                        }

                        JSONArray uids = parameters.getJSONArray("uids");
                        if (uids != null && !uids.isEmpty()) {
                            List<String> accounts = new ArrayList<>();
                            for (Object uid : uids) {
                                accounts.add((String) uid);
                            }

                            accounts.add(NeteaseAccountTemp.neteaseid);
                            LogUtil.i(TAG, "jyCreatedGroupWithContractInfo: accounts--> " + accounts);
                            String groupName = parameters.getString("groupName");
                            String type = parameters.getString("type");

                                mCreateTeamResultRequestCallback = new RequestCallback<CreateTeamResult>() {
                                    @Override
                                    public void onSuccess(CreateTeamResult result) {
                                        onCreateTeamSuccess(result, contractId);
                                    }

                                    @Override
                                    public void onFailed(int code) {

                                    }

                                    @Override
                                    public void onException(Throwable throwable) {

                                    }
                                };

                            if ("0".equals(type)) {
                                TeamCreateHelper.createNormalTeam(activity, groupName, accounts, false, mCreateTeamResultRequestCallback);
                            } else if ("1".equals(type)) {
                                TeamCreateHelper.createAdvancedTeam(activity, groupName, accounts, mCreateTeamResultRequestCallback);
                            }
                        } else {
                            showLongToast("无法创建群组，因为成员id为空");
                        }
                    } else {
                        showLongToast("无法创建群组，因为群组信息为空");
                    }
                } else {
                    showLongToast("无法创建群组，因为群组信息为空");
                }
            });
        }

        /**
         * Hides MainActivity's bottom tab bar when the page asks.
         */
        @JavascriptInterface
        public void JYPushView() {
            LogUtil.i(TAG, "JYPushView: ");
            activity.runOnUiThread(() -> {
                if (getMainActivity() != null) {
                    getMainActivity().hideBottomTabBar();
                }
            });
        }

        /**
         * Shows the bottom tab bar again only when the token payload's user type is "1"; any other
         * type, or no payload, leaves it as it is.
         */
        @JavascriptInterface
        public void JYToHome() {
            LogUtil.i(TAG, "JYToHome: ");
            activity.runOnUiThread(() -> {
                TokenPayload tokenPayload = mErpUserInfoTemp.getTokenPayload();
                if (tokenPayload != null) {
                    String userType = tokenPayload.getUser_Type();
                    LogUtil.i(TAG, "JYToHome: userType--> " + userType);

                    if ("1".equals(userType)) {
                        if (getMainActivity() != null) {
                            getMainActivity().showBottomTabBar();
                        }
                    }
                }
            });
        }

        /**
         * Forwards to MainActivity.showMyPageForOuterUser on the UI thread when the host exists.
         */
        @JavascriptInterface
        public void jyNavigationIconClick() {
            LogUtil.i(TAG, "jyNavigationIconClick: ");
            activity.runOnUiThread(() -> {
                showMyPageForOuterUser();
            });
        }

        @JavascriptInterface
        public void jySwitchTenant(String message) {
            LogUtil.i(TAG, "jySwitchTenant: ");
        }

        @JavascriptInterface
        public void jyNavigationChatMessageClick() {
            LogUtil.i(TAG, "jyNavigationChatMessageClick: ");
            activity.runOnUiThread(() -> {
                showMessagePageForOuterUser();
            });
        }

        /**
         * Asks for camera permission and starts scanNow only when it is fully granted; a permanent
         * denial opens the app's permission page through XXPermissions.
         */
        @JavascriptInterface
        public void jyDriveScanClick() {
            activity.runOnUiThread(() -> {
                XXPermissions.with(getMainActivity())
                        .permission("android.permission.CAMERA")
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (!allGranted) {
                                    showLongToast("获取部分权限成功，但部分权限未正常授予");
                                    return;
                                }

                                scanNow();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                if (doNotAskAgain) {
                                    showLongToast("被永久拒绝授权，请手动授予权限");
                                    XXPermissions.startPermissionActivity(getContext(), permissions);
                                } else {
                                    showLongToast("获取权限失败");
                                }
                            }
                        });

                LogUtil.i(TAG, "jyDriveScanClick: ");
            });
        }

        /**
         * Stores the info before the empty check and marks this fragment as the navigation target,
         * so tryToStartNavi and its retries act here.
         */
        @JavascriptInterface
        public void jyDriveStartNavigationClick(String navigationInfo) {
            activity.runOnUiThread(() -> {
                mNavigationInfo = navigationInfo;

                LogUtil.i(TAG, "jyDriveStartNavigationClick: navigationInfo--> " + navigationInfo);

                if (TextUtils.isEmpty(navigationInfo)) {
                    showLongToast("无法开启导航，因为导航信息为空");
                    return;
                }

                ErpConstants.PAGE_NAME_OPEN_NAVI = getFragmentTag();
                tryToStartNavi();
            });
        }

        /**
         * Expects {"parameters":"<number>"}: the parameters member itself is the number. It is
         * kept in mPhoneNumber before permission handling so retries reuse it.
         */
        @JavascriptInterface
        public void jyMakePhoneCall(String phoneCallJson) {
            activity.runOnUiThread(() -> {
                JSONObject jsonObject = (JSONObject) JSONObject.parse(phoneCallJson);
                if (jsonObject != null) {
                    String phoneNumber = jsonObject.getString("parameters");

                    if (!TextUtils.isEmpty(phoneNumber)) {
                        mPhoneNumber = phoneNumber;
                        callPhoneAfterPermissionGranted();
                    } else {
                        showLongToast("无法拨打电话，因为电话号码为空！");
                    }
                } else {
                    showLongToast("无法拨打电话，因为页面传入的电话号码信息为空！");
                }
            });
        }

        /**
         * Sends {"appType":"1","version":<versionName>,"description":""} to
         * callback_SendAppVersion.
         */
        @JavascriptInterface
        public void jyGetAppVersion() {
            activity.runOnUiThread(() -> {
                String versionName = AppVersionUtil.getInstance().getVersionName(activity);
                LogUtil.d(TAG, "jyGetAppVersion: versionName--> " + versionName);
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("appType", "1");
                jsonObject.put("version", versionName);
                jsonObject.put("description", "");

                executeJSFunction("callback_SendAppVersion('" + jsonObject.toJSONString() + "')");
            });
        }

        /**
         * Method reference to the fragment's sendLocationToH5ToUnbind, run on the UI thread.
         */
        @JavascriptInterface
        public void jyDriverUntieVehicleEvent() {
            activity.runOnUiThread(BaseWebViewFragment.this::sendLocationToH5ToUnbind);
        }

        /**
         * Expects {"parameters":{"BackType":0|1,"Interval":<seconds>}}. BackType 0 converts
         * Interval to milliseconds, e.g. 30 → 30,000, applies it and restarts continuous location
         * through MainActivity; BackType 1 stops continuous location and applies and stores a
         * 600,000 ms interval. Other values do nothing.
         */
        @JavascriptInterface
        public void jyVehicleChangeEvent(String params) {
            activity.runOnUiThread(() -> {
                JSONObject jsonObject = JSONObject.parseObject(params);
                if (jsonObject != null) {
                    JSONObject parameters = jsonObject.getJSONObject("parameters");
                    if (parameters != null) {
                        int backType = parameters.getInteger("BackType");
                        int oldBackType = SPUtils.getInstance().getInt("backType");
                        if (backType == 0) {
                            Integer newInterval = parameters.getInteger("Interval");
                            // The product is computed in int before widening to long, so Interval
                            // must stay at or below 2,147,483 seconds.
                            long newIntervalMillis = newInterval * 1000;
                            LogUtil.i(TAG, "onUploadCarLocation: newInterval--> " + newIntervalMillis);

                            MapUtil.getInstance().setInterval(newIntervalMillis);
                            MapUtil.getInstance().stopContinueLocation();
                            // 重新启动连续定位
                            getMainActivity().startUploadCarLocation();
                        } else if (backType == 1) {
                            MapUtil.getInstance().stopContinueLocation();
                            MapUtil.getInstance().setInterval(10 * 60 * 1000L);
                            SPUtils.getInstance().put(ErpConstants.SP_KEY_ERP_LOCATION_INTERVAL, 10 * 60 * 1000L);
                        }
                    }
                }
            });
        }

        /**
         * Needs both storage permissions before PhotoUploadPermissionGranted; a partial grant only
         * shows a toast.
         */
        @JavascriptInterface
        public void PhotoUpload(String callMobileData) {
            activity.runOnUiThread(() -> {
                XXPermissions.with(getMainActivity())
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .permission("android.permission.READ_EXTERNAL_STORAGE")
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (!allGranted) {
                                    showLongToast("获取部分权限成功，但部分权限未正常授予");
                                    return;
                                }

                                PhotoUploadPermissionGranted(callMobileData);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                if (doNotAskAgain) {
                                    showLongToast("被永久拒绝授权，请手动授予权限");
                                    XXPermissions.startPermissionActivity(getContext(), permissions);
                                } else {
                                    showLongToast("获取权限失败");
                                }
                            }
                        });
            });
        }

        /**
         * Expects {"parameters":{"albumSelection":true|false}}; parameters may be an object or a
         * JSON string, since getString returns an object's JSON text and it is parsed again. false
         * opens the camera after camera permission, true opens the gallery; both allow up to 9
         * images and deliver through the two REQUEST_CODE_CHOOSE_PHOTO_* codes.
         */
        @JavascriptInterface
        public void PhotoUploadPermissionGranted(String callMobileData) {
            JSONObject jsonObject = (JSONObject) JSONObject.parse(callMobileData);
            if (jsonObject != null) {
                String parametersStr = jsonObject.getString("parameters");
                if (!TextUtils.isEmpty(parametersStr)) {
                    JSONObject parameters = (JSONObject) JSONObject.parse(parametersStr);
                    if (!parameters.getBoolean("albumSelection")) {
                        XXPermissions.with(getMainActivity())
                                .permission("android.permission.CAMERA").request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (!allGranted) {
                                    showLongToast("获取部分权限成功，但部分权限未正常授予");
                                    return;
                                }
                                PictureSelector.create(getActivity())
                                        .openCamera(PictureMimeType.ofImage())
                                        .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎，必传项
                                        .maxSelectNum(9)// 最大图片选择数量
                                        .minSelectNum(1)// 最小选择数量
                                        .isPreviewImage(true)// 是否可预览图片
                                        .isCamera(true)// 是否显示拍照按钮
                                        .isCompress(true)// 是否压缩
                                        .compressQuality(60)// 图片压缩后输出质量
                                        .isOpenClickSound(true)// 是否开启点击声音
                                        .isPreviewEggs(false)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                                        .circleDimmedLayer(true)// 是否使用预览圆形图片样式
                                        .setCircleStrokeWidth(3)// 设置圆形预览图片裁剪框宽度(第一次打开时的背景圈宽度)
                                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                                        .forResult(REQUEST_CODE_CHOOSE_PHOTO_CAMERA);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                if (doNotAskAgain) {
                                    showLongToast("被永久拒绝授权，请手动授予权限");
                                    XXPermissions.startPermissionActivity(getContext(), permissions);
                                } else {
                                    showLongToast("获取权限失败");
                                }
                            }
                        });
                    } else {
                        PictureSelector.create(getActivity())
                                .openGallery(PictureMimeType.ofImage())
                                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                                .theme(R.style.picture_WeChat_style)// 主题样式(不设置为默认样式) 也可参考demo values/styles下 例如：R.style.picture.white.style
                                .isWeChatStyle(true)// 是否开启微信图片选择风格
                                .isWithVideoImage(false)// 图片和视频是否可以同选 ,只在ofAll模式下有效
                                .maxSelectNum(9)// 最大图片选择数量
                                .imageSpanCount(4)// 每行显示个数
                                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 仿微信样式 套用到所有主题样式使用
                                .isPreviewImage(true)// 是否可预览图片
                                .isCamera(true)// 是否显示拍照按钮
                                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                                .isCompress(true)// 是否压缩
                                .compressQuality(80)// 图片压缩后输出质量
                                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                                .isGif(true)// 是否显示gif图片
                                .isPreviewEggs(false)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                                .circleDimmedLayer(true)// 是否使用预览圆形图片样式
                                .setCircleStrokeWidth(3)// 设置圆形预览图片裁剪框宽度(第一次打开时的背景圈宽度)
                                .minimumCompressSize(100)// 小于100kb的图片不压缩
                                .forResult(REQUEST_CODE_CHOOSE_PHOTO_ALBUM);//结果回调onActivityResult code
                    }
                }
            }
        }

        /**
         * Reads the clipboard 1,000 ms after the call on the UI thread and sends the text to
         * callback_GetPasteboardContent as a string literal, "" when there is no text; message is
         * ignored.
         */
        @JavascriptInterface
        public void GetPasteboardContent(String message) {
            //获取剪贴板管理器：
            activity.runOnUiThread(() -> {

                new Handler()
                        .postDelayed(
                                () -> {
                                    // 获取系统剪贴板
                                    String copyStr = getClipboardContent(context);
                                    executeJSFunction("callback_GetPasteboardContent(" + toJsStringLiteral(copyStr) + ")");
                                }
                                , 1000);
            });
        }

        /**
         * Same storage-permission gate as PhotoUpload, leading to
         * chooseMediaFilePermissionGranted.
         */
        @JavascriptInterface
        public void chooseMediaFile(String callMobileData) {
            activity.runOnUiThread(() -> {
                XXPermissions.with(getMainActivity())
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .permission("android.permission.READ_EXTERNAL_STORAGE")
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (!allGranted) {
                                    showLongToast("获取部分权限成功，但部分权限未正常授予");
                                    return;
                                }

                                chooseMediaFilePermissionGranted(callMobileData);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                if (doNotAskAgain) {
                                    showLongToast("被永久拒绝授权，请手动授予权限");
                                    XXPermissions.startPermissionActivity(getContext(), permissions);
                                } else {
                                    showLongToast("获取权限失败");
                                }
                            }
                        });
            });
        }

        /**
         * Reads maxNum, fileType, albumSelection, showCameraBtn, videoMaxSecond, addWatermarkType
         * and watermarkInfo from parameters and opens the picker for a base64 reply. When a
         * watermark is wanted and no position is known yet, it first asks for location permission;
         * every branch, including refusal and 取消, ends in the same picker call.
         */
        @JavascriptInterface
        public void chooseMediaFilePermissionGranted(String callMobileData) {
            JSONObject jsonObject = (JSONObject) JSONObject.parse(callMobileData);
            if (jsonObject != null) {
                String parameterStr = jsonObject.getString("parameters");
                if (!TextUtils.isEmpty(parameterStr)) {
                    JSONObject parameter = (JSONObject) JSONObject.parse(parameterStr);
                    //0：不添加, 1：相机水印，2：手机编辑
                    if (parameter.getIntValue("addWatermarkType") != 0) {
                        //可以定位
                        if (MapUtil.getInstance().getLocation() == null) {
                            XXPermissions.with(getMainActivity())
                                    .permission("android.permission.ACCESS_FINE_LOCATION")
                                    .permission("android.permission.ACCESS_COARSE_LOCATION")
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean allGranted) {
                                            //定位开关是否开启
                                            boolean isOpen = MapUtil.getInstance().checkGPSIsOpen(activity);
                                            if (isOpen) {
                                                // A one-shot location request with no callback is
                                                // started just before the picker opens; the
                                                // watermark code later reads MapUtil's location and
                                                // leaves out coordinate lines when it is still null.
                                                MapUtil.getInstance().startOnceLocation(getMainActivity(), null);
                                                chooseMediaFile(false, "", parameter.getIntValue("maxNum"), parameter.getIntValue("fileType"), parameter.getBoolean("albumSelection"), parameter.getBoolean("showCameraBtn"), parameter.getIntValue("videoMaxSecond"), parameter.getIntValue("addWatermarkType"), parameter.getString("watermarkInfo"));
                                            } else {
                                                // After the user has once chosen 去开启, the GPS dialog
                                                // is skipped and the picker opens even with GPS off.
                                                if (isApplyGpsBtn) {
                                                    MapUtil.getInstance().startOnceLocation(getMainActivity(), null);
                                                    chooseMediaFile(false, "", parameter.getIntValue("maxNum"), parameter.getIntValue("fileType"), parameter.getBoolean("albumSelection"), parameter.getBoolean("showCameraBtn"), parameter.getIntValue("videoMaxSecond"), parameter.getIntValue("addWatermarkType"), parameter.getString("watermarkInfo"));
                                                } else {
                                                    new ErpCommonDialog.Builder(activity)
                                                            .setDialogCancelable(false)
                                                            .setTitle("需要开启GPS")
                                                            .setMessage("需要开启【GPS】，以确定您的位置，否则您将无法添加位置信息。")
                                                            .setLeftBtnText("取消")
                                                            .setRightBtnText("去开启")
                                                            .setRightBtnClickListener(dialog -> {
                                                                isApplyGpsBtn = true;
                                                                Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                                if (getMainActivity() != null) {
                                                                    getMainActivity().startActivityForResult(gpsIntent, GPS_CHOOSE_MEDIA_REQUEST_CODE);
                                                                }
                                                            }).setLeftBtnClickListener(dialog -> {
                                                                MapUtil.getInstance().startOnceLocation(getMainActivity(), null);
                                                                chooseMediaFile(false, "", parameter.getIntValue("maxNum"), parameter.getIntValue("fileType"), parameter.getBoolean("albumSelection"), parameter.getBoolean("showCameraBtn"), parameter.getIntValue("videoMaxSecond"), parameter.getIntValue("addWatermarkType"), parameter.getString("watermarkInfo"));
                                                            })
                                                            .create()
                                                            .show();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                            showLongToast("您已拒绝【定位权限】，位置信息将无法获取");
                                            chooseMediaFile(false, "", parameter.getIntValue("maxNum"), parameter.getIntValue("fileType"), parameter.getBoolean("albumSelection"), parameter.getBoolean("showCameraBtn"), parameter.getIntValue("videoMaxSecond"), parameter.getIntValue("addWatermarkType"), parameter.getString("watermarkInfo"));
                                        }
                                    });
                        } else {
                            chooseMediaFile(false, "", parameter.getIntValue("maxNum"), parameter.getIntValue("fileType"), parameter.getBoolean("albumSelection"), parameter.getBoolean("showCameraBtn"), parameter.getIntValue("videoMaxSecond"), parameter.getIntValue("addWatermarkType"), parameter.getString("watermarkInfo"));
                        }
                    } else {
                        chooseMediaFile(false, "", parameter.getIntValue("maxNum"), parameter.getIntValue("fileType"), parameter.getBoolean("albumSelection"), parameter.getBoolean("showCameraBtn"), parameter.getIntValue("videoMaxSecond"), parameter.getIntValue("addWatermarkType"), parameter.getString("watermarkInfo"));
                    }


                }
            }
        }

        /**
         * HTTP-upload variant of chooseMediaFile: same gate with the STORAGE group, then the same
         * flow with isHttpUpload true and the httpConfig member passed through.
         */
        @JavascriptInterface
        public void chooseFileHttpUpload(String callMobileData) {
            activity.runOnUiThread(() -> {
                XXPermissions.with(getMainActivity())
                        .permission(com.hjq.permissions.Permission.Group.STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (!allGranted) {
                                    showLongToast("获取部分权限成功，但部分权限未正常授予");
                                    return;
                                }

                                chooseFileHttpUploadPermissionGranted(callMobileData);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                if (doNotAskAgain) {
                                    showLongToast("被永久拒绝授权，请手动授予权限");
                                    XXPermissions.startPermissionActivity(getContext(), permissions);
                                } else {
                                    showLongToast("获取权限失败");
                                }
                            }
                        });
            });
        }

        private void chooseFileHttpUploadPermissionGranted(String callMobileData) {
            // A location request starts up front whenever no position is known, even when no
            // watermark is requested.
            if (MapUtil.getInstance().getLocation() == null) {
                MapUtil.getInstance().startOnceLocation(getMainActivity(), null);
            }

            JSONObject jsonObject = (JSONObject) JSONObject.parse(callMobileData);
            if (jsonObject != null) {
                String parameterStr = jsonObject.getString("parameters");
                if (!TextUtils.isEmpty(parameterStr)) {
                    JSONObject parameter = (JSONObject) JSONObject.parse(parameterStr);
                    //0：不添加, 1：相机水印，2：手机编辑
                    if (parameter.getIntValue("addWatermarkType") != 0) {
                        //可以定位
                        if (MapUtil.getInstance().getLocation() == null) {
                            XXPermissions.with(getMainActivity())
                                    .permission("android.permission.ACCESS_FINE_LOCATION")
                                    .permission("android.permission.ACCESS_COARSE_LOCATION").request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean allGranted) {

                                    //定位开关是否开启
                                    boolean isOpen = MapUtil.getInstance().checkGPSIsOpen(activity);
                                    if (isOpen) {
                                        MapUtil.getInstance().startOnceLocation(getMainActivity(), null);
                                        chooseMediaFile(true, parameter.getString("httpConfig"), parameter.getIntValue("maxNum"), parameter.getIntValue("fileType"), parameter.getBoolean("albumSelection"), parameter.getBoolean("showCameraBtn"), parameter.getIntValue("videoMaxSecond"), parameter.getIntValue("addWatermarkType"), parameter.getString("watermarkInfo"));
                                    } else {
                                        if (isApplyGpsBtn) {
                                            MapUtil.getInstance().startOnceLocation(getMainActivity(), null);
                                            chooseMediaFile(true, parameter.getString("httpConfig"), parameter.getIntValue("maxNum"), parameter.getIntValue("fileType"), parameter.getBoolean("albumSelection"), parameter.getBoolean("showCameraBtn"), parameter.getIntValue("videoMaxSecond"), parameter.getIntValue("addWatermarkType"), parameter.getString("watermarkInfo"));
                                        } else {
                                            new ErpCommonDialog.Builder(activity)
                                                    .setDialogCancelable(false)
                                                    .setTitle("需要开启GPS")
                                                    .setMessage("需要开启【GPS】，以确定您的位置，否则您将无法添加位置信息。")
                                                    .setLeftBtnText("取消")
                                                    .setRightBtnText("去开启")
                                                    .setRightBtnClickListener(dialog -> {
                                                        isApplyGpsBtn = true;
                                                        Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                        if (getMainActivity() != null) {
                                                            getMainActivity().startActivityForResult(gpsIntent, GPS_CHOOSE_MEDIA_REQUEST_CODE);
                                                        }
                                                    }).setLeftBtnClickListener(dialog -> {
                                                        MapUtil.getInstance().startOnceLocation(getMainActivity(), null);
                                                        chooseMediaFile(true, parameter.getString("httpConfig"), parameter.getIntValue("maxNum"), parameter.getIntValue("fileType"), parameter.getBoolean("albumSelection"), parameter.getBoolean("showCameraBtn"), parameter.getIntValue("videoMaxSecond"), parameter.getIntValue("addWatermarkType"), parameter.getString("watermarkInfo"));
                                                    })
                                                    .create()
                                                    .show();
                                        }
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                    showLongToast("您已拒绝【定位权限】，位置信息将无法获取");
                                    chooseMediaFile(true, parameter.getString("httpConfig"), parameter.getIntValue("maxNum"), parameter.getIntValue("fileType"), parameter.getBoolean("albumSelection"), parameter.getBoolean("showCameraBtn"), parameter.getIntValue("videoMaxSecond"), parameter.getIntValue("addWatermarkType"), parameter.getString("watermarkInfo"));
                                }
                            });
                        } else {
                            chooseMediaFile(true, parameter.getString("httpConfig"), parameter.getIntValue("maxNum"), parameter.getIntValue("fileType"), parameter.getBoolean("albumSelection"), parameter.getBoolean("showCameraBtn"), parameter.getIntValue("videoMaxSecond"), parameter.getIntValue("addWatermarkType"), parameter.getString("watermarkInfo"));
                        }
                    } else {
                        chooseMediaFile(true, parameter.getString("httpConfig"), parameter.getIntValue("maxNum"), parameter.getIntValue("fileType"), parameter.getBoolean("albumSelection"), parameter.getBoolean("showCameraBtn"), parameter.getIntValue("videoMaxSecond"), parameter.getIntValue("addWatermarkType"), parameter.getString("watermarkInfo"));
                    }
                }
            }
        }


        /**
         * Opens the gallery or the camera for the given file type: 0 for all, 2 for video, any
         * other value for images. A videoMaxSecond of 0 becomes 15 seconds. The result parses
         * watermark JSON with Gson, sets fontSize and routes to the HTTP handlers when
         * isHttpUpload, otherwise to the base64 handlers.
         */
        @JavascriptInterface
        public void chooseMediaFile(boolean isHttpUpload, String httpConfig, int maxNum, int fileType, boolean albumSelection, boolean showCameraBtn, int videoMaxSecond, int addWatermarkType, String watermark) {
            if (albumSelection) {
                PictureSelector.create(getActivity())
                        .openGallery(fileType == 0 ? PictureMimeType.ofAll() : fileType == 2 ? PictureMimeType.ofVideo() : PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                        .theme(R.style.picture_WeChat_style)// 主题样式(不设置为默认样式) 也可参考demo values/styles下 例如：R.style.picture.white.style
                        .isWeChatStyle(true)// 是否开启微信图片选择风格
                        .isWithVideoImage(true)// 图片和视频是否可以同选 ,只在ofAll模式下有效
                        .maxSelectNum(maxNum)// 最大图片选择数量
                        .maxVideoSelectNum(maxNum)
                        .imageSpanCount(4)// 每行显示个数
                        .videoMaxSecond(videoMaxSecond == 0 ? 15 : videoMaxSecond)// 显示多少秒以内的视频
                        .recordVideoSecond(videoMaxSecond == 0 ? 15 : videoMaxSecond)//视频秒数录制 默认60s，int类型
                        .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 仿微信样式 套用到所有主题样式使用
                        .isPreviewImage(true)// 是否可预览图片
                        .isCamera(showCameraBtn)// 是否显示拍照按钮
                        .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                        .isCompress(true)// 是否压缩
                        .compressQuality(80)// 图片压缩后输出质量
                        .synOrAsy(true)//同步true或异步false 压缩 默认同步
                        .isGif(false)// 是否显示gif图片
                        .isPreviewEggs(false)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                        .circleDimmedLayer(true)// 是否使用预览圆形图片样式
                        .setCircleStrokeWidth(3)// 设置圆形预览图片裁剪框宽度(第一次打开时的背景圈宽度)
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                WatermarkInfo watermarkBean = null;
                                if (!TextUtils.isEmpty(watermark)) {
                                    try {
                                        watermarkBean = new Gson().fromJson(watermark, WatermarkInfo.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // fontSize is static, so the value set here affects later text
                                // rendering anywhere in the class.
                                if (watermarkBean != null) {
                                    fontSize = watermarkBean.getFontSize();
                                } else {
                                    fontSize = 0;
                                }
                                boolean isWaterMark;//是否添加水印
                                // From the gallery only type 2 adds a watermark, while from the
                                // camera any non-zero type does.
                                if (addWatermarkType == 2) {//0：不添加, 1：相机水印，2：手机编辑
                                    isWaterMark = true;
                                } else {
                                    isWaterMark = false;
                                }
                                if (isHttpUpload) {//http上传
                                    if (fileType == 0) {//0：任意文件, 1：图片，2：视频
                                        chooseMediaFileHttp(result, fileType, isWaterMark, watermarkBean, httpConfig);
                                    } else if (fileType == 2) {
                                        chooseVideoHttp(result, fileType, isWaterMark, watermarkBean, httpConfig);
                                    } else {
                                        choosePicHttp(result, fileType, isWaterMark, watermarkBean, httpConfig);
                                    }
                                } else {
                                    if (fileType == 0) {//0：任意文件, 1：图片，2：视频
                                        chooseMediaFileResult(result, isWaterMark, watermarkBean);
                                    } else if (fileType == 2) {
                                        chooseVideoResult(result, isWaterMark, watermarkBean);
                                    } else {
                                        choosePicResult(result, isWaterMark, watermarkBean);
                                    }
                                }

                            }

                            // A cancelled pick sends nothing back to the page.
                            @Override
                            public void onCancel() {

                            }
                        });
            } else {// 进入相机
                XXPermissions.with(getMainActivity())
                        .permission("android.permission.CAMERA").request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        if (!allGranted) {
                            showLongToast("获取部分权限成功，但部分权限未正常授予");
                            return;
                        }

                        PictureSelector.create(getActivity())
                                .openCamera(fileType == 0 ? PictureMimeType.ofAll() : fileType == 2 ? PictureMimeType.ofVideo() : PictureMimeType.ofImage())
                                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                                .maxSelectNum(maxNum)// 最大图片选择数量
                                .maxVideoSelectNum(maxNum)
                                .minSelectNum(1)// 最小选择数量
                                .isPreviewImage(true)// 是否可预览图片
                                .isCamera(showCameraBtn)// 是否显示拍照按钮
                                .videoMaxSecond(videoMaxSecond == 0 ? 15 : videoMaxSecond)// 显示多少秒以内的视频
                                .recordVideoSecond(videoMaxSecond == 0 ? 15 : videoMaxSecond)//视频秒数录制 默认60s，int类型
                                .isCompress(true)// 是否压缩
                                .compressQuality(60)// 图片压缩后输出质量
                                .isOpenClickSound(true)// 是否开启点击声音
                                .isPreviewEggs(false)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                                .circleDimmedLayer(true)// 是否使用预览圆形图片样式
                                .setCircleStrokeWidth(3)// 设置圆形预览图片裁剪框宽度(第一次打开时的背景圈宽度)
                                .minimumCompressSize(100)// 小于100kb的图片不压缩
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(List<LocalMedia> result) {
                                        WatermarkInfo watermarkBean = null;
                                        if (!TextUtils.isEmpty(watermark)) {
                                            try {
                                                watermarkBean = new Gson().fromJson(watermark, WatermarkInfo.class);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (watermarkBean != null) {
                                            fontSize = watermarkBean.getFontSize();
                                        } else {
                                            fontSize = 0;
                                        }
                                        boolean isWaterMark;//是否添加水印
                                        if (addWatermarkType != 0) {//0：不添加, 1：相机水印，2：手机编辑
                                            isWaterMark = true;
                                        } else {
                                            isWaterMark = false;
                                        }
                                        if (isHttpUpload) {//http上传
                                            if (fileType == 0) {//0：任意文件, 1：图片，2：视频
                                                chooseMediaFileHttp(result, fileType, isWaterMark, watermarkBean, httpConfig);
                                            } else if (fileType == 2) {
                                                chooseVideoHttp(result, fileType, isWaterMark, watermarkBean, httpConfig);
                                            } else {
                                                choosePicHttp(result, fileType, isWaterMark, watermarkBean, httpConfig);
                                            }
                                        } else {
                                            if (fileType == 0) {//0：任意文件, 1：图片，2：视频
                                                chooseMediaFileResult(result, isWaterMark, watermarkBean);
                                            } else if (fileType == 2) {
                                                chooseVideoResult(result, isWaterMark, watermarkBean);
                                            } else {
                                                choosePicResult(result, isWaterMark, watermarkBean);
                                            }
                                        }

                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        if (doNotAskAgain) {
                            showLongToast("被永久拒绝授权，请手动授予权限");
                            XXPermissions.startPermissionActivity(getContext(), permissions);
                        } else {
                            showLongToast("获取权限失败");
                        }
                    }
                });

            }
        }

        /**
         * Lets the page wipe cookies and reload itself through clearCookiesAndRefresh.
         */
        @JavascriptInterface
        public void reloadWebView() {
            activity.runOnUiThread(() -> {
                LogUtil.i(TAG, "reloadWebView: ");
                clearCookiesAndRefresh();
            });
        }

        /**
         * Clears the saved user info and both tokens, clears the IM token, logs out, then starts
         * LoginActivity before finishing every other activity, so the new login screen is the one
         * kept.
         */
        @JavascriptInterface
        public void jyLogout() {
            activity.runOnUiThread(() -> {
                mSPUtils.put(ErpConstants.SP_KEY_ERP_USER_INFO_TEMP, "");
                mErpUserInfoTemp.setAccessToken("");
                mErpUserInfoTemp.setRefreshToken("");
                Preferences.saveUserToken("");
                LogoutHelper.logout();
                LoginActivity.start(activity);
                ActivityStackUtil.getInstance().finishAllActivitiesExceptByClass(LoginActivity.class);
            });
        }

        /**
         * Forwards to MainActivity.showFind on the UI thread; hideFindTab does the same with
         * hideFind.
         */
        @JavascriptInterface
        public void showFindTab() {
            activity.runOnUiThread(() -> {
                getMainActivity().showFind();
            });
        }


        @JavascriptInterface
        public void hideFindTab() {
            activity.runOnUiThread(() -> {
                getMainActivity().hideFind();
            });
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * @return 是否支持页面下拉刷新功能；true：支持；false：不支持
     */
    protected boolean enablePullDownToRefresh() {
        // Subclasses return true to allow pull-to-refresh; the ScrollBoundaryDecider set in
        // initView asks this through canRefresh.
        return false;
    }

    /**
     * @return webview控件id（可能子类需要重写）
     */
    protected int getWebViewId() {
        return R.id.webview;
    }

    @Override
    protected int getTitleBarContainerId() {
        return R.id.ll_title_bar_container;
    }

    /**
     * @return 初次加载页面时，是否要展示加载提示覆盖（可能子类需要重写）
     */
    protected boolean showLoadingCoverWhenFirstTimeLoadPage() {
        // When true, initView shows MainActivity's loading cover before the first load;
        // onProgressChanged hides it at 100.
        return false;
    }

    /**
     * @return 加载页面时要写入localStorage的附加参数（可能子类需要重写）
     */
    protected HashMap<String, String> getAdditionalHttpHeaders() {
        // These entries are never sent as HTTP headers: loadUrl and onReceivedTitle write each key
        // and value into window.localStorage. null or an empty map skips the script.
        return null;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_webview;
    }

    /**
     * @return 加载页面的地址（子类需要重写）
     */
    protected abstract String getPageUrl();

    /**
     * @return webview 的Progressbar控件id（可能子类需要重写）
     */
    protected int getWebViewProgressbarId() {
        return R.id.progress_bar_webview;
    }

    /**
     * Goes back in WebView history unless mCurrentUrl equals the home URL; false lets the host
     * handle back. With mCurrentUrl empty, as after the first load, the comparison fails and only
     * canGoBack decides.
     */
    @Override
    public boolean onBackPressed() {
        LogUtil.d(TAG, "onBackPressed: ");
        if (mWebView.canGoBack() && !TextUtils.equals(mCurrentUrl, getPageUrl())) {
            mWebView.goBack();
            return true;
        }

        return false;
    }

    /**
     * History is cleared and the WebView destroyed before super.onDestroy, and the field is nulled
     * so loadUrl returns early if it is called afterwards.
     */
    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }

        super.onDestroy();
    }

    /**
     * Two-pass decode: the first pass reads only the bounds, the second decodes with a sample size
     * from calculateInSampleSize. RGB_565 uses 2 bytes per pixel instead of 4.
     */
    private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) throws Exception {
        // 读取图片属性：
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        options.inPreferredConfig = Bitmap.Config.RGB_565;

        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 计算inSampleSize，用于压缩图片
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的宽度
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        // Takes the smaller of the rounded width and height ratios: 3 to 6 become 4, 7 becomes 8,
        // 8 and above stay. E.g. 4000×3000 for 1000×1000 gives 4 and 3 → 3 → 4; 9000×8000 gives 9
        // and 8 → 8; 2000×2000 gives 2. A source within both limits gives 1. BitmapFactory rounds
        // the value down to a power of two.
        if (width > reqWidth || height > reqHeight) {
            // 计算出实际宽度和目标宽度的比率
            int widthRatio = Math.round((float) width / reqWidth);
            int heightRatio = Math.round((float) height / reqHeight);
            inSampleSize = Math.min(widthRatio, heightRatio);
            if (inSampleSize >= 3 && inSampleSize < 6.5) {
                inSampleSize = 4;
            } else if (inSampleSize >= 6.5) {
                // Math.max raises 7 to 8 and keeps larger values as they are, e.g. 10 stays 10.
                inSampleSize = Math.max(inSampleSize, 8);
            }
        } else {
            inSampleSize = 1;
        }
        return inSampleSize;
    }

    /**
     * 获取Bitmap的内存大小
     */
    private int getBitmapSize(Bitmap bitmap) {
        // From API 19 getAllocationByteCount reports the memory actually reserved, which can
        // exceed getByteCount when a bitmap reuses a larger buffer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        return bitmap.getByteCount();
    }

    /**
     * Subscriber that only logs progress and errors under the tag CJT; finish and cancel do
     * nothing.
     */
    public class MyRxFFmpegSubscriber extends RxFFmpegSubscriber {

        @Override
        public void onProgress(int progress, long progressTime) {
            Log.e("CJT", "水印视频进度：" + progress);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onError(String message) {
            Log.e("CJT", "水印视频错误：" + message);
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Holds the last MyRxFFmpegSubscriber created by the video watermark methods.
     */
    private MyRxFFmpegSubscriber myRxFFmpegSubscriber;

}
