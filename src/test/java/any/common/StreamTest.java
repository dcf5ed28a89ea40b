/*
 * Tests StreamSucker, which echoes each line of a reader to a print stream after a prefix. It also
 * tests InputFixableStreamReader, which decodes bytes and puts '#' or a given char in place of
 * undecodable ones. That reader returns whatever has arrived and closes its stream on close.
 */
package any.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;

import org.junit.Test;

public class StreamTest {

    private static String readAll(Reader reader) throws Exception {
        StringBuilder text = new StringBuilder();
        // Three chars per read forces many reads, so decoding across read boundaries is covered.
        char[] buffer = new char[3];
        for (int n; (n = reader.read(buffer, 0, buffer.length)) != -1;) {
            text.append(buffer, 0, n);
        }
        return text.toString();
    }

    private static String decode(byte[] bytes, Character replacement) throws Exception {
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        return readAll(replacement == null ? new InputFixableStreamReader(in, "UTF-8")
                : new InputFixableStreamReader(in, "UTF-8", replacement.charValue()));
    }

    @Test
    public void suckerEchoesEachLineWithPrefix() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamSucker.eat(new StringReader("one\ntwo\n"), new PrintStream(out, true, "UTF-8"), "exe: ");
        String expected = "exe: one" + System.lineSeparator() + "exe: two" + System.lineSeparator();
        // eat returns before the output is complete, so this polls for up to five seconds (100 ×
        // 50 ms).
        for (int i = 0; i < 100 && !out.toString("UTF-8").equals(expected); i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, out.toString("UTF-8"));
    }

    @Test
    public void fixableReaderReplacesBadBytes() throws Exception {
        assertEquals("h\u00e9llo", decode("h\u00e9llo".getBytes("UTF-8"), null));
        // 0xFF is never valid in UTF-8 and becomes one '#' by default.
        assertEquals("ab#cd", decode(new byte[] {'a', 'b', (byte) 0xFF, 'c', 'd'}, null));
        assertEquals("ab?cd", decode(new byte[] {'a', 'b', (byte) 0xFF, 'c', 'd'}, '?'));
        // A lead byte cut off at end of input also becomes one replacement char.
        assertEquals("z#", decode(new byte[] {'z', (byte) 0xC3}, null));
    }

    @Test(timeout = 10000)
    public void fixableReaderReturnsWhatHasArrivedAndClosesItsStream() throws Exception {
        PipedOutputStream pipe = new PipedOutputStream();
        Reader reader = new InputFixableStreamReader(new PipedInputStream(pipe), "UTF-8");
        pipe.write("abc".getBytes("UTF-8"));
        // Three bytes are in the pipe; read returns them instead of waiting to fill ten chars, and
        // the timeout catches a read that blocks.
        assertEquals(3, reader.read(new char[10], 0, 10));
        reader.close();
        try {
            // A write throws IOException once the reading end is closed, so this shows that close
            // reached the PipedInputStream.
            pipe.write('d');
            fail("the pipe is still open");
        } catch (IOException closed) {
        }
    }
}
