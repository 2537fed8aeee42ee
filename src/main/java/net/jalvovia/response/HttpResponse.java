/*
 * Holds one HTTP response: a status code and text, typed fields filled from headers, and a body
 * that is either kept in memory or loaded from a local file on demand. parseHeaders reads a raw
 * header block one line at a time. It sends known keys to typed setters and Via values to
 * parseVia, and keeps every other key as a HeaderEntry in arrival order. Date values go through
 * per-thread formatters that try two patterns. A one-byte body is treated as "no body", so getSize
 * falls back to contentLength and getInputStream loads the file at getLocalPath once, then caches
 * and rewinds that stream on each call.
 */
package net.jalvovia.response;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * bean object to hold an http response.
 */
public class HttpResponse implements HttpResource{

    /**
     * In this class it is used only to report lines that parseHeaders can neither split as a
     * header nor match as a status line.
     */
    protected static final Logger log = Logger.getLogger(HttpResponse.class);

    /**
     * Used with find(), so the match may sit anywhere in the line. "HTTP/1.1 200 OK" matches.
     * "HTTP/1.1 200" does not, because parseHeaders trims the line first and the pattern needs a
     * space after the code.
     */
    public static final Pattern statusLinePattern = Pattern.compile(".*/\\d\\.\\d \\d+ .*");

    /**
     * Only the constructor and setStatusCode set this; parseHeaders never reads a code from the
     * status line.
     */
    private int statusCode;
    /**
     * When null, getLocalPath returns url instead, and getInputStream opens whatever path that
     * yields.
     */
    private String localPath;
    private String contentType;
    private String uri;
    private String etag;
    private String poweredBy;
    private String server;
    private String url;
    private String contentEncoding;
    private String location;
    /**
     * parseHeaders stores the whole matched status line here, for example "HTTP/1.1 200 OK".
     */
    private String charset;
    /**
     * Stays null until getViaEntries first runs, which creates it. Entries from several Via
     * headers add up in this one list.
     */
    private ArrayList<ViaEntry> viaEntries;

    /**
     * Only setMaxAge sets this; a "max-age" header line goes into headers instead.
     */
    private int maxAge;

    /**
     * getSize returns this in place of the body length while the body is still the one-byte
     * placeholder.
     */
    private long contentLength;

    private Date date;
    private Date lastModified;

    /**
     * Keeps every header not routed to a field, in arrival order. Repeated names are all kept,
     * unlike field-mapped keys, where a later value overwrites an earlier one.
     */
    private ArrayList<HeaderEntry> headers = new ArrayList();

    /**
     * The single zero byte marks "no body yet": getSize and getInputStream test for length 1, so a
     * real one-byte body is handled the same way.
     */
    protected byte[] body = new byte[]{0};

    /**
     * Built once by getInputStream and then reused. Replacing the body with setBody afterwards
     * does not rebuild it.
     */
    protected ByteArrayInputStream inputStream = null;

    protected String text;

    /**
     * Derived only inside setContentType, never set directly.
     */
    protected boolean streamable;

    /**
     * Sets only the status code and text. Header fields stay unset until parseHeaders is called.
     */
    protected HttpResponse(int statusCode, String text){
        setStatusCode(statusCode);
        setText(text);
    }

