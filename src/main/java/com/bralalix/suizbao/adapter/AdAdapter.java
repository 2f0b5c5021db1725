/*
 * Hands only the image list to AdAdapter2, so paging, page count and page removal all behave
 * exactly as they do there.
 */
package com.bralalix.suizbao.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 维修点详情页图片的 ViewPager 适配器，翻页和 AdAdapter2 一样。
 * 图片说明 image_desc 和实图张数 count 由页面自己的翻页监听处理，这里不用。
 */
public class AdAdapter extends AdAdapter2 {

	public AdAdapter(ArrayList<ImageView> images, TextView image_desc, int count) {
		super(images);
	}
}
