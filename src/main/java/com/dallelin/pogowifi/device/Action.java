/*
 * Bundles one SQL statement with its arguments and collects its results: runAction builds the
 * Action, hands it to DB.run on the calling thread and returns it with outputs filled.
 */
package com.dallelin.pogowifi.device;

import java.util.Vector;

/**
 * One statement run on the device tables (see DB). After a SELECT, outputs holds one String[]
 * per row; after an INSERT, outputs.get(0) is the new row id.
 */
public class Action {

	public ActionType type;
	public String sql;
	public Object[] inputs;
	/**
	 * DB.run only ever appends, so running the same Action twice leaves both result sets here; an
	 * unrun or non-executeSQL action keeps it empty.
	 */
	public Vector<Object> outputs = new Vector<Object>();

	public Action(ActionType type, String sql, Object... inputs) {
		this.type = type;
		this.sql = sql;
		this.inputs = inputs;
	}

	/**
	 * Runs the SQL with its arguments bound, in order, to the "?" marks.
	 */
	public static Action runAction(ActionType type, String sql, Object... args) {
		Action action = new Action(type, sql, args);
		DB.run(action);
		return action;
	}
}
