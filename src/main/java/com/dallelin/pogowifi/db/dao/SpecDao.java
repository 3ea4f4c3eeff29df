/*
 * Manages MySpec rows: create, read, update and delete go through an ORMLite DAO fetched in the
 * constructor, while export reads the table through the raw SQLite database and hands the cursor
 * to CSVTool. onUpgrade adds six text columns to the table with raw ALTER statements.
 */
package com.dallelin.pogowifi.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dallelin.pogowifi.db.DatabaseHelper;
import com.dallelin.pogowifi.db.model.MySpec;
import com.dallelin.pogowifi.util.CSVTool;

import java.util.List;

public class SpecDao {

	private static SpecDao specDao;

	private DatabaseHelper dbHelper;

	@SuppressWarnings("unused")
	private Context context;

	private RuntimeExceptionDao<MySpec, Integer> simpleSpecDao = null;

	public static SpecDao getInstance(Context context) {
		if (specDao == null) {
			specDao = new SpecDao(context);
		}
		return specDao;
	}

	public SpecDao(Context context) {
		this.dbHelper = DatabaseHelper.getInstance(context);
		this.context = context;
		// Fetched eagerly; every method below uses the field directly.
		this.simpleSpecDao = getSimpleDao();
	}

	public RuntimeExceptionDao<MySpec, Integer> getSimpleDao() {
		if (simpleSpecDao == null) {
			simpleSpecDao = dbHelper.getRuntimeExceptionDao(MySpec.class);
		}
		return simpleSpecDao;
	}

	/**
	 * find all Spec
	 * 
	 * @return List<Spec>
	 */
	public List<MySpec> findAllSpec() {
		List<MySpec> Specs = simpleSpecDao.queryForAll();
		return Specs;
	}

	/**
	 * insert Spec
	 * 
	 * @param Spec
	 */
	public int insertSpec(MySpec Spec) {
		return simpleSpecDao.create(Spec);
	}

	public void updateSpec(MySpec spec) {
		// Writes the spec's fields to the row with its id; SQL failures surface as unchecked
		// exceptions.
		simpleSpecDao.update(spec);
	}

	/**
	 * delete Spec
	 * 
	 * @param Spec
	 */
	public void deleteSpec(MySpec Spec) {
		if (Spec != null) {
			simpleSpecDao.delete(Spec);
		}
	}
	
	/**
	 * A null list does nothing, and null elements are skipped by deleteSpec.
	 */
	public void deleteSpecs(List<MySpec> specs) {
		if (specs != null) {
			
			for (MySpec Spec : specs) {
				deleteSpec(Spec);
			}
			
		}
	}

	/**
	 * delete all Spec
	 */
	public void deleteAllSpec() {
		List<MySpec> Specs_ = findAllSpec();
		if (Specs_ != null) {
			for (MySpec Spec : Specs_) {
				deleteSpec(Spec);
			}
		}

	}

	public void createOriginalFile(String outFilePath) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			// acquireReference raises the database's reference count, which the close in the
			// finally block lowers again.
			db.acquireReference();
			 // Selects every column of every row, so the CSV follows the table's current schema,
			 // including columns added by onUpgrade.
			 cursor = db.rawQuery("select * from MySpec", null);
				CSVTool.exportToCSV(cursor, outFilePath);

		} catch (Exception e) {

			// Failures are only printed, so the caller cannot tell whether the file was written.
			e.printStackTrace();
		} finally {
			// The cursor is closed before the reference on the helper's shared database is
			// released, which leaves that database open.
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
	}
	
 
	public void onUpgrade(){
			// SQLite rejects ADD COLUMN for a column that already exists, so this runs only
			// against a table lacking all six; executeRaw throws on failure, so later statements
			// then do not run.
			simpleSpecDao.executeRaw("ALTER TABLE MySpec ADD COLUMN firmness2 VARCHAR");
			simpleSpecDao.executeRaw("ALTER TABLE MySpec ADD COLUMN serial VARCHAR");
			simpleSpecDao.executeRaw("ALTER TABLE MySpec ADD COLUMN color VARCHAR");
			simpleSpecDao.executeRaw("ALTER TABLE MySpec ADD COLUMN smoothness VARCHAR");
			simpleSpecDao.executeRaw("ALTER TABLE MySpec ADD COLUMN uniformity VARCHAR");
			simpleSpecDao.executeRaw("ALTER TABLE MySpec ADD COLUMN trueness VARCHAR");
	}
}
