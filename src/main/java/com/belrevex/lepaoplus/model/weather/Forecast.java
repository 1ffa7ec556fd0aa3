package com.belrevex.lepaoplus.model.weather;

/**
 * One day's forecast. temperature reads "low~high", e.g. "18~26".
 */
public class Forecast {

	private String clouds;
	private String temperature;
	private String windSpeed;
	private String wear;

	public String getClouds() {
		return clouds;
	}

	public String getTemperature() {
		return temperature;
	}

	public String getWindSpeed() {
		return windSpeed;
	}

	public String getWear() {
		return wear;
	}
}
