/*
 * Builds a full-screen dialog with a title, a message and up to two buttons. The nested builder
 * collects texts, listeners, dim amount, animation style and cancelability. Its create() method
 * inflates the layout, binds the views, configures the window, then fills in the texts and hides
 * any button whose text is empty. A button click dismisses the dialog first and then passes the
 * dialog to that button's listener.
 */
package com.cydalio.erp.hdsh.erp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cydalio.erp.hdsh.R;

/**
 * 封装的一个带左右按钮的通用对话框
 */
public class ErpCommonDialog extends Dialog {

  public interface OnDialogLeftBtnClickListener {
    void onClick(ErpCommonDialog dialog);
  }

  public interface OnDialogRightBtnClickListener {
    void onClick(ErpCommonDialog dialog);
  }

  /**
   * Private, so dialogs come only from the builder; it applies the pure_dialog_style theme.
   */
  private ErpCommonDialog(Context context) {
    super(context, R.style.pure_dialog_style);
  }

  public static class Builder {
    private Context mContext;
    private ErpCommonDialog mDialog;
    private TextView mTvTitle, mTvMessage;
    // 左按钮
    private Button mBtnLeft;
    // 右按钮
    private Button mBtnRight;
    private View mViewSpaceHolder;
    /**
     * Passed to Window.setDimAmount, where 0 leaves the screen behind the dialog undimmed and 1
     * darkens it fully.
     */
    private float mDimAmount;
    // 默认的Dialog显示动画
    private int mDialogAnimStyleId = R.style.dialogAnimStyle;
    private boolean mCancelable;
    private String mTitle, mMsg;
    private String mLeftBtnText;
    private OnDialogLeftBtnClickListener mLeftBtnClickListener;

    private String mRightBtnText;
    private OnDialogRightBtnClickListener mRightBtnClickListener;

    /**
     * The defaults show the title "提示" with an empty message and no buttons, since an empty button
     * text hides that button in create(). The dialog is cancelable and the dim amount is 0.5.
     */
    public Builder(Context context) {
      mContext = context;
      mCancelable = true;
      mLeftBtnText = "";
      mLeftBtnClickListener = null;
      mRightBtnClickListener = null;
      mRightBtnText = "";
      mMsg = "";
      mTitle = "提示";
      mDimAmount = 0.5f;
    }

    public Builder setLeftBtnText(String leftBtnText) {
      mLeftBtnText = leftBtnText;
      return this;
    }

    public Builder setLeftBtnClickListener(OnDialogLeftBtnClickListener listener) {
      mLeftBtnClickListener = listener;
      return this;
    }

    public Builder setRightBtnText(String rightBtnText) {
      mRightBtnText = rightBtnText;
      return this;
    }

    public Builder setRightBtnClickListener(OnDialogRightBtnClickListener listener) {
      mRightBtnClickListener = listener;
      return this;
    }

    @SuppressWarnings("unused")
    public Builder setDialogCancelable(boolean cancelable) {
      mCancelable = cancelable;
      return this;
    }

    public Builder setTitle(String title) {
      mTitle = title;
      return this;
    }

    public Builder setMessage(String msg) {
      mMsg = msg;
      return this;
    }

    @SuppressWarnings("unused")
    public Builder setDimAmount(float dimAmount) {
      mDimAmount = dimAmount;
      return this;
    }

    public Builder setAnimStyleId(int animStyleId) {
      mDialogAnimStyleId = animStyleId;
      return this;
    }

    public ErpCommonDialog create() {
      // Inflates with no parent, and initView must bind the views here before the text and
      // visibility steps below use them.
      View dialogView = LayoutInflater.from(mContext).inflate(R.layout.layout_common_dialog, null);
      initView(dialogView);

      mDialog = new ErpCommonDialog(mContext);
      mDialog.setContentView(dialogView);
      final Window window = mDialog.getWindow();
      if (window != null) {
        // -1 skips setting window animations; otherwise the default dialogAnimStyle or the style
        // set by the caller is used.
        if (mDialogAnimStyleId != -1) {
          window.setWindowAnimations(mDialogAnimStyleId);
        }
        window.setDimAmount(mDimAmount);
        // The transparent background and MATCH_PARENT size hand the visible frame and margins over
        // to the inflated layout's own views.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      }

      mDialog.setCancelable(mCancelable);

      // With a null or empty title the title view keeps whatever text the layout gives it; the
      // same holds for the message below.
      if (!TextUtils.isEmpty(mTitle)) {
        mTvTitle.setText(mTitle);
      }

      if (!TextUtils.isEmpty(mMsg)) {
        mTvMessage.setText(mMsg);
      }

      // An empty text hides the button and also the spacer, so a single remaining button shows
      // without a gap.
      if (!TextUtils.isEmpty(mLeftBtnText)) {
        mBtnLeft.setText(mLeftBtnText);
        mBtnLeft.setOnClickListener(v -> {
          // The dialog is dismissed before the listener runs, so a null listener still closes it
          // and a listener receives an already dismissed dialog.
          mDialog.dismiss();
          if (mLeftBtnClickListener != null) {
            mLeftBtnClickListener.onClick(mDialog);
          }
        });
      } else {
        mBtnLeft.setVisibility(View.GONE);
        mViewSpaceHolder.setVisibility(View.GONE);
      }

      if (!TextUtils.isEmpty(mRightBtnText)) {
        mBtnRight.setText(mRightBtnText);
        mBtnRight.setOnClickListener(v -> {
          mDialog.dismiss();
          if (mRightBtnClickListener != null) {
            mRightBtnClickListener.onClick(mDialog);
          }
        });
      } else {
        mBtnRight.setVisibility(View.GONE);
        mViewSpaceHolder.setVisibility(View.GONE);
      }


      return mDialog;
    }

    /**
     * Looks up the five views by id in the freshly inflated tree; each create() call rebinds them
     * to its new tree.
     */
    private void initView(View view) {
      mBtnLeft = view.findViewById(R.id.btn_left);
      mBtnRight = view.findViewById(R.id.btn_right);
      mTvTitle = view.findViewById(R.id.tv_common_dialog_title);
      mTvMessage = view.findViewById(R.id.tv_common_dialog_message);
      mViewSpaceHolder = view.findViewById(R.id.view_space_holder);
    }
  }
}
