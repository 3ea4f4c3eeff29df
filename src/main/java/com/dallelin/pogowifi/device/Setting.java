/*
 * Key/value settings kept in the `Settings` table. set() first looks the key up and then updates
 * or inserts it; get() returns the first row's value or a default.
 */
package com.dallelin.pogowifi.device;

public class Setting {
	public static void set(String key, String value) {
		Action a = Action.runAction(
        		ActionType.executeSQL, 
				"SELECT `value` FROM `Settings` WHERE `key`=?",
        		key
		);
		int n = DB.getSize(a);
        // Because set() checks for the key first, it never adds a second row for an existing key.
        if (n > 0) {
	        Action.runAction(
	        		ActionType.executeSQL,
	        		"UPDATE `Settings` SET `value`=? WHERE `key`=?", 
	        		value, key
        		);
        } else {
	        Action.runAction(
	        		ActionType.executeSQL,
	        		"INSERT INTO `Settings` (`key`, `value`) VALUES (?, ?)", 
	        		key, value
        		);        	
        }
    }
	
	public static String get(String key) {
		// A missing key yields the empty string.
		return get(key, "");
	}
	
	public static String get(String key, String defaultValue) {
		String v = defaultValue;
		
		Action a = Action.runAction(
				ActionType.executeSQL, 
				"SELECT `value` FROM `Settings` WHERE `key`=?",
				key
		);
		int cursorSize = DB.getSize(a);
		// When no row matches, the passed defaultValue is returned unchanged.
		if (cursorSize > 0) {
			v = DB.getData(a, 0, 0);
		}
		return v;
	}

}
