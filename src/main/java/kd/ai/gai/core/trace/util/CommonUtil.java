/*
 * Turns a throwable's printed stack trace into a string, and gives an empty string for null
 * instead of throwing.
 */
package kd.ai.gai.core.trace.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CommonUtil {

    public static String getStackTrace(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
