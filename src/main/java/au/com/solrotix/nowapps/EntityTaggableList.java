/*
 * ArrayList that also carries an entity tag string. getEntityTag returns an empty string when no
 * tag has been set.
 */
package au.com.solrotix.nowapps;

import java.util.ArrayList;

public class EntityTaggableList<T> extends ArrayList<T> {
	private String _entityTag;

	public String getEntityTag() {
		return _entityTag != null ? _entityTag : "";
	}

	public void setEntityTag(String value) {
		_entityTag = value;
	}
}
