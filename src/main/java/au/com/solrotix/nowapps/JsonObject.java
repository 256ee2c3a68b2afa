/*
 * Map of parsed JSON fields with typed getters, plus an entity tag string that reads as empty when
 * unset.
 */
package au.com.solrotix.nowapps;

import java.util.HashMap;

public class JsonObject extends HashMap<String, Object> {
	private String _entityTag;

	public String getEntityTag() {
		return _entityTag != null ? _entityTag : "";
	}

	public void setEntityTag(String value) {
		_entityTag = value;
	}

	public String getString(String key) {
		// A missing key or null value returns null here, whereas getInt, getDouble and getBoolean
		// throw NullPointerException when unboxing it.
		Object obj = this.get(key);
		if (obj != null) {
			return obj.toString();
		}
		return null;
	}

	public int getInt(String key) {
		Object obj = this.get(key);
		// A Double is truncated toward zero, so 3.9 gives 3 and -3.9 gives -3. Any other value
		// must be an Integer.
		if (obj instanceof Double) {
			return ((Double) obj).intValue();
		} else {
			return (Integer) this.get(key);
		}
	}

	public double getDouble(String key) {
		Object obj = get(key);
		if (obj instanceof Integer) {
			return ((Integer) obj).doubleValue();
		} else {
			return (Double) this.get(key);
		}
	}

	public boolean getBoolean(String key) {
		return (Boolean) this.get(key);
	}

	public JsonObject getObject(String key) {
		return (JsonObject) this.get(key);
	}

	public JsonArray getArray(String key) {
		return (JsonArray) this.get(key);
	}

	@SuppressWarnings("unchecked")
	public JsonArray<JsonObject> getArrayOfObjects(String key) {
		return (JsonArray<JsonObject>) this.get(key);
	}
}
