/*
 * Checks the game's small rules under Robolectric with the screen fixed at 470 by 320: the menu's
 * hit test, sprite collision, size tiers and frame wrapping, the bubble's sway and rise, and the
 * side a horizontal fish enters from. Private fields are read and set through reflection.
 */
package com.game.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.game.act.Main;
import com.game.menu.MenuPanel;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void screen() {
		// Set before each test because bubbles and fish place themselves against Main's static
		// screen size.
		Main.screenWidth = 470;
		Main.screenHeight = 320;
	}

	@Test
	public void isInsideLeavesTheEdgesOut() {
		// isInside leaves every edge out: for a box at 10,20 sized 5, only x 11 to 14 and y 21 to
		// 24 count.
		assertTrue(MenuPanel.isInside(11, 21, 10, 20, 5, 5));
		assertTrue(MenuPanel.isInside(14, 24, 10, 20, 5, 5));
		assertFalse(MenuPanel.isInside(10, 22, 10, 20, 5, 5));
		assertFalse(MenuPanel.isInside(15, 22, 10, 20, 5, 5));
		assertFalse(MenuPanel.isInside(12, 20, 10, 20, 5, 5));
		assertFalse(MenuPanel.isInside(12, 25, 10, 20, 5, 5));
	}

	@Test
	public void collisionUsesOwnBoxAgainstTheOtherWholeFrame() {
		// The hero's box is offset 13,13 within its 52-pixel frame, while the other sprite counts
		// with its whole 20 by 20 frame.
		AnimatedSprite hero = sprite(52, 52);
		hero.setBounds(13, 13, 26, 17); // box 13..39 x 13..30
		AnimatedSprite other = sprite(20, 20);
		other.setPosition(39, 30); // touching corners count
		assertTrue(hero.collidesWith(other));
		// At x 40 the other frame starts past the box's right edge at 39.
		other.setPosition(40, 10);
		assertFalse(hero.collidesWith(other));
		other.setPosition(-7, -7); // its frame ends at 13,13
		assertTrue(hero.collidesWith(other));
		// At -8 its frame ends at 12, one short of the box at 13.
		other.setPosition(-8, 0);
		assertFalse(hero.collidesWith(other));
		// y 31 starts one below the box's bottom edge at 30.
		other.setPosition(20, 31);
		assertFalse(hero.collidesWith(other));
	}

	@Test
	public void rescaleTiersAndFrameWrap() throws Exception {
		AnimatedSprite sprite = sprite(52, 52);
		// Each row is score then expected frame size; 100 keeps 52 and each later tier adds 10
		// pixels, up to 92 at 400.
		int[][] tiers = { { 100, 52 }, { 101, 62 }, { 200, 72 }, { 399, 82 }, { 400, 92 } };
		for (int[] tier : tiers) {
			sprite.rescale(tier[0]);
			assertEquals(tier[1], sprite.getFrameWidth());
			assertEquals(tier[1], sprite.getFrameHeight());
		}
		// With three frames, two steps reach index 2 and the third wraps to 0.
		sprite.setFrameSequence(new int[] { 3, 4, 5 });
		sprite.nextFrame();
		sprite.nextFrame();
		assertEquals((byte) 2, get(sprite, AnimatedSprite.class, "frameIndex"));
		sprite.nextFrame();
		assertEquals((byte) 0, get(sprite, AnimatedSprite.class, "frameIndex"));
	}

	@Test
	public void bubbleSwaysBetweenItsLimitsAndRises() throws Exception {
		Bubble bubble = new Bubble(100, 200, 5);
		set(bubble, "swingLimit", 2);
		int speed = (Integer) get(bubble, Bubble.class, "speed");
		// Expected x steps with swingLimit 2, pausing one update at each limit: x runs 99, 97, 95,
		// 94, 94, 95 and so on, while y drops by speed each update.
		int[] sway = { -1, -2, -2, -1, 0, 1, 2, 2, 1, 0, -1 };
		int x = 100;
		for (int i = 0; i < sway.length; i++) {
			bubble.update();
			x += sway[i];
			assertEquals(x, get(bubble, Bubble.class, "x"));
			assertEquals(200 - speed * (i + 1), bubble.getY());
		}
		// With zero arguments a radius from 1 to 15 is expected, starting at 320 minus three
		// radii, e.g. radius 4 starts at y 308.
		Bubble random = new Bubble(0, 0, 0);
		int radius = (Integer) get(random, Bubble.class, "radius");
		assertTrue(radius >= 1 && radius <= 15);
		assertEquals(320 - radius * 3, random.getY());
	}

	@Test
	public void horizontalSpriteEntersFromTheSideItSwimsAway() throws Exception {
		// Direction is random, so 40 fish are made until both sides are seen; all 40 picking one
		// side has a chance of about 2 in 2^40.
		boolean[] seen = new boolean[2];
		for (int i = 0; i < 40; i++) {
			// An 87 by 34 sheet with 29 by 17 frames holds three frames in each of two rows.
			HorizontalSprite fish = new HorizontalSprite(Bitmap.createBitmap(87, 34, Bitmap.Config.ARGB_8888), 29, 17);
			int start = fish.getX();
			fish.advance();
			int[] sequence = (int[]) get(fish, AnimatedSprite.class, "frameSequence");
			if (fish.getDirection() == 0) {
				assertEquals(-29, start);
				assertTrue(fish.getX() > start);
				// A rightward fish starts at frame 3, the first of the second row; a leftward one
				// at frame 0.
				assertEquals(3, sequence[0]);
			} else {
				assertEquals(470, start);
				assertTrue(fish.getX() < start);
				assertEquals(0, sequence[0]);
			}
			seen[fish.getDirection()] = true;
		}
		assertTrue(seen[0] && seen[1]);
	}

	private static AnimatedSprite sprite(int width, int height) {
		// Three frames wide and two high, so indexes 0 to 5 exist for the sequence test.
		return new AnimatedSprite(Bitmap.createBitmap(width * 3, height * 2, Bitmap.Config.ARGB_8888), width, height);
	}

	/**
	 * get names the declaring class, so inherited AnimatedSprite fields can be read on subclasses;
	 * set uses the object's own class.
	 */
	private static Object get(Object owner, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static void set(Object owner, String name, Object value) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}
}
