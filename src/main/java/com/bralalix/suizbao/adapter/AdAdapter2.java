/*
 * Feeds a ViewPager from a fixed list of ImageViews. Each page is the list's own view, added to
 * the container when the pager asks for it and removed when the pager lets it go, so the list's
 * size is the page count.
 */
package com.bralalix.suizbao.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 广告图片的 ViewPager 适配器，每页是一张 ImageView
 */
public class AdAdapter2 extends PagerAdapter {
	private ArrayList<ImageView> images;

	public AdAdapter2(ArrayList<ImageView> images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are the views themselves, so identity is the whole test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = images.get(position);
		// The view is added as it is, not copied, so destroyItem has to remove it before this
		// position can be shown again.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
