/*
 * Action kinds passed to Action.runAction; the SQL helpers use executeSQL.
 */
package com.dallelin.pogowifi.device;

public enum ActionType {

	executeSQL,   // 执行SQL语句
	
	registerDevice, // 注册Device
	
	test   // 测试

}
