// Stand-in for the YWeatherGetter4a library's failure listener, written for this project's build
// and tests; it is not the library's code.
package zh.wang.android.apis.yweathergetter4a;

/**
 * Receives why a query failed, on the main thread. Exactly one method is called per failed query.
 */
public interface YahooWeatherExceptionListener {
    /**
     * The server could not be reached or the answer could not be read.
     */
    void onFailConnection(Exception e);

    /**
     * The answer arrived but is not the expected JSON.
     */
    void onFailParsing(Exception e);

    /**
     * The server does not know the place asked for.
     */
    void onFailFindLocation(Exception e);
}
