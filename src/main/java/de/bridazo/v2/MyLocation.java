/*
 * Gets one location fix for a caller-supplied callback, falling back after ten seconds to the last
 * known position. getLocation registers listeners for whichever of the GPS and network providers
 * is enabled and starts a timer. The first fix cancels the timer, is passed to
 * LocationResult.gotLocation and removes both listeners. If no fix arrives in time,
 * GetLastLocation stops the request and reports the newer of the providers' last known locations,
 * or null. Where location permission is missing, each step asks for it with
 * Constants.FINE_LOCATION_REQUEST instead of reading the location.
 */
package de.bridazo.v2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.Timer;
import java.util.TimerTask;

public class MyLocation {

	Timer timer1;
	LocationManager lm;
	LocationResult locationResult;
	/**
	 * Kept between calls: if the provider check throws, the flag keeps its value from the previous
	 * call, which is false on the first call.
	 */
	boolean gps_enabled=false;
	boolean network_enabled=false;
	private Activity activity;
	
	/**
	 * Returns false only when neither provider is enabled; then nothing is started and the
	 * callback is never called. Otherwise it returns true, even when a permission request was made
	 * instead of registering a listener, in which case only the timer fallback reports.
	 */
	public boolean getLocation(Activity acti, LocationResult result) {
		
		activity = acti;
		
		// Use LocationResult callback class to pass location value from
		// MyLocation to user code.
		locationResult = result;
		// The manager is fetched once and reused by later calls on the same object.
		if (lm == null)
			lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

		// exceptions will be thrown if provider is not permitted.
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		// if neither network provider nor GPS is enabled, there is nothing to listen to
		if (!gps_enabled && !network_enabled) {
			return false;
		}

		// start listeners only for enabled providers
		if (gps_enabled) {
			
			// Either permission is enough; the dialog is shown only when both are missing. Its
			// answer goes to the activity's onRequestPermissionsResult, not to this class.
			// Otherwise updates are requested with zero minimum time and distance and are
			// delivered on the looper of the calling thread.
			if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(activity,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
						Constants.FINE_LOCATION_REQUEST);

			} else
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
					locationListenerGps);
		}
		// The network provider is registered too, so both providers may run at once and whichever
		// delivers first wins.
		if (network_enabled) {

			if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(activity,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
						Constants.FINE_LOCATION_REQUEST);

			} else
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
					locationListenerNetwork);
		}
		// A cancelled Timer cannot be scheduled again, so every call creates its own. The one of an
		// earlier call is cancelled, so its fallback does not report as well.
		if (timer1 != null)
			timer1.cancel();
		timer1 = new Timer();
		// After 10000 ms the fallback runs on the timer's own background thread, not on the main
		// thread.
		timer1.schedule(new GetLastLocation(), 10000);
		return true;
	}

	/**
	 * Called for each GPS fix; the first one reports and then removes both listeners.
	 */
	LocationListener locationListenerGps = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Cancelling first keeps the fallback from reporting a second result after this fix.
			timer1.cancel();
			locationResult.gotLocation(location);

			if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(activity,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
						Constants.FINE_LOCATION_REQUEST);

			} else {
				// The network listener is removed as well, so that provider no longer reports
				// either.
				lm.removeUpdates(this);
				lm.removeUpdates(locationListenerNetwork);
			}
		}
		@Override
		public void onProviderDisabled(String provider) {}
		@Override
		public void onProviderEnabled(String provider) {}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	/**
	 * Mirrors the GPS listener for network fixes and removes the GPS listener in turn.
	 */
	LocationListener locationListenerNetwork = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			timer1.cancel();
			locationResult.gotLocation(location);

			if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(activity,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
						Constants.FINE_LOCATION_REQUEST);

			} else {
				lm.removeUpdates(this);
				lm.removeUpdates(locationListenerGps);
			}
		}
		@Override
		public void onProviderDisabled(String provider) {}
		@Override
		public void onProviderEnabled(String provider) {}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	/**
	 * Runs once on the Timer thread, so on this path gotLocation is called off the main thread.
	 */
	class GetLastLocation extends TimerTask {
		@Override
		public void run() {
			// The fallback ends the request, so the providers stop and no later fix is reported.
			stop();

			Location net_loc = null;
			Location gps_loc = null;

			if (gps_enabled) {

				if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

					ActivityCompat.requestPermissions(activity,
							new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
							Constants.FINE_LOCATION_REQUEST);
				}else {
					gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
			}
			if (network_enabled) {

				if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

					ActivityCompat.requestPermissions(activity,
							new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
							Constants.FINE_LOCATION_REQUEST);
				}else {
					net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			}

			//if there are both values use the latest one
			if (gps_loc != null && net_loc != null) {
				// Compares the fix times in milliseconds; on a tie the network location is used.
				if (gps_loc.getTime() > net_loc.getTime())
					locationResult.gotLocation(gps_loc);
				else
					locationResult.gotLocation(net_loc);
				return;
			}

			if (gps_loc != null) {
				locationResult.gotLocation(gps_loc);
				return;
			}
			if (net_loc != null) {
				locationResult.gotLocation(net_loc);
				return;
			}
			// Null tells the callback that no location was available, so gotLocation must accept
			// null.
			locationResult.gotLocation(null);
		}
	}

	/**
	 * Ends a running request: neither a fix nor the fallback is reported after this.
	 */
	public void stop() {
		// May be called before any getLocation; both fields are then null and nothing happens.
		if (timer1 != null)
			timer1.cancel();
		if (lm != null) {
			lm.removeUpdates(locationListenerGps);
			lm.removeUpdates(locationListenerNetwork);
		}
	}

	/**
	 * Callers subclass this and receive the single result in gotLocation, which may arrive on the
	 * timer thread or be null.
	 */
	public static abstract class LocationResult{
		public abstract void gotLocation(Location location);
	}
}
