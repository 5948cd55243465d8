// Stand-in for the offer network's answer to awarding points.
package com.tapjoy;

public interface TapjoyAwardPointsNotifier {
	void getAwardPointsResponse(String currencyName, int pointTotal, int deltachange);
	void getAwardPointsResponseFailed(String error);
}
