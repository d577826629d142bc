/*
 * A view that shows one bitmap at a time from a list of elements, slides to the neighbouring image
 * on a horizontal drag or fling, and can step forward on a timer. Elements come from a resource
 * id, a bitmap, or a URL that is fetched on its own thread and handed back through handler1 to the
 * thread that built the view. OffX is the shared state: a drag changes it directly, showNext and
 * showPrevious move current and shift OffX by one width so the picture does not jump, and
 * runnable_translate then brings OffX back to 0. isPdl is set while a finger is down and holds
 * back the auto-switch chain.
 */
package com.zalmevik.news.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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

public class ImageGallery extends View {

	private Paint paint = new Paint();
	private ArrayList <TextGalleryElement> elements = new ArrayList<TextGalleryElement>();
	/**
	 * -1 means there are no elements: onDraw draws nothing, and the first addElement sets it to 0.
	 */
	private int current = -1;
	/**
	 * Horizontal pixel offset of the current image. A positive value means it was dragged right,
	 * which uncovers the previous image on the left.
	 */
	public float OffX = 0;
	private AdapterView.OnItemClickListener oicl = null;
	private Bitmap imgNull = null;

	private Handler handler_translate = new Handler();
	private long translateStartTime = 0;
	private float translateStartOffX = 0;
	private float translateDuration = 0;
	private boolean translating = false;
	public boolean isPdl = false;

	private Handler handler_switch = new Handler();
	private long switchDelay = 0;
	private boolean switching = false;

	/**
	 * Reset on every touch event, and true only after a move that actually shifted the image.
	 */
	public boolean isTouched = false;
	private float lastX = -1;
	private long eventDownTime = 0;
	private float eventDownX = 0;
	private float eventDownY = 0;

	public ImageGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ImageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageGallery(Context context){
		super(context);
		init();
	}

	private void init(){
		paint.setAntiAlias(true);
		// Defaults are 3000 ms between auto switches and 200 ms for a slide.
		setSwitchDelat(3000);
		setTeanslateDuration(200);
	}

	public void clear(){
		elements.clear();
		current = -1;
	}

	public int getCurrent(){
		return current;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = 0;
		int h = 0;
		int width = 0;
		int height = 0;
		
		int wS = MeasureSpec.getMode(widthMeasureSpec);
		// Precondition: the width must be exact, because an AT_MOST width throws
		// IllegalArgumentException.
		if (wS == MeasureSpec.AT_MOST){
			throw new IllegalArgumentException("TextGallery的width属性应设置为“fill_parent”");
		}
		else{
			for (int i = 0; i < elements.size(); i++) {
				if (elements.get(i).img!=null && elements.get(i).img.getWidth() > w)
					w = elements.get(i).img.getWidth();
			}
			if((imgNull != null) && (imgNull.getWidth() > w)){
				w = imgNull.getWidth();
			}
		}
		float scaleX = MeasureSpec.getSize(widthMeasureSpec)/(float)w;
		width = widthMeasureSpec;
		int hS = MeasureSpec.getMode(heightMeasureSpec);
		if (hS == MeasureSpec.AT_MOST){
			for (int i = 0; i < elements.size(); i++) {
				if (elements.get(i).img !=null&&elements.get(i).img.getHeight() > h)
					h = elements.get(i).img.getHeight();
			}
			if((imgNull != null) && (imgNull.getHeight() > h)){
				h = imgNull.getHeight();
			}
			if(scaleX!=1.0f)
				h*=scaleX;
			height = MeasureSpec.makeMeasureSpec(h,MeasureSpec.AT_MOST);
		}
		else
			height = heightMeasureSpec;
		super.onMeasure(width, height);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		if(current==-1)
			return;
		drawImage(canvas,current,OffX);
		// Two images can be visible at once. With OffX=100 and a width of 480, current is drawn at
		// 100 and the previous image at -380. The index wraps, so the image before index 0 is the
		// last one.
		if(OffX>0)
			drawImage(canvas,(current-1 < 0) ? elements.size()-1 : current-1,OffX-getWidth());
		else if(OffX<0)
			drawImage(canvas,(current+1 > elements.size()-1) ? 0 : current+1,OffX+getWidth());
	}
	/**
	 * Stretches the whole bitmap over the view's full width and height at x, ignoring aspect
	 * ratio. An element without a bitmap shows the placeholder, and if both are null nothing is
	 * drawn.
	 */
	private void drawImage(Canvas canvas,int postion,float x){
		if(elements.get(postion).img == null && imgNull != null){
			Rect src = new Rect(0, 0, 
					imgNull.getWidth(), imgNull.getHeight());
			RectF dst = new RectF(x, 
					0, 
					getWidth()+x,
					getHeight());
			canvas.drawBitmap(imgNull, src, dst, paint);
		}
		else if(elements.get(postion).img != null){
			Rect src = new Rect(0, 0, 
					elements.get(postion).img.getWidth(), elements.get(postion).img.getHeight());
			RectF dst = new RectF(x, 
					0, 
					getWidth()+x,
					getHeight());
			canvas.drawBitmap(elements.get(postion).img, src, dst, paint);
		}
	}

