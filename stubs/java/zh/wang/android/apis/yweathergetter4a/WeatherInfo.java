// Stand-in for the YWeatherGetter4a library's WeatherInfo, written for this project's build and
// tests; it is not the library's code.
package zh.wang.android.apis.yweathergetter4a;

import java.util.ArrayList;
import java.util.List;

/**
 * Weather of one place as YahooWeather reads it from the weather server. Temperatures are whole
 * degrees; Fahrenheit is computed from Celsius (C * 9 / 5 + 32, rounded). Icon addresses carry the
 * Yahoo condition code, e.g. "http://l.yimg.com/a/i/us/we/52/32.gif".
 */
public class WeatherInfo {

    static final String URL_ICONOS = "http://l.yimg.com/a/i/us/we/52/";

    /**
     * The library's WeatherInfo also carries condition text, wind, atmosphere, astronomy and
     * fuller location details. This stub keeps only the city, the current temperature and
     * condition code, and the forecast days, so those other getters do not exist here.
     */
    private String locationCity;
    private int currentTempC;
    private int currentCode;
    private List<ForecastInfo> forecastInfoList = new ArrayList<ForecastInfo>();

    WeatherInfo() {
    }

    public String getLocationCity() {
        return locationCity;
    }

    public int getCurrentTempC() {
        return currentTempC;
    }

    public int getCurrentTempF() {
        return aFahrenheit(currentTempC);
    }

    public String getCurrentConditionIconURL() {
        return urlIcono(currentCode);
    }

    /**
     * Forecast days in order; entry 0 is today.
     */
    public List<ForecastInfo> getForecastInfoList() {
        return forecastInfoList;
    }

    void setLocationCity(String locationCity) {
        this.locationCity = locationCity;
    }

    void setCurrentTempC(int currentTempC) {
        this.currentTempC = currentTempC;
    }

    void setCurrentCode(int currentCode) {
        this.currentCode = currentCode;
    }

    static int aFahrenheit(int gradosC) {
        return (int) Math.round(gradosC * 9 / 5.0 + 32);
    }

    static String urlIcono(int codigo) {
        return URL_ICONOS + codigo + ".gif";
    }

    /**
     * One forecast day: high and low temperature and the Yahoo condition code.
     */
    public static class ForecastInfo {
        private int forecastTempHighC;
        private int forecastTempLowC;
        private int forecastCode;

        ForecastInfo(int forecastTempHighC, int forecastTempLowC, int forecastCode) {
            this.forecastTempHighC = forecastTempHighC;
            this.forecastTempLowC = forecastTempLowC;
            this.forecastCode = forecastCode;
        }

        public int getForecastTempHighC() {
            return forecastTempHighC;
        }

        public int getForecastTempLowC() {
            return forecastTempLowC;
        }

        public int getForecastTempHighF() {
            return aFahrenheit(forecastTempHighC);
        }

        public int getForecastTempLowF() {
            return aFahrenheit(forecastTempLowC);
        }

        public String getForecastConditionIconURL() {
            return urlIcono(forecastCode);
        }
    }
}
