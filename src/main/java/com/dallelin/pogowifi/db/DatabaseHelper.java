/*
 * Opens the app's SQLite database through OrmLite and keeps one shared helper, created lazily by
 * getInstance. onCreate builds all tables for a new database. onUpgrade runs steps chosen by the
 * stored version to reach version 20, handing per-table changes to DAO singletons that receive the
 * saved context. Any SQLException in either method is rethrown as a RuntimeException.
 */
package com.dallelin.pogowifi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dallelin.pogowifi.db.dao.DataDao;
import com.dallelin.pogowifi.db.dao.DataSetAVGDao;
import com.dallelin.pogowifi.db.dao.SpecDao;
import com.dallelin.pogowifi.db.dao.WarningDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Course;
import com.dallelin.pogowifi.db.model.Cup;
import com.dallelin.pogowifi.db.model.CupLocation;
import com.dallelin.pogowifi.db.model.Data;
import com.dallelin.pogowifi.db.model.DataSet;
import com.dallelin.pogowifi.db.model.DataSetAVG;
import com.dallelin.pogowifi.db.model.Landmark;
import com.dallelin.pogowifi.db.model.Location;
import com.dallelin.pogowifi.db.model.MySpec;
import com.dallelin.pogowifi.db.model.Path;
import com.dallelin.pogowifi.db.model.Sprinkler;
import com.dallelin.pogowifi.db.model.User;
import com.dallelin.pogowifi.db.model.Warnings;
import com.dallelin.pogowifi.db.model.WarningsOld;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.model.Memo;
import com.dallelin.pogowifi.util.Logger;

import java.sql.SQLException;
import java.util.List;

/**
 * 数据库帮助类.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = DatabaseHelper.class.getSimpleName();

	/**
	 * Created on the first getInstance call with that call's context; the contexts of later calls
	 * are ignored.
	 */
	private static DatabaseHelper dbHelper = null;
	public static DatabaseHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}
		return dbHelper;
	}

	private static final String DATABASE_NAME = "pogowifi";
	/**
	 * Raising this number makes onUpgrade run on existing databases, with their stored number as
	 * oldVersion.
	 */
	private static final int DATABASE_VERSION = 20;

	/**
	 * Built on first use by getSimpleWarningsOldDao and reused afterward; it is needed only to
	 * read the old warnings during an upgrade.
	 */
	private RuntimeExceptionDao<WarningsOld, Integer> simpleWarningsOldDao = null;

	private Context context;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		this.context = context;
	}

	@Override
	public void onCreate(final SQLiteDatabase sqliteDatabase, final ConnectionSource connectionSource) {

		Logger.e(TAG, "datebase onCreate...");

		try {
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, Course.class);
			TableUtils.createTable(connectionSource, Zone.class);
			TableUtils.createTable(connectionSource, Location.class);
			TableUtils.createTable(connectionSource, Cup.class);
			TableUtils.createTable(connectionSource, CupLocation.class);
			TableUtils.createTable(connectionSource, Sprinkler.class);
			TableUtils.createTable(connectionSource, Data.class);
			// WarningsOld gets no table here, so a new database has only the new Warnings table.
			TableUtils.createTable(connectionSource, Warnings.class);
			TableUtils.createTable(connectionSource, DataSet.class);
			TableUtils.createTable(connectionSource, MySpec.class);
			TableUtils.createTable(connectionSource, DataSetAVG.class);
			TableUtils.createTable(connectionSource, Landmark.class);
			TableUtils.createTable(connectionSource, Path.class);
			TableUtils.createTable(connectionSource, Memo.class);

		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	@Override
	public void onUpgrade(final SQLiteDatabase sqliteDatabase, final ConnectionSource connectionSource, final int oldVersion,
			final int newVersion) {

		Logger.e(TAG, "database onUpgrade...from[" + oldVersion + "] to [" + newVersion + "]");

		try {
			// Case 18 falls through into 19 and default, so coming from 18 runs DataSetAVGDao,
			// DataDao, ZoneDao and then SpecDao, while coming from 19 runs only ZoneDao and
			// SpecDao. Coming from 17 runs the warnings migration and all four steps, then breaks.
			// Any other old version, such as 16, changes nothing.
			switch (oldVersion) {
			case 17:
				// move the old warnings into the new warnings table
				TableUtils.createTable(connectionSource, Warnings.class);
				// Old rows are read before the old table is dropped below; dropping it first would
				// lose them.
				List<WarningsOld> allOlds = getSimpleWarningsOldDao().queryForAll();
				for(WarningsOld old:allOlds){
					// Each old row is converted by toWarnings and inserted one at a time through
					// WarningDao.
					Warnings mWarnings=old.toWarnings();
					WarningDao.getInstance(context).insertWarnings(mWarnings);
				}
				// The true argument tells OrmLite to ignore errors while dropping.
				TableUtils.dropTable(connectionSource, WarningsOld.class, true);
				DataSetAVGDao.getInstance(context).onUpgrade();
				DataDao.getInstance(context).onUpgrade();

				ZoneDao.getInstance(context).onUpgrade();
				SpecDao.getInstance(context).onUpgrade();
				break;
			case 18:
				DataSetAVGDao.getInstance(context).onUpgrade();
				DataDao.getInstance(context).onUpgrade();
			case 19:
				ZoneDao.getInstance(context).onUpgrade();
				SpecDao.getInstance(context).onUpgrade();
			default:
				break;
			}

		} catch (SQLException e) {
			// The exception is printed and then rethrown unchecked, so the error reaches the code
			// that opened the database.
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	public RuntimeExceptionDao<WarningsOld, Integer> getSimpleWarningsOldDao() {
		// The DAO is fetched from OrmLite only once and then cached in the field.
		if (simpleWarningsOldDao == null) {
			simpleWarningsOldDao = getRuntimeExceptionDao(WarningsOld.class);
		}
		return simpleWarningsOldDao;
	}

}
