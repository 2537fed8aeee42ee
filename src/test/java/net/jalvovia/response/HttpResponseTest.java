/*
 * Tests how HttpResponse.parseHeaders spreads raw header text over named fields, a list of
 * leftover headers and Via hops. It also checks how both date setters read two formats, how
 * getHost cuts a URL, and where getInputStream and getSize take the body from. It defines the
 * timestamp constant and the readAll helper that FileDateHeaderTest imports.
 */
package net.jalvovia.response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpResponseTest {

    /**
     * Epoch milliseconds that the GMT date strings in these tests parse to.
     */
    public static final long MON_09_APR_2012_090130_GMT = 1333962090000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sizes the array from available() and fills it with one read; a stream reporting nothing
     * available gives an empty array.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        byte[] bytes = new byte[in.available()];
        in.read(bytes);
        return bytes;
    }

    @Test
    public void parseHeadersFillsFieldsHeadersAndViaHops() {
        HttpResponse response = new HttpResponse(200, "OK");
        // The text mixes known fields, a lower-case name, a line with no colon, an unknown header
        // repeated around another, and a Via header with two hops, so one parse covers each path.
        response.parseHeaders("HTTP/1.1 200 OK\r\n"
                + "Content-Type: video/mp4\r\n"
                + "Content-Length: 1,234\r\n"
                + "etag: \"abc\"\r\n"
                + "X-Foo: bar\r\n"
                + "Server: Apache\r\n"
                + "Date: Mon, 09 Apr 2012 09:01:30 GMT\r\n"
                + "Last-Modified: Mon, 09-Apr-2012 09:01:30 GMT\r\n"
                + "Expires: 0\r\n"
                + "this is junk\r\n"
                + "Location: http://example.com/next\r\n"
                + "~U: /video.mp4\r\n"
                + "X-Foo: baz\r\n"
                + "Via: HTTP/1.1 proxy1, 1.0 proxy2\r\n");

        // The first line of the text is what getCharset returns.
        assertEquals("HTTP/1.1 200 OK", response.getCharset());
        assertEquals("video/mp4", response.getContentType());
        assertTrue(response.isStreamable());
        // The comma in "1,234" is dropped before the number is taken.
        assertEquals(1234, response.getContentLength());
        // The lower-case "etag" still fills the ETag field, with its quotes kept.
        assertEquals("\"abc\"", response.getEtag());
        assertEquals("Apache", response.getServer());
        assertEquals(MON_09_APR_2012_090130_GMT, response.getDate().getTime());
        assertEquals(MON_09_APR_2012_090130_GMT, response.getLastModified().getTime());
        assertEquals("http://example.com/next", response.getLocation());
        // The "~U" line fills getUri.
        assertEquals("/video.mp4", response.getUri());

        List<HeaderEntry> headers = response.getHeaders();
        // Known names went to fields and the colon-less junk line was dropped, leaving three
        // entries in input order: X-Foo twice, with Expires between.
        assertEquals(3, headers.size());
        assertEquals("X-Foo", headers.get(0).getName());
        assertEquals("bar", headers.get(0).getValue());
        assertEquals("Expires", headers.get(1).getName());
        assertEquals("0", headers.get(1).getValue());
        assertEquals("X-Foo", headers.get(2).getName());
        assertEquals("baz", headers.get(2).getValue());

        List<HttpResponse.ViaEntry> hops = response.getViaEntries();
        assertEquals(2, hops.size());
        assertEquals("HTTP", hops.get(0).getProtocol());
        assertEquals("1.1", hops.get(0).getVersion());
        assertEquals("proxy1", hops.get(0).getHost());
        // The second hop, "1.0 proxy2", names no protocol, so protocol is null and 1.0 is the
        // version.
        assertNull(hops.get(1).getProtocol());
        assertEquals("1.0", hops.get(1).getVersion());
        assertEquals("proxy2", hops.get(1).getHost());

        response.setContentType("text/html");
        // isStreamable follows the current content type: video/mp4 gave true, and text/html gives
        // false.
        assertFalse(response.isStreamable());
    }

    @Test
    public void contentLengthThatIsNotANumberIsSkippedAndTheLinesAfterItParsed() {
        HttpResponse response = new HttpResponse(200, "OK");
        // Lines here end in bare newlines; the unreadable length leaves the default 0, and Server
        // is still parsed.
        response.parseHeaders("Content-Length: many\nServer: Apache\n");
        assertEquals(0, response.getContentLength());
        assertEquals("Apache", response.getServer());
    }

    @Test
    public void datesParseBothFormsAndKeepTheOldValueOtherwise() {
        HttpResponse response = new HttpResponse(200, "OK");
        response.setDate("Mon, 09 Apr 2012 09:01:30 GMT");
        response.setLastModified("Mon, 09-Apr-2012 09:01:30 GMT");
        assertEquals(MON_09_APR_2012_090130_GMT, response.getDate().getTime());
        assertEquals(MON_09_APR_2012_090130_GMT, response.getLastModified().getTime());

        response.setDate("Mon, 09-Apr-2012 09:01:30 GMT");
        response.setLastModified("Mon, 09 Apr 2012 09:01:30 GMT");
        assertEquals(MON_09_APR_2012_090130_GMT, response.getDate().getTime());
        assertEquals(MON_09_APR_2012_090130_GMT, response.getLastModified().getTime());

        // A string in neither form leaves both earlier dates unchanged rather than clearing them.
        response.setDate("yesterday");
        response.setLastModified("yesterday");
        assertEquals(MON_09_APR_2012_090130_GMT, response.getDate().getTime());
        assertEquals(MON_09_APR_2012_090130_GMT, response.getLastModified().getTime());
    }

    @Test
    public void getHostCutsAtTheFirstSlashAfterTheHost() {
        HttpResponse response = new HttpResponse(200, "OK");
        response.setUrl("http://example.com/a/b");
        assertEquals("http://example.com", response.getHost());
        // Without a scheme the host is cut at the first slash; a URL with no path comes back
        // whole.
        response.setUrl("example.com/a");
        assertEquals("example.com", response.getHost());
        response.setUrl("http://example.com");
        assertEquals("http://example.com", response.getHost());
    }

    @Test
    public void inMemoryBodyIsReadFromTheStartEveryTime() throws IOException {
        HttpResponse response = new HttpResponse(200, "OK");
        response.setBody("hello".getBytes("UTF-8"));
        assertEquals("hello", new String(readAll(response.getInputStream()), "UTF-8"));
        // The second read also gets all five bytes, so each call starts a new stream at the
        // beginning of the body.
        assertEquals("hello", new String(readAll(response.getInputStream()), "UTF-8"));
    }

    @Test
    public void bodyComesFromTheLocalPathOrElseTheUrl() throws IOException {
        File file = folder.newFile("body.bin");
        byte[] content = "file body".getBytes("UTF-8");
        Files.write(file.toPath(), content);

        HttpResponse local = new HttpResponse(200, "OK");
        local.setLocalPath(file.getPath());
        assertArrayEquals(content, readAll(local.getInputStream()));
        // getSize reports the file's 9 bytes here.
        assertEquals(content.length, local.getSize());

        HttpResponse fromUrl = new HttpResponse(200, "OK");
        // With no local path set, setUrl given a plain file path still supplies the body.
        fromUrl.setUrl(file.getPath());
        assertArrayEquals(content, readAll(fromUrl.getInputStream()));
    }

    @Test
    public void withNoBodySizeIsContentLengthAndThereIsNoStream() {
        HttpResponse response = new HttpResponse(200, "OK");
        response.setContentLength(42);
        assertEquals(42, response.getSize());
        // With no body, local path or URL set, getSize falls back to the content length and
        // getInputStream returns null.
        assertNull(response.getInputStream());
    }

    @Test
    public void viaEntryParse2SplitsProtocolAndVersion() {
        HttpResponse.ViaEntry withProtocol = new HttpResponse.ViaEntry();
        // parse2 splits at the slash into protocol and version; without a slash the whole text is
        // the version.
        withProtocol.parse2("HTTP/1.1");
        assertEquals("HTTP", withProtocol.getProtocol());
        assertEquals("1.1", withProtocol.getVersion());

        HttpResponse.ViaEntry versionOnly = new HttpResponse.ViaEntry();
        versionOnly.parse2("1.1");
        assertNull(versionOnly.getProtocol());
        assertEquals("1.1", versionOnly.getVersion());
    }
}
