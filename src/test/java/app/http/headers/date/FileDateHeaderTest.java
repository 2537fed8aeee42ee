/*
 * Tests FileDateHeader in four areas: how parseLeadingDigits sets the content length, and how
 * getInputStream reads a local file from an offset. It also covers both Last-Modified forms, and
 * date parsing under a German default locale and on several threads at once. The timestamp
 * constant and readAll come from HttpResponseTest, so expected times are the epoch milliseconds of
 * the date strings used here.
 */
package app.http.headers.date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static net.jalvovia.response.HttpResponseTest.MON_09_APR_2012_090130_GMT;
import static net.jalvovia.response.HttpResponseTest.readAll;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDateHeaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the bytes to a new temporary file and returns a header pointing at it with content
     * length 500; the file name is fixed, so each test calls this once.
     */
    private FileDateHeader headerWithLength500ForFile(byte[] content) throws IOException {
        File file = folder.newFile("data.bin");
        Files.write(file.toPath(), content);
        FileDateHeader header = new FileDateHeader(200, "OK");
        header.setLocalPath(file.getPath());
        header.setContentLength(500);
        return header;
    }

    @Test
    public void parseLeadingDigitsSetsContentLengthOnlyFromADigitRunThatFits() {
        FileDateHeader header = new FileDateHeader(200, "OK");
        // Digits are read up to the first non-digit, so "123abc" gives 123 and returns true.
        assertTrue(header.parseLeadingDigits("123abc"));
        assertEquals(123, header.getContentLength());
        assertFalse(header.parseLeadingDigits("abc"));
        assertFalse(header.parseLeadingDigits(null));
        // Ten nines is above the int maximum 2147483647, so this returns false, and the next line
        // shows that every failed call left 123 in place.
        assertFalse(header.parseLeadingDigits("9999999999"));
        assertEquals(123, header.getContentLength());
    }

    @Test
    public void getInputStreamReadsUpToContentLengthFromTheOffset() throws IOException {
        byte[] content = new byte[1000];
        // Casting the index to a byte makes the content differ by position, so reading from a
        // wrong offset would show.
        for (int i = 0; i < content.length; i++)
            content[i] = (byte) i;
        FileDateHeader header = headerWithLength500ForFile(content);
        header.setOffset(800);
        // Offset 800 plus length 500 would reach 1300, but the file ends at 1000, so the stream
        // yields only the 200 bytes at 800 to 999.
        assertArrayEquals(Arrays.copyOfRange(content, 800, 1000), readAll(header.getInputStream()));
    }

    @Test
    public void offsetPastTheEndGivesAnEmptyStream() throws IOException {
        FileDateHeader header = headerWithLength500ForFile(new byte[1000]);
        header.setOffset(2000);
        // A stream is still returned for an offset past the end, but its first read gives -1.
        assertEquals(-1, header.getInputStream().read());
    }

    @Test
    public void setLastModifiedTakesBothForms() {
        FileDateHeader header = new FileDateHeader(200, "OK");
        header.setLastModified("Mon, 09 Apr 2012 09:01:30 GMT");
        assertEquals(MON_09_APR_2012_090130_GMT, header.getLastModified().getTime());
        header.setLastModified("Tue, 10-Apr-2012 09:01:30 GMT");
        // The hyphen form with Tuesday parses to one day later; 86400000 ms is 24 × 60 × 60 ×
        // 1000.
        assertEquals(MON_09_APR_2012_090130_GMT + 86400000L, header.getLastModified().getTime());
    }

    @Test
    public void englishDatesParseUnderAnotherDefaultLocale() throws InterruptedException {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            final FileDateHeader header = new FileDateHeader(200, "OK");
            // A new thread makes its date formats under the German default.
            Thread thread = new Thread(() -> {
                header.setLastModified("Mon, 09 Apr 2012 09:01:30 GMT");
                header.setDate("Mon, 09-Apr-2012 09:01:30 GMT");
            });
            thread.start();
            // join waits for both setters to finish and makes their writes visible to this thread
            // before the checks.
            thread.join();
            assertEquals(MON_09_APR_2012_090130_GMT, header.getLastModified().getTime());
            assertEquals(MON_09_APR_2012_090130_GMT, header.getDate().getTime());
        } finally {
            // The default locale is process-wide, so it is restored even when an assertion fails,
            // keeping it from reaching later tests.
            Locale.setDefault(before);
        }
    }

    @Test
    public void headersOnSeveralThreadsEachGetTheirOwnDates() throws InterruptedException {
        final String[] days = {"Mon, 09", "Tue, 10", "Wed, 11", "Thu, 12"};
        // Worker threads only count mismatches, since an assertion thrown on a worker thread would
        // not fail the test.
        final AtomicInteger wrong = new AtomicInteger();
        Thread[] threads = new Thread[days.length];
        for (int t = 0; t < threads.length; t++) {
            final int day = t;
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 5000; i++) {
                    FileDateHeader header = new FileDateHeader(200, "OK");
                    header.setLastModified(days[day] + " Apr 2012 09:01:30 GMT");
                    header.setDate(days[day] + " Apr 2012 09:01:30 GMT");
                    // Day index 0 to 3 adds whole days; for example, thread 2 expects the base
                    // timestamp plus 172800000 ms.
                    long expected = MON_09_APR_2012_090130_GMT + day * 86400000L;
                    if (header.getLastModified() == null || header.getLastModified().getTime() != expected
                            || header.getDate() == null || header.getDate().getTime() != expected)
                        wrong.incrementAndGet();
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads)
            thread.join();
        assertEquals(0, wrong.get());
    }
}
