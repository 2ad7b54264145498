package com.netease.nim.uikit.common.ui.drop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Stand-in for the NIM UI kit's DropCover (not served by any registry): the overlay drawn while a
 * badge is dragged: the badge bubble with its text at the finger, tied to its origin by a band.
 */
public class DropCover extends View {

    public interface IDropCompletedListener {
        void onCompleted(Object id, boolean explosive);
    }

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final float radius;
    private final float originX;
    private final float originY;
    private float dx;
    private float dy;

    public DropCover(Context context, String text, float radius, float originX, float originY) {
        super(context);
        this.text = text;
        this.radius = radius > 0 ? radius : 10 * context.getResources().getDisplayMetrics().density;
        this.originX = originX;
        this.originY = originY;
        fill.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(this.radius);
    }

    void moveBy(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = originX + dx;
        float y = originY + dy;
        fill.setStrokeWidth(radius);
        canvas.drawLine(originX, originY, x, y, fill);
        canvas.drawCircle(originX, originY, radius / 2, fill);
        canvas.drawCircle(x, y, radius, fill);
        canvas.drawText(text, x, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
