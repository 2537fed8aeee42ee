/*
 * Maps a response to a fixed browser label by testing its runtime type against four header classes
 * in order. The first match wins, and anything else gives "Unknown".
 */
package net.jalvovia.response;

import app.http.headers.date.DateHeader;
import app.http.headers.date.FileDateHeader;
import app.http.headers.raw.RawHeader;
import app.http.headers.text.TextHeader;

public class BrowserDetector {

    public static String detectBrowser(HttpResponse response) {
        String browser = "Unknown";
        if (response instanceof TextHeader) {
            browser = "Firefox";
        } else if (response instanceof RawHeader) {
            browser = "Internet Explorer";
        } else if (response instanceof FileDateHeader) {
            browser = "Safari 2.0";
        } else if (response instanceof DateHeader) {
            browser = "Safari 3.0";
        }
        return browser;
    }
}
