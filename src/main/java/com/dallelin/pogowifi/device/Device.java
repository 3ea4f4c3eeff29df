/*
 * Keeps the local list of registered devices in the Device table, through SQL actions run by
 * Action.runAction and read back with DB. registerDevice checks a supplied code against
 * EcoUtils.makeVerifyCode and then calls add. add queries by serial first, so this path stores
 * each serial at most once.
 */
package com.dallelin.pogowifi.device;

import java.util.Vector;

public class Device {

	/** 添加一个设备到本地数据库
	 * @param 设备的SN号
	 * @return 是否成功
	 * @see 该函数在已注册设备列表中添加一个设备
	 */
	public static boolean add(String sn) {
		// A serial that is already present is left untouched, and false is returned.
		if (isSnExist(sn) == false) {
			String time = String.format("%d", System.currentTimeMillis() / 1000);
			// The stored code is the MD5 hex of a string built from the serial and the insert time
			// in seconds.
			String code = String.format("Eco%s@%s", sn, time);
			code = EcoUtils.toMd5(code);
			Action.runAction(ActionType.executeSQL,
					SQLString.InsertDevice,
					sn, time, code);
			return true;
		}
		return false;
	}

	/** 删除一个设备
	 * @param 设备的SN号
	 * @see 该函数在已注册设备列表中删除一个设备
	 */
	public static void delete(String sn) {
		Action.runAction(ActionType.executeSQL,
				SQLString.DeleteDevice,
				sn);
	}

	/** 查询设备是否已注册
	 * @param sn 设备的SN号
	 * @return 是否存在
	 */
	public static boolean isSnExist(String sn) {
		Action action = Action.runAction(ActionType.executeSQL,
				SQLString.SelectDeviceBySn,
				sn);
		return DB.getSize(action) > 0;
	}


	/** 获取全部已注册设备
	 * @return 设备的SN号列表
	 */
	public static Vector<String> getDevices() {
		Action action = Action.runAction(ActionType.executeSQL,
				SQLString.SelectDevices);
		int size = DB.getSize(action);
		Vector<String> devices = new Vector<String>();
		for (int i = 0; i < size; ++i) {
			String sn = DB.getData(action, i, 0);
			devices.add(sn);
		}
		return devices;
	}
	
	
	/** 注册设备
	 * @param sn: 设备的序列号
	 * @param code: 验证码
	 * @return 是否成功
	 * @see 验证码正确时，该函数在已注册列表中添加一个设备
	 */
	public static boolean registerDevice(String sn, String code) {
		boolean result = false;
		String myCode = EcoUtils.makeVerifyCode(sn);
		if (code.equals(myCode)) {
			Device.add(sn);
			result = true;
		}
		return result;
	}
	
	
}
