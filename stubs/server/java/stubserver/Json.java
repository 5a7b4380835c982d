// Stand-in for the utility's server (HTTP + FTP), used for local runs and tests: not the real server.
package stubserver;

import java.util.List;
import java.util.Map;

/** The little JSON the stand-in writes: objects of strings, numbers and booleans, and arrays of them. */
final class Json {

    private Json() {
    }

    static String quote(String s) {
        StringBuilder out = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c == '\n') {
                out.append("\\n");
            } else if (c == '\r') {
                out.append("\\r");
            } else if (c == '\t') {
                out.append("\\t");
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /** An object in the map's order; Number and Boolean values are written bare, the rest as strings. */
    static String object(Map<String, ?> fields) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, ?> e : fields.entrySet()) {
            if (out.length() > 1) {
                out.append(',');
            }
            Object v = e.getValue();
            out.append(quote(e.getKey())).append(':');
            out.append(v instanceof Number || v instanceof Boolean ? v.toString() : quote(String.valueOf(v)));
        }
        return out.append('}').toString();
    }

    static String array(List<? extends Map<String, ?>> objects) {
        StringBuilder out = new StringBuilder("[");
        for (Map<String, ?> o : objects) {
            if (out.length() > 1) {
                out.append(',');
            }
            out.append(object(o));
        }
        return out.append(']').toString();
    }
}
