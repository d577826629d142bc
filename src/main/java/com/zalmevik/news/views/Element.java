/*
 * Holds one tab's bitmaps, label and the rectangle AnimationBottom lays it out and hit-tests in.
 */
package com.zalmevik.news.views;

import android.graphics.Bitmap;
import android.graphics.Rect;

class Element{
	public Rect rect=new Rect();
	public Bitmap bmp_default = null; 
	public Bitmap bmp_selected = null;
	public String text="";

	public Element(Bitmap bmp_default,Bitmap bmp_selected) {
		this.bmp_default=bmp_default;
		this.bmp_selected=bmp_selected;
	}
	/**
	 * Takes a width and height, not right and bottom; setRect(270,0,270,60) gives right 540 and
	 * bottom 60.
	 */
	public void setRect(int x,int y,int width,int height){
		rect.left=x;
		rect.top=y;
		rect.right=x+width;
		rect.bottom=y+height;
	}
}
