/*
 * String helpers: emptiness, capitalizing, ${name} substitution from a map, UTF-8 encoding,
 * array-aware text conversion, and URI and URL building that pass the checked parse exceptions on
 * to the caller.
 */
package com.soldania.common.util;

import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * "prism" gives "Prism".
     */
    public static String capitalize(String s) {
        if (isEmpty(s)) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Replaces each ${name} whose name is a key of props with the text of its value; unknown
     * placeholders stay as they are.
     */
    public static String replaceProperties(String text, Map<String, Object> props) {
        if (text == null || props == null) {
            return text;
        }

        StringBuilder retval = new StringBuilder(text.length());
        int from = 0;
        int start;
        // The scan runs left to right, and from marks the end of the last piece copied, so the
        // text between placeholders is copied exactly once.
        while ((start = text.indexOf("${", from)) >= 0) {
            int end = text.indexOf('}', start + 2);
            // A ${ with no closing brace ends the scan, and the final append copies the rest, from
            // that ${ on, as it is.
            if (end < 0) {
                break;
            }
            String name = text.substring(start + 2, end);
            retval.append(text, from, start);
            // containsKey keeps a key mapped to null apart from a missing one, and such a key is
            // written as the text null; for example, "a${x}b${y}" with only x=1 gives "a1b${y}".
            if (props.containsKey(name)) {
                retval.append(String.valueOf(props.get(name)));
            }
            else {
                retval.append(text, start, end + 1);
            }
            from = end + 1;
        }
        // The text after the last placeholder, or all of it when there was none, is added here.
        return retval.append(text.substring(from)).toString();
    }

    public static byte[] toBytes(String s) {
        // A null s throws NullPointerException.
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The text of a value; null stays null and arrays are written element by element.
     */
    public static String toString(Object o) {
        // Non-arrays use their own toString, while arrays, primitive ones included, are read
        // through reflection and recurse, so an int[][] prints as [[1, 2], [3]].
        if (o == null || !o.getClass().isArray()) {
            return o == null ? null : o.toString();
        }

        StringBuilder retval = new StringBuilder("[");
        for (int i = 0; i < Array.getLength(o); i++) {
            if (i > 0) {
                retval.append(", ");
            }
            retval.append(toString(Array.get(o, i)));
        }
        return retval.append("]").toString();
    }

    public static URI toURI(String s) throws URISyntaxException {
        return new URI(s);
    }

    public static URL toURL(String s) throws MalformedURLException {
        return new URL(s);
    }
}
