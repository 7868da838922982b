/*
 * Fills plain objects from org.json data by reflection. Each declared field of the class and of
 * its superclasses takes the value of the JSON key with the same name. parseList applies
 * parseObject to every element of an array.
 */
package utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON转实体: 按字段名取同名的键, 支持String、int、long、double、boolean字段
 */
public class JSONHelper {

	public static <T> ArrayList<T> parseList(JSONArray array, Class<T> clazz) throws JSONException {
		ArrayList<T> list = new ArrayList<T>();
		// A null array gives an empty list, not null; a non-object element makes getJSONObject
		// throw.
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			list.add(parseObject(array.getJSONObject(i), clazz));
		}
		return list;
	}

	public static <T> T parseObject(JSONObject json, Class<T> clazz) throws JSONException {
		if (json == null) {
			return null;
		}
		try {
			// The class needs a no-argument constructor; without one, the reflective error is
			// rethrown as JSONException.
			T entity = clazz.getDeclaredConstructor().newInstance();
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					String name = field.getName();
					// Static fields, absent keys and JSON null are skipped, so those fields keep
					// their constructor defaults.
					if (Modifier.isStatic(field.getModifiers()) || !json.has(name) || json.isNull(name)) {
						continue;
					}
					Class<?> type = field.getType();
					Object value;
					if (type == String.class) {
						value = json.getString(name);
					} else if (type == int.class || type == Integer.class) {
						value = json.getInt(name);
					} else if (type == long.class || type == Long.class) {
						value = json.getLong(name);
					} else if (type == double.class || type == Double.class) {
						value = json.getDouble(name);
					} else if (type == boolean.class || type == Boolean.class) {
						value = json.getBoolean(name);
					} else {
						// Fields of any other type, such as lists or nested objects, are left
						// untouched.
						continue;
					}
					// Needed to write private fields.
					field.setAccessible(true);
					field.set(entity, value);
				}
			}
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new JSONException(clazz.getName() + ": " + e);
		}
	}
}
