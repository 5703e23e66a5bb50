/*
 * Drives the game under Robolectric in landscape with native graphics: each test builds Main, digs
 * the GameView out of the content view and draws it into an offscreen frame, so pixels can be
 * compared with the top-left pixel of drawable resources. Taps go to the window's decor view as
 * single down events, and game state is read and forced through reflection on GameView's private
 * fields. The tests cover the two-tap menu, swimming, eating and losing, score tiers, the in-game
 * menu button and teardown.
 */
package com.game.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.admogo.AdMogoLayout;
import com.game.sprite.AnimatedSprite;
import com.game.sprite.HorizontalSprite;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	private ActivityController<Main> controller;
	private Main main;
	private GameView game;
	private Bitmap frame;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		ViewGroup content = main.findViewById(android.R.id.content);
		// The game is the first child of the content view's first child, a RelativeLayout that
		// also holds the AdMogoLayout banner.
		game = (GameView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		// The frame matches the screen size Main reports, 470 by 320 here.
		frame = Bitmap.createBitmap(Main.screenWidth, Main.screenHeight, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void startsInLandscapeWithTheGameUnderTheBanner() {
		assertEquals(470, Main.screenWidth);
		assertEquals(320, Main.screenHeight);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		assertTrue(main.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		RelativeLayout layout = (RelativeLayout) game.getParent();
		assertEquals(2, layout.getChildCount());
		// The banner is the later child, so it is drawn over the game.
		assertTrue(layout.getChildAt(1) instanceof AdMogoLayout);
	}

	@Test
	public void menuTapMovesTheHighlightAndASecondTapActs() {
		draw(); // the logo frame
		draw();
		// Background and highlighted button are told apart by comparing one pixel with each
		// drawable's top-left pixel.
		assertEquals(color(R.drawable.back), frame.getPixel(5, 300));
		assertEquals(color(R.drawable.button), frame.getPixel(130, 80));

		// A first tap on an item only moves the highlight, here from the item at y 80 to the one
		// at y 130; nothing opens yet.
		tap(200, 140);
		draw();
		assertEquals(color(R.drawable.button), frame.getPixel(130, 130));
		assertEquals(color(R.drawable.back), frame.getPixel(130, 80));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A second tap on the highlighted item acts, here opening the about dialog.
		tap(200, 140);
		assertEquals("关于游戏", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// The exit item follows the same rule: one tap highlights, the next finishes the activity.
		tap(200, 190);
		assertFalse(main.isFinishing());
		tap(200, 190);
		assertTrue(main.isFinishing());

		// Two taps on the top item start play, shown by the sea2 background that the tier test
		// ties to the lowest score.
		tap(200, 90);
		tap(200, 90);
		draw();
		assertEquals(color(R.drawable.sea2), frame.getPixel(5, 100));
	}

	@Test
	public void playSwimsToTheTouchEatsAndGetsHurt() throws Exception {
		play();
		AnimatedSprite hero = (AnimatedSprite) field("hero");
		// The hero moves on the game loop's own thread, hence the real sleep before reading its
		// position.
		tap(400, 200);
		Thread.sleep(1500);
		assertTrue(hero.getX() > 200 && hero.getY() > 100);
		// facing holds the key code of the direction last swum.
		assertEquals(KeyEvent.KEYCODE_DPAD_RIGHT, field("facing"));
		tap(20, 200);
		Thread.sleep(500);
		assertEquals(KeyEvent.KEYCODE_DPAD_LEFT, field("facing"));

		// Stopping touch steering and waiting one loop turn keeps the loop from moving the hero
		// while sprites are placed by hand.
		setField("touchActive", false);
		Thread.sleep(250); // the loop's current turn ends
		Vector enemies = (Vector) field("enemies");
		enemies.clear();
		// A small fish leaving past the left edge as it touches the hero takes no other fish with it.
		hero.setPosition(-50, 90);
		// A 29 by 17 fish at x -29 sits one frame width past the left edge.
		HorizontalSprite leaving = fish(R.drawable.enemys, 29, 17, 2, -29, 100);
		Field direction = HorizontalSprite.class.getDeclaredField("direction");
		direction.setAccessible(true);
		// Direction 1 is the leftward swimmer, the one RulesTest sees start at the right edge and
		// move left.
		direction.set(leaving, (byte) 1);
		HorizontalSprite other = fish(R.drawable.enemyb, 74, 74, 0, 200, 200);
		enemies.add(leaving);
		enemies.add(other);
		draw();
		// Only the fish that touched the hero is removed; the one far off at 200,200 stays.
		assertFalse(enemies.contains(leaving));
		assertTrue(enemies.contains(other));

		hero.setPosition(100, 100);
		// Eating the mode-1 fish adds 10 to score and 5 to life, 95 to 105 and 100 to 105, and
		// score 105 grows the hero to 62 pixels.
		setField("score", 95);
		setField("life", 100);
		enemies.clear();
		HorizontalSprite fish = fish(R.drawable.enemym, 63, 43, 1, 100, 100);
		enemies.add(fish);
		draw();
		assertEquals(105, field("score"));
		assertEquals(105, field("life"));
		assertEquals(62, hero.getFrameWidth());
		assertFalse(enemies.contains(fish));

		// A mode-2 fish adds 5 to score and 3 to life: 105 to 110 and 105 to 108.
		enemies.add(fish(R.drawable.enemys, 29, 17, 2, 110, 110));
		draw();
		assertEquals(110, field("score"));
		assertEquals(108, field("life"));

		enemies.clear();
		// The mode-0 fish hurts instead: life falls by 15, from 108 to 93, and the phone vibrates
		// in the pattern 100, 100, 100, 1000 ms.
		enemies.add(fish(R.drawable.enemyb, 74, 74, 0, 100, 100));
		draw();
		assertEquals(93, field("life"));
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] { 100, 100, 100, 1000 }, shadowOf(vibrator).getPattern());

		// Life 0 ends the game on the next draw: the lose dialog shows and life, score and hero
		// size reset to the asserted values.
		setField("life", 0);
		draw();
		assertEquals("游戏失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(470, field("life"));
		assertEquals(36, field("score"));
		assertEquals(52, hero.getFrameWidth());
		// The draw after a loss shows the menu background again.
		draw();
		assertEquals(color(R.drawable.back), frame.getPixel(5, 300));

		// Stepping one frame and then releasing the centre key puts the hero's animation back at
		// frame 0.
		hero.nextFrame();
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals((byte) 0, field("frameIndex", hero, AnimatedSprite.class));
	}

	@Test
	public void menuButtonInPlayGoesBackToTheMenu() {
		play();
		draw();
		// The in-game menu button is drawn around 412,262; the tap at 440,280 lands on it and
		// returns to the menu.
		assertEquals(color(R.drawable.button), frame.getPixel(412, 262));
		tap(440, 280);
		draw();
		assertEquals(color(R.drawable.back), frame.getPixel(5, 300));
	}

	@Test
	public void scoreTiersPickTheSeaAndTheEnemyCap() throws Exception {
		play();
		// Each row is score, expected enemy cap and background; the last row checks that a lower
		// score drops back to the first tier.
		int[][] tiers = { { 150, 9, R.drawable.sea }, { 250, 12, R.drawable.sea3 }, { 600, 15, R.drawable.sea4 },
				{ 30, 6, R.drawable.sea2 } };
		for (int[] tier : tiers) {
			setField("score", tier[0]);
			draw();
			assertEquals(tier[1], field("maxEnemies"));
			assertEquals(color(tier[2]), frame.getPixel(5, 100));
		}
	}

	@Test
	public void destroyedInLandscapeOnlyTearsDown() throws Exception {
		// Taken before teardown; destroying must end the loop within two seconds while
		// Main.instance still names the destroyed activity.
		Thread loop = (Thread) field("gameThread");
		controller.pause().stop().destroy();
		assertTrue(main.isDestroyed());
		assertSame(main, Main.instance);
		loop.join(2000);
		assertFalse(loop.isAlive());
	}

	/**
	 * Two draws pass the logo and show the menu with the top item already highlighted, so a single
	 * tap on it starts play.
	 */
	private void play() {
		draw();
		draw();
		tap(200, 90);
	}

	/**
	 * Rules such as eating and losing take effect during draw, which the play test relies on.
	 */
	private void draw() {
		game.draw(new Canvas(frame));
	}

	/**
	 * Only ACTION_DOWN is sent; the game acts on it alone.
	 */
	private void tap(int x, int y) {
		long now = SystemClock.uptimeMillis();
		main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private int color(int drawable) {
		return BitmapFactory.decodeResource(main.getResources(), drawable).getPixel(0, 0);
	}

	/**
	 * Width and height are one frame's size within the bitmap; mode goes to setMode as a byte.
	 */
	private HorizontalSprite fish(int drawable, int width, int height, int mode, int x, int y) {
		HorizontalSprite fish = new HorizontalSprite(BitmapFactory.decodeResource(main.getResources(), drawable), width, height);
		fish.setMode((byte) mode);
		fish.setPosition(x, y);
		return fish;
	}

	/**
	 * field(name, owner, type) reads from any declaring class, as needed for AnimatedSprite's
	 * frameIndex.
	 */
	private Object field(String name) throws Exception {
		return field(name, game, GameView.class);
	}

	private static Object field(String name, Object owner, Class<?> type) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Reflection errors become AssertionError, so the test fails at the call without a throws
	 * clause.
	 */
	private void setField(String name, Object value) {
		try {
			Field field = GameView.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(game, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
