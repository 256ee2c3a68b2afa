package com.urbanairship.push;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the push service's SDK (not rebuilt): keeps the receiver class and the device tags
 * it is given and sends them nowhere. The action and extra names are those the receiver is sent.
 */
public class PushManager {
	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";
	public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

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

	public void updateApidIfNecessary() {
	}
}
