/*
 * A TextView subclass that paints its own icon-over-label button and swaps icon and label colour
 * while a finger is down. setToolButton must run before the first measure or draw, since onMeasure
 * decodes imgNor and onDraw parses the colour strings and draws the stored text. Touch down sets
 * the pressed flag and up or cancel clears it, each forcing a redraw.
 */
package com.zalmevik.news.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class ToolButton extends TextView {

    private Paint paint = new Paint();

    private boolean isPressed = false;

    private int imgNor;
    private int imgPre;
    private String textColorNor;
    private String textColorPre;
    private String text;

    public ToolButton(Context context) {
        super(context);
    }

    public ToolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setToolButton(Context context, String textColorNor, String textColorPre, String text, int imgNor, int imgPre) {
        this.textColorNor = textColorNor;
        this.textColorPre = textColorPre;
        this.text = text;
        this.imgNor = imgNor;
        this.imgPre = imgPre;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is twice the normal icon's pixel height, e.g. a 48 px icon gives 96, leaving room
        // for the label below it.
        setMeasuredDimension(widthMeasureSpec, BitmapFactory.decodeResource(getResources(), imgNor).getHeight() * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        // Colour strings go through Color.parseColor, so they must be forms it accepts such as
        // #RRGGBB.
        paint.setColor(isPressed ? Color.parseColor(textColorNor) : Color.parseColor(textColorPre));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp2px(getContext(), 12));
        Bitmap icon = BitmapFactory.decodeResource(getResources(), isPressed ? imgPre : imgNor);
        canvas.drawColor(Color.TRANSPARENT);
        // The icon is centred horizontally 10 px below the top; the label, centred by CENTER
        // alignment, has its baseline 10 px above the bottom.
        canvas.drawBitmap(icon, getWidth() / 2 - icon.getWidth() / 2, 10, paint);
        canvas.drawText(text, getWidth() / 2, getHeight() - 10, paint);
        // TextView's own drawing is painted over the custom icon and label.
        super.onDraw(canvas);
    }

    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isPressed = true;
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            isPressed = false;
            invalidate();
        }

        // Passing the event on keeps TextView's click and state handling.
        return super.onTouchEvent(event);
    }

}
