/*
 * Holds a broadcast's action name and its serializable payload, as handed to each
 * OnReceiveListener.
 */
package au.com.solrotix.nowapps;

import java.io.Serializable;

public class Broadcast {
	private String _name;
	private Serializable _object;

	public Broadcast(String name, Serializable object) {
		_name = name;
		_object = object;
	}

	public String getName() {
		return _name;
	}

	public Object getObject() {
		return _object;
	}
}
