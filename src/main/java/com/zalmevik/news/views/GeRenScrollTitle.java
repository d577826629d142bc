/*
 * Horizontal scrolling strip of text titles. The constructor nests a MyOptionLayout inside a
 * RelativeLayout as the single scroll child. Every addText rebuilds all TextViews from textList
 * using the stored size and colours, and the selected one follows the layout's index. onDraw shows
 * or hides the two arrow images by scroll position, so setImage must be called before the first
 * draw.
 */
package com.zalmevik.news.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class GeRenScrollTitle extends HorizontalScrollView{

	public GeRenScrollTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A HorizontalScrollView hosts only one direct child, so the wrapper built below must be
		// the only child.
		removeAllViews();
		ll=new MyOptionLayout(getContext(),this);
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		ll.setLayoutParams(lp);
		
		ll.setOrientation(MyOptionLayout.HORIZONTAL);
		// The RelativeLayout centres the title row inside itself and is centred vertically in the
		// scroll view.
		rl=new RelativeLayout(getContext());
		
		FrameLayout.LayoutParams lpr=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpr.gravity=Gravity.CENTER_VERTICAL;
		rl.setLayoutParams(lpr);
		rl.addView(ll);
		addView(rl);
		setHorizontalScrollBarEnabled(false);
		setFadingEdgeLength(64);
	}

	/**
	 * Source list that resetData rebuilds the children from.
	 */
	private ArrayList<String> textList=new ArrayList<String>();
	private MyOptionLayout ll=null;
	private RelativeLayout rl=null;
	
	/**
	 * Passed to TextView.setTextSize(float), so it is in sp.
	 */
	private float textSize=32f;
	private int textColor=Color.DKGRAY;
	private int selectedTextColor=Color.LTGRAY;
	
	public void setCurrentItem(int index){
		ll.setIndex(index);
	}
	private ImageView imageLeft;
	private ImageView imageRight;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: a 400 px view over 1000 px of content hides the right arrow once scrollX
		// reaches 600.
		if(getScrollX()+getWidth()>=rl.getWidth()){
			imageRight.setVisibility(View.GONE);
		}else{
			imageRight.setVisibility(View.VISIBLE);
		}
		// The left arrow is hidden while scrolled to the start.
		if(getScrollX()<=0){
			imageLeft.setVisibility(View.GONE);
		}else{
			imageLeft.setVisibility(View.VISIBLE);
		}
	}
	public void setImage(ImageView imageLeft,ImageView imageRight){
		this.imageLeft=imageLeft;
		this.imageRight=imageRight;
	}
	/**
	 * Stored on the inner layout, which receives the title clicks.
	 */
	public void setOnItemClickListener(OnItemClickListener oicl){
		ll.oicl=oicl;
	}
	/**
	 * Each call rebuilds every view, so adding n titles creates 1+2+…+n TextViews in total.
	 */
	public void addText(String text){
		textList.add(text);
		resetData();
	}
	/**
	 * Updates existing children and keeps the size for later rebuilds.
	 */
	public void setTextSize(float textSize){
		this.textSize=textSize;
		for(int i=0;i<ll.getChildCount();i++){
			((TextView)ll.getChildAt(i)).setTextSize(textSize);
		}
	}
	public void setTextColor(int textColor){
		this.textColor=textColor;
		for(int i=0;i<ll.getChildCount();i++){
			// Skips the selected child so it keeps its selected colour.
			if(i!=ll.index){
				((TextView)ll.getChildAt(i)).setTextColor(textColor);
			}
		}
	}
	public void setSelectedTextColor(int selectedColor){
		this.selectedTextColor=selectedColor;
		// The null check covers an index with no child, such as an empty strip.
		if(ll.getChildAt(ll.index)!=null)
			((TextView)ll.getChildAt(ll.index)).setTextColor(selectedColor);
	}
	/**
	 * The previous bitmap is recycled, so it must not be drawn again afterwards.
	 */
	public void setOption(Bitmap optionBitmap){
		if(ll.optionBitmap!=null){
			ll.optionBitmap.recycle();
		}
		ll.optionBitmap=optionBitmap;
	}
	/**
	 * Recycles and clears any bitmap before storing the colour.
	 */
	public void setOption(int optionColor){
		if(ll.optionBitmap!=null){
			ll.optionBitmap.recycle();
			ll.optionBitmap=null;
		}
		ll.optionColor=optionColor;
	}
	private void resetData() {
		ll.removeAllViews();
		// One LayoutParams object with 8 px side margins is shared by every title.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin=8;
		lp.rightMargin=8;
		for(int i=0;i<textList.size();i++){
			TextView tv=new TextView(getContext());
			tv.setLayoutParams(lp);
			tv.setText(textList.get(i));
			tv.setTextSize(textSize);
			if(i!=ll.index){
				tv.setTextColor(textColor);
			}else{
				tv.setTextColor(selectedTextColor);
			}
			ll.addView(tv);
		}
	}
	/**
	 * Reapplies both colours, for example after the selected index has changed.
	 */
	public void resetColor() {
		setTextColor(textColor);
		setSelectedTextColor(selectedTextColor);
	}
	@Override
	public void setEnabled(boolean enabled) {
		// Passes the enabled state to the inner layout as well as to this view.
		ll.setEnabled(enabled);
		super.setEnabled(enabled);
	}
}
