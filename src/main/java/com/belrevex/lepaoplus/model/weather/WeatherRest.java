package com.belrevex.lepaoplus.model.weather;

import com.belrevex.lepaoplus.core.MCException;

/**
 * The place arrives as a string, as taken from the location data.
 */
public interface WeatherRest {
    
    /**
     * 获取城市的天气数据, 城市从定位信息获取
     * @throws MCException
     */
    public Weather getWeatherData(String place, String date) throws MCException;
}
