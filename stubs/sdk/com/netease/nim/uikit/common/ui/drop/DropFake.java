package com.netease.nim.uikit.common.ui.drop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Stand-in for the NIM UI kit's DropFake (not served by any registry): the unread badge (red
 * round background unless the layout gives one, white centred text) that can be dragged away
 * through DropManager; when dragged far enough it clears and hides itself.
 */
public class DropFake extends AppCompatTextView {

    private boolean dragging;

    public DropFake(Context context) {
        this(context, null);
    }

    public DropFake(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        if (getBackground() == null) {
            GradientDrawable badge = new GradientDrawable();
            badge.setColor(Color.RED);
            badge.setCornerRadius(100 * getResources().getDisplayMetrics().density);
            setBackground(badge);
            setTextColor(Color.WHITE);
            int pad = (int) (4 * getResources().getDisplayMetrics().density);
            setPadding(pad, 0, pad, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DropManager manager = DropManager.getInstance();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (TextUtils.isEmpty(getText()) || !isShown() || !manager.isTouchable()) {
                    return super.onTouchEvent(event);
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                int[] onScreen = new int[2];
                getLocationOnScreen(onScreen);
                manager.down(this, getText().toString(), onScreen[0] + getWidth() / 2f, onScreen[1] + getHeight() / 2f);
                dragging = true;
                setAlpha(0f);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    manager.move(event.getRawX(), event.getRawY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setAlpha(1f);
                    if (manager.up(event.getRawX(), event.getRawY())) {
                        setText("");
                        setVisibility(GONE);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
