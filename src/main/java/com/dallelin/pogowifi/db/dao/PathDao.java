/*
 * Stores Path rows through a lazily created ORMLite DAO, with one cached instance per process.
 * Besides plain create, read, update and delete, it filters paths by upload flag in memory, marks
 * a path uploaded, and loads the current course's paths sorted by the name PathType gives each
 * type code, using the saved Context.
 */
package com.dallelin.pogowifi.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.db.DatabaseHelper;
import com.dallelin.pogowifi.db.model.Path;
import com.dallelin.pogowifi.model.PathType;
import com.dallelin.pogowifi.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PathDao {

	private static PathDao pathDao;

	private DatabaseHelper dbHelper;

	private Context context;

	private RuntimeExceptionDao<Path, Integer> simplePathDao = null;

	/**
	 * The Context from the first call is kept and later used by the sort comparator in
	 * findCourseAllPath.
	 */
	public static PathDao getInstance(Context context) {
		if (pathDao == null) {
			pathDao = new PathDao(context);
		}
		return pathDao;
	}

	public PathDao(Context context) {
		this.dbHelper = DatabaseHelper.getInstance(context);
		this.context = context;
	}

	public RuntimeExceptionDao<Path, Integer> getSimpleDao() {
		if (simplePathDao == null) {
			simplePathDao = dbHelper.getRuntimeExceptionDao(Path.class);
		}
		return simplePathDao;
	}

	/**
	 * @param Path
	 * @return
	 */
	public int insertPath(Path Path) {
		return getSimpleDao().create(Path);
	}

	/**
	 * find all Path
	 * 
	 * @return List<Path>
	 */
	public List<Path> findAllPath() {
		List<Path> datas = getSimpleDao().queryForAll();
		return datas;
	}

	public Path findPathById(int pathId) {
		// queryForId returns null when no row has this id.
		Path path = getSimpleDao().queryForId(pathId);
		return path;
	}

	/**
	 * find all uploaded Path
	 * 
	 * @return
	 */
	public List<Path> findAllUpPath() {
		// Null when the table query yields null; otherwise only paths whose upload flag is set.
		List<Path> retData = new ArrayList<Path>();
		List<Path> datas = findAllPath();
		if (datas == null) {
			retData = null;
		} else {
			for (Path Path : datas) {
				if (Path.isUpload())
					retData.add(Path);
			}
		}
		return retData;
	}

	/**
	 * delete Path
	 * 
	 * @param Path
	 */
	public void deletePath(Path Path) {
		if (Path == null)
			return;
		getSimpleDao().delete(Path);
	}

	/**
	 * delete all Path
	 */
	public void deleteAllPath() {
		List<Path> datas = findAllPath();
		if (datas == null)
			return;
		for (Path data : datas) {
			deletePath(data);
		}
	}

	/**
	 * update the Path
	 */
	public void updatePath(Path Path) {
		// An id of -1 marks a path not yet stored, so nothing is written.
		if (Path == null || Path.getId() == -1)
			return;
		getSimpleDao().update(Path);
	}

	/**
	 * update path status
	 * 
	 * @param path
	 */
	public void updatePathStatus(Path path) {
		if (path == null)
			return;
		// The flag is set on the caller's object before the write, so the object shows it even if
		// the update throws.
		path.setUpload(true);
		getSimpleDao().update(path);
	}

	/**
	 * find all Path in current course, sorted by type name
	 * 
	 * @return
	 */
	public List<Path> findCourseAllPath() {
		List<Path> list = null;

		// Returns null when no course is selected; otherwise the query keeps rows with that
		// course's id.
		if (PogoWifiApplication.getInstance().getCourse() == null)
			return list;

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("courseId", PogoWifiApplication.getInstance().getCourse()
				.getId());
		list = getSimpleDao().queryForFieldValues(map);
		if (list != null) {
			Collections.sort(list, new Comparator<Path>() {

				@Override
				public int compare(Path lhs, Path rhs) {
					// The type name is looked up on every comparison. A path whose type has no
					// name sorts before every path whose type is named.
					String lhsStr = PathType.findTypeByCode(context,
							lhs.getType());
					String rhsStr = PathType.findTypeByCode(context,
							rhs.getType());
					if (StringUtil.isEmpty(lhsStr)
							|| StringUtil.isEmpty(rhsStr)) {
						// E.g. an unnamed lhs and a named rhs give Boolean.compare(false, true) =
						// -1; two unnamed types give 0 and keep their query order, since
						// Collections.sort is stable.
						return Boolean.compare(!StringUtil.isEmpty(lhsStr),
								!StringUtil.isEmpty(rhsStr));
					} else {
						return lhsStr.compareTo(rhsStr);
					}
				}

			});
		}
		return list;
	}

	public boolean isNameExists(String name) {
		// Exact match on the name column; true if any row has it.
		List<Path> list = getSimpleDao().queryForEq("name", name);
		if (list != null && list.size() > 0) {
			return true;
		}
		return false;
	}

}
