/*
 * Progress bar that draws its percentage as blue text following the filled edge. setProgress first
 * updates rate and the text, then passes the value on. onDraw places the text at width times rate,
 * just below the vertical middle. Example: max 100, progress 45 and width 400 give "45%" drawn at
 * x 180.
 */
package com.cydalio.erp.hdsh.erp.util.update;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TextProgressBar extends ProgressBar {
    private String text;
    private Paint mPaint;
    private float rate = 0;
    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TextProgressBar(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLUE);
    }


    @Override
    public synchronized void setProgress(int progress) {
        setText(progress);
        super.setProgress(progress);

    }

    private void setText(int progress) {
        rate = (float) progress / getMax();
        text = (int) (rate * 100) + "%";

    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        mPaint.getTextBounds(this.text, 0, this.text.length(), rect);
        int x = (int) (getWidth() * rate);
        int y = getHeight() / 2 + 2;
        // If the text would run past the right edge, it is moved so its end meets the edge; for
        // example, width 400, text 40 wide and rate 0.95 turn x 380 into 360.
        if(x>getWidth()-rect.width()){
            x=getWidth()-rect.width();
        }
        mPaint.setTextSize(28f);
        canvas.drawText(this.text, x, y, mPaint);
    }

}
