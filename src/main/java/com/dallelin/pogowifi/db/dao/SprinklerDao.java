/*
 * Holds Sprinkler rows behind an ORMLite DAO fetched in the constructor, with one cached instance
 * per process. Lookups either scan the whole table and filter in memory, or walk the sprinkler
 * collections of the current course's zones obtained from ZoneDao. Setting a sprinkler's status
 * also updates its zone through ZoneDao.
 */
package com.dallelin.pogowifi.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dallelin.pogowifi.db.DatabaseHelper;
import com.dallelin.pogowifi.db.model.Sprinkler;
import com.dallelin.pogowifi.db.model.Zone;

import java.util.ArrayList;
import java.util.List;

public class SprinklerDao {

	private static SprinklerDao sprinklerDao;

	private DatabaseHelper dbHelper;

	private Context context;

	private RuntimeExceptionDao<Sprinkler, Integer> simpleSprinklerDao = null;

	/**
	 * The first Context is kept and passed to ZoneDao later; arguments of later calls are ignored.
	 */
	public static SprinklerDao getInstance(Context context) {
		if (sprinklerDao == null) {
			sprinklerDao = new SprinklerDao(context);
		}
		return sprinklerDao;
	}

	public SprinklerDao(Context context) {
		this.dbHelper = DatabaseHelper.getInstance(context);
		this.context = context;
		this.simpleSprinklerDao = getSimpleDao();
	}

	public RuntimeExceptionDao<Sprinkler, Integer> getSimpleDao() {
		if (simpleSprinklerDao == null) {
			simpleSprinklerDao = dbHelper
					.getRuntimeExceptionDao(Sprinkler.class);
		}
		return simpleSprinklerDao;
	}

	/**
	 * find all sprinkler
	 * 
	 * @return List<Sprinkler>
	 */
	public List<Sprinkler> findAllSprinkler() {
		List<Sprinkler> sprinklers = simpleSprinklerDao.queryForAll();
		return sprinklers;
	}

	/**
	 * find sprinkler by id
	 * 
	 * @param id
	 * @return
	 */
	public Sprinkler findSprinklerById(int id) {
		// Returns null when no row has this id.
		return simpleSprinklerDao.queryForId(id);
	}

	/**
	 * find all sprinklers whose status is not 0
	 * 
	 * @return
	 */
	public List<Sprinkler> findAllUpSprinkler() {
		// Null if the table query yields null; otherwise only rows with a non-zero status.
		List<Sprinkler> retData = new ArrayList<Sprinkler>();
		List<Sprinkler> datas = findAllSprinkler();
		if (datas == null) {
			retData = null;
		} else {
			for (Sprinkler sprinkler : datas) {
				if (sprinkler.getStatus() != 0)
					retData.add(sprinkler);
			}
		}
		return retData;
	}

	/**
	 * update status
	 * 
	 * @param sprinkler
	 */
	public void updateSprinklerStatus(Sprinkler sprinkler) {
		if (sprinkler == null)
			return;
		// Status 2 is set on the object first, the zone is updated next and the sprinkler row is
		// written last, so an exception from the zone update leaves the sprinkler row unchanged.
		sprinkler.setStatus(2);

		ZoneDao.getInstance(context).updateZoneStatus(
				sprinkler.getZone());
		simpleSprinklerDao.update(sprinkler);
	}

	/**
	 * insert Sprinkler
	 * 
	 * @param sprinkler
	 */
	public int insertSprinkler(Sprinkler sprinkler) {
		return simpleSprinklerDao.create(sprinkler);
	}

	/**
	 * delete Sprinkler
	 * 
	 * @param sprinkler
	 */
	public void deleteSprinkler(Sprinkler sprinkler) {
		if (sprinkler == null)
			return;
		// Only this row is deleted; unlike LocationDao.deleteLocation, no related data is touched.
		simpleSprinklerDao.delete(sprinkler);
	}

	/**
	 * delete all Sprinkler
	 */
	public void deleteAllSprinkler() {
		List<Sprinkler> datas = findAllSprinkler();
		if (datas == null)
			return;
		for (Sprinkler data : datas) {
			deleteSprinkler(data);
		}
	}

	/**
	 * update the Sprinkler
	 */
	public void updateSprinkler(Sprinkler sprinkler) {
		if (sprinkler == null)
			return;
		simpleSprinklerDao.update(sprinkler);
	}

	/**
	 * find all Sprinkler in current Course zone is foreign key,so there finds
	 * all Zones,and find all sprinklers in all Zones
	 * 
	 * @return
	 */
	public List<Sprinkler> findCourseAllSprinkler() {
		// Never returns null: with no zones or no sprinklers the list is empty, and null zones and
		// elements are skipped.
		List<Sprinkler> sprinklers = new ArrayList<Sprinkler>();
		List<Zone> zones = ZoneDao.getInstance(context)
				.findCourseAllZone();
		if (zones != null && zones.size() > 0) {
			for (Zone zone : zones) {
				if (zone == null)
					continue;
				ForeignCollection<Sprinkler> sprinkler_ = zone.getSprinklers();
				if (sprinkler_ == null || sprinkler_.size() <= 0)
					continue;
				CloseableIterator<Sprinkler> sprinklerIterator = sprinkler_
						.closeableIterator();
				while (sprinklerIterator.hasNext()) {
					Sprinkler sprinkler = sprinklerIterator.next();
					if (sprinkler != null)
						sprinklers.add(sprinkler);
				}
			}
		}

		return sprinklers;
	}

	/**
	 * Deletes each element through deleteSprinkler; null or empty collections are ignored.
	 */
	public void deleteSprinklers(ForeignCollection<Sprinkler> sprinklers) {
		if (sprinklers == null || sprinklers.size() <= 0)
			return;
		CloseableIterator<Sprinkler> sprinklerIterator = sprinklers
				.closeableIterator();
		while (sprinklerIterator.hasNext()) {
			Sprinkler sprinkler = sprinklerIterator.next();
			deleteSprinkler(sprinkler);
		}
	}
}
