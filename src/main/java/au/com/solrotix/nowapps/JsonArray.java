/*
 * Typed getters over a list of parsed JSON values. Each getter casts the element at the index to
 * the requested type.
 */
package au.com.solrotix.nowapps;

public class JsonArray<T> extends EntityTaggableList<T> {
	public String getString(int index) {
		return this.get(index).toString();
	}

	public int getInt(int index) {
		// Unlike JsonObject.getInt, this throws ClassCastException for a Double element instead of
		// truncating it.
		return (Integer) this.get(index);
	}

	@SuppressWarnings("unchecked")
	public double getDouble(int index) {
		T number = this.get(index);
		if (number instanceof Integer) {
			return ((Integer) number).doubleValue();
		} else {
			return ((Double) number).doubleValue();
		}
	}

	public boolean getBoolean(int index) {
		return (Boolean) this.get(index);
	}

	public JsonObject getObject(int index) {
		return (JsonObject) this.get(index);
	}

	public JsonArray getArray(int index) {
		return (JsonArray) this.get(index);
	}

	@SuppressWarnings("unchecked")
	public JsonArray<JsonObject> getArrayOfObjects(int index) {
		return (JsonArray<JsonObject>) this.get(index);
	}
}
