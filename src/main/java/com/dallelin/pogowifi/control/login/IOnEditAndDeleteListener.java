/*
 * Callbacks from course list rows, each given the row position.
 */
package com.dallelin.pogowifi.control.login;

public interface IOnEditAndDeleteListener {
	public void onEdit(int position);
	public void onDelete(int position);
	public void onFrontClicked(int position);
}