	public void setNullImage(Bitmap imgNull){
		this.imgNull = imgNull;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		isTouched = false;
		float eX = event.getX();
		float eY = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Clearing the flag makes a running slide stop on its next tick, leaving OffX where
			// the finger caught it.
			translating = false;
			eventDownTime = System.currentTimeMillis();
			lastX = eventDownX = eX;
			eventDownY = eY;
			isPdl = true;

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// While at rest, steps under 4 px do not move the image. lastX stays where it was, so
			// a slow drag adds up until it passes 4 px.
			if(OffX==0 && Math.abs(eX-lastX)<4){
				return true;
			}
			// Moves by the step since the last event, not since the press, so the image follows
			// the finger.
			OffX+=eX-lastX;
			lastX = eX;
			invalidate();
			isPdl = false;
			isTouched = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Under 10 px on both axes counts as a tap: the listener fires and no switch happens.
			if(Math.abs(eX-eventDownX)<10 && Math.abs(eY-eventDownY)<10){
				if(oicl!=null)
					oicl.onItemClick(null, this, current, current);
				// A slide stopped by the press goes on from where it stopped, back to rest.
				startTranslate();
				isPdl = false;
				return true;
			}
			// Speed in px per ms, so 0.75 means 750 px/s. A fast release switches by the sign of
			// OffX alone, and if OffX is exactly 0 neither branch runs.
			float v = Math.abs(eventDownX-eX)/(System.currentTimeMillis()-eventDownTime);
			if(v>0.75f){
				if(OffX>0)
					showPrevious();
				else if(OffX<0)
					showNext();
			}
			else{
				// The shift binds tighter than the comparison, so with a width of 480 a slow
				// release past +240 or -240 switches. Anything shorter slides back.
				if(OffX>getWidth()>>1)
					showPrevious();
				else if(OffX<-getWidth()>>1)
					showNext();
				else
					startTranslate();
			}
			isPdl = false;
		}
		else{
			// Other actions are handed to View unchanged.
			ret = super.onTouchEvent(event);
		}
		return ret;
	}
	/**
	 * Shifting OffX by one width keeps the picture where it is. With OffX=300 and a width of 480,
	 * OffX becomes -180: the new current is drawn at -180 and the old one at 300 as its right
	 * neighbour, and the slide then eases both into place.
	 */
	public void showPrevious(){
		if(elements.size()!=0){
			current = 
				(--current < 0) ? elements.size()-1 : current;
			OffX -= getWidth();
			startTranslate();
		}
	}
	/**
	 * Mirror of showPrevious: it wraps from the last index to 0 and adds a width to OffX.
	 */
	public void showNext(){
		if(elements.size()!=0){
			current = 
				(++current > elements.size()-1) ? 0 : current;
			OffX += getWidth();
			startTranslate();
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener oicl){
		this.oicl = oicl;
	}

	/**
	 * Each call restarts the slide from the present OffX and the present time.
	 */
	private void startTranslate(){
		translating = true;
		translateStartOffX = OffX;
		translateStartTime = System.currentTimeMillis();
		handler_translate.post(runnable_translate);
	}
	private Runnable runnable_translate = new Runnable() {
		@Override
		public void run() {
			if(translating){
				// Linear progress from 0 to 1. With a start of -180 and 200 ms, OffX is -135 at 50
				// ms. Posting with no delay runs the next step on the next pass of the message
				// loop.
				float p = (System.currentTimeMillis()-translateStartTime)/translateDuration;
				if(p<1){
					OffX = translateStartOffX*(1-p);
					invalidate();
					handler_translate.post(this);
				}
				else{
					// Ends exactly at rest regardless of how late the final tick ran.
					OffX=0;
					translating = false;
					invalidate();
				}
			}
		}
	};

	public void startSwitch(){
		switching = true;
		// A runnable still pending from an earlier call is dropped, so only one chain runs.
		// stopSwitch only clears the flag, so a pending runnable stops reposting when it next
		// runs, unless isPdl is set.
		handler_switch.removeCallbacks(runnable_switch);
		handler_switch.postDelayed(runnable_switch, switchDelay);
	}
	public void stopSwitch(){
		switching = false;
	}
	private Runnable runnable_switch = new Runnable() {
		@Override
		public void run() {
			// While a finger is down, the chain waits another full delay without advancing.
			if(isPdl){
				handler_switch.postDelayed(this, switchDelay);
			}
			else{
				if(switching){
					showNext();
					handler_switch.postDelayed(this, switchDelay);
				}
			}
		}
	};

	public void setSwitchDelat(long switchDelay){
		this.switchDelay = switchDelay;
	}
	public void setTeanslateDuration(float translateDuration){
		this.translateDuration = translateDuration;
	}


	public void addElement(int imgID){
		TextGalleryElement e = new TextGalleryElement(imgID);
		elements.add(e);
		if(current == -1)
			current = 0;
	}
	public void addElement(Bitmap img){
		TextGalleryElement e = new TextGalleryElement(img);
		elements.add(e);
		if(current == -1)
			current = 0;
	}
	/**
	 * Loading starts in the element's constructor. position is the index the image should land at,
	 * and it travels with the result.
	 */
	public void addElement(int position, String url){
		TextGalleryElement e = new TextGalleryElement(position, url);
		elements.add(e);
		if(current == -1)
			current = 0;
	}
	public void updateElementImg(int postion, Bitmap img){
		// The element's previous bitmap is recycled, so callers must not keep using it.
		elements.get(postion).updateImg(img);
		// A view not yet sized is laid out again so onMeasure can take the new bitmap into
		// account.
		if (getWidth() == 0 || getHeight() == 0) requestLayout();
		if(postion == current)
			invalidate();
	}

	private float dp2px(float dp){
		float scale = getResources().getDisplayMetrics().density;
		return dp*scale+0.5f;
	}

	private class TextGalleryElement{
		public Bitmap img = null;
		public String url = "";
		public int position;
		public TextGalleryElement(int imgID){
			this.img = BitmapFactory.decodeResource(getResources(),imgID);
		}
		public TextGalleryElement(int position, String url){
			this.url = url;
			this.position = position;
			loadImg.start();
		}
		public TextGalleryElement(Bitmap img){
			this.img = img;
		}
		public void updateImg(Bitmap img){
			if(this.img != null)
				this.img.recycle();
			this.img = img;
		}
		
		/**
		 * Returns null on any failure. The stream is closed in the finally block whether or not
		 * decoding succeeded.
		 */
		public Bitmap getImage(String url) {
			Bitmap bitmap = null;
			InputStream in = null;
			try {
				URL url1 = new URL(url);
				URLConnection conn = url1.openConnection(); 
				in = conn.getInputStream(); 
				BufferedInputStream bis = new BufferedInputStream(in); 
				bitmap = BitmapFactory.decodeStream(bis);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(in != null)
					try {
						in.close();
					} catch (IOException e) {
					}
			}
			return bitmap;
		}
		/**
		 * The thread is created as a field initializer, but it is started at the end of the URL
		 * constructor, after url and position are set, so run reads their final values.
		 */
		Thread loadImg = new Thread(new Runnable() {
			public void run() {
				Bitmap bmp = getImage(url);
				Message msg = new Message();
				msg.obj = TextGalleryElement.this;
				Bundle data = new Bundle();
				// A failed load carries null, which leaves the element showing the placeholder.
				data.putParcelable("img", bmp);
				data.putInt("postion", position);
				msg.setData(data);
				handler1.sendMessage(msg); 
			}
		}); 
	}
	
	/**
	 * A Handler created with no Looper argument runs handleMessage on the thread that built the
	 * view, so elements is only changed there.
	 */
	private Handler handler1 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			int postion=data.getInt("postion");
			Bitmap img = (Bitmap)data.getParcelable("img");
			// A load for an element that a clear has since removed is dropped.
			if(elements.indexOf(msg.obj) == postion)
				updateElementImg(postion, img);
		}
	};
}
