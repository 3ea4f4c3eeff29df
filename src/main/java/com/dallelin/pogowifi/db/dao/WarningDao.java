/*
 * Manages Warnings rows through an ORMLite DAO fetched in the constructor. A new zone gets one
 * warning per entry in Warnings.types, each seeded from the matching row of Warnings.datas, and
 * ZoneDao updates the zone's status as they are added. Reading the warnings with a non-zero status
 * turns TYPE_TEMPC entries into TYPE_TEMPF on the returned objects.
 */
package com.dallelin.pogowifi.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dallelin.pogowifi.db.DatabaseHelper;
import com.dallelin.pogowifi.db.model.Warnings;
import com.dallelin.pogowifi.db.model.Zone;

import java.util.ArrayList;
import java.util.List;

public class WarningDao {

	private static WarningDao warningDao;

	private DatabaseHelper dbHelper;

	private Context context;

	private RuntimeExceptionDao<Warnings, Integer> simpleWarningDao = null;

	public static WarningDao getInstance(Context context) {
		if (warningDao == null) {
			warningDao = new WarningDao(context);
		}
		return warningDao;
	}

	public WarningDao(Context context) {
		this.dbHelper = DatabaseHelper.getInstance(context);
		this.context = context;
		this.simpleWarningDao = getSimpleDao();
	}

	public RuntimeExceptionDao<Warnings, Integer> getSimpleDao() {
		if (simpleWarningDao == null) {
			simpleWarningDao = dbHelper.getRuntimeExceptionDao(Warnings.class);
		}
		return simpleWarningDao;
	}

	/**
	 * find all warnings
	 * 
	 * @return List<Warnings>
	 */
	public List<Warnings> findAllWarnings() {
		List<Warnings> datas = simpleWarningDao.queryForAll();
		return datas;
	}

	/**
	 * find all warnings whose status is not 0
	 * 
	 * @return
	 */
	public List<Warnings> findAllUpWarnings() {
		// Null when the table query yields null. Conversion changes only the loaded objects;
		// nothing is written back here, so stored rows keep TYPE_TEMPC.
		List<Warnings> retData = new ArrayList<Warnings>();
		List<Warnings> datas = findAllWarnings();
		if (datas == null) {
			retData = null;
		} else {
			for (Warnings warnings : datas) {
				if (warnings.getStatus() != 0){
					if(Warnings.TYPE_TEMPC.equals(warnings.getWarningtype())){
						warnings.setWarningtype(Warnings.TYPE_TEMPF);
						warnings.DegreeCelsius2Fahrenheit();
						warnings.setWarningname("℉");
					}
					retData.add(warnings);
				}
					
			}
		}
		return retData;
	}

	/**
	 * create or update warning
	 * 
	 * @param warning
	 */
	public void updateWarnings(Warnings warning) {
		// createOrUpdate inserts the warning when no row has its id and updates that row
		// otherwise.
		simpleWarningDao.createOrUpdate(warning);
	}

	public int insertWarnings(Warnings warnings) {
		return simpleWarningDao.create(warnings);
	}

	/**
	 * delete all warnings
	 */
	public void deleteAllWarnings() {
		List<Warnings> warnings = findAllWarnings();
		// Each row is removed by its id rather than passed as an object.
		for (Warnings warning : warnings) {
			simpleWarningDao.deleteById(warning.getId());
		}
	}

	/**
	 * delete warning
	 * 
	 * @param warning
	 */
	public void deleteWarning(Warnings warning) {
		if (warning != null) {
			simpleWarningDao.delete(warning);
		}
	}

	/**
	 * init warnings for a new zone
	 * 
	 * @param zone
	 */
	public void initWarningsForZone(Zone zone) {
		for (int i = 0; i < Warnings.types.length; i++) {
			// Index i pairs types[i] with row i of datas, whose first four values go to the
			// constructor, so datas needs at least as many rows as types has entries.
			Warnings warning = new Warnings(Warnings.types[i],
					Warnings.datas[i][0], Warnings.datas[i][1],
					Warnings.datas[i][2], Warnings.datas[i][3]);
			warning.setZone(zone);
			insertWarnings(warning);

			// Called once per inserted warning, right after each insert.
			ZoneDao.getInstance(context).updateZoneStatus(
					zone);
		}

	}

	/**
	 * delete all warnings for a zone
	 * 
	 * @param warnings
	 */
	public void deleteWarnings(ForeignCollection<Warnings> warnings) {
		// A null or empty collection does nothing; each element goes through deleteWarning.
		if (warnings == null || warnings.size() <= 0)
			return;
		CloseableIterator<Warnings> warnings_ = warnings
				.closeableIterator();
		while (warnings_.hasNext()) {
			Warnings warning = warnings_.next();
			deleteWarning(warning);
		}
	}
}
