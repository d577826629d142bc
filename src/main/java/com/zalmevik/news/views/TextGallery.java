/*
 * A custom view that shows one image at a time from a list of caption-and-bitmap elements, paints
 * a caption bar and a row of dots along the bottom, and slides between images by drag or on a
 * timer. Elements come from bitmaps, resource ids or URLs; a URL element downloads on its own
 * thread and hands the bitmap back through a main-thread Handler. current indexes the shown
 * element and OffX is its horizontal pixel shift, from which onDraw also paints the uncovered
 * neighbour. showNext and showPrevious move current, shift OffX by one width, and a posted
 * Runnable eases OffX back to zero.
 */
package com.zalmevik.news.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * 带文字和圆点提示的图片切换组件
 */
public class TextGallery
        extends View {
    /**
     * 画笔
     */
    private Paint paint = new Paint();
    /**
     * 元数据集
     */
    private ArrayList<TextGalleryElement> elements = new ArrayList<TextGalleryElement>();
    /**
     * 元数据当前指针
     */
    private int current = -1;
    /**
     * 元数据当前偏移量（图片位置）
     */
    public float OffX = 0;
    /**
     * 图片Item被点击时触发的事件聆听者
     */
    private AdapterView.OnItemClickListener oicl = null;
    /**
     * 当图片为空时显示的替代图片
     */
    private Bitmap imgNull = null;
    /**
     * 文本 - 文字大小
     */
    private float textSize = 0;
    /**
     * 文本 - 文字边缘填充（留白）
     */
    private float textPadding = 0;
    /**
     * 文本 - 文字颜色
     */
    private int textColor = 0;
    /**
     * 文本 - 底栏颜色
     */
    private int textBGColor = 0;
    /**
     * 文本 - 底栏顶部边缘颜色
     */
    private int textBGLineColor = 0;
    /**
     * 滑动执行者
     */
    private Handler handler_translate = new Handler();
    /**
     * 滑动 - 滑动开始时间
     */
    private long translateStartTime = 0;
    /**
     * 滑动 - 滑动开始时偏移量
     */
    private float translateStartOffX = 0;
    /**
     * 滑动 - 滑动持续时间
     */
    private float translateDuration = 0;
    /**
     * 滑动 - 是否正在执行滑动
     */
    private boolean translating = false;
    /**
     * 是否处于按下状态（尚未拖动），此时自动翻页暂停
     */
    public boolean isPdl = false;
    /**
     * 点提示 - 点半径
     */
    private float pointRadius = 0;
    /**
     * 点提示 - 点填充颜色
     */
    private int pointColor = 0;
    /**
     * 点提示 - 点之间的间隔
     */
    private float pointSpacing = 0;
    /**
     * 自动翻页执行者
     */
    private Handler handler_switch = new Handler();
    /**
     * 自动翻页 - 翻页动作延迟
     */
    private long switchDelay = 0;
    /**
     * 自动翻页 - 是否正在自动翻页
     */
    private boolean switching = false;
    /**
     * 是否经历过了触摸拖动（用于响应点击事件）
     */
    public boolean isTouched = false;
    /**
     * 触摸拖动 - 上一次触摸事件记录点X坐标
     */
    private float lastX = -1;
    /**
     * 触摸拖动 - 触摸开始时间（这个数据仅供触发事件使用，勿将此属性值用于其它地方的处理）
     */
    private long eventDownTime = 0;
    /**
     * 触摸拖动 - 触摸开始时X坐标（这个数据仅供触发事件使用，勿将此属性值用于其它地方的处理）
     */
    private float eventDownX = 0;
    /**
     * 触摸拖动 - 触摸开始时Y坐标（这个数据仅供触发事件使用，勿将此属性值用于其它地方的处理）
     */
    private float eventDownY = 0;
    /**
     * 执行滑动时需要执行的内容
     */
    private Runnable runnable_translate = new Runnable() {
        // Each run divides elapsed time by translateDuration and shrinks the starting offset
        // linearly toward zero, reposting until the fraction reaches 1; e.g. start offset -480
        // with duration 200 ms, at 50 ms the fraction is 0.25 and OffX becomes -360. A touch down
        // clears translating, so the chain stops at its next run and leaves OffX where it is.
        @Override
        public void run() {
            if (translating) {
                float percentage = (System.currentTimeMillis() - translateStartTime) / translateDuration;
                if (percentage < 1.0f) {
                    OffX = translateStartOffX * (1.0f - percentage);
                    invalidate();
                    // Posting with no delay runs the next step on a later pass of the main message
                    // queue, so frames are paced by the queue rather than by a fixed interval.
                    handler_translate.post(this);
                } else {
                    // Setting exactly 0 ends the slide with the image aligned, so onDraw paints no
                    // neighbour.
                    OffX = 0;
                    translating = false;
                    invalidate();
                }
            }
        }
    };
    /**
     * 自动翻页时需要执行的内容
     */
    private Runnable runnable_switch = new Runnable() {
        // While a press is held the chain keeps rescheduling without turning the page, which
        // pauses auto paging until release. When switching is false and no press is held, the
        // runnable does not repost and the chain ends.
        @Override
        public void run() {
            if (isPdl) {
                handler_switch.postDelayed(this, switchDelay);
            } else if (switching) {
                showNext();
                handler_switch.postDelayed(this, switchDelay);
            }
        }
    };
    /**
     * 图片异步加载时的执行者
     */
    private Handler handler1 = new Handler() {
        // Runs on the view's thread with the bitmap a background load produced, the element that
        // started it in msg.obj, and the position that element was given when added.
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            int postion = data.getInt("postion");
            Bitmap img = (Bitmap) data.getParcelable("img");
            // A load for an element that a clear has since removed is dropped.
            if (elements.indexOf(msg.obj) == postion) {
                updateElementImg(postion, img);
            }
        }
    };

    /**
     * 构造函数
     *
     * @param context
     */
    public TextGallery(Context context) {
        super(context);
        // Each constructor ends in init, so the same defaults apply whether the view is inflated
        // or built in code.
        init();
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     */
    public TextGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public TextGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Text size, point radius and point spacing below are in dp and converted by their
        // setters, while padding is kept as given in pixels; paging waits 3000 ms and a slide
        // lasts 200 ms.
        paint.setAntiAlias(true);
        setTextSize(16);
        setTextPadding(4);
        setTextColor(Color.argb(255, 0, 0, 0));
        setTextBGColor(Color.argb(64, 255, 255, 255));
        setTextBGLineColor(Color.argb(255, 255, 255, 255));
        setPointRadius(4);
        setPointColor(Color.argb(255, 255, 255, 255));
        setPointSpacing(1);
        setSwitchDelat(3000);
        setTeanslateDuration(200);
    }

    /**
     * 清空图片元数据内容
     */
    public void clear() {
        elements.clear();
        // With current at -1, onDraw draws nothing until an element is added again.
        current = -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width must not be AT_MOST; the widest element bitmap or placeholder gives a native
        // width, and the ratio of the offered width to it scales the tallest native height when
        // height is AT_MOST. Example: widest image 640, offered width 1080, scale 1.6875.
        int newWidth = 0;
        int newHeight = 0;

        //////////////////////////////////////////
        // 处理宽
        //////////////////////////////////////////
        // 获取宽的模式
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        if (modeWidth == MeasureSpec.AT_MOST) {
            // wrap_content width arrives as AT_MOST, and the view refuses it with this exception.
            throw new IllegalArgumentException("TextGallery的width属性应设置为“fill_parent”");
        }

        // 根据拥有的图片资源集计算画布原始边长
        // 取最大的图片宽度作为原型边长
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).img != null
                    && elements.get(i).img.getWidth() > newWidth) {
                newWidth = elements.get(i).img.getWidth();
            }
        }
        // 记录空图资源宽度
        if (imgNull != null && imgNull.getWidth() > newWidth) {
            newWidth = imgNull.getWidth();
        }

        // 计算按比例拉伸的比例
        // 获取指定的画布宽度，与原型对比，得到比例值
        float scaleWidth = (float) MeasureSpec.getSize(widthMeasureSpec) / (float) newWidth;

        // 将新的宽度值存下来
        newWidth = widthMeasureSpec;

        //////////////////////////////////////////
        // 处理高
        //////////////////////////////////////////
        // 获取高的模式
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        // 如果不是组件指定模式，而是可任意调整，则应按照等比例变化
        if (modeHeight == MeasureSpec.AT_MOST) {
            //
            // 根据拥有的图片资源集计算画布原始边长
            //
            // 取最大的图片高度作为原型边长
            for (int i = 0; i < elements.size(); i++) {
                if (elements.get(i).img != null
                        && elements.get(i).img.getHeight() > newHeight) {
                    newHeight = elements.get(i).img.getHeight();
                }
            }
            // 记录空图资源高度
            if (imgNull != null && imgNull.getHeight() > newHeight) {
                newHeight = imgNull.getHeight();
            }

            // 宽度有缩放时，高度按同一比例缩放
            if (scaleWidth != 1) {
                // newHeight is an int, so the multiply happens in float and truncates back; e.g.
                // 360 * 1.6875 = 607.5 gives 607.
                newHeight *= scaleWidth;
            }

            // 应用新的Height规格
            newHeight = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.AT_MOST);
        } else {
            // An EXACTLY or UNSPECIFIED height spec is passed on unchanged.
            newHeight = heightMeasureSpec;
        }

        // The width spec goes on as received; View's default measuring then settles both sizes
        // from the specs.
        super.onMeasure(newWidth, newHeight);
    }

    /**
     * Draws the current image shifted by OffX, then the neighbour the shift uncovers with
     * wraparound, then caption and dots last so they stay still while images slide. Example with
     * width 1080 and OffX = 300: current is drawn from x 300 and the previous element (the last
     * one when current is 0) from x -780, filling the left gap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 未设置图片，则不绘制
        if (current != -1) {

            // 绘制图片
            drawImage(canvas, current, OffX);

            // 绘制附属图片
            if (OffX > 0) {
                drawImage(canvas, (current - 1 < 0) ? (elements.size() - 1) : (current - 1),
                        OffX - getWidth());
            } else if (OffX < 0) {
                drawImage(canvas, (current + 1 > elements.size() - 1) ? 0 : (current + 1),
                        OffX + getWidth());
            }

            // 绘制文字底栏
            drawText(canvas, current);

            // 绘制圆点
            drawPoint(canvas);
        }
    }

    /**
     * 绘制图片
     *
     * @param canvas
     * @param postion
     * @param x
     */
    private void drawImage(Canvas canvas, int postion, float x) {
        // 判断图片读取结果
        if (elements.get(postion).img == null
                && imgNull != null) {
            // 如果存在默认替代图片资源
            Rect src = new Rect(0, 0, imgNull.getWidth(), imgNull.getHeight());
            // Each image is stretched to the full view size regardless of aspect ratio and shifted
            // by x; an element with no bitmap and no placeholder leaves its area blank.
            RectF dst = new RectF(0 + x, 0, getWidth() + x, getHeight());
            canvas.drawBitmap(imgNull, src, dst, paint);
        } else if (elements.get(postion).img != null) {
            // 如果存在资源图片
            Rect src = new Rect(0, 0, elements.get(postion).img.getWidth(), elements.get(postion).img.getHeight());
            RectF dst = new RectF(0 + x, 0, getWidth() + x, getHeight());
            canvas.drawBitmap(elements.get(postion).img, src, dst, paint);
        }
    }

    /**
     * 绘制文字底栏
     *
     * @param canvas
     * @param postion
     */
    private void drawText(Canvas canvas, int postion) {
        // 底框
        paint.setColor(textBGColor);
        // The bar's top edge sits textSize plus twice textPadding above the bottom, and the
        // separator line is drawn along that same edge.
        canvas.drawRect(0, getHeight() - textSize - (textPadding * 2), getWidth(), getHeight(), paint);
        // 底框顶部边线
        paint.setColor(textBGLineColor);
        canvas.drawLine(0, getHeight() - textSize - (textPadding * 2), getWidth(), getHeight() - textSize - (textPadding * 2), paint);
        // 文字
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        Rect bounds = new Rect();
        // Measured text bounds place the caption: subtracting bounds.left puts the glyphs' left
        // edge at textPadding, and subtracting bounds.bottom keeps descenders textPadding above
        // the bottom.
        paint.getTextBounds(elements.get(postion).text, 0, elements.get(postion).text.length(), bounds);
        canvas.drawText(elements.get(postion).text,
                -bounds.left + textPadding,
                getHeight() - bounds.bottom - textPadding,
                paint);
    }

    /**
     * 绘制圆点
     *
     * @param canvas
     */
    private void drawPoint(Canvas canvas) {
        paint.setColor(pointColor);
        // Dots are right-aligned: total width is one diameter plus spacing per element minus the
        // trailing spacing, with one more spacing before the right edge. Example: radius 8,
        // spacing 2, 5 elements gives width 88, and on a 1080-wide view x starts at 990.
        float width = (pointRadius * 2 + pointSpacing) * elements.size() - pointSpacing;
        float x = getWidth() - width - pointSpacing;
        // Dots are centred vertically on the caption line, half a text size plus padding above the
        // bottom.
        float y = getHeight() - (textSize / 2) - textPadding;
        // Neighbour indices wrap the same way onDraw picks the uncovered image.
        int previous = (current - 1 < 0) ? (elements.size() - 1) : (current - 1);
        int next = (current + 1 > elements.size() - 1) ? 0 : (current + 1);
        for (int i = 0; i < elements.size(); i++) {
            // 判断当前要绘制的是否为中心点
            if (i == current) {
                // The current dot has a fixed colour and full radius when still, shrinking toward
                // two thirds as the drag nears a full width; the revealed neighbour grows from two
                // thirds in step, so at half a width both use radius / 1.25.
                paint.setColor(Color.parseColor("#20ad9d"));
                canvas.drawCircle(x + pointRadius + (pointRadius * 2 + pointSpacing) * i, y,
                        pointRadius / (1 + Math.abs(OffX / getWidth()) * 0.5f),
                        paint);
                // Restores the normal dot colour for the dots that follow.
                paint.setColor(pointColor);
            }
            // 判断是向哪侧滑动了画布
            else if (OffX > 0 && i == previous) {
                canvas.drawCircle(x + pointRadius + (pointRadius * 2 + pointSpacing) * i, y,
                        pointRadius / (1.5f - OffX / getWidth() * 0.5f),
                        paint);
            }
            else if (OffX < 0 && i == next) {
                canvas.drawCircle(x + pointRadius + (pointRadius * 2 + pointSpacing) * i, y,
                        pointRadius / (1.5f + OffX / getWidth() * 0.5f),
                        paint);
            }
            // 默认圆点绘制
            else {
                // Dots not involved in the slide stay at two thirds of the radius.
                canvas.drawCircle(x + pointRadius + (pointRadius * 2 + pointSpacing) * i, y,
                        pointRadius / 1.5f,
                        paint);
            }
        }
    }

    /**
     * 设置当图片为空时显示的替代图片
     *
     * @param imgNull 图片
     */
    public void setNullImage(Bitmap imgNull) {
        this.imgNull = imgNull;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops a scrolling parent from taking over horizontal drags inside this view.
        getParent().requestDisallowInterceptTouchEvent(true);

        // isTouched is cleared on every event and set only by a move that drags, so it reflects
        // whether the latest event moved the image.
        isTouched = false;
        boolean flag = true;

        // 获取触控点坐标
        float eX = event.getX();
        float eY = event.getY();

        // 判断动作事件类型
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Touch down freezes any running slide at its current offset, and isPdl pauses auto
            // paging while the finger rests.
            translating = false;
            eventDownTime = System.currentTimeMillis();
            lastX = eX;
            eventDownX = eX;
            eventDownY = eY;
            isPdl = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // 触摸拖动。当存在非像素偏移，或移动距离不小于4时，便执行拖动
            // 不足4时lastX不动，缓慢拖动的位移得以累加
            if (OffX != 0 || Math.abs(eX - lastX) >= 4) {
                OffX += eX - lastX;
                lastX = eX;
                invalidate();
                isPdl = false;
                isTouched = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // 取出触控点直接坐标两点间的位置
            float dx = Math.abs(eX - eventDownX);
            float dy = Math.abs(eY - eventDownY);

            // 如果触控点位移过小，则视作单击事件
            if (dx < 10 && dy < 10) {
                // The click reports current as both position and id, with a null parent view.
                if (oicl != null) {
                    oicl.onItemClick(null, this, current, current);
                }
                // 按下时停下的滑动从当前位置继续
                startTranslate();
            } else {
                // 让自动拖动分走以下几类情况办理
                //      1.滑动速度过快，不论其是否已经滑动，都按滑动的方向进行切换
                //      2.正常滑动，不足半个屏幕宽度，则会回弹至原图并避免继续滑动
                //      3.正常滑动，超过半个屏幕宽度，则按滑动的位置方向进行切换
                float intervalT = System.currentTimeMillis() - eventDownTime;
                // 是否存在快速滑动速度
                boolean isExistVelocity = ((dx / intervalT) > 0.75);

                // A flick is horizontal travel from touch down of more than 0.75 px per ms, e.g.
                // 300 px in 300 ms; it pages toward OffX's side, and with OffX at 0 nothing is
                // started.
                if (isExistVelocity) {
                    if (OffX > 0) {
                        showPrevious();
                    } else if (OffX < 0) {
                        showNext();
                    }
                } else {
                    // getWidth() >> 1 is half the width; unary minus binds tighter than the shift,
                    // so the second test is against the halved negative width, e.g. -1080 >> 1 =
                    // -540. Drags short of half ease back to zero.
                    if (OffX > getWidth() >> 1) {
                        showPrevious();
                    } else if (OffX < -getWidth() >> 1) {
                        showNext();
                    } else {
                        startTranslate();
                    }
                }
            }
            // Release ends the press, so auto paging resumes at its next scheduled run.
            isPdl = false;
        } else {
            // Other actions fall to View's handling; down, move, up and cancel return true so the
            // view keeps receiving the gesture.
            flag = super.onTouchEvent(event);
        }

        return flag;
    }

    /**
     * 切换上一张图片
     */
    public void showPrevious() {
        if (elements.size() != 0) {
            // current steps back with wraparound and OffX loses one width, so the picture does not
            // jump before the slide: released at OffX 600 on a 1080-wide view, OffX becomes -480
            // and the old image stays at 600 as the new current's right neighbour.
            current = (--current < 0) ? (elements.size() - 1) : current;
            OffX -= getWidth();
            startTranslate();
        }
    }

    /**
     * 切换下一张图片
     */
    public void showNext() {
        if (elements.size() != 0) {
            // current steps forward with wraparound and OffX gains one width; from rest OffX
            // becomes 1080, drawing the new image just off the right edge and the old one at 0
            // before sliding left.
            current = (++current > elements.size() - 1) ? 0 : current;
            OffX += getWidth();
            startTranslate();
        }
    }

    /**
     * 添加Item点击事件响应
     *
     * @param oicl 事件响应的响应代码
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener oicl) {
        this.oicl = oicl;
    }

    /**
     * 启动图片切换的拖动动画
     */
    private void startTranslate() {
        // Takes the present offset and time as the start of a new ease, so calling it mid-slide
        // restarts the ease from where OffX is now.
        translating = true;
        translateStartOffX = OffX;
        translateStartTime = System.currentTimeMillis();
        handler_translate.post(runnable_translate);
    }

    /**
     * 开始自动翻页
     */
    public void startSwitch() {
        switching = true;
        // A chain still pending from an earlier call is dropped, so only one chain runs.
        handler_switch.removeCallbacks(runnable_switch);
        // The first page turn comes one switchDelay after this call.
        handler_switch.postDelayed(runnable_switch, switchDelay);
    }

    /**
     * 关闭自动翻页
     */
    public void stopSwitch() {
        // The pending runnable is not removed; the chain ends the first time it runs with neither
        // a press held nor this flag set.
        switching = false;
    }

    /**
     * 设置自动切换时间间隔
     *
     * @param delat 时间间隔
     */
    public void setSwitchDelat(long delat) {
        // Applies from the next scheduling; a run already posted keeps the delay it was posted
        // with.
        this.switchDelay = delat;
    }

    /**
     * 设置切换图片时拖动动画持续时长
     *
     * @param duration 时长
     */
    public void setTeanslateDuration(float duration) {
        // In milliseconds; as the divisor of elapsed time it sets how long OffX takes to reach 0.
        translateDuration = duration;
    }

    /**
     * 设置文本大小
     *
     * @param textSize
     */
    public void setTextSize(float textSize) {
        // Stored in pixels through dp2px.
        this.textSize = dp2px(textSize);
    }

    /**
     * 设置文本颜色
     *
     * @param textColor 文本颜色
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 设置文本内部填充
     *
     * @param padding
     */
    public void setTextPadding(float padding) {
        // Kept in pixels as given, unlike text size and dot sizes.
        this.textPadding = padding;
    }

    /**
     * 设置文本底栏背景颜色
     *
     * @param textBGColor 文本底栏背景颜色
     */
    public void setTextBGColor(int textBGColor) {
        this.textBGColor = textBGColor;
    }

    /**
     * 设置文本底栏背景边缘颜色
     *
     * @param textBGLineColor 文本底栏背景边缘颜色
     */
    public void setTextBGLineColor(int textBGLineColor) {
        this.textBGLineColor = textBGLineColor;
    }

    /**
     * 设置提示点的半径
     *
     * @param pointRadius 提示点的半径
     */
    public void setPointRadius(float pointRadius) {
        // Stored in pixels through dp2px.
        this.pointRadius = dp2px(pointRadius);
    }

    /**
     * 设置提示点填充颜色
     *
     * @param pointColor 提示点填充颜色
     */
    public void setPointColor(int pointColor) {
        this.pointColor = pointColor;
    }

    /**
     * 设置提示点间隔
     *
     * @param pointSpacing 间隔
     */
    public void setPointSpacing(float pointSpacing) {
        // Stored in pixels through dp2px.
        this.pointSpacing = dp2px(pointSpacing);
    }

    /**
     * 添加本地图片元素
     *
     * @param text  说明文本
     * @param imgID 图片资源ID
     */
    public void addElement(String text, int imgID) {
        TextGalleryElement e = new TextGalleryElement(text, imgID);
        elements.add(e);
        // Only the first element added makes current 0; later adds leave the shown image alone,
        // and no redraw or relayout is requested.
        if (current == -1) {
            current = 0;
        }
    }

    /**
     * 添加本地图片元素
     *
     * @param text 说明文本
     * @param img  图片资源
     */
    public void addElement(String text, Bitmap img) {
        TextGalleryElement e = new TextGalleryElement(text, img);
        elements.add(e);
        if (current == -1) {
            current = 0;
        }
    }

    /**
     * 添加网络图片元素
     *
     * @param text     说明文本
     * @param position 图片在元素列表中的索引
     * @param url      图片地址
     */
    public void addElement(String text, int position, String url) {
        // The download starts inside the element constructor; its result is stored only if
        // position equals this element's index in the list.
        TextGalleryElement e = new TextGalleryElement(text, position, url);
        elements.add(e);
        if (current == -1) {
            current = 0;
        }
    }

    /**
     * 替换图片资源
     *
     * @param postion 需要替换图片的元数据指针
     * @param img     新图片资源
     */
    public void updateElementImg(int postion, Bitmap img) {
        // Replaces the bitmap, recycling the old one, asks for layout while the view has zero size
        // so onMeasure can size from the new bitmap, and redraws only when the updated element is
        // the one shown.
        elements.get(postion).updateImg(img);
        if (getWidth() == 0 || getHeight() == 0) {
            requestLayout();
        }
        if (postion == current) {
            invalidate();
        }
    }

    /**
     * Dp转Px
     *
     * @param dp 密度值
     * @return 像素值
     */
    private float dp2px(float dp) {
        // Multiplies by screen density and adds 0.5 without truncating; e.g. 16 dp at density 2
        // gives 32.5.
        float scale = this.getResources().getDisplayMetrics().density;
        return (dp * scale + 0.5f);
    }

    /**
     * 图片组件的Item项元数据封装类
     */
    private class TextGalleryElement {
        /**
         * 文本
         */
        public String text = "";
        /**
         * 图片
         */
        public Bitmap img = null;
        /**
         * 网络图片地址
         */
        public String url = "";
        /**
         * 异步加载图片时的索引（在图片元数据集合中的索引）
         */
        public int position;
        /**
         * 异步读取网络图片时的执行者（非主线程）
         */
        Thread loadImg = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread: downloads and decodes, then sends the bitmap, the
                // element itself and its position to handler1, so the list is read and changed
                // only on the main thread.
                Bitmap bmp = getImage(url);
                Message msg = new Message();
                msg.obj = TextGalleryElement.this;
                Bundle data = new Bundle();
                data.putParcelable("img", bmp);
                data.putInt("postion", position);
                msg.setData(data);
                handler1.sendMessage(msg);
            }
        });

        /**
         * 构造函数
         *
         * @param text  文本
         * @param imgID 图片ID
         */
        public TextGalleryElement(String text, int imgID) {
            this.text = text;
            // The resource is decoded at once on the calling thread.
            this.img = BitmapFactory.decodeResource(
                    TextGallery.this.getResources(),
                    imgID);
        }

        /**
         * 构造函数
         *
         * @param text     文本
         * @param url      网络地址
         * @param position 异步加载图片时的索引（在图片元数据集合中的索引）
         */
        public TextGalleryElement(String text, int position, String url) {
            this.text = text;
            this.url = url;
            this.position = position;
            // url and position are assigned before start, so the loading thread sees their set
            // values.
            loadImg.start();
        }

        /**
         * 构造函数
         *
         * @param text 文本
         * @param img  图片
         */
        public TextGalleryElement(String text, Bitmap img) {
            this.text = text;
            this.img = img;
        }

        /**
         * 更新图片
         *
         * @param img 图片
         */
        public void updateImg(Bitmap img) {
            // The old bitmap is recycled here, so a bitmap handed to an element must not be drawn
            // elsewhere once it is replaced.
            if (this.img != null) {
                this.img.recycle();
            }
            this.img = img;
        }

        /**
         * 读取网络图片
         *
         * @param url 网络地址
         * @return 图片
         */
        public Bitmap getImage(String url) {
            // Returns null when the URL is malformed, the connection fails or the data does not
            // decode; the exception is only printed and the raw stream is closed in finally.
            Bitmap bitmap = null;
            InputStream in = null;
            try {
                URL pictrueURL = new URL(url);
                URLConnection conn = pictrueURL.openConnection();
                in = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(in);
                bitmap = BitmapFactory.decodeStream(bis);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
            return bitmap;
        }
    }
}
