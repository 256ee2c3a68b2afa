/*
 * In-process publish/subscribe built on LocalBroadcastManager. addObserver wraps a listener in a
 * receiver registered for one action name. postBroadcast sends an intent carrying a serializable
 * payload, and each matching receiver turns it back into a Broadcast for its listener. Observers
 * are grouped by an owner object that is held only weakly, and removal unregisters them from both
 * the list and LocalBroadcastManager. App.context must be set before any call.
 */
package au.com.solrotix.nowapps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BroadcastCenter {
	public static interface OnReceiveListener {
		public void onReceive(Broadcast broadcast);
	}

	private static class SingletonHolder {
		public static final BroadcastCenter INSTANCE = new BroadcastCenter();
	}

	public static BroadcastCenter getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private final ArrayList<BroadcastObserver> _observers = new ArrayList<BroadcastObserver>();

	private BroadcastCenter() {
	}

	/**
	 * One owner may add several observers, even for the same name. Each one is registered
	 * separately and each receives the broadcast.
	 */
	public void addObserver(Object object, String name, OnReceiveListener listener) {
		BroadcastObserver observer = new BroadcastObserver(object, name, listener);
		_observers.add(observer);
		LocalBroadcastManager.getInstance(App.context).registerReceiver(observer, new IntentFilter(name));
	}

	public void removeObserver(Object object) {
		for (int idx = 0; idx < _observers.size(); idx++) {
			BroadcastObserver observer = _observers.get(idx);
			if (observer.getObject() == object) {
				_observers.remove(observer);
				LocalBroadcastManager.getInstance(App.context).unregisterReceiver(observer);
				// Stepping idx back after a removal stops the loop from skipping the element that
				// shifted into the removed slot.
				idx--;
			}
		}
	}

	public void removeAllObservers() {
		for (BroadcastObserver observer : _observers) {
			LocalBroadcastManager.getInstance(App.context).unregisterReceiver(observer);
		}
		_observers.clear();
	}

	private class BroadcastObserver extends BroadcastReceiver {
		/**
		 * Weak, so registering does not keep the owner alive. Once the owner is collected,
		 * onReceive does nothing.
		 */
		private WeakReference observingObject;
		private String name;
		private OnReceiveListener listener;

		public BroadcastObserver(Object object, String name, OnReceiveListener listener) {
			observingObject = new WeakReference(object);
			this.name = name;
			this.listener = listener;
		}

		public Object getObject() {
			return observingObject.get();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The cast holds because LocalBroadcastManager hands receivers the same intent object
			// that postBroadcast passed to sendBroadcast.
			BroadcastIntent broadcastIntent = (BroadcastIntent) intent;
			boolean callListener = true;
			Object actualObservingObject = observingObject.get();
			if (actualObservingObject != null) {
				if (actualObservingObject instanceof Fragment) {
					// Do not send the broadcast if the fragment isn't ready yet
					Activity activity = ((Fragment) actualObservingObject).getActivity();
					// A support Fragment that is not attached has no activity, so the broadcast is
					// dropped for it rather than queued.
					if (activity == null) {
						callListener = false;
					}
				}

				if (callListener) {
					listener.onReceive(new Broadcast(broadcastIntent.getAction(), broadcastIntent.getObject()));
				}
			}
		}
	}

	public void postBroadcast(String action, Serializable object) {
		LocalBroadcastManager.getInstance(App.context).sendBroadcast(new BroadcastIntent(action, object));
	}

	private class BroadcastIntent extends Intent {
		public static final String OBJECT_KEY = "BroadcastIntentObject";

		public BroadcastIntent(String action, Serializable object) {
			super(action);
			// The payload key is the package name plus ".BroadcastIntentObject", and getObject
			// must build the same string.
			putExtra(App.context.getPackageName() + "." + OBJECT_KEY, object);
		}

		public Serializable getObject() {
			return getSerializableExtra(App.context.getPackageName() + "." + OBJECT_KEY);
		}
	}
}
