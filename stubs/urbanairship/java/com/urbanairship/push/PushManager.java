package com.urbanairship.push;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the push service's SDK (not rebuilt): keeps the receiver class and the device tags
 * it is given and sends them nowhere. An opened notification reaches the receiver with the action
 * below and the notification's extras.
 */
public class PushManager {
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";

	private static final PushManager _shared = new PushManager();
	private static boolean _pushEnabled;

	private Class<?> _intentReceiver;
	private boolean _deviceTagsEnabled;
	private Set<String> _tags = new HashSet<String>();

	public static void enablePush() {
		_pushEnabled = true;
	}

	public static PushManager shared() {
		return _shared;
	}

	public void setIntentReceiver(Class<?> intentReceiver) {
		_intentReceiver = intentReceiver;
	}

	public Class<?> getIntentReceiver() {
		return _intentReceiver;
	}

	public void setDeviceTagsEnabled(boolean enabled) {
		_deviceTagsEnabled = enabled;
	}

	public synchronized void setTags(Set<String> tags) {
		_tags = new HashSet<String>(tags);
	}

	public synchronized Set<String> getTags() {
		return Collections.unmodifiableSet(_tags);
	}

	/**
	 * Empty here, unlike the SDK, which updates the device's registration when needed.
	 */
	public void updateApidIfNecessary() {
	}
}
