/*
 * Immutable pair of a success flag and a message taken from a server reply.
 */
package com.torvaren.app.client.model;

public class ServerResponse {
	private boolean success = false;
	private String message;
	
	public ServerResponse(boolean success, String message) {
		this.success = success;
		this.message = message;
	}
	
	public boolean isSuccess() {
		return success;
	}
	
	public String getMessage() {
		return message;
	}
}
