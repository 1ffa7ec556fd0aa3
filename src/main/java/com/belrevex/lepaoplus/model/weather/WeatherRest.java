package com.belrevex.lepaoplus.model.weather;

import com.belrevex.lepaoplus.core.MCException;

/**
 * Coordinates arrive as strings, as taken from the location data.
 */
public interface WeatherRest {
    
    /**
     * 获取城市的天气数据, 参数从定位信息获取
     * @throws MCException
     */
    public Weather getWeatherData(String lan, String lag) throws MCException;
}
