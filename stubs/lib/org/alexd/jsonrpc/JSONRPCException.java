package org.alexd.jsonrpc;

/*
 * Stand-in for the android-json-rpc library's JSONRPCException: an error answer or a failed call.
 * */
public class JSONRPCException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONRPCException(String message) {
		super(message);
	}

	public JSONRPCException(String message, Throwable cause) {
		super(message, cause);
	}
}
