/*
 * Hosts three embedded activities as pages of a ViewPager, kept in step with a three-button bottom
 * bar. initData must run before initUI: it starts each activity through the LocalActivityManager
 * and adds its decor view to lists, which the pager adapter then shows. A page swipe selects the
 * button with the same index, and a button click selects the page with the same index, so page
 * order and button order must match.
 */
package com.zalmevik.news;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.zalmevik.news.views.AnimationBottom;

import java.util.ArrayList;
import java.util.List;

public class A02_HaiXinShiDai2Activity  extends A00_MyExitActivity{

	private Button backBtn;
	private AnimationBottom button;
	private ViewPager body;
	/**
	 * The page views in pager order; MyAdapter keeps this same list object.
	 */
	private List<View> lists=new ArrayList<View>();
	private MyAdapter adapter=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_haixinshidai);
		initData();
		initUI();
	}
	
	private void initUI(){
		backBtn=(Button)this.findViewById(R.id.btnReturn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				A02_HaiXinShiDai2Activity.this.finish();
			}
		});
		
		button = (AnimationBottom) this.findViewById(R.id.animationBottom);
		button.addButton(R.drawable.menu1, R.drawable.menu1_h, "首页");
		button.addButton(R.drawable.menu2, R.drawable.menu2_h, "往期回顾");
		button.addButton(R.drawable.menu3, R.drawable.menu3_h, "互动话题");
		
		//设置字体颜色
		button.setTextColor(Color.WHITE);
		button.setCurrent(R.drawable.loginbtn);
		button.setTextSizeDP(15);
		
        
        body = (ViewPager) findViewById(R.id.body);
        adapter = new MyAdapter(lists);
        body.setAdapter(adapter);
        
        body.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				// Keeps the bottom bar on the button whose index matches the selected page.
				button.change(position);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			public void onPageScrollStateChanged(int arg0) {
				
			}

        	
        });
        button.setListener(new AnimationBottom.AnimationBottomListener() {
			public void click(AnimationBottom ab, int index) {
				// A button index is used directly as a page index.
				body.setCurrentItem(index);
			}
		});
		
	}
	
	private void initData(){
		// Each string id keys one embedded activity in the LocalActivityManager, and its decor
		// view becomes the page.
		lists.add(getLocalActivityManager().startActivity("1",new Intent(this,A0201_XinWenActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		lists.add(getLocalActivityManager().startActivity("2",new Intent(this,A0202_ZhuanTiActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		lists.add(getLocalActivityManager().startActivity("3",new Intent(this,A0203_JingYingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView()); 
	}
	
	/**
	 * Serves views that are already built. instantiateItem attaches the view at a position and
	 * returns it as the key, isViewFromObject compares the view and the key by identity, and
	 * destroyItem detaches that same view so it can be added again later.
	 */
	class MyAdapter extends PagerAdapter{
		List<View> viewLists = null;
		public MyAdapter(List<View> lists) {
			viewLists = lists;
			
		}

		public int getCount() {
			return viewLists.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void destroyItem(View container,
								int position,
								Object object) {
			((ViewPager)container).removeView(viewLists.get(position));
		}

		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewLists.get(position), 0);
			return viewLists.get(position);
		}

	}
}
