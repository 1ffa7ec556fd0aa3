package com.belrevex.lepaoplus.model.weather;

import java.util.List;

/**
 * Weather of a place: forecasts.get(0) is today, then one per following day.
 */
public class Weather {

	private String location;
	private List<Forecast> forecasts;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public List<Forecast> getForecasts() {
		return forecasts;
	}
}
