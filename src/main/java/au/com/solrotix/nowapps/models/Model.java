/*
 * Base for JSON-backed models: holds one JsonObject that subclasses read with getData and replace
 * with setData, plus a helper that trims strings and turns blank ones into null.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.JsonObject;

public abstract class Model {
	
	private JsonObject _data;
	private String _entityTag;
	
	Model() {}

	Model(JsonObject data) {
		_data = data;
	}

	JsonObject getData() {		
		return _data;
	}
	
	synchronized void setData(JsonObject data) {		
		_data = data;
	}
	
	public boolean hasData() {
		return _data != null;
	}
	
	/**
	 * Needs data to be set first; a missing tag is returned as an empty string.
	 */
	public String getEntityTag() {
		String entityTag = _data.getEntityTag();
		if(entityTag == null) {
			entityTag = "";
		}
		return entityTag;
	}
	
	String getStringCleanedWithNullCheck(String string) {
		if (string == null) {
			return null;
		} else {
			string =string.trim();
			return (string.length() ==0) ? null : string;
		}
	}
	
}
