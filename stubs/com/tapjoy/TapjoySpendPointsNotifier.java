// Stand-in for the offer network's answer to spending points.
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String currencyName, int pointTotal, int deltachange);
	void getSpendPointsResponseFailed(String error);
}
