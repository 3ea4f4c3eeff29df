/*
 * Keeps one location source that asks Android's LocationManager for network and GPS fixes, stores
 * the newest fix and passes it to registered OnGpsListener callbacks. Each fix goes from
 * MyLocationListener into updateWithNewLocation, which records it, updates a streak counter
 * through isInChinaMainLand, and notifies listeners. startGps and stopGps share the
 * myLocationListener field, so updates can be paused and resumed on the same instance.
 */
package com.dallelin.pogowifi.util;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Vector;

public class Gps 
{
	private final String TAG = getClass().getSimpleName();

	/**
	 * Created once by getInstance; the Context given on that first call is kept, and later
	 * arguments are ignored.
	 */
	private static Gps singleton = null;
	private Location lastLocation = null;
	private Vector<OnGpsListener> listeners = null;
	private MyLocationListener myLocationListener;
	
	private Context context;
	/**
	 * Counts consecutive fixes that fell inside a rectangle; any fix outside, or a completed
	 * notification, resets it to 0.
	 */
	private int inChinaCount;
	
	public Gps(Context context)
	{
		this.context = context;
		this.inChinaCount = 0;
		
		this.listeners = new Vector<OnGpsListener>();
		
		// 开启GPS
		this.startGps();
	}
	
	public static Gps getInstance(Context context) 
	{
		if (singleton == null) 
		{
			synchronized (Gps.class) 
			{
				if(singleton == null)
					singleton = new Gps(context);
			}
		}
		return singleton;
	}
	
	public void registerListener(OnGpsListener listener)
	{
		if(!this.listeners.contains(listener))
		{
			this.listeners.add(listener);
		}
	}
	
	public void unregisterListener(OnGpsListener listener)
	{
		if(this.listeners.contains(listener))
		{
			this.listeners.remove(listener);
		}
	}
	
	/**
	 * Replays the stored fix through the normal path, so it also advances the streak; before any
	 * fix it only logs.
	 */
	public void reupdateLocation()
	{	
		updateWithNewLocation(lastLocation);
	}
	
	public Location getLocation()
	{
		return this.lastLocation;
	}
	
	public void stopGps()
	{
		Logger.d(TAG, "stopGps");
		if(myLocationListener != null)
		{
		    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		    locationManager.removeUpdates(myLocationListener);
		    myLocationListener = null;
		}
	}
	
	/**
	 * Each enabled provider feeds the same listener with at least 10000 ms between updates and no
	 * minimum distance. A provider that is disabled at this moment is not checked again, so
	 * startGps must be called again after it is enabled.
	 */
	public void startGps() 
	{
		Logger.d(TAG, "startGps");
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		if(this.myLocationListener == null)
			myLocationListener = new MyLocationListener();
		
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) 
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, myLocationListener);
		
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, myLocationListener);
	}
	
	private void updateWithNewLocation(Location location) 
	{
		if (location != null) 
 		{
			this.lastLocation = location;
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			location.getAltitude();

			Logger.d(TAG, "Latitude:" + lat + "\nLongitude:" + lng);
			
			if(isInChinaMainLand(location))
				inChinaCount++;
			else
				inChinaCount = 0;
			
			for (OnGpsListener listener : listeners) 
			{
				listener.onGpsChanged(location);
			}
			
			
			Logger.d(TAG, "inChinaCount=" + inChinaCount);
			// Five inside fixes in a row are needed, because one outside fix drops the count back
			// to 0. On the fifth, every listener gets onInChina after its onGpsChanged, and the
			// count restarts. A stay inside therefore fires again every five fixes.
			if(inChinaCount >= 5)
			{
				for (OnGpsListener listener : listeners) 
				{
					listener.onInChina(location);
				}
				inChinaCount = 0;
			}
		} 
		else 
		{
		    Logger.d(TAG, "null");
		}
	}
	
	private boolean isInChinaMainLand(Location loc)
	{
		Vector<Rect> cRect = new Vector<Rect>();
		cRect.add(new Rect(1075,175,1150,225));
		cRect.add(new Rect(975,225,1200,275));
		cRect.add(new Rect(800,275,1250,350));
		cRect.add(new Rect(750,350,1250,400));
		cRect.add(new Rect(800,400,1300,450));
		cRect.add(new Rect(1150,450,1350,500));
		cRect.add(new Rect(1230,500,1250,550));
		
		// Degrees are scaled to tenths and truncated toward zero: latitude -12.37 becomes -123,
		// not -124.
		int lat = (int) (loc.getLatitude()*10);
		int lon = (int) (loc.getLongitude()*10);
		Logger.d(TAG , lon + "," + lat);
		
		for(Rect r : cRect)
		{
			// Here x is the longitude and y the latitude, and Rect.contains excludes the right and
			// bottom edges, so a value equal to a rectangle's right or bottom bound is outside it.
			if(r.contains(lon, lat))
			{
				Logger.d(TAG , "isInChinaMainLand true");
				return true;
			}
		}
		
		Logger.d(TAG , "isInChinaMainLand false");
		return false;
	}
	
	private class MyLocationListener implements LocationListener 
	{
		@Override
		public void onLocationChanged(Location location) 
		{
		    Logger.d(TAG, "onLocationChanged");
		    updateWithNewLocation(location);
		}

		@Override
		public void onProviderDisabled(String provider) 
		{
		    Logger.d(TAG, "onProviderDisabled");
		}

		@Override
		public void onProviderEnabled(String provider) 
		{
		    Logger.d(TAG, "onProviderEnabled");
		}

		@Override
		public void onStatusChanged(String provider, int status,
		        Bundle extras) 
		{
		    Logger.d(TAG, "onStatusChanged");
		}
	}
	
	/**
	 * new BigDecimal(double) keeps the exact binary value before HALF_UP rounding: getDouble(1.25,
	 * 1) gives 1.3, while a decimal stored slightly low can round down.
	 */
	public static double getDouble(double d, int after_point) 
	{   
		BigDecimal bigDecimal = new BigDecimal(d);
		return bigDecimal.setScale(after_point, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	public static boolean isInvalid(double lat, double lon){
		boolean outOfRange = (lat < -90.0 || lat > 90.0) || (lon < -180.0 || lon > 180.0);
		// Exactly (0, 0) counts as invalid; NaN fails every comparison, so it is not flagged.
		boolean atZero = (lat == lon) && (lat == 0.0);
		return outOfRange || atZero;
	}
	
	public static boolean isCorrectLat(double lat){
		return lat >= -90.0 && lat <= 90.0;
	}
	
	public static boolean isCorrectLong(double lon){
		return  lon >= -180.0 && lon <= 180.0;
	}

	/**
	 * onGpsChanged runs for every non-null fix; onInChina runs only when the five-fix streak
	 * completes.
	 */
	public interface OnGpsListener
	{
		void onGpsChanged(Location loc);
		void onInChina(Location loc);
	}
}
