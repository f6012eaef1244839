// Stand-in for the Baidu location SDK class com.baidu.location.LocationClient, written from this project's calls.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Location client on top of Android's LocationManager (GPS and network providers). start() posts
 * the last known fix, if any, and then every update, to the registered listeners on the main
 * thread until stop(). The address comes from android.location.Geocoder, or is a text made of the
 * coordinates when the geocoder has none. Geocoding runs on the main thread.
 */
public class LocationClient {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Asks each provider for updates. Nothing is delivered before start() returns, so the caller
	 * can keep the client first. A provider that is missing or not permitted is skipped.
	 */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String provider : PROVIDERS) {
			try {
				manager.requestLocationUpdates(provider, 1000L, 0f, updates, Looper.getMainLooper());
				Location known = manager.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				// provider absent or permission missing
			}
		}
		if (last != null) {
			final Location fix = last;
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver(fix);
				}
			});
		}
	}

	public void stop() {
		if (!started) {
			return;
		}
		started = false;
		handler.removeCallbacksAndMessages(null);
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		manager.removeUpdates(updates);
	}

	private void deliver(Location fix) {
		if (!started) {
			return;
		}
		double lat = fix.getLatitude();
		double lng = fix.getLongitude();
		BDLocation location = new BDLocation(lat, lng, option.isNeedAddress ? getAddress(lat, lng) : null);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			if (started) {
				listener.onReceiveLocation(location);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private String getAddress(double lat, double lng) {
		try {
			if (Geocoder.isPresent()) {
				List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1);
				if (found != null && !found.isEmpty()) {
					Address address = found.get(0);
					if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
						return address.getAddressLine(0);
					}
					StringBuilder text = new StringBuilder();
					for (String part : new String[] { address.getAdminArea(), address.getLocality(),
							address.getThoroughfare(), address.getFeatureName() }) {
						if (part != null) {
							text.append(part);
						}
					}
					if (text.length() > 0) {
						return text.toString();
					}
				}
			}
		} catch (IOException | IllegalArgumentException e) {
			// no geocoder service or bad coordinates: fall back to the coordinates
		}
		return String.format(Locale.US, "纬度 %.6f, 经度 %.6f", lat, lng);
	}
}
