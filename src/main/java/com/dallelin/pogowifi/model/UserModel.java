/*
 * Plain data holder for the signed-in user. Gson fills the fields by name from the cloud's login
 * reply, and the app reads and changes them through getters and setters named after the fields, so
 * renaming a field changes which JSON key fills it. The three company date fields stay as unparsed
 * text.
 */
package com.dallelin.pogowifi.model;

/**
 * The login reply of the cloud (filled by Gson, so the field names are its JSON keys), plus the
 * local userType and user_psw.
 */
public class UserModel {

	/**
	 * Gson sets only the keys it finds, so an int field missing from the JSON stays 0 and a String
	 * field stays null.
	 */
	private int user_id;
	private int user_status;
	private int company_status;
	private int use_metric;
	private String company_id;
	private String user_email;
	private String user_name;
	private String user_role;
	private String company_started_at;
	private String company_ended_at;
	private String company_expired_at;
	/**
	 * These two hold values the app sets itself; Gson leaves them at 0 and null unless the JSON
	 * carries keys with the same names.
	 */
	private int userType;
	private String user_psw;

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getUser_status() {
		return user_status;
	}

	public void setUser_status(int user_status) {
		this.user_status = user_status;
	}

	public int getCompany_status() {
		return company_status;
	}

	public void setCompany_status(int company_status) {
		this.company_status = company_status;
	}

	public int getUse_metric() {
		return use_metric;
	}

	public void setUse_metric(int use_metric) {
		this.use_metric = use_metric;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getUser_email() {
		return user_email;
	}

	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_role() {
		return user_role;
	}

	public void setUser_role(String user_role) {
		this.user_role = user_role;
	}

	public String getCompany_started_at() {
		return company_started_at;
	}

	public void setCompany_started_at(String company_started_at) {
		this.company_started_at = company_started_at;
	}

	public String getCompany_ended_at() {
		return company_ended_at;
	}

	public void setCompany_ended_at(String company_ended_at) {
		this.company_ended_at = company_ended_at;
	}

	public String getCompany_expired_at() {
		return company_expired_at;
	}

	public void setCompany_expired_at(String company_expired_at) {
		this.company_expired_at = company_expired_at;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getUser_psw() {
		return user_psw;
	}

	public void setUser_psw(String user_psw) {
		this.user_psw = user_psw;
	}
}
