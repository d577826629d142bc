/*
 * A LinearLayout of option views with a highlight drawn behind the selected child, which slides to
 * a newly chosen child over 250 ms. addView gives each child margins, an id equal to its index and
 * a click listener; a click changes index, starts the slide and reports to oicl. The highlight
 * rect is first built in onDraw around child 0, then moveOption and drawMoveAnimation reshape it,
 * and when the slide ends st.resetColor() is called.
 */
package com.zalmevik.news.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

class MyOptionLayout extends LinearLayout {
	private GeRenScrollTitle st = null;
	public AdapterView.OnItemClickListener oicl = null;
	private Paint paint = new Paint();
	public int index = 0;
	/**
	 * Pixels of highlight around a child. Children get 3×border margins on the sides and border
	 * above and below, so the highlight stays inside their margins.
	 */
	private int border = 8;
	private Rect rect = null;
	public Bitmap optionBitmap = null;
	public int optionColor = Color.RED;
	private Handler handler = new Handler();
	private float startX = 0;
	private long startTime = 0;
	private long runTime = 0;
	private Runnable drawMoveAnimation = new Runnable(){
		@Override
		public void run() {
				// Elapsed time is capped at 250 ms so the final tick lands exactly on the target.
				// Moving from 10 to 110, left is 60 at 125 ms.
				runTime = System.currentTimeMillis()-startTime>250 ? 250 :System.currentTimeMillis()-startTime;
				rect.left = (int)(startX+(getChildAt(index).getLeft()-border-startX)*runTime/250.0f);
				rect.right = rect.left + getChildAt(index).getWidth() + border*2;
				invalidate();
				if(runTime<250)
					handler.post(this);
				else{
					st.resetColor();
				}
		}
	};

	public int getIndex(){
		return index;
	}
	public void setIndex(int index){
		// Unlike a click, this does not notify oicl. Like a click, it relies on rect, which the
		// first onDraw creates.
		this.index = index;
		moveOption();
		invalidate();
	}
	
	public MyOptionLayout(Context context,GeRenScrollTitle st) {
		super(context);
		this.st = st;
		paint.setAntiAlias(true);
		setWillNotDraw(false);
	}
	
	@Override
	public void addView(View child) {
		LayoutParams lp = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(border*3, border, border*3, border);
		child.setLayoutParams(lp);
		super.addView(child);
		// The id is the child's index, and it is used both to select the child and as the position
		// passed to oicl. This holds only while children are added in order through this method.
		child.setId(getChildCount()-1);
		child.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clicking the already-selected child does nothing.
				if(MyOptionLayout.this.index != v.getId()){
					MyOptionLayout.this.index = v.getId();
					moveOption();
					invalidate();
					if(oicl!=null)
						oicl.onItemClick(null, v, v.getId(), v.getId());
				}
			}
		});
	}

	

	@Override
	protected void onDraw(Canvas canvas) {
		if(getChildCount()>0){
			if(rect == null){
				// Built from child 0's laid-out bounds, so index 0 is the initial selection.
				View v = getChildAt(0);
				rect = new Rect(
						v.getLeft()-border,
						v.getTop()-border,
						v.getRight()+border,
						v.getBottom()+border);
			}
			
			// 使用NinePatch
			if (optionBitmap != null) {
				np = new NinePatch(optionBitmap,optionBitmap.getNinePatchChunk(),null);
				
				float scaleW = (float)rect.width()/optionBitmap.getWidth();
				float scaleH = (float)rect.height()/optionBitmap.getHeight();
				Matrix m = new Matrix();
				m.postScale(scaleW, scaleH);
				m.postTranslate(rect.left, rect.top);
				
				// Stretched into rect using the bitmap's nine-patch chunk. Without a bitmap, a
				// rounded rectangle of optionColor with 8 px corners is drawn instead.
				np.draw(canvas, rect);
			} else {
				paint.setColor(optionColor);
				RectF rectF = new RectF(rect);
				canvas.drawRoundRect(rectF, 8, 8, paint);
			}
		}
	}
	
	private void moveOption(){
		View v = getChildAt(index);
		// Top, right and bottom take the target child's size at once; only left then slides from
		// its current value.
		rect.top = v.getTop()-border;
		rect.right = rect.left + v.getWidth() + border*2;
		rect.bottom = rect.top + v.getHeight() + border*2;;
		startTime = System.currentTimeMillis();
		startX = rect.left;
		handler.post(drawMoveAnimation);
	}
	@Override
	public void setEnabled(boolean enabled) {
		// Passed on to every child so their click listeners stop firing too.
		for(int i=0;i<getChildCount();i++)
			getChildAt(i).setEnabled(enabled);
		super.setEnabled(enabled);
	}

	/**
	 * Rebuilt on every draw from optionBitmap.
	 */
	NinePatch np;
}
