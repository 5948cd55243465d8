// Stand-in for the social gaming service's scores: the best value per board is kept in this process.
package com.openfeint.api.resource;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Score {
	public interface SubmitToCB {
		void onSuccess(boolean newHighScore);
		void onFailure(String exceptionMessage);
	}

	private static final Map<String, Long> best = new HashMap<String, Long>();
	private final long value;

	public Score(long value, String displayText) { this.value = value; }

	/** Answers on the main thread, as the service does. */
	public void submitTo(Leaderboard leaderboard, final SubmitToCB cb) {
		Handler main = new Handler(Looper.getMainLooper());
		if (leaderboard.id == null) {
			main.post(() -> cb.onFailure("no leaderboard id"));
			return;
		}
		final boolean newHighScore;
		synchronized (best) {
			Long old = best.get(leaderboard.id);
			newHighScore = old == null || value > old;
			if (newHighScore) best.put(leaderboard.id, value);
		}
		Log.i("OpenFeint", "score posted: " + leaderboard.id + " " + value);
		main.post(() -> cb.onSuccess(newHighScore));
	}
}
