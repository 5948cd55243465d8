package com.calmelin.oeg;

/** The game's root controller. It outlives each activity, so it reaches the activity through OEGActivity.instance. */
public class BaseController {
	public int epicPointsShow;
	// a touch that began on the featured app's icon and has not left it
	private boolean iconTouched = false;

	public BaseController() {
		GameData.load();
		epicPointsShow = GameData.getEpicPoints();
	}

	/** One frame of the game, called by GlRenderer while resumed. */
	public void update() {
		OEGActivity.instance.reloadFeaturedApp();
		OEGActivity.instance.initFeaturedApp();
	}

	private boolean onIcon(int x, int y) {
		return OEGActivity.instance.getFeaturedApp() != null && OEGActivity.instance.featuredAppIcon.contains(x, y);
	}

	public void touchesBegan(int x, int y) {
		iconTouched = onIcon(x, y);
	}

	public void touchesMoved(int x, int y, int oldX, int oldY) {
		iconTouched = iconTouched && onIcon(x, y);
	}

	public void touchesEnded(int x, int y) {
		if (iconTouched && onIcon(x, y)) {
			OEGActivity.instance.downloadFeaturedApp();
			OEGActivity.instance.clearFeaturedApp();
		}
		iconTouched = false;
	}

	/** A promoted featured app is dismissed and the game stays; otherwise the activity quits. */
	public boolean backReleased() {
		if (OEGActivity.instance.getFeaturedApp() != null) {
			OEGActivity.instance.clearFeaturedApp();
			return false;
		}
		return true;
	}
}
