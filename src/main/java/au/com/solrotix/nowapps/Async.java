/*
 * Runs a Task either on an AsyncTask background thread, with no result or callback, or queued on
 * the main looper. A queued task runs later even when posted from the main thread, and the
 * main-thread path needs App.context to be set.
 */
package au.com.solrotix.nowapps;

import android.os.AsyncTask;
import android.os.Handler;

public class Async {
	public interface Task {
		public void execute();
	}

	public static void doOnBackgroundThread(final Task task) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				task.execute();
				return null;
			}
		}.execute();
	}

	public static void doOnMainThread(final Task task) {
		Handler mainHandler = new Handler(App.context.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				task.execute();
			}
		});
	}
}
