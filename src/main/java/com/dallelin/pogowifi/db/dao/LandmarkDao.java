/*
 * Gives ORMLite-backed access to Landmark rows through one shared instance that is created on
 * first use. Unlike the sibling DAOs, the constructor does not fetch the ORMLite DAO; every method
 * goes through getSimpleDao, which creates it on first use. findCourseAllLandmark scopes its query
 * to the course that PogoWifiApplication holds as current. It sorts the result by the display name
 * of each landmark type, resolved through LandmarkType with this instance's context. Other methods
 * handle upload-flag filtering and updates, and a check for an existing name.
 */
package com.dallelin.pogowifi.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.db.DatabaseHelper;
import com.dallelin.pogowifi.db.model.Landmark;
import com.dallelin.pogowifi.model.LandmarkType;
import com.dallelin.pogowifi.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LandmarkDao {
	
	private static LandmarkDao landmarkDao;
	private DatabaseHelper dbHelper;
	private RuntimeExceptionDao<Landmark, Integer> simpleLandmarkDao;
    private Context context;

    public static LandmarkDao getInstance(Context context) {
		if (landmarkDao == null)
			landmarkDao = new LandmarkDao(context);
		return landmarkDao;
	}

    /**
     * The ORMLite DAO field stays null here; getSimpleDao fills it on the first call from any
     * method.
     */
    public LandmarkDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;
    }
	
	/**
	 * Creates the DAO once and returns the cached one after that; every query in this class goes
	 * through it.
	 */
	public RuntimeExceptionDao<Landmark, Integer> getSimpleDao() {
		if (simpleLandmarkDao == null)
			simpleLandmarkDao = dbHelper.getRuntimeExceptionDao(Landmark.class);
		return simpleLandmarkDao;
	}
	
	public int insertLandmark(Landmark landmark) {
		return getSimpleDao().create(landmark);
	}
	
	public List<Landmark> findAllLandmark() {
		return getSimpleDao().queryForAll();
	}

    public Landmark findLandmarkById(int id){
        return getSimpleDao().queryForId(id);
    }
	
	/**
	 * Keeps only landmarks whose upload flag is set; a null full query is passed on as null.
	 */
	public List<Landmark> findAllUpLandmark() {
	    List<Landmark> retData = new ArrayList<Landmark>();
	    List<Landmark> datas = findAllLandmark();
	    if (datas == null)
	        retData = null;
	    else {
            for (Landmark landmark : datas) {
                if (landmark.isUpload())
                    retData.add(landmark);
            }
        }
	    return retData;
	}

    /**
     * Returns null when the application has no current course. Otherwise it queries rows whose
     * courseId column equals that course's id, and sorts the list in place.
     */
    public List<Landmark> findCourseAllLandmark(){
        List<Landmark> landmarks = null;
        if (PogoWifiApplication.getInstance().getCourse() == null)
            landmarks = null;
        else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("courseId", PogoWifiApplication.getInstance().getCourse().getId());
            landmarks = getSimpleDao().queryForFieldValues(map);
            // Type names are looked up through LandmarkType on every comparison, so sort cost
            // includes two lookups per compare.
            Collections.sort(landmarks, new Comparator<Landmark>() {
                @Override
                public int compare(Landmark lhs, Landmark rhs) {
                    String lhsType = LandmarkType.findPickerByCode(context, lhs.getType()).getName();
                    String rhsType = LandmarkType.findPickerByCode(context, rhs.getType()).getName();
                    // A type with an empty name sorts before every named type.
                    if (StringUtil.isEmpty(lhsType) || StringUtil.isEmpty(rhsType))
                        return Boolean.compare(!StringUtil.isEmpty(lhsType), !StringUtil.isEmpty(rhsType));
                    // Two named types compare with String.compareTo, which is case-sensitive: "B"
                    // sorts before "a".
                    return lhsType.compareTo(rhsType);
                }
            });
        }
        return landmarks;
    }
	
	public void deleteLandmark(Landmark landmark){
		if (landmark != null) {
			getSimpleDao().delete(landmark);
		}
	}
	
	public void deleteAllLandmark() {
		List<Landmark> datas = findAllLandmark();
		if (datas != null) {
			for (Landmark data : datas) {
				deleteLandmark(data);
			}
		}
	}
	
	/**
	 * A null landmark, or one whose id is -1, returns without touching the table.
	 */
	public void updateLandmark(Landmark landmark) {
		if (landmark == null || landmark.getId() == -1)
			return;
		getSimpleDao().update(landmark);
	}

    /**
     * Sets the upload flag in memory and saves it, so findAllUpLandmark then includes this
     * landmark.
     */
    public void updateLandmarkStatus(Landmark landmark){
        if (landmark != null) {
            landmark.setUpload(true);
            getSimpleDao().update(landmark);
        }
    }

    /**
     *
     * @param name name of the landmark to search
     * @return true exists, otherwise false
     */
    public boolean isNameExists(String name){
        List<Landmark> landmarks;
        // Exact equality match on the name column; one or more hits counts as existing.
        landmarks = getSimpleDao().queryForEq("name", name);
        boolean result = false;
        if (landmarks != null && landmarks.size() > 0)
            result = true;

        return result;
    }

}
