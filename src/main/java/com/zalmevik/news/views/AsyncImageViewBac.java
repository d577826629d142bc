/*
 * Like AsyncImageView, but because it overrides the showBitmap hook, both cache hits and downloads
 * set the view's background instead of its image.
 */
package com.zalmevik.news.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

/**
 * 与AsyncImageView相同，加载到的图片替换背景（如movie_default）
 */
public class AsyncImageViewBac extends AsyncImageView {

	public AsyncImageViewBac(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void showBitmap(Bitmap bitmap) {
		setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
	}
}
