/*
 * Draws a bottom tab bar on a TextView. Each added button becomes an Element with default and
 * selected bitmaps and a label. onDraw splits the width into equal slots and paints a sliding
 * highlight, then every button, then the current button's selected bitmap and label. A touch picks
 * a slot by x position, and change() runs a 300 ms slide on the Handler before telling the
 * listener. setCurrent and at least one addButton must run before the first draw, because onDraw
 * dereferences e_current and element.get(current).
 */
package com.zalmevik.news.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;

public class AnimationBottom extends TextView{

	/**
	 * Called only when the slide animation finishes, not at touch time.
	 */
	private AnimationBottomListener listener=null;
	
	public interface AnimationBottomListener{
		public void click(AnimationBottom view,int index);
	}
	public void setListener(AnimationBottomListener listener) {
		this.listener = listener;
	}

	/**
	 * List order sets the slot position from left to right and the index passed to click.
	 */
	public ArrayList<Element> element=new ArrayList<Element>();
	/**
	 * Highlight whose rect.left is animated; it has no selected bitmap.
	 */
	public Element e_current=null;
	private int current=0;
	private int textSize=0;
	private Paint paint=new Paint();
	/**
	 * Previous index, restored by returnLastOne.
	 */
	private int last=0;
	private Handler mHandler=new Handler();
	private long startTime=0;
	/**
	 * Offset from the target slot at animation start, shrinking linearly to zero.
	 */
	private float spacing=0f;
	/**
	 * Animation length in milliseconds.
	 */
	private final float TIME=300;
	
	public AnimationBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void addButton(int picIDDefault,int picIDSelect,String text){
		Bitmap bmp_default=BitmapFactory.decodeResource(getResources(), picIDDefault);
		Bitmap bmp_selected=BitmapFactory.decodeResource(getResources(), picIDSelect);
		Element e=new Element(bmp_default,bmp_selected);
    	e.text=text;
		element.add(e);
	}
	/**
	 * Example: 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
	 */
	public void setTextSizeDP(int DPVale){
		textSize=dp2px(getContext(),DPVale);
	}
	public void setCurrent(int picIDDefault){
		Bitmap bmp_default=BitmapFactory.decodeResource(getResources(), picIDDefault);
		e_current=new Element(bmp_default,null);
	}
	 
	private int dp2px(Context ctx,float dpVal){
		float density=ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel.
		return (int) (dpVal*density+0.5f);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#20ad9d"));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);
    	// Example: 1080 px wide with 4 buttons gives 270 px slots; the height is fixed at 60 px
    	// whatever the view's height.
    	float width=(float)this.getWidth()/(float)element.size();
    	float height=60;
    	// Keeps the animated left edge and resizes the highlight to one slot.
    	e_current.setRect((int)e_current.rect.left, 0, (int)width, (int)height);
    	// The highlight is drawn first so the buttons paint over it.
    	canvas.drawBitmap(e_current.bmp_default, new Rect(0,0,e_current.bmp_default.getWidth(),e_current.bmp_default.getHeight()),e_current.rect, paint);
		for(int i=0;i<element.size();i++){
	    	element.get(i).setRect((int)(i*width), 0, (int)width, (int)height);
			canvas.drawBitmap(element.get(i).bmp_default, new Rect(0,0,element.get(i).bmp_default.getWidth(),element.get(i).bmp_default.getHeight()),element.get(i).rect, paint);
			int X = element.get(i).rect.centerX();
			int Y= element.get(i).rect.centerY()+10;
			canvas.save();
			// Clipping keeps a long label from spilling into the neighbouring slot.
			canvas.clipRect(element.get(i).rect);
			canvas.drawText(element.get(i).text, X, Y, paint);
			canvas.restore();
		}
		canvas.drawBitmap(element.get(current).bmp_selected, new Rect(0,0,element.get(current).bmp_selected.getWidth(),element.get(current).bmp_selected.getHeight()),element.get(current).rect, paint);
		paint.setColor(getCurrentTextColor());
		int X = element.get(current).rect.centerX();
		canvas.save();
		canvas.clipRect(element.get(current).rect);
		int Y= element.get(current).rect.centerY()+10;
    	canvas.drawText(element.get(current).text, X, Y, paint);
		canvas.restore();
		// The TextView's own text is drawn last, on top of the bar.
		super.onDraw(canvas);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			// Example: x = 600 with 270 px slots gives slot 2; an index past the last button is
			// ignored by change.
			int c=(int)event.getX()/((int)((float)this.getWidth()/(float)element.size()));
			change(c);
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			
		}
		
		// Consuming every event keeps later events of the gesture coming to this view.
		return true;
	}
	public void change(int index){
		// Taps on the already-current slot or past the last slot start nothing.
		if(index<=element.size()-1&&current!=index){
			last=current;
			startTime=System.currentTimeMillis();
			current=index;
			// Example: highlight at 0 moving to slot 2 of 270 px gives spacing -540, so left
			// starts at 540 - 540 = 0 and ends at 540.
			spacing=e_current.rect.left-current*((float)this.getWidth()/(float)element.size());
			mHandler.post(run);
		}
	}
	/**
	 * Jumps back without animation and without calling the listener.
	 */
	public void returnLastOne() {
		current=last;
		e_current.rect.left=(int) (last*((float)this.getWidth()/(float)element.size()));
		this.invalidate();
	}
	private Runnable run=new Runnable() {
		
		@Override
		public void run() {
			// Example: 150 ms elapsed gives 0.5, so left is target + spacing × 0.5.
			if((System.currentTimeMillis()-startTime)/TIME<1){
				e_current.rect.left=(int) (current*((float)AnimationBottom.this.getWidth()/(float)element.size())+spacing*(1f-((float)(System.currentTimeMillis()-startTime)/TIME)));
				invalidate();
				// Reposting runs the next frame as soon as the looper allows, until 300 ms have
				// passed.
				mHandler.post(run);
			}else{
				// Snaps exactly to the target, then notifies the listener once.
				e_current.rect.left=(int) (current*((float)AnimationBottom.this.getWidth()/(float)element.size()));
				invalidate();
				if(listener!=null){
					listener.click(AnimationBottom.this, current);
				}
			}
		}
	};
}
