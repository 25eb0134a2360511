/*
 * Stores one request as a table row: an action string, its data string, a pending flag and an
 * isNullResponseCorrect flag. The three shorter constructors fill in the missing values and all
 * end in the five-argument one, which sets every final field.
 */
package com.renvilia.spotlime.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class NetworkRequest {
	/**
	 * Public so that queries can name the column holding isPending, which is stored under this
	 * name instead of the field name.
	 */
	public final static String PENDING_COLUMN_NAME = "PENDING";

	/**
	 * ORMLite assigns the id on insert, so objects built by these constructors carry 0 until then.
	 */
	@DatabaseField(generatedId = true)
	private final long id;
	@DatabaseField(canBeNull = false)
	private final String action;
	/**
	 * Both action and data are non-null columns, so the null-filled instance from the no-arg
	 * constructor cannot be inserted as it is.
	 */
	@DatabaseField(canBeNull = false)
	private final String data;
	@DatabaseField(columnName = PENDING_COLUMN_NAME)
	private final boolean isPending;
	@DatabaseField
	private final boolean isNullResponseCorrect;

	public NetworkRequest() {
		this(null, null, false);
	}

	/**
	 * Sets isPending to false, so only the four- and five-argument constructors can create a
	 * pending request.
	 */
	public NetworkRequest(String action, String data, boolean isNullResponseCorrect) {
		this(0, action, data, false, isNullResponseCorrect);
	}

	public NetworkRequest(String action, String data, boolean isPending, boolean isNullResponseCorrect) {
		this(0, action, data, isPending, isNullResponseCorrect);
	}

	public NetworkRequest(long id, String action, String data, boolean isPending, boolean isNullResponseCorrect) {
		this.id = id;
		this.action = action;
		this.data = data;
		this.isPending = isPending;
		this.isNullResponseCorrect = isNullResponseCorrect;
	}

	public String getAction() {
		return action;
	}

	public String getData() {
		return data;
	}

	public boolean isPending() {
		return isPending;
	}

	public boolean isNullResponseCorrect() {
		return isNullResponseCorrect;
	}

	public long getId() {
		return id;
	}

	@Override
	public String toString() {
		return "NetworkRequest [id=" + id + ", action=" + action + ", data=" + data + ", isPending=" + isPending + ", isNullResponseCorrect="
				+ isNullResponseCorrect + "]";
	}
}
