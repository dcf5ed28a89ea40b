/*
 * Reads an input stream line by line on its own thread, trimming each line and dropping blank
 * ones. A caller starts the thread, waits for it to finish (for example with join), and only then
 * reads getOutputLines and getException.
 */
package any.utils.DB2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Collects the non-empty, trimmed lines of an input stream on its own thread.
 */
public class StreamManager extends Thread {

    private InputStream is;

    private String encoding, type;

    private ArrayList outlines = null;

    private IOException ioe = null;

    public StreamManager(InputStream is, String type) {

        this(is, null, type);
    }

    public StreamManager(InputStream is, String encoding, String type) {

        this.is = is;
        this.encoding = encoding;
        this.type = type;
    }

    public ArrayList getOutputLines() {

        return outlines;
    }

    public IOException getException() {

        return ioe;
    }

    public boolean isEmpty() {

        // No list and an empty list count the same, because the list is created only when the
        // first non-blank line arrives.
        return outlines == null || outlines.isEmpty();
    }

    public void run() {

        try {
            InputStreamReader isr;

            if (this.encoding == null) {
                // With no encoding given, the platform default charset decodes the stream.
                isr = new InputStreamReader(this.is);
            } else {
                isr = new InputStreamReader(this.is, this.encoding);
            }

            BufferedReader br = new BufferedReader(isr);

            String line = null;

            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (!line.equalsIgnoreCase("")) {
                    if (outlines == null) {
                        outlines = new ArrayList();
                    }

                    outlines.add(line);
                }
            }
        } catch (IOException ex) {
            // run cannot throw checked exceptions, so a read failure is stored for the caller
            // instead; lines read before it stay in outlines.
            ioe = ex;
        }
    }
}
