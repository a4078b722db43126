/*
 * Gson model that adds a function code, name, special code, encode string and protocol version to
 * the message and status inherited from ResultStatus. It is filled either by JSON deserialization
 * through the SerializedName keys or by its setters.
 */
package net.renvatec.model;

import com.google.gson.annotations.SerializedName;

public class FunctionInfo extends ResultStatus {
	@SerializedName("function_code")
	private long functionCode;

	@SerializedName("function_name")
	private String functionName;

	@SerializedName("functionspecial_code")
	private String functionSpecialCode;

	@SerializedName("function_encode")
	private String functionEncode;

	/**
	 * Stays -1 when the JSON omits protocol_version and Gson builds the object through its
	 * no-argument constructor.
	 */
	@SerializedName("protocol_version")
	private int protocolVersion = -1;

	/**
	 * The int argument widens into the long field. Codes beyond int range can only arrive through
	 * JSON.
	 */
	public void setFunctionCode(int functionCode) {
		this.functionCode = functionCode;
	}

	public void setFunctionEncode(String functionEncode) {
		this.functionEncode = functionEncode;
	}

	public long getFunctionCode() {
		return functionCode;
	}

	public void setProtocolVersion(int protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public String getFunctionEncode() {
		return functionEncode;
	}

	public void setFunctionSpecialCode(String functionSpecialCode) {
		this.functionSpecialCode = functionSpecialCode;
	}

	public String getFunctionName() {
		return functionName;
	}

	public String getFunctionSpecialCode() {
		return functionSpecialCode;
	}

	public int getProtocolVersion() {
		return protocolVersion;
	}

}
