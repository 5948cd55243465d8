/*
 * Drives OEGActivity under Robolectric by calling its renderer frames, offer network callbacks,
 * touches and key events directly. Each test then checks OEG.message, GameData, started intents,
 * logs and toasts. Every test builds a fresh activity and takes its GLSurfaceView and GlRenderer
 * out of the content view. Featured app icons come from a temporary PNG file or from a loopback
 * HTTP server held shut by a latch, so a test can look both before and after the background icon
 * load. The service stubs answer through the main looper, so tests idle it before reading logs or
 * toasts.
 */
package com.calmelin.oeg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.tapjoy.TapjoyFeaturedAppObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OEGActivityTest {
	/**
	 * The folder is removed after each test; newFile throws if the name already exists, so icon
	 * can run only once per test.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Every GL call does nothing and returns null, which is enough for onDrawFrame, since it only
	 * calls glClear.
	 */
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> null);
	private ActivityController<OEGActivity> controller;
	private OEGActivity activity;
	private GLSurfaceView surface;
	private GlRenderer renderer;

	@Before
	public void start() {
		// OEG's fields outlive each activity, so they are reset here; a null message means nothing
		// has been published yet.
		OEG.baseController = null;
		OEG.message = null;
		controller = Robolectric.buildActivity(OEGActivity.class).setup();
		activity = controller.get();
		surface = (GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// GLSurfaceView keeps its renderer in a private field, so reflection reads it.
		renderer = ReflectionHelpers.getField(surface, "mRenderer");
	}

	@Test
	public void startsWithSurfaceIconAndKeptController() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(activity.featuredAppIcon, content.getChildAt(1));
		assertNotNull(renderer);
		BaseController kept = OEG.baseController;
		assertNotNull(kept);
		Robolectric.buildActivity(OEGActivity.class).setup();
		assertSame(kept, OEG.baseController);
	}

	@Test
	public void framesRunWhileResumedAndThe252ndAsksTheOfferNetwork() {
		// Paused frames publish nothing; once resumed, the 252nd frame asks the stub network,
		// which has no offers.
		controller.pause();
		frames(300);
		assertNull(OEG.message);
		controller.resume();
		frames(251);
		assertNull(OEG.message);
		frames(1);
		assertEquals("No Featured App to display.", OEG.message);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void frames(int count) {
		for (int i = 0; i < count; i++) renderer.onDrawFrame(gl);
	}

	private TapjoyFeaturedAppObject app(String name, String iconURL) {
		TapjoyFeaturedAppObject app = new TapjoyFeaturedAppObject();
		app.name = name;
		app.iconURL = iconURL;
		app.redirectURL = "https://example.com/" + name;
		return app;
	}

	private String icon() throws Exception {
		File file = folder.newFile("icon.bin");
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.toURI().toString();
	}

	/** Serves the icon over local HTTP once the gate opens, or after two seconds. */
	private String served(CountDownLatch gate) throws Exception {
		byte[] png = Files.readAllBytes(new File(new java.net.URI(icon())).toPath());
		// Port 0 lets the system choose a free loopback port.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/icon", exchange -> {
			// Answers once the gate opens or after two seconds; an interrupt just makes it answer
			// early.
			try { gate.await(2, TimeUnit.SECONDS); } catch (InterruptedException e) { }
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/icon";
	}

	private void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms up to 500 times, about five seconds, then asserts, so a timeout fails
		// the test.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}

	/**
	 * The file icon loads in the background; one frame then runs the controller's update, which
	 * promotes the app.
	 */
	private TapjoyFeaturedAppObject promote() throws Exception {
		TapjoyFeaturedAppObject app = app("Game", icon());
		activity.getFeaturedAppResponse(app);
		waitFor(activity.featuredAppIcon::isIcon);
		frames(1);
		return app;
	}

	@Test
	public void featuredAppIsPromotedOnceItsIconLoadsAndClears() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		TapjoyFeaturedAppObject app = app("Game", served(gate));
		activity.getFeaturedAppResponse(app);
		assertEquals("Game", OEG.message);
		idle();
		// The server still holds the icon back, so nothing is promoted yet.
		assertNull(activity.initFeaturedApp());
		gate.countDown();
		waitFor(activity.featuredAppIcon::isIcon);
		assertSame(app, activity.initFeaturedApp());
		assertSame(app, activity.getFeaturedApp());

		// An answer that arrives while an app is held is ignored; after clearing, the same answer
		// is taken.
		activity.getFeaturedAppResponse(app("Other", app.iconURL));
		assertEquals("Game", OEG.message);
		activity.clearFeaturedApp();
		assertNull(activity.getFeaturedApp());
		assertFalse(activity.featuredAppIcon.isIcon());
		activity.getFeaturedAppResponse(app("Other", app.iconURL));
		assertEquals("Other", OEG.message);

		activity.getFeaturedAppResponseFailed("none");
		assertEquals("No Featured App to display.", OEG.message);
	}

	@Test
	public void unreadableIconPromotesNothing() throws Exception {
		// A missing file logs a warning under the OEG tag and leaves no icon.
		activity.getFeaturedAppResponse(app("Game", new File(folder.getRoot(), "missing.bin").toURI().toString()));
		waitFor(() -> ShadowLog.getLogsForTag("OEG").stream().anyMatch(log -> log.type == Log.WARN));
		assertFalse(activity.featuredAppIcon.isIcon());
		assertNull(activity.initFeaturedApp());
	}

	private void touch(int action, int x, int y) {
		activity.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void tapOnIconOpensTheFeaturedApp() throws Exception {
		TapjoyFeaturedAppObject app = promote();
		// Five pixels in from the top-right corner lies inside IconView's square, whose side is a
		// fifth of the shorter screen side, e.g. 96 on a 480 by 800 screen.
		int x = surface.getWidth() - 5;
		touch(MotionEvent.ACTION_DOWN, x, 5);
		touch(MotionEvent.ACTION_UP, x, 5);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(app.redirectURL, opened.getDataString());
		assertNull(activity.getFeaturedApp());
	}

	@Test
	public void touchMovedOffTheIconOpensNothing() throws Exception {
		TapjoyFeaturedAppObject app = promote();
		int x = surface.getWidth() - 5;
		touch(MotionEvent.ACTION_DOWN, x, 5);
		// Leaving the icon clears the controller's touch flag, so returning to it before release
		// opens nothing.
		touch(MotionEvent.ACTION_MOVE, x / 2, surface.getHeight() / 2);
		touch(MotionEvent.ACTION_UP, x, 5);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertSame(app, activity.getFeaturedApp());
	}

	@Test
	public void backDismissesThePromotedAppAndQuitsOtherwise() throws Exception {
		promote();
		// Back down is consumed; on release the app is dismissed and false keeps the activity
		// open; with no app left, true means quit.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		assertNull(activity.getFeaturedApp());
		assertTrue(renderer.backReleased());
	}

	@Test
	public void pointAnswersMovePointsAndSaveThem() {
		GameData.setEpicPointsPending(30);
		// Pending 30 less delta 20 leaves 10; shown points are the total plus pending, 120 + 10 =
		// 130.
		activity.getAwardPointsResponse("EP", 120, 20);
		assertEquals(10, GameData.getEpicPointsPending());
		assertEquals(130, OEG.baseController.epicPointsShow);
		assertEquals("aw EP: 120", OEG.message);
		// Delta 5 raises pending to 15, so 100 + 15 = 115; the update then gives 90 + 15 = 105.
		activity.getSpendPointsResponse("EP", 100, 5);
		assertEquals(115, OEG.baseController.epicPointsShow);
		assertEquals("sp EP: 100", OEG.message);
		activity.getUpdatePoints("EP", 90);
		assertEquals(105, OEG.baseController.epicPointsShow);
		assertEquals("up EP: 90", OEG.message);

		// With pending zeroed in memory, a new controller still reloads the saved 105 and 15 from
		// preferences.
		GameData.setEpicPointsPending(0);
		assertEquals(105, new BaseController().epicPointsShow);
		assertEquals(15, GameData.getEpicPointsPending());
	}

	@Test
	public void failedSpendAndAwardPublishAndStillSave() {
		GameData.setEpicPointsPending(7);
		// Each failure publishes its label with the error and still saves, so points 9 and pending
		// 7 come back on reload.
		activity.getSpendPointsResponseFailed("down");
		assertEquals("Spend Tap Points: down", OEG.message);
		GameData.setEpicPoints(9);
		activity.getAwardPointsResponseFailed("down");
		assertEquals("Award Points: down", OEG.message);
		GameData.setEpicPointsPending(0);
		assertEquals(9, new BaseController().epicPointsShow);
		assertEquals(7, GameData.getEpicPointsPending());
	}

	private boolean posted(String message) {
		// Idles the main looper so queued work runs before the OpenFeint log is searched.
		idle();
		return ShadowLog.getLogsForTag("OpenFeint").stream().anyMatch(item -> item.msg.equals(message));
	}

	@Test
	public void achievementsUnlockMappedIdsAndUnknownOnesToast() {
		// 33 maps to an achievement id and 34 to none, so the stub fails and a toast shows.
		OEGActivity.awardAchieved(33, true);
		assertTrue(posted("achievement unlocked: 1508402"));
		OEGActivity.awardAchieved(34, true);
		idle();
		assertEquals("Error (no achievement id) unlocking achievement.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scoresPostTruncatedToMappedBoardsAndUnknownOnesToast() {
		// The double 12.9 is posted truncated to 12, distance 4 goes to its own board, and score 5
		// maps to no board, so a toast shows.
		OEGActivity.updateScore(1, 12.9);
		assertTrue(posted("score posted: 1072827 12"));
		OEGActivity.updateDistance(4, 7);
		assertTrue(posted("score posted: 1072877 7"));
		OEGActivity.updateScore(5, 1);
		idle();
		assertEquals("Error (no leaderboard id) posting score.", ShadowToast.getTextOfLatestToast());
	}
}
