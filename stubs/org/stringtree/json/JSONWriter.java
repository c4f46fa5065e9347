/*
 * Stand-in for org.stringtree.json.JSONWriter (stringtree-json, not served by Maven Central).
 * Only what com.velneria.timapi.protocol.JsonWriter calls: write(Object) turns a Map into a JSON
 * object, a Collection into an array, and writes strings, numbers, booleans and null.
 */
package org.stringtree.json;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class JSONWriter {

    public String write(Object object) {
        StringBuilder sb = new StringBuilder();
        value(sb, object);
        return sb.toString();
    }

    private void value(StringBuilder sb, Object object) {
        if (object == null) {
            sb.append("null");
        } else if (object instanceof Map) {
            sb.append('{');
            Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) object).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> entry = it.next();
                string(sb, String.valueOf(entry.getKey()));
                sb.append(':');
                value(sb, entry.getValue());
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append('}');
        } else if (object instanceof Collection) {
            sb.append('[');
            Iterator<?> it = ((Collection<?>) object).iterator();
            while (it.hasNext()) {
                value(sb, it.next());
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append(']');
        } else if (object instanceof Number || object instanceof Boolean) {
            sb.append(object);
        } else {
            // Every other object, arrays included, is written as the JSON string of its
            // toString(). The real stringtree JSONWriter writes arrays as JSON arrays and other
            // objects as objects of their bean properties.
            string(sb, object.toString());
        }
    }

    private void string(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '"': sb.append("\\\""); break;
            case '\\': sb.append("\\\\"); break;
            case '\n': sb.append("\\n"); break;
            case '\r': sb.append("\\r"); break;
            case '\t': sb.append("\\t"); break;
            case '\b': sb.append("\\b"); break;
            case '\f': sb.append("\\f"); break;
            default:
                if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
        }
        sb.append('"');
    }
}
