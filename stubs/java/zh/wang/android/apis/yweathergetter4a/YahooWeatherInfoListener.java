// Stand-in for the YWeatherGetter4a library's listener, written for this project's build and
// tests; it is not the library's code.
package zh.wang.android.apis.yweathergetter4a;

/**
 * Receives the weather of a successful query, on the main thread.
 */
public interface YahooWeatherInfoListener {
    void gotWeatherInfo(WeatherInfo weatherInfo);
}
