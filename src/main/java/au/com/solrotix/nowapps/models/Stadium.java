/*
 * Copies a venue's long name, short name and city out of a JSON object once, at construction,
 * passing each through Utils.getStringCleanedWithNullCheck, and the getters only return those
 * stored strings.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.Utils;

public class Stadium {

	private String _name;
	private String _shortName;
	private String _city;

	public Stadium(JsonObject data) {
		_name = Utils.getStringCleanedWithNullCheck(data.getString("long"));
		_shortName = Utils.getStringCleanedWithNullCheck(data.getString("short"));
		_city = Utils.getStringCleanedWithNullCheck(data.getString("city"));
	}

	public String getName() {
		return _name;
	}

	public String getShortName() {
		return _shortName;
	}

	public String getCity() {
		return _city;
	}
}
