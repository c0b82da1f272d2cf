package org.alexd.jsonrpc;

/*
 * Stand-in for the android-json-rpc library's JSONRPCParams: the protocol versions.
 * */
public class JSONRPCParams {

	public enum Versions {
		VERSION_1,
		VERSION_2
	}
}
