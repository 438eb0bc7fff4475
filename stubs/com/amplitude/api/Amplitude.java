// Stand-in for the Amplitude SDK's Amplitude (com.amplitude.api): getInstance() gives the one client.
package com.amplitude.api;

public final class Amplitude {

	private static final AmplitudeClient CLIENT = new AmplitudeClient();

	private Amplitude() {
	}

	public static AmplitudeClient getInstance() {
		return CLIENT;
	}
}
