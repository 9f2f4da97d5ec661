package com.callanix.talent.clock;

import android.os.AsyncTask;

/**
 * Runs a piece of work off the main thread, then a second piece on the main thread.
 */
public class ThreadDispatcher {

	public interface BackgroundWork {
		void run();
	}

	public interface MainThreadWork {
		void run();
	}

	public void run(final BackgroundWork backgroundWork, final MainThreadWork mainThreadWork) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (backgroundWork != null) {
					backgroundWork.run();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (mainThreadWork != null) {
					mainThreadWork.run();
				}
			}
		}.execute();
	}
}
