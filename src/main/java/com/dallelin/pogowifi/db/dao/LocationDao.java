/*
 * Reads and writes Location rows through an ORMLite RuntimeExceptionDao from the shared
 * DatabaseHelper, and getInstance hands out one cached instance. Queries either scan the whole
 * table and filter in memory, or walk the Location collections of the current course's zones
 * fetched through ZoneDao. Deleting a location also asks DataDao to remove data tied to its id, so
 * deleteAllLocation and deleteLocations cascade the same way.
 */
package com.dallelin.pogowifi.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dallelin.pogowifi.db.DatabaseHelper;
import com.dallelin.pogowifi.db.model.Location;
import com.dallelin.pogowifi.db.model.Zone;

import java.util.ArrayList;
import java.util.List;

public class LocationDao {

	private static LocationDao locationDao;

	private DatabaseHelper dbHelper;

	private Context context;

	private RuntimeExceptionDao<Location, Integer> simpleLocationDao = null;

	/**
	 * The first Context passed is kept for the life of the instance; later calls return the cached
	 * object and ignore their argument.
	 */
	public static LocationDao getInstance(Context context) {
		if (locationDao == null) {
			locationDao = new LocationDao(context);
		}
		return locationDao;
	}

	public LocationDao(Context context) {
		this.dbHelper = DatabaseHelper.getInstance(context);
		this.context = context;
		// Fetched eagerly because the methods below read the field directly instead of calling
		// getSimpleDao; SQL failures surface from it as unchecked exceptions.
		this.simpleLocationDao = getSimpleDao();
	}

	public RuntimeExceptionDao<Location, Integer> getSimpleDao() {
		if (simpleLocationDao == null) {
			simpleLocationDao = dbHelper.getRuntimeExceptionDao(Location.class);
		}
		return simpleLocationDao;
	}

	/**
	 * find all location
	 * 
	 * @return List<Location>
	 */
	public List<Location> findAllLocation() {
		List<Location> datas = simpleLocationDao.queryForAll();
		return datas;
	}

	/**
	 * find all locations whose status is not 0
	 * 
	 * @return
	 */
	public List<Location> findAllUpLocation() {
		// Returns null when the table query yields null, otherwise a new list of rows with a
		// non-zero status, e.g. statuses 0, 1, 2 keep the last two.
		List<Location> retData = new ArrayList<Location>();
		List<Location> datas = findAllLocation();
		if (datas == null) {
			retData = null;
		} else {
			for (Location location : datas) {
				if (location.getStatus() != 0)
					retData.add(location);
			}
		}
		return retData;
	}

	/**
	 * insert location
	 * 
	 * @param location
	 */
	public int insertLocation(Location location) {
		return simpleLocationDao.create(location);
	}

	/**
	 * delete location and its related data
	 * 
	 * @param location
	 */
	public void deleteLocation(Location location) {
		if (location == null)
			return;
		simpleLocationDao.delete(location);
		// Runs after the row is removed, passing the location's id together with the constant 3 to
		// DataDao.
		DataDao.getInstance(context).deleteDatas(location.getId(), 3);
	}

	/**
	 * delete all location
	 */
	public void deleteAllLocation() {
		List<Location> datas = findAllLocation();
		if (datas == null)
			return;
		for (Location data : datas) {
			deleteLocation(data);
		}
	}

	/**
	 * update the location
	 */
	public void updateLocation(Location location) {
		if (location == null)
			return;
		simpleLocationDao.update(location);
	}

	/**
	 * find all location in current course
	 * 
	 * @return
	 */
	public List<Location> findCourseAllLocation() {
		// Unlike findAllUpLocation this never returns null: with no zones, or zones without
		// locations, the result is empty, and null zones or elements are skipped.
		List<Location> locations = new ArrayList<Location>();
		// zone is foreign key,so there finds all zones,and find all locations
		// in all zones
		List<Zone> zones = ZoneDao.getInstance(context)
				.findCourseAllZone();
		if (zones != null && zones.size() > 0) {
			for (Zone zone : zones) {
				if (zone == null)
					continue;
				ForeignCollection<Location> location_ = zone.getLocations();
				if (location_ == null || location_.size() <= 0)
					continue;
				CloseableIterator<Location> locationIterator = location_
						.closeableIterator();
				while (locationIterator.hasNext()) {
					Location location = locationIterator.next();
					if (location != null)
						locations.add(location);
				}
			}
		}

		return locations;
	}

	/**
	 * init location for the new zone
	 * 
	 * @param zone
	 */
	public void initLocationsForZone(Zone zone) {
		Location location = new Location();
		// Each new zone gets one location, named "00", linked to it before insertion.
		location.setLocationname("00");
		location.setZone(zone);
		insertLocation(location);
	}

	/**
	 * Each element goes through deleteLocation, so its related data is removed too; a null or
	 * empty collection does nothing.
	 */
	public void deleteLocations(ForeignCollection<Location> locations) {
		if (locations == null || locations.size() <= 0)
			return;
		CloseableIterator<Location> locations_ = locations
				.closeableIterator();
		while (locations_.hasNext()) {
			Location location = locations_.next();
			deleteLocation(location);
		}
	}
}
