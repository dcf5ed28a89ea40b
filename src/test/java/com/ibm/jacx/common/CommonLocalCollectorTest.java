/*
 * Exercises CommonLocalCollector's error helpers through a minimal subclass. logError, called with
 * a catalogued id or with an explicit id and pattern, returns one message whose only row holds
 * "ID: formatted text". It also logs that text at ERROR, prefixed by the method name that
 * logMethodEntry recorded on the stack. A log4j WriterAppender on the subclass's logger captures
 * that output in a StringWriter, and the test checks that every entry is matched by an exit.
 */
package com.ibm.jacx.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;

import java.io.StringWriter;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class CommonLocalCollectorTest {

    /** A local collector as one is written: one table, and an executeV2 that checks its parameter. */
    static class UsersCollector extends CommonLocalCollector {
        static final Logger log = Logger.getLogger(UsersCollector.class);
        /**
         * The method-name stack that logMethodEntry, logError and logMethodExit share; the test
         * expects it to be empty again after each executeV2 call.
         */
        final Stack stack = new Stack();

        public CollectorTable[] getTables() {
            return new CollectorTable[] {new CollectorTable("USERS", new String[] {"NAME"})};
        }

        Message[] executeV2(String parameter) {
            logMethodEntry("executeV2", log, stack);
            try {
                if (parameter == null) {
                    return logError(HCVHC0008E, new Object[] {"x"}, log, stack);
                }
                return logError("XYZ0001E", "Value {0} of {1} is odd", new Object[] {parameter, "y"}, log, stack);
            } finally {
                // Running in finally balances the entry on both return paths, which is what leaves
                // the stack empty afterwards.
                logMethodExit(log, stack);
            }
        }
    }

    private static Object text(Message[] messages) {
        assertEquals(1, messages.length);
        // A message's data vector holds rows of Object[]; the error text is the first cell of the
        // first row.
        return ((Object[]) messages[0].getDataVector().get(0))[0];
    }

    @Test
    public void errorsBecomeMessagesAndAreLoggedUnderTheMethod() throws Exception {
        StringWriter logged = new StringWriter();
        // The appender collects this logger's output so the logged line can be matched below.
        UsersCollector.log.addAppender(new WriterAppender(new SimpleLayout(), logged));
        UsersCollector collector = new UsersCollector();
        collector.start();

        assertEquals("HCVHC0008E: Required parameter x is missing", text(collector.executeV2(null)));
        // The logged line starts with the method name taken from the stack, then a colon and the
        // message.
        assertTrue(logged.toString(), logged.toString().contains("ERROR - executeV2:HCVHC0008E: Required parameter x is missing"));
        assertEquals("XYZ0001E: Value 5 of y is odd", text(collector.executeV2("5")));
        assertTrue(collector.stack.isEmpty());

        // A name is pushed with no matching exit; with that name on the stack, an id that has no
        // catalogue entry still gives null rather than a message.
        collector.stack.push("other");
        assertNull(collector.logError("NOSUCHID", new Object[0], UsersCollector.log, collector.stack));
        // getMsgErr only fills {0}-style placeholders: "a {0}" with "1" gives "a 1".
        assertEquals("a 1", collector.getMsgErr("a {0}", new Object[] {"1"}));
    }
}
