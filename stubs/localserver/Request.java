package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;

/**
 * One request the stand-in received: its path (no leading "/", e.g. "api/Account/UserLogin"), the
 * form fields of an @FormUrlEncoded call, and the JSON body of an @Body call (null when the body
 * is not a JSON object).
 */
public class Request {
    public final String path;
    public final Map<String, String> form;
    public final JsonObject json;
    public final String body;

    public Request(String path, Map<String, String> form, JsonObject json, String body) {
        this.path = path;
        this.form = Collections.unmodifiableMap(form);
        this.json = json;
        this.body = body;
    }

    /** The form field, else the JSON body member, as text; null when absent or JSON null. */
    public String get(String key) {
        if (form.containsKey(key)) {
            return form.get(key);
        }
        if (json != null && json.has(key)) {
            JsonElement e = json.get(key);
            if (e.isJsonNull()) {
                return null;
            }
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return null;
    }

    /** get(key) as an Integer; null when absent, empty or not a whole number. */
    public Integer getInt(String key) {
        Double d = getDouble(key);
        return d == null || d != Math.rint(d) ? null : d.intValue();
    }

    /** get(key) as a Double; null when absent, empty or not a number. */
    public Double getDouble(String key) {
        String s = get(key);
        try {
            return s == null || s.trim().isEmpty() ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** get(key) as a Boolean: "true" in any case is true, other text false, absent null. */
    public Boolean getBool(String key) {
        String s = get(key);
        return s == null ? null : Boolean.parseBoolean(s.trim());
    }

    @Override
    public String toString() {
        return path + " " + (json != null ? json : form);
    }
}
