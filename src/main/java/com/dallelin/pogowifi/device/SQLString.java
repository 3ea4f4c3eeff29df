package com.dallelin.pogowifi.device;

/**
 * @file SQLString.java
 * @brief 全部的SQL语句
 */
public class SQLString {

	/**
	 * @see 创建一个表, 没有大小限制, 一个可以注册的设备列表
	 */
	public static final String CreateDeviceTable =
			"CREATE TABLE `Device`(" +
					"`deviceId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
					"`sn` TEXT(50) NOT NULL," +
					"`time` TEXT(50) NOT NULL," +
					"`code` TEXT(50) NOT NULL)";

	/**
	 * @see 创建一个表, 没有大小限制, 一个地点列表, 指定一个设备所在的区域
	 */
	public static final String CreatePositionTable =
			"CREATE TABLE `Position`(" +
					"`positionId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
					"`name` TEXT(50) NOT NULL," +
					"`latitude` TEXT(50) NOT NULL," +
					"`longitude` TEXT(50) NOT NULL)";

	/**
	 * @see 创建一个表, 没有大小限制, 一个设备采样所获得的数据
	 */
	public static final String CreateSampleTable =
			"CREATE TABLE `Sample`("+
					"`sampleId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
					"`addr` TEXT(50) NOT NULL,"+
					"`sn` TEXT(50) NOT NULL," +
					"`soil` TEXT(50) NOT NULL,"+
					"`posName` TEXT(50) NOT NULL,"+
					"`posLat` TEXT(50) NOT NULL,"+
					"`posLon` TEXT(50) NOT NULL,"+
					"`sampleTime` INTEGER NOT NULL," +
					"`moisture` TEXT(50) NOT NULL,"+
					"`conductivityTC` TEXT(50) NOT NULL,"+
					"`tempC` TEXT(50) NOT NULL,"+
					"`tempF` TEXT(50) NOT NULL,"+
					"`conductivity` TEXT(50) NOT NULL,"+
					"`realDielectric` TEXT(50) NOT NULL," +
					"`imagDielectric` TEXT(50) NOT NULL," +
					"`realDielectricTC` TEXT(50) NOT NULL," +
					"`imagDielectricTC` TEXT(50) NOT NULL)";
	
	/**
	 * @see 创建一个表, 没有大小限制, 其中包含设置的项目
	 */
	public static final String CreateSettingsTable =
			"CREATE TABLE `Settings`(`settingsId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
					"`key` TEXT(50) NOT NULL,"+
					"`value` TEXT(50) NOT NULL)";

	/**
	 * @see 在Device表中插入一个设备
	 */
	public static final String InsertDevice =
			"INSERT INTO `Device` (`sn`, `time`, `code`) VALUES (?, ?, ?)";

	/**
	 * @see 在Position表中插入一个定位
	 */
	public static final String InsertPosition =
			"INSERT INTO `Position` (`name`, `latitude`, `longitude`) VALUES (?, ?, ?)";

	/**
	 * @see 在Sample表中插入一个采样
	 */
	public static final String InsertSample =
			"INSERT INTO `Sample` (`addr`, `sn`, `soil`, `posName`, `posLat`, `posLon`, `sampleTime`, `moisture`, "
					+ "`conductivityTC`, `tempC`, `tempF`, `conductivity`, `realDielectric`, `imagDielectric`, `realDielectricTC`, `imagDielectricTC`) VALUES (%s, %s, %s, %s, %s, %s, "
					+ " %s, %s, %s, %s, %s,  %s, %s, %s, "
					+ " %s, %s)";

	/**
	 * @see 在Settings表中创建一个新的Key
	 */
	public static final String InsertSettings =
			"INSERT INTO `Settings` (`key`, `value`) VALUES (?, ?)";

	/**
	 * @see 在Settings表中更新Value
	 */
	public static final String UpdateSettings =
			"UPDATE `Settings` SET `value`=? WHERE `key`=?";

	/**
	 * @see 在Position表中更新Position的信息
	 */
	public static final String UpdatePosition =
			"UPDATE `Position` SET `name`=?, `latitude`=?, `longitude`=? WHERE `positionId`=?";

	/**
	 * @see 在Device表中删除一个设备
	 */
	public static final String DeleteDevice =
			"DELETE FROM `Device` WHERE `sn`=? ";

	/**
	 * @see 在Position表中删除一个定位
	 */
	public static final String DeletePosition =
			"DELETE FROM `Position` WHERE `positionId`=?";

	/**
	 * @see 在Sample表中删除一个采样
	 */
	public static final String DeleteSample =
			"DELETE FROM `Sample` WHERE `sampleId`=?";
			

	/**
	 * @see 在Sample表中删除全部数据
	 */
	public static final String DeleteSamples =
			"DELETE FROM `Sample` ";
			
			
	/**
	 * @see 在Settings表中查找Key对应的Value
	 */
	public static final String SelectSettingsByKey =
			"SELECT `value` FROM `Settings` WHERE `key`=?";
	
	/**
	 * @see 在Sample表中查找所有的Sample, 逆序
	 */
	public static final String SelectSamples =
			"SELECT `sampleId`, `addr`, `sn`, `soil`, `posName`, `posLat`, `posLon`, `sampleTime`"
					+ ", `moisture`, `conductivityTC`, `tempC`, `tempF`, `conductivity`, "
					+ "`realDielectric`, `imagDielectric`, `realDielectricTC`, `imagDielectricTC` "
					+ "FROM `Sample` ORDER BY `sampleTime` DESC";
					
	/**
	 * @see 在Device表中查找SN
	 */
	public static final String SelectDeviceBySn =
			"SELECT `sn`, `time`, `code` FROM `Device` WHERE `sn` = ?";
			
	/**
	 * @see 查找Device表中的全部设备
	 */
	public static final String SelectDevices =
			"SELECT `sn`, `time`, `code` FROM `Device` ";
			
	/**
	 * @see 在Position表中按名字查找Position
	 */
	public static final String SelectPositionByName =
			"SELECT `positionId`, `name`, `latitude`, `longitude` FROM `Position` WHERE `name` = ?";

	/**
	 * @see 查找Position表
	 */
	public static final String SelectPositions =
			"SELECT `positionId`, `name`, `latitude`, `longitude` FROM `Position`";
}
