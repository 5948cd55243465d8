// Stand-in for the offer network's connection: it has no offers to give.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
	private static TapjoyConnect instance = null;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		if (instance == null) instance = new TapjoyConnect();
	}

	public static TapjoyConnect getTapjoyConnectInstance() { return instance; }

	public void getFeaturedApp(TapjoyFeaturedAppNotifier notifier) {
		notifier.getFeaturedAppResponseFailed("the stand-in offer network has no offers");
	}
}
