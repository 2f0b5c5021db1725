/*
 * Binds a list of ServicePoint beans to list rows. getView inflates a row only when there is none
 * to recycle, keeps its child views in a ViewHolder stored as the row's tag, and refills them from
 * the bean at each position. The holder also carries the point's id, so code that handles a row
 * click can read the id back from the tag. Row images load through the one BitmapUtils created
 * with the adapter.
 */
package com.bralalix.suizbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.bralalix.suizbao.R;
import com.bralalix.suizbao.bean.ServicePoint;

import java.util.ArrayList;

/**
 * 附近维修点列表的适配器
 */
public class ServicePointAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<ServicePoint> servicePoints;
	private BitmapUtils bitmapUtils;

	public ServicePointAdapter(Context context,
			ArrayList<ServicePoint> servicePoints) {
		this.inflater = LayoutInflater.from(context);
		this.servicePoints = servicePoints;
		// One image loader, built with the adapter's context, shared by every row.
		this.bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return servicePoints.size();
	}

	@Override
	public Object getItem(int position) {
		return servicePoints.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle; otherwise the holder set on that
		// row earlier is reused, so the findViewById lookups run once per row view rather than
		// once per bind.
		if (convertView == null) {
			// Passing parent with false lets the row take the list's layout params without being
			// attached to it here.
			convertView = inflater.inflate(R.layout.service_points_item, parent,
					false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.service_point_name);
			holder.address = (TextView) convertView
					.findViewById(R.id.service_point_address);
			holder.distance = (TextView) convertView
					.findViewById(R.id.service_point_distance);
			holder.alliance = (TextView) convertView
					.findViewById(R.id.service_point_alliance);
			holder.image = (ImageView) convertView
					.findViewById(R.id.service_point_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ServicePoint servicePoint = servicePoints.get(position);
		// 点击这一行时，ServicePointsActivity 从 tag 里取维修点的 id
		holder.repairPointId = servicePoint.getId();
		holder.name.setText(servicePoint.getName());
		holder.address.setText(servicePoint.getAddress());
		holder.distance.setText(servicePoint.getDistance());
		holder.alliance.setText(servicePoint.getAlliance());
		// 复用的行先清掉上一张图
		holder.image.setImageDrawable(null);
		// Fills the cleared view from the point's url.
		bitmapUtils.display(holder.image, servicePoint.getUrl());
		return convertView;
	}

	/**
	 * Public and static so code outside the adapter can cast a row's tag to it and read
	 * repairPointId; the view fields stay package-visible.
	 */
	public static class ViewHolder {
		public String repairPointId;
		TextView name;
		TextView address;
		TextView distance;
		TextView alliance;
		ImageView image;
	}
}
