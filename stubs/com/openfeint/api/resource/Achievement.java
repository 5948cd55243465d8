// Stand-in for the social gaming service's achievements: unlocks are kept in this process.
package com.openfeint.api.resource;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Achievement {
	public interface UnlockCB {
		void onSuccess(boolean newUnlock);
		void onFailure(String exceptionMessage);
	}

	private static final Set<String> unlocked = new HashSet<String>();
	private final String id;

	public Achievement(String id) { this.id = id; }

	/** Answers on the main thread, as the service does. */
	public void unlock(final UnlockCB cb) {
		Handler main = new Handler(Looper.getMainLooper());
		if (id == null) {
			main.post(() -> cb.onFailure("no achievement id"));
			return;
		}
		final boolean newUnlock;
		synchronized (unlocked) { newUnlock = unlocked.add(id); }
		Log.i("OpenFeint", "achievement unlocked: " + id);
		main.post(() -> cb.onSuccess(newUnlock));
	}
}
