/*
 * Checks that BrowserDetector.detectBrowser maps each of four response classes to its own fixed
 * label, and a null response to "Unknown".
 */
package net.jalvovia.response;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.http.headers.date.DateHeader;
import app.http.headers.date.FileDateHeader;
import app.http.headers.raw.RawHeader;
import app.http.headers.text.TextHeader;

public class BrowserDetectorTest {

    @Test
    public void eachResponseTypeGetsItsLabel() {
        assertEquals("Firefox", BrowserDetector.detectBrowser(new TextHeader(200, "OK")));
        assertEquals("Internet Explorer", BrowserDetector.detectBrowser(new RawHeader(200, "OK")));
        assertEquals("Safari 2.0", BrowserDetector.detectBrowser(new FileDateHeader(200, "OK")));
        assertEquals("Safari 3.0", BrowserDetector.detectBrowser(new DateHeader(200, "OK")));
        // A null argument yields a label rather than an exception.
        assertEquals("Unknown", BrowserDetector.detectBrowser(null));
    }
}
