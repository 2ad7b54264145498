package com.cydalio.erp.hdsh.erp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StyleRes;

import com.cydalio.erp.hdsh.R;

/**
 * 通用对话框：由 {@link Builder} 配置布局、动画、位置与控件的文字和点击。
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * 控件点击回调，带上所在的对话框。
     */
    public interface OnClickListener<V extends View> {
        void onClick(BaseDialog dialog, V view);
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> {

        private final Context mContext;
        private BaseDialog mDialog;
        private View mContentView;
        private int mAnimStyle = R.style.dialogAnimStyle;
        private int mGravity = Gravity.CENTER;
        // 默认只能由对话框内的控件关闭(返回键、点击外部都不关闭)
        private boolean mCancelable = false;
        private boolean mCanceledOnTouchOutside = false;

        public Builder(Context context) {
            mContext = context;
        }

        public B setContentView(@LayoutRes int layoutId) {
            // 借一个父布局来保留根布局的宽高参数
            return setContentView(LayoutInflater.from(mContext).inflate(layoutId, new FrameLayout(mContext), false));
        }

        public B setContentView(View view) {
            mContentView = view;
            return (B) this;
        }

        public B setAnimStyle(@StyleRes int animStyle) {
            mAnimStyle = animStyle;
            return (B) this;
        }

        public B setGravity(int gravity) {
            mGravity = gravity;
            return (B) this;
        }

        /**
         * 是否可用返回键关闭(默认否)
         */
        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return (B) this;
        }

        public B setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            return (B) this;
        }

        /**
         * 让该TextView中的链接(ClickableSpan)可以点击。
         */
        public B setMovementMethod(@IdRes int viewId) {
            TextView textView = findViewById(viewId);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            return (B) this;
        }

        public B setText(@IdRes int viewId, CharSequence text) {
            TextView textView = findViewById(viewId);
            textView.setText(text);
            return (B) this;
        }

        /**
         * 点击时回调所在的对话框(须先 setContentView)。
         */
        public <V extends View> B setOnClickListener(@IdRes int viewId, OnClickListener<V> listener) {
            V view = findViewById(viewId);
            view.setOnClickListener(v -> listener.onClick(mDialog, (V) v));
            return (B) this;
        }

        public <V extends View> V findViewById(@IdRes int viewId) {
            if (mContentView == null) {
                throw new IllegalStateException("setContentView first");
            }
            return mContentView.findViewById(viewId);
        }

        public BaseDialog create() {
            if (mContentView == null) {
                throw new IllegalStateException("setContentView first");
            }
            mDialog = new BaseDialog(mContext, R.style.pure_dialog_style);
            ViewGroup.LayoutParams params = mContentView.getLayoutParams();
            if (params != null) {
                mDialog.setContentView(mContentView, params);
            } else {
                mDialog.setContentView(mContentView);
            }
            Window window = mDialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(mAnimStyle);
                window.setGravity(mGravity);
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            mDialog.setCancelable(mCancelable);
            mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            return mDialog;
        }

        /**
         * 显示对话框(首次调用时创建)。
         */
        public BaseDialog show() {
            if (mDialog == null) {
                create();
            }
            mDialog.show();
            return mDialog;
        }

        public boolean isShowing() {
            return mDialog != null && mDialog.isShowing();
        }

        public void dismiss() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }
}
