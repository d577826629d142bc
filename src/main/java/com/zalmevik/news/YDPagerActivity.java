/*
 * Shows a four-page swipeable guide with a row of dot indicators, and leaves for A01_IndexActivity
 * from the close button on the last page. onCreate sets the layout, creates a PreferencesService
 * and calls init, which inflates the four page views into _pagerlist, builds one dot per page and
 * installs a freshly inflated copy of the activity layout as the content view. GuidePageAdapter
 * serves pages straight from _pagerlist and GuidePageChangeListener recolours the dots, so both
 * need init to have filled _pagerlist and _imageViews before they are attached.
 */
package com.zalmevik.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalmevik.news.util.PreferencesService;

import java.util.ArrayList;

public class YDPagerActivity extends Activity {

    private ViewPager _viewpager;
    private ArrayList<View> _pagerlist;
    private ViewGroup _group;
    private ViewGroup _viewPonits;
    private ImageView image;
    private ImageView[] _imageViews;
    private PreferencesService mService;
     
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ydpage);
        mService = new PreferencesService(this);
        mService.getValueByKey("isFirst");
        init();
    }
    
    private void init(){
    	LayoutInflater inflater = getLayoutInflater();
    	_pagerlist = new ArrayList<View>();
    	_pagerlist.add(inflater.inflate(R.layout.viewpager_page1, null));
    	_pagerlist.add(inflater.inflate(R.layout.viewpager_page2, null));
    	_pagerlist.add(inflater.inflate(R.layout.viewpager_page3, null));
    	_pagerlist.add(inflater.inflate(R.layout.viewpager_page4, null));
    	_imageViews = new ImageView[_pagerlist.size()];
     	
    	// The pager and dot container are looked up in this new tree rather than the layout set in
    	// onCreate, because setContentView(_group) below replaces that layout.
    	_group = (ViewGroup)inflater.inflate(R.layout.activity_ydpage, null);
       	_viewPonits = (ViewGroup)_group.findViewById(R.id.icon_circle);
    	_viewpager = (ViewPager)_group.findViewById(R.id.guidePages);
    	for(int i=0;i<_imageViews.length;i++){
    		image = new ImageView(this);
    		// Each dot is 20 by 20 pixels, with 20 pixels of padding on its left and right.
    		image.setLayoutParams(new LinearLayout.LayoutParams(20,20));
    		image.setPadding(20, 0, 20, 0);
    		_imageViews[i] = image;
    		// Only the first dot starts focused, matching the pager's initial page 0.
    		if(i==0){
    			_imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
    		}else{
    			_imageViews[i].setBackgroundResource(R.drawable.page_indicator);
    		}
    		_viewPonits.addView(_imageViews[i]);
    	}
    	setContentView(_group);
    	_viewpager.setAdapter(new GuidePageAdapter());
    	_viewpager.setOnPageChangeListener(new GuidePageChangeListener());
    }
    
    class GuidePageAdapter extends PagerAdapter{

		@Override
    	public int getCount() {
    		return _pagerlist.size();
    	}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(_pagerlist.get(position));
 			// Position 3 is the last of the four pages; the close button is searched for from the
 			// pager after this page has been added, and a new click listener is set each time the
 			// page is instantiated.
 			if(position==3){
 				Button bt = (Button)container.findViewById(R.id.bt_close);
 				bt.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v)
					{
						Intent intent = new Intent();
						intent.setClass(YDPagerActivity.this,A01_IndexActivity.class);
						startActivity(intent);
						YDPagerActivity.this.finish();
					}
				});
 			}
			return _pagerlist.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
		
		@Override
		public void finishUpdate(View arg0) {
			
		}
		
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(_pagerlist.get(arg1));
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			super.restoreState(state, loader);
		}
		
		@Override
		public Parcelable saveState() {
			return super.saveState();
		}
		
		@Override
		public void startUpdate(View arg0) {
			
		}
    	
    }
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			// Leaves only the selected dot focused: selecting page 2 of 4 marks dot 2 focused on
			// every pass and resets dots 0, 1 and 3 to plain.
			for(int i=0;i<_imageViews.length;i++){
				_imageViews[arg0].setBackgroundResource(R.drawable.page_indicator_focused);
				if(arg0!=i){
					_imageViews[i].setBackgroundResource(R.drawable.page_indicator);
				}
			}
		}
    	
    }
}
