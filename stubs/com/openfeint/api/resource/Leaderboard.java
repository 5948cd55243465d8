// Stand-in for the social gaming service's leaderboard handle: it names a board by id.
package com.openfeint.api.resource;

public class Leaderboard {
	final String id;

	public Leaderboard(String id) { this.id = id; }
}
