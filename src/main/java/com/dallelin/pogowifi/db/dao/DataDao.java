/*
 * Manages Data rows: ORMLite create, update and delete, lookups that load the whole table and
 * filter in memory, and deletion by course, zone or location id. Deleting a row this way also
 * removes its image file from the SD card folder. A raw ALTER TABLE adds a column during schema
 * upgrades, and a CSV export reads the table straight from SQLite through a cursor. CourseDao uses
 * the id-and-type delete with type 1 when it removes a course.
 */
package com.dallelin.pogowifi.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dallelin.pogowifi.db.DatabaseHelper;
import com.dallelin.pogowifi.db.model.Data;
import com.dallelin.pogowifi.util.CSVTool;
import com.dallelin.pogowifi.util.UtilTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataDao {
    private static DataDao dataDao;
    private DatabaseHelper dbHelper;
    private RuntimeExceptionDao<Data, Integer> simpleDataDao;
    private Context context;

    public static DataDao getInstance(Context context) {
        if (dataDao == null)
            dataDao = new DataDao(context);
        return dataDao;
    }

    public DataDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;
        simpleDataDao = getSimpleDao();
    }

    public RuntimeExceptionDao<Data, Integer> getSimpleDao() {
        if (simpleDataDao == null)
            simpleDataDao = dbHelper.getRuntimeExceptionDao(Data.class);
        return simpleDataDao;
    }

    public List<Data> findAllData() {
        return simpleDataDao.queryForAll();
    }

    /**
     * Scans every row. The stored data set value is a string and is parsed with Integer.parseInt
     * before the comparison. Example: zoneid 4 and dataset 2 match a row with zone id 4 and data
     * set "2".
     */
    public ArrayList<Data> findDataByid(int zoneid, int dataset) {
        List<Data> datas = findAllData();
        ArrayList<Data> returnData = new ArrayList<Data>();
        for (Data data : datas) {
            if (data.getZoneId() == zoneid && Integer.parseInt(data.getDataSet()) == dataset)
                returnData.add(data);
        }
        return returnData;
    }

    public int insertData(Data data) {
        return simpleDataDao.create(data);
    }

    public void updateData(Data data) {
        simpleDataDao.update(data);
    }

    /**
     * Deletes by the row's primary key rather than by matching the whole object.
     */
    public void deleteData(Data data) {
        if (data != null) {
            simpleDataDao.deleteById(data.getId());
        }
    }

    public void deleteDatas(List<Data> datas) {
        if (datas != null) {
            for (Data data : datas) {
                deleteData(data);
            }
        }
    }

    public void deleteAllData() {
        List<Data> datas = findAllData();
        if (datas != null) {
            for (Data data : datas) {
                deleteData(data);
            }
        }
    }

    // type 1: by course id, 2: by zone id, 3: by location id
    public void deleteDatas(int id, int type) {
        // The SD path is checked once. If it is empty, image files are left alone, but matching
        // rows are still deleted.
        boolean isSdcardExist = !TextUtils.isEmpty(UtilTool.getSDPath());
        // Root and image name are joined by plain concatenation, so any separator must already be
        // part of POGO_IMAGE. Example: type 2 with id 7 removes every row whose zone id is 7, plus
        // the file named by its image name under this root. Any type other than 1, 2 or 3 matches
        // no row.
        String fileRoot = UtilTool.getSDPath() + UtilTool.POGO_IMAGE;
        List<Data> data = findAllData();
        if (data != null && data.size() > 0) {
            for (Data data_ : data) {
                if (data_ != null) {
                    if ((type == 1 && data_.getCourseId() == id) || (type == 2 && data_.getZoneId() == id) || (type == 3 && data_.getLocationId() == id)) {
                        String fileName = data_.getImageName();
                        if (!TextUtils.isEmpty(fileName) && isSdcardExist)
                            deleteImage(fileRoot, fileName);
                        deleteData(data_);
                    }
                }
            }
        }
    }

    /**
     * Removes the file only when it exists; a missing image causes no error.
     */
    private void deleteImage(String parent, String name) {
        File file = new File(parent + name);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Adds the salinity column with raw SQL. SQLite rejects adding a column that already exists,
     * so this belongs only to an upgrade from a schema that lacks it.
     */
    public void onUpgrade() {
        simpleDataDao.executeRaw("ALTER TABLE Data ADD COLUMN salinity String");
    }

    /**
     * Writes every Data row to a CSV file at filePath. Exceptions are printed and swallowed.
     * The cursor is closed in finally whatever happens, and the reference taken on the helper's
     * shared database is released, which leaves it open.
     */
    public void createOriginalFile(String filePath) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.acquireReference();
            // A raw query over every column that bypasses ORMLite mapping; CSVTool writes the file
            // from this cursor.
            cursor = db.rawQuery("select * from Data", null);
            CSVTool.exportToCSV(cursor, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();

        }
    }

}
