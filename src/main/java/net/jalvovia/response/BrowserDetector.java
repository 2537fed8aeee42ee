package net.jalvovia.response;

import app.http.headers.date.DateHeader;
import app.http.headers.date.FileDateHeader;
import app.http.headers.raw.RawHeader;
import app.http.headers.text.TextHeader;

/**
 * Derives a browser label from the runtime type of a response.
 */
public class BrowserDetector {

    /**
     * Returns "Unknown" for null or for a type that matches none of the checks.
     */
    public static String detectBrowser(HttpResponse out) {
        String browser = "Unknown";
        // The first matching type wins, so a type that matches two checks gets the earlier label.
        if (out instanceof TextHeader) {
            browser = "Firefox";
        } else if (out instanceof RawHeader) {
            browser = "Internet Explorer";
        } else if (out instanceof FileDateHeader) {
            browser = "Safari 2.0";
        } else if (out instanceof DateHeader) {
            browser = "Safari 3.0";
        }
        return browser;
    }
}
