/*
 * Holds one row of the tb_itmsConfig table, which ORMLite maps through the annotated fields: a URL
 * plus two user and password pairs, all stored as strings. The getters and setters only read and
 * write these fields.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import app.device.support.onu.bean.OnuBean;

@DatabaseTable(tableName = "tb_itmsConfig")
public final class ItmsConfig extends OnuBean {
	/**
	 * The column is created NOT NULL, and the same rule holds for all five fields, so saving a row
	 * with a null here is rejected by the database.
	 */
	@DatabaseField(dataType = DataType.STRING, canBeNull = false)
	private String url;
	@DatabaseField(dataType = DataType.STRING, canBeNull = false)
	private String acsUser;
	@DatabaseField(dataType = DataType.STRING, canBeNull = false)
	private String acsPassword;
	@DatabaseField(dataType = DataType.STRING, canBeNull = false)
	private String requestUser;
	@DatabaseField(dataType = DataType.STRING, canBeNull = false)
	private String requestPassword;

	/**
	 * ORMLite needs a no-argument constructor to build objects from query results.
	 */
	public ItmsConfig() {
	}

	/**
	 * Nothing here checks for null; the NOT NULL rule only applies when the row is saved.
	 */
	public ItmsConfig(final String url, final String acsUser,
			final String acsPassword, final String requestUser,
			final String requestPassword) {

		this.url = url;
		this.acsUser = acsUser;
		this.acsPassword = acsPassword;
		this.requestUser = requestUser;
		this.requestPassword = requestPassword;
	}

	public String getAcsPassword() {
		return acsPassword;
	}

	public String getAcsUser() {
		return acsUser;
	}

	public String getRequestPassword() {
		return requestPassword;
	}

	public String getRequestUser() {
		return requestUser;
	}

	public String getUrl() {
		return url;
	}

	public void setAcsPassword(final String acsPassword) {
		this.acsPassword = acsPassword;
	}

	public void setAcsUser(final String acsUser) {
		this.acsUser = acsUser;
	}

	public void setRequestPassword(final String requestPassword) {
		this.requestPassword = requestPassword;
	}

	public void setRequestUser(final String requestUser) {
		this.requestUser = requestUser;
	}

	public void setUrl(final String url) {
		this.url = url;
	}
}
