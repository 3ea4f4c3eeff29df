/*
 * Manages User rows through an ORMLite DAO fetched in the constructor. Deleting a user, alone or
 * through deleteAllUser, also removes every Data row whose user id matches, found by scanning all
 * data through DataDao.
 */
package com.dallelin.pogowifi.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.db.DatabaseHelper;
import com.dallelin.pogowifi.db.model.Data;
import com.dallelin.pogowifi.db.model.User;

import java.util.List;

public class UserDao {

	private static UserDao userDao;

	private DatabaseHelper dbHelper;

	private Context context;

	private RuntimeExceptionDao<User, Integer> simpleUserDao = null;

	public static UserDao getInstance(Context context) {
		if (userDao == null) {
			userDao = new UserDao(context);
		}
		return userDao;
	}

	public UserDao(Context context) {
		this.dbHelper = DatabaseHelper.getInstance(context);
		this.context = context;
		this.simpleUserDao = getSimpleDao();
	}

	public RuntimeExceptionDao<User, Integer> getSimpleDao() {
		if (simpleUserDao == null) {
			simpleUserDao = dbHelper.getRuntimeExceptionDao(User.class);
		}
		return simpleUserDao;
	}

	/**
	 * find all users
	 * 
	 * @return List<User>
	 */
	public List<User> findAllUser() {
		List<User> datas = simpleUserDao.queryForAll();
		return datas;
	}

	/**
	 * insert user
	 * 
	 * @param User
	 */
	public int insertUser(User User) {
		return simpleUserDao.create(User);
	}

	/**
	 * delete all User
	 */
	public void deleteAllUser() {
		List<User> datas = findAllUser();
		if (datas == null)
			return;
		for (User data : datas) {
			deleteUser(data);
		}
	}

	/**
	 * update the User
	 */
	public void updateUser(User User) {
		// An id of -1 is treated as a user not yet stored, and the update is skipped.
		if (User == null||User.getId()==-1)
			return;
		simpleUserDao.update(User);
	}

	/**
	 * delete user and the user's data
	 * @param user
	 */
	public void deleteUser(User user) {
		if (user == null)
			return;
		// The application's current user is set to this user around the delete and cleared after
		// it, so on return no current user is set, whatever it was before.
		PogoWifiApplication.getInstance().setUser(user);
		// Read before the delete and compared with each Data row below, e.g. for user 5 every data
		// row with userId 5 is deleted.
		int userId = user.getId();
		simpleUserDao.delete(user);
		PogoWifiApplication.getInstance().setUser(null);
		
		 //delete the user's data
		List<Data> datas = DataDao.getInstance(context).findAllData();
		if(datas==null)return;
		for(Data data:datas){
			if(data==null)continue;
			if(data.getUserId()==userId){
				DataDao.getInstance(context).deleteData(data);
			}
		}
	}
}
