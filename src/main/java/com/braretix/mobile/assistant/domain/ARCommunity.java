package com.braretix.mobile.assistant.domain;

/**
 * A community as the AR view places it: name, position in degrees, price.
 */
public class ARCommunity {
	private String name;
	private double latitude;
	private double longitude;
	private String price;

	/**
	 * The price stays the server's text and is never parsed. Latitude and longitude are in
	 * degrees.
	 */
	public ARCommunity(String name, double latitude, double longitude, String price) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getPrice() {
		return price;
	}
}
