/*
 * Builds an app update prompt on top of BaseDialog.Builder. The setters fill in the title, the
 * update notes, the force flag and the download URL. Tapping the update button either installs an
 * APK that is already fully on disk, or starts a background download whose callbacks are posted
 * back to the main thread to update the progress bar and buttons. mApkFile is set in onUpdateClick
 * and then read by startDownload and install, so the URL must be set before the button is tapped.
 * When the download finishes, install runs at once; in force mode the dialog stays open, otherwise
 * it dismisses itself.
 */
package com.cydalio.erp.hdsh.erp.widget.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.constants.ErpConstants;
import com.cydalio.erp.hdsh.erp.util.update.AppVersionUtil;
import com.cydalio.erp.hdsh.erp.util.update.DownloadCallBack;
import com.cydalio.erp.hdsh.erp.util.update.RetrofitHttp;
import com.cydalio.erp.hdsh.erp.util.update.SPDownloadUtil;
import com.cydalio.erp.hdsh.erp.util.update.TextProgressBar;

import java.io.File;

/**
 * 版本更新对话框：显示新版本与更新说明，点击更新后下载安装包(断点续传)并显示进度，下载完成后安装。
 * 强制更新时没有关闭按钮，也不能用返回键关闭。
 */
public final class UpdateDialog {

    private UpdateDialog() {
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private static final String TAG = "UpdateDialog";

        private final Activity mActivity;
        /**
         * Download callbacks arrive on the worker thread that startDownload creates, so every view
         * change is posted through this handler onto the main looper.
         */
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        private final TextView mTitleView;
        private final TextView mMessageView;
        private final TextProgressBar mProgressBar;
        private final Button mUpdateButton;
        private final View mCloseView;

        private String mDownloadUrl;
        private boolean mForceUpdate;
        /**
         * Target file derived from the last path segment of the URL; it stays null until the first
         * tap on the update button.
         */
        private File mApkFile;

        public Builder(Activity activity) {
            super(activity);
            mActivity = activity;
            setContentView(R.layout.updateui);
            mTitleView = findViewById(R.id.update_text_title);
            mMessageView = findViewById(R.id.update_text_update_message);
            mProgressBar = findViewById(R.id.update_progress);
            mUpdateButton = findViewById(R.id.update_btn);
            mCloseView = findViewById(R.id.update_close);
            // The same button serves as update, retry ("重新下载") and install ("立即安装"). Each tap runs
            // onUpdateClick again, which installs when the stored count matches the file length
            // and downloads otherwise.
            setOnClickListener(R.id.update_btn, (dialog, view) -> onUpdateClick());
            setOnClickListener(R.id.update_close, (dialog, view) -> {
                // Calls close on the shared RetrofitHttp instance before dismissing. This view is
                // hidden in force mode, so a forced update has no close path here.
                RetrofitHttp.getInstance().close();
                dialog.dismiss();
            });
        }

        public Builder setVersionName(CharSequence versionName) {
            mTitleView.setText("发现新版本 " + versionName);
            return this;
        }

        public Builder setUpdateLog(CharSequence updateLog) {
            mMessageView.setText(updateLog);
            // A null or empty log hides the message view instead of leaving a blank gap.
            mMessageView.setVisibility(TextUtils.isEmpty(updateLog) ? View.GONE : View.VISIBLE);
            return this;
        }

        public Builder setForceUpdate(boolean force) {
            mForceUpdate = force;
            mCloseView.setVisibility(force ? View.GONE : View.VISIBLE);
            setCancelable(!force);
            return this;
        }

        public Builder setDownloadUrl(String url) {
            mDownloadUrl = url;
            return this;
        }

        private void onUpdateClick() {
            if (TextUtils.isEmpty(mDownloadUrl)) {
                Toast.makeText(mActivity, "下载地址为空，无法更新", Toast.LENGTH_SHORT).show();
                return;
            }
            // Example: for a URL ending in /app-release.apk the name is app-release.apk. A URL
            // with no '/' gives lastIndexOf -1, so the whole URL becomes the file name.
            String fileName = mDownloadUrl.substring(mDownloadUrl.lastIndexOf('/') + 1);
            mApkFile = new File(ErpConstants.APP_ROOT_PATH + File.separator + "downlaod" + File.separator + fileName);
            // 已下载的字节数(按下载地址保存)，与文件长度相等即已下载完成
            long downloaded = mApkFile.exists() ? SPDownloadUtil.getInstance().get(mDownloadUrl, 0L) : 0L;
            // A stored count equal to the file length means a finished download, so it installs
            // without touching the network. The downloaded > 0 test keeps a missing file (count
            // forced to 0) from matching its length of 0.
            if (downloaded > 0 && downloaded == mApkFile.length()) {
                install();
                return;
            }
            // A count larger than the file on disk, such as 5000 recorded against a 3000-byte
            // file, cannot be resumed from, so the download restarts at byte 0. A smaller count
            // resumes from that offset.
            if (downloaded > mApkFile.length()) {
                downloaded = 0;
            }
            startDownload(downloaded);
        }

        private void startDownload(long start) {
            mMessageView.setVisibility(View.GONE);
            mUpdateButton.setVisibility(View.GONE);
            mTitleView.setText("正在下载，请稍候...");
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(start > 0 ? (int) (start * 100 / mApkFile.length()) : 0);
            // URL and name are copied into locals, so the worker thread uses the values from this
            // tap even if setDownloadUrl is called again.
            String url = mDownloadUrl;
            String fileName = mApkFile.getName();
            // The whole downloadFile call runs on a new thread named update-download, so the main
            // thread is never blocked by it.
            new Thread(() -> RetrofitHttp.getInstance().downloadFile(start, url, fileName, new DownloadCallBack() {
                @Override
                public void onProgress(int progress) {
                    mMainHandler.post(() -> mProgressBar.setProgress(progress));
                }

                @Override
                public void onCompleted() {
                    mMainHandler.post(() -> {
                        mProgressBar.setProgress(100);
                        mTitleView.setText("下载完成");
                        mUpdateButton.setText("立即安装");
                        mUpdateButton.setVisibility(View.VISIBLE);
                        // Install starts right after the UI shows completion. The install button
                        // stays visible, so a repeat tap goes back through onUpdateClick.
                        install();
                    });
                }

                @Override
                public void onError(String error) {
                    Log.e(TAG, "download failed: " + error);
                    mMainHandler.post(() -> {
                        mTitleView.setText("下载失败");
                        // Retry leads back to onUpdateClick, which resumes from the stored count
                        // when it is not past the file length.
                        mUpdateButton.setText("重新下载");
                        mUpdateButton.setVisibility(View.VISIBLE);
                        Toast.makeText(mActivity, "下载失败，请重试", Toast.LENGTH_SHORT).show();
                    });
                }
            }), "update-download").start();
        }

        private void install() {
            AppVersionUtil.getInstance().installApp(mApkFile, mActivity);
            // 强制更新时保留对话框，未完成安装就回到应用仍可再次安装
            if (!mForceUpdate) {
                dismiss();
            }
        }
    }
}
