/*
 * Stores Memo objects through an ORMLite DAO that is created lazily on first use by getSimpleDao,
 * which every method calls instead of reading the field. Lookups filter by column equality in SQL:
 * by parent and type, by the current course taken from the application object, or by name.
 */
package com.dallelin.pogowifi.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.db.DatabaseHelper;
import com.dallelin.pogowifi.model.Memo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoDao {

	private static MemoDao memoDao;

	private DatabaseHelper dbHelper;

	private RuntimeExceptionDao<Memo, Integer> simpleMemoDao = null;

	/**
	 * Later calls return the cached instance and ignore their Context.
	 */
	public static MemoDao getInstance(Context context) {
		if (memoDao == null) {
			memoDao = new MemoDao(context);
		}
		return memoDao;
	}

	public MemoDao(Context context) {
		this.dbHelper = DatabaseHelper.getInstance(context);
	}

	public RuntimeExceptionDao<Memo, Integer> getSimpleDao() {
		if (simpleMemoDao == null) {
			simpleMemoDao = dbHelper.getRuntimeExceptionDao(Memo.class);
		}
		return simpleMemoDao;
	}

	/**
	 * @param Memo
	 * @return
	 */
	public int insertMemo(Memo Memo) {
		return getSimpleDao().create(Memo);
	}

	/**
	 * find all memo
	 * 
	 * @return List<Memo>
	 */
	public List<Memo> findAllMemo() {
		List<Memo> datas = getSimpleDao().queryForAll();
		return datas;
	}
	
	public List<Memo> findMemoList(int parentId, int type){
		// queryForFieldValues ANDs the entries, so a memo matches only when both its parentId and
		// its type equal the arguments.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("parentId", parentId);
		map.put("type", type);
		List<Memo> datas = getSimpleDao().queryForFieldValues(map);
		return datas;
	}

	/**
	 * delete Memo
	 * 
	 * @param memo
	 */
	public void deleteMemo(Memo memo) {
		if (memo == null)
			return;
		getSimpleDao().delete(memo);
	}

	/**
	 * delete all Memo
	 */
	public void deleteAllMemo() {
		List<Memo> datas = findAllMemo();
		if (datas == null)
			return;
		for (Memo data : datas) {
			deleteMemo(data);
		}
	}

	/**
	 * update the Memo
	 */
	public void updateMemo(Memo Memo) {
		// An id of -1 is treated as a memo not yet stored, and the update is skipped.
		if (Memo == null||Memo.getId()==-1)
			return;
		getSimpleDao().update(Memo);
	}

	/**
	 * find all Memo in current course
	 * 
	 * @return
	 */
	public List<Memo> findCourseAllMemo() {
		List<Memo> list = null;

		// Returns null, not an empty list, when no course is selected.
		if (PogoWifiApplication.getInstance().getCourse() == null)
			return list;

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("courseId", PogoWifiApplication.getInstance().getCourse()
				.getId());
		list = getSimpleDao().queryForFieldValues(map);
		return list;
	}

	// find if the  Memo name exists
	public boolean isNameExists(String name){
		// Exact match on the name column; true if at least one row has this name.
		List<Memo> list = getSimpleDao().queryForEq("name", name);
		if(list!=null&&list.size()>0){
			return true;
		}
		return false;
	}

}
