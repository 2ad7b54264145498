package com.netease.nim.uikit.common.ui.drop;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Stand-in for the NIM UI kit's DropFake (not served by any registry): the unread badge as a plain
 * text view (the layout gives its look); it is not dragged.
 */
public class DropFake extends AppCompatTextView {

    public DropFake(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
