// Stand-in for the offer network's featured app record.
package com.tapjoy;

public class TapjoyFeaturedAppObject {
	public String name, iconURL, redirectURL;
}
