package parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fills the plain entity classes from server JSON: each key of an object is handed to the
 * entity's setter of the same name (key "courseName" -> setCourseName, "isSelected" ->
 * setSelected), converted to the setter's String, int, float, double, long or boolean parameter.
 * Keys without such a setter are skipped. The parsers use this so that a reply's keys are simply
 * the entity's property names.
 */
public class JsonBeans {

    public interface Factory<T> {
        T create(JSONObject obj) throws Exception;
    }

    public static <T> T fill(T bean, JSONObject obj) {
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Method setter = setter(bean.getClass(), key);
            if (setter == null && key.startsWith("is") && key.length() > 2) {
                setter = setter(bean.getClass(), key.substring(2));
            }
            if (setter == null) {
                continue;
            }
            try {
                Class<?> type = setter.getParameterTypes()[0];
                if (type == String.class) {
                    setter.invoke(bean, obj.optString(key));
                } else if (type == int.class) {
                    setter.invoke(bean, (int) obj.optDouble(key, 0));
                } else if (type == float.class) {
                    setter.invoke(bean, (float) obj.optDouble(key, 0));
                } else if (type == double.class) {
                    setter.invoke(bean, obj.optDouble(key, 0));
                } else if (type == long.class) {
                    setter.invoke(bean, obj.optLong(key));
                } else if (type == boolean.class) {
                    setter.invoke(bean, "true".equalsIgnoreCase(obj.optString(key)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    /** Every object of array made by factory (which may fill it); a failing item is skipped. */
    public static <T> List<T> list(JSONArray array, Factory<T> factory) {
        List<T> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            try {
                T item = factory.create(obj);
                if (item != null) {
                    list.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /** The array under key of a JSON object text (also when given as text), or the text itself when it is an array. */
    public static JSONArray array(String json, String key) {
        try {
            Object value = new JSONObject(json).opt(key);
            if (value instanceof JSONArray) {
                return (JSONArray) value;
            }
            if (value instanceof String && ((String) value).startsWith("[")) {
                return new JSONArray((String) value);
            }
        } catch (Exception e) {
            try {
                return new JSONArray(json);
            } catch (Exception ignored) {
                // neither an object nor an array
            }
        }
        return new JSONArray();
    }

    private static Method setter(Class<?> type, String key) {
        if (key.isEmpty()) {
            return null;
        }
        String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == 1) {
                return m;
            }
        }
        return null;
    }
}
