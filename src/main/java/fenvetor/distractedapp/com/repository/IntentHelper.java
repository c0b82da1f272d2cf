package fenvetor.distractedapp.com.repository;

import java.util.HashMap;
import java.util.Map;

/*
 * Hands objects from one activity to the next, kept in a static map by key
 * */
public class IntentHelper {

    private static final Map<String, Object> _objects = new HashMap<String, Object>();

    /**
     * Replaces whatever was kept under key; the object stays until replaced.
     */
    public static void addObjectForKey(Object object, String key) {
        synchronized (_objects) {
            _objects.put(key, object);
        }
    }

    public static Object getObjectForKey(String key) {
        synchronized (_objects) {
            return _objects.get(key);
        }
    }
}
