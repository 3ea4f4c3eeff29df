/*
 * Holds one GPS point (latitude, longitude, altitude) and converts lists of points to and from a
 * text form. In that form each point is "lat,lon,alt" and points are joined with "#". createPoints
 * writes this form and str2list reads it back, filling fields that are absent with 0.0.
 */
package com.dallelin.pogowifi.control.setup.ui;

import android.util.Log;

import com.dallelin.pogowifi.util.StringUtil;
import com.dallelin.pogowifi.util.UtilTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GpsCell implements Serializable{
	/**
	 * serialVersionUID long
	 */
	private static final long serialVersionUID = 7279580846394896966L;
	private double latitude;
	private double longitude;
	private double altgitude;

	@Override
	public String toString() {
		// Adds nothing to Object.toString, so the result is the class name and hash, not the
		// coordinates.
		return super.toString();
	}

	public GpsCell(double latitude, double longitude, double altgitude) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.altgitude = altgitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getAltgitude() {
		return altgitude;
	}

	public void setAltgitude(double altgitude) {
		this.altgitude = altgitude;
	}
	
	/**
	 * joins the cells as "lat,lon,alt" separated by "#"
	 */
	public static String createPoints(List<GpsCell> cells){
		StringBuilder pointsBuilder = new StringBuilder();
		int cellSize = cells.size();
		for(int i=0;i<cellSize;i++){
			GpsCell cell = cells.get(i);
			// Any comma in the formatted number becomes a dot, so a comma used as a decimal
			// separator cannot be mistaken for the field separator; "12,5" becomes "12.5".
			pointsBuilder.append(UtilTool.doubleFormat(String.valueOf(cell.getLatitude())).replace(",", "."));
			pointsBuilder.append(",");
			pointsBuilder.append(UtilTool.doubleFormat(String.valueOf(cell.getLongitude())).replace(",", "."));
			pointsBuilder.append(",");
			pointsBuilder.append(UtilTool.doubleFormat(String.valueOf(cell.getAltgitude())).replace(",", "."));
			// "#" goes only between points, so there is no trailing separator, and an empty list
			// gives "".
			if(i!=cellSize-1){
				pointsBuilder.append("#");
			}
		}
		return pointsBuilder.toString();
	}
	
	public static List<GpsCell> str2list( String point ){
		List<GpsCell> gpsCells = new ArrayList<GpsCell>();
		// Input that StringUtil.isNull rejects yields an empty list rather than null.
		if(!StringUtil.isNull(point)){
			// Logs the raw input at error level under the tag "POGO".
			Log.e("POGO", point);
			String []points = point.split("#");
			for(int i=0;i< points.length ;i++){
				// Fields missing at the end stay 0.0; for example "1.5,2" gives latitude 1.5,
				// longitude 2.0 and altitude 0.0. A point with more than three fields matches no
				// case and becomes 0,0,0. Empty or non-numeric fields throw NumberFormatException.
				String[] gpsData = points[i].split(",");
				double lat = 0.0d ;
				double lon = 0.0d ;
				double alt = 0.0d ;
				switch ( gpsData.length ) {
				case 3:
					lat = Double.parseDouble( gpsData[0] != null ? gpsData[0] : "0.0" );
					lon = Double.parseDouble( gpsData[1] != null ? gpsData[1] : "0.0" );
					alt = Double.parseDouble( gpsData[2] != null ? gpsData[2] : "0.0" );
					break;
				case 2:
					lat = Double.parseDouble( gpsData[0] != null ? gpsData[0] : "0.0" );
					lon = Double.parseDouble( gpsData[1] != null ? gpsData[1] : "0.0" );
					break;
				case 1:
					lat = Double.parseDouble( gpsData[0] != null ? gpsData[0] : "0.0" );
					break;
				}
				gpsCells.add(new GpsCell(lat, lon, alt));
			}

		}
		return gpsCells;
	}
	

}
