package fenvetor.distractedapp.com.repository;

import java.util.HashMap;
import java.util.Map;

/*
 * Lookups in the config maps that Gson read (every scalar is a string)
 * */
public class ConfigHelpers {

    /**
     * The nested map under key, or an empty map when the key is missing or holds no map.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> GetDictForKey(String key, Map<String, Object> map) {
        if (map != null) {
            Object value = map.get(key);
            if (value instanceof Map)
                return (Map<String, Object>) value;
        }
        return new HashMap<String, Object>();
    }

    /**
     * The value under key as text, "" when the map or the key is missing.
     */
    public static String GetValue(String key, Map<String, Object> map) {
        if (map == null)
            return "";

        Object value = map.get(key);
        return value != null ? value.toString() : "";
    }
}
