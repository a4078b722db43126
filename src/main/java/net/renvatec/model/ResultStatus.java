/*
 * Package-private Gson base model carrying a message and a status code. The status starts at -1
 * until JSON or setStatus supplies one.
 */
package net.renvatec.model;

import com.google.gson.annotations.SerializedName;

class ResultStatus {

	@SerializedName("message")
	private String message;

	@SerializedName("status")
	private int status = -1;
	
	public String getMessage() {
		return message;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public int getStatus() {
		return status;
	}

}
