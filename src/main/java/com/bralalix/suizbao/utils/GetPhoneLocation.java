/*
 * Returns the fix the system already has cached, without asking for a new one.
 */
package com.bralalix.suizbao.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 取手机最后一次知道的位置
 */
public class GetPhoneLocation {
	private Context context;

	public GetPhoneLocation(Context context) {
		this.context = context;
	}

	/**
	 * 先取 GPS 的位置，没有时取网络定位的位置
	 * 
	 * @return 手机的位置，都没有或没有定位权限时为 null
	 */
	public Location getPhoneLoction() {
		// The service is looked up on each call, so the context held here must stay usable for as
		// long as this object is used.
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			return location;
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		}
	}
}
