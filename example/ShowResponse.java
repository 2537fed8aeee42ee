/*
 * Reads the header text named by the first argument as UTF-8 and lets FileDateHeader.parseHeaders
 * fill the object's fields. It then prints each field, the leftover headers, the Via hops and the
 * browser label, in that order. With two more arguments it points the same object at a local file
 * and offset, and prints what getInputStream yields.
 */
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.http.headers.date.FileDateHeader;
import net.jalvovia.response.BrowserDetector;
import net.jalvovia.response.HeaderEntry;
import net.jalvovia.response.HttpResponse;

/**
 * Parses raw header text into a FileDateHeader and prints what it holds. Given a local file and
 * an offset, it also prints the Content-Length bytes that getInputStream reads from there.
 * Usage: ShowResponse HEADER_FILE [LOCAL_FILE OFFSET]
 */
public class ShowResponse {

    public static void main(String[] args) throws Exception {
        FileDateHeader response = new FileDateHeader(200, "OK");
        response.parseHeaders(new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8"));

        // getCharset holds the first line of the parsed text, as HttpResponseTest shows, hence the
        // "Status line" label.
        System.out.println("Status line:    " + response.getCharset());
        System.out.println("Content-Type:   " + response.getContentType() + " (streamable: " + response.isStreamable() + ")");
        System.out.println("Content-Length: " + response.getContentLength());
        System.out.println("ETag:           " + response.getEtag());
        System.out.println("Server:         " + response.getServer());
        System.out.println("Date:           " + response.getDate());
        System.out.println("Last-Modified:  " + response.getLastModified());
        // Only headers that parseHeaders did not map to a field appear here, in input order with
        // repeats kept.
        for (HeaderEntry header : response.getHeaders())
            System.out.println("Other header:   " + header.getName() + ": " + header.getValue());
        for (HttpResponse.ViaEntry hop : response.getViaEntries())
            System.out.println("Via hop:        protocol " + hop.getProtocol() + ", version " + hop.getVersion() + ", host " + hop.getHost());
        System.out.println("Browser:        " + BrowserDetector.detectBrowser(response));

        if (args.length > 2) {
            // Path and offset must both be set before getInputStream reads from them; a
            // non-numeric offset throws NumberFormatException.
            response.setLocalPath(args[1]);
            response.setOffset(Integer.parseInt(args[2]));
            InputStream in = response.getInputStream();
            // The buffer is sized from available() and filled by one read, as readAll in the tests
            // does.
            byte[] slice = new byte[in.available()];
            in.read(slice);
            System.out.println("Slice of " + args[1] + " from " + args[2] + " (" + slice.length + " bytes):");
            System.out.println(new String(slice, "UTF-8"));
        }
    }
}