    public List<String> parseHeaders(String headers){
        List<String> out = new ArrayList();
        try {
            BufferedReader reader = new BufferedReader(new StringReader(headers));
            String line = null;
            while((line = reader.readLine()) != null){
                line = line.trim();
                if(line.length() > 0) {
                    int colonLoc = line.indexOf(":");
                    // A colon at index 0, or no colon at all, sends the line to the status-line
                    // check below. A status line that contains a colon, such as "HTTP/1.1 301
                    // Moved: x", is split as a header instead.
                    if (colonLoc > 0) {
                        String key = line.substring(0, colonLoc);
                        String value = line.substring(colonLoc+1).trim();
                        // Comparisons are case-sensitive except for ETag and Via. For example,
                        // "content-type" skips setContentType and lands in the generic header
                        // list.
                        if(key.equals("Content-Type")){
                            setContentType(value);
                        } else
                        if(key.equals("~U")){
                            setUri(value);
                        } else
                        if(key.equals("Content-Length")){
                            // Uses the default locale's format and reads only the leading number,
                            // so "1024 bytes" gives 1024. longValue drops any fraction.
                            NumberFormat f = NumberFormat.getInstance();
                            // A value that is not a number is printed and skipped, and the lines
                            // after it are still parsed.
                            try {
                                Number n = f.parse(value);
                                setContentLength(n.longValue());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else
                        if(key.equalsIgnoreCase("ETag")){
                            setEtag(value);
                        } else
                        if(key.equals("X-Powered-By")){
                            setPoweredBy(value);
                        } else
                        if(key.equals("Server")){
                            setServer(value);
                        } else
                        if(key.equals("Date")){
                            // If neither date pattern parses the value, the previous date is kept.
                            setDate(value);
                        } else
                        if(key.equals("Content-Encoding")){
                            setContentEncoding(value);
                        } else
                        if(key.equals("Location")){
                            setLocation(value);
                        } else
                        if(key.equals("Last-Modified")){
                            setLastModified(value);
                        } else
                        if(key.equals("Expires")){
                            // This branch and every later one except Via add the same HeaderEntry
                            // the final else would add. Naming a key here therefore changes
                            // nothing by itself.
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("Cache-Control")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("Accept-Ranges")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("Pragma")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("Vary")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("Age")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("P3P")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("max-age")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("Allow")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equalsIgnoreCase("Via")){
                            // Via is matched case-insensitively and is not added to headers; it
                            // only fills the ViaEntry list.
                            parseVia(value);
                        } else
                        if(key.equals("X-Machine")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("Cache-Controller")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("Content-Location")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("TCN")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("nnCoection")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("X-Pad")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("Cneonction")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("X-AspNet-Version")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("X-Message1")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("content-disposition")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("Content-Transfer-Encoding")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("X-FB-Host")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("AdServer")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("X-Cache")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("X-Cache-Lookup")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("X-N")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("X-Server")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("X-Px")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("PICS-Label")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("X-WR-MODIFICATION")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("X-IBS-CCDS-VERSION")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("X-IBS-CCDS-ORIGIN")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("GawkerHost")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("GawkerApplicationHost")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("GawkerApplication")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("x-amz-id-2")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("x-amz-request-id")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("CW-Server")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("Warning")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("DL_S")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("Edge-Control")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("Content-Language")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("X-Function")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("COMMERCE-SERVER-SOFTWARE")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("Xonnection")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("Supported")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("Mime-Version")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("X-Netacuity")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("wtid")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("S")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("s")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("Keep-Alive")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("Transfer-Encoding")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else
                        if(key.equals("X-TraceID")){
                            this.headers.add(new HeaderEntry(key, value));
                        } else {
                            // Any key not named above, including duplicates, is appended here.
                            this.headers.add(new HeaderEntry(key, value));
                        }
                    } else {
                        // Lines that do not match the pattern are dropped after logging, so
                        // nothing of them is kept on the object.
                        if(statusLinePattern.matcher(line).find()){
                            setCharset(line);
                        } else {
                            log.error("Unparsed: " + line);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Each comma-separated hop is split at its first space into a version part and an address. For
     * example, "1.1 proxy1, HTTP/1.0 proxy2" gives version "1.1" with no protocol and host
     * "proxy1", then protocol "HTTP", version "1.0" and host "proxy2". A hop with no space is
     * skipped. New entries are appended to any already present.
     */
    private void parseVia(String value) {
        String[] viaLines = value.split(",");
        for(String v: viaLines){
            v = v.trim();
            int s = v.indexOf(" ");
            if(s > 0) {
                ViaEntry viaEntry = new ViaEntry();
                viaEntry.parse2(v.substring(0, s));
                viaEntry.setAddress(v.substring(s + 1));
                getViaEntries().add(viaEntry);
            }
        }
    }

    /**
     * Creates the list on first use, so callers never get null. The live list is returned, so
     * changes by callers show up here.
     */
    public List<ViaEntry> getViaEntries() {
        if(viaEntries == null){
            viaEntries = new ArrayList();
        }
        return viaEntries;
    }

    /**
     * Returns the internal list itself, so callers can change the stored headers through it.
     */
    public List<HeaderEntry> getHeaders() {
        return headers;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * streamable is recomputed on every call with case-sensitive prefix checks. "video/mp4" gives
     * true, "Video/mp4" gives false, and null gives false.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
        streamable = getContentType() != null && (getContentType().startsWith("video") || getContentType().startsWith("application/x-shockwave-flash") || getContentType().startsWith("application/vnd.ms-asf"));
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getPoweredBy() {
        return poweredBy;
    }

    public void setPoweredBy(String poweredBy) {
        this.poweredBy = poweredBy;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(long millis) {
        this.date = new Date(millis);
    }

    /**
     * Tries "Sun, 06 Nov 1994 08:49:37 GMT" style first, then the dashed form "Sun, 06-Nov-1994
     * 08:49:37 GMT". SimpleDateFormat.parse(String) reads from the start of the text and ignores
     * anything after a match.
     */
    public void setDate(String date) {
        try {
            // Day and month names are read in English, whatever the default locale.
            this.date = dateFormat.get().parse(date);
        } catch (ParseException e) {
            try {
                this.date = legacyDateFormat.get().parse(date);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(long millis) {
        this.lastModified = new Date(millis);
    }

    /**
     * Same two-pattern parse as setDate(String). When both fail, the previous value stays.
     */
    public void setLastModified(String lastModified) {
        try {
            this.lastModified = dateFormat.get().parse(lastModified);
        } catch (ParseException e) {
            try {
                this.lastModified = legacyDateFormat.get().parse(lastModified);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * With no local path set, the URL itself is used as a file path. Unless a file exists under
     * that name, getInputStream then returns null.
     */
    public String getLocalPath() {
        return localPath == null ? url : localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHost() {
        String host = url;
        if(url != null){
            int pos = url.indexOf("//");
            if(pos == -1){
                pos = 0;
            } else {
                pos += 2;
            }
            int slashPos = url.substring(pos).indexOf('/');
            if(slashPos != -1){
                host = url.substring(0, slashPos+pos);
            }
        }
        return host;
    }

    protected byte[] getBody() {
        return body;
    }

    public void setBody(byte body[]) {
        this.body = body;
    }

    /**
     * The placeholder body reports contentLength, cast to int. For example, Content-Length 5000
     * gives 5000, while a three-byte body gives 3 whatever the header says.
     */
    public int getSize() {
        return (int)(getBody().length == 1 ? getContentLength() : getBody().length);
    }

    /**
     * On the first call, a body longer than one byte is wrapped directly. Otherwise the readable
     * file at getLocalPath is read whole into body, which replaces the placeholder. If neither
     * works, null is returned and the next call tries again. All callers share the same stream
     * object.
     */
    public InputStream getInputStream() {
        if(inputStream == null){
            if(getBody().length > 1){
                inputStream = new ByteArrayInputStream(getBody());
            } else {
                if(getLocalPath() != null){
                    File file = new File(getLocalPath());
                    if(file.exists() && file.isFile() && file.canRead()){
                        FileInputStream fin = null;
                        try {
                            fin = new FileInputStream(file);
                            // The array is sized from the file length at this moment. readFully
                            // throws EOFException if fewer bytes arrive, and that is caught below
                            // as an IOException.
                            byte[] data = new byte[(int)file.length()];
                            new DataInputStream(fin).readFully(data);
                            body = data;
                            inputStream = new ByteArrayInputStream(body);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Closes the file even when reading fails. A failure while closing is
                            // ignored.
                            if(fin != null)
                                try {
                                    fin.close();
                                } catch (IOException e) { }
                        }
                    }
                }
            }
        }
        // A ByteArrayInputStream's mark starts at position 0, so reset rewinds to the start of the
        // body for each caller.
        if(inputStream != null)
            inputStream.reset();
        return inputStream;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isStreamable() {
        return streamable;
    }

    /**
     * SimpleDateFormat is not safe to share between threads, so each thread gets its own instance.
     * Locale.US fixes the language of day and month names.
     */
    private static final ThreadLocal<DateFormat> dateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US));
    private static final ThreadLocal<SimpleDateFormat> legacyDateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US));

    /**
     * One hop from a Via header: an optional protocol, a version and the rest of the hop text as
     * host.
     */
    public static class ViaEntry {

        protected String protocol;
        protected String version;
        protected String host;

        public String getProtocol() {
            return protocol;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        /**
         * Splits at the first slash only when it is past index 0. For example, "HTTP/1.1" gives
         * protocol "HTTP" and version "1.1", while "1.1" or "/1.1" leaves the protocol as it was
         * and stores the whole text as the version.
         */
        public void parse2(String version) {
            int s = version.indexOf("/");
            if(s > 0){
                setProtocol(version.substring(0, s));
                setVersion(version.substring(s+1));
            } else {
                setVersion(version);
            }
        }

        /**
         * Stores the text as host without parsing, so "proxy2 (cache)" is kept whole.
         */
        public void setAddress(String address) {
                setHost(address);
        }
    }
}
