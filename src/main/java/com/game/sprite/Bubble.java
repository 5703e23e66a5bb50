package com.game.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.game.act.Main;

import java.util.Random;

/**
 * Models one rising bubble drawn as a white ring with a small filled highlight. Each update lifts
 * it by a fixed per-bubble speed of 3 to 7 pixels, while its sideways velocity swings between
 * minus and plus swingLimit (0 to 5), giving a wobble.
 */
public final class Bubble {
	/** * 半径 */
	private int radius;
	/** * X */
	private int x;
	/** * Y */
	private int y;
	/** * 垂直方向速度 */
	private int speed;
	/** * 摇摆方向 */
	private boolean swingRising;
	private int swingVelocity;
	private int swingLimit;
	private int areaWidth = Main.screenWidth;
	private int areaHeight = Main.screenHeight;
	private Random random = new Random();
	private Paint paint = new Paint();

	/**
	 * 气泡构造函数，参数为0时取随机或默认值
	 * 
	 * @param x
	 *            X
	 * @param y
	 *            Y
	 * @param r
	 *            半径
	 */
	public Bubble(int x, int y, int r) {
		// Zero means random: radius 1 to 15, x from radius to areaWidth minus 1, and y three radii
		// above the bottom.
		this.radius = r == 0 ? random.nextInt(15) + 1 : r;
		this.x = x == 0 ? random.nextInt(areaWidth - this.radius) + this.radius : x;
		this.y = y == 0 ? areaHeight - this.radius * 3 : y;
		this.speed = random.nextInt(5) + 3;
		this.swingLimit = random.nextInt(6);
		paint.setAntiAlias(true);
	}

	/** * 气泡摇摆，上升 */
	public final void update() {
		// With swingLimit 2 and starting falling, the applied velocities run -1, -2, -2, -1, 0, 1,
		// 2, 2, 1 and so on. A limit of 0 keeps x fixed.
		if (swingRising) {
			if (swingVelocity < this.swingLimit) {
				swingVelocity++;
			} else {
				swingRising = !swingRising;
			}
		} else {
			if (swingVelocity > -this.swingLimit) {
				swingVelocity--;
			} else {
				swingRising = !swingRising;
			}
		}
		this.x += swingVelocity;
		this.y -= speed;
	}

	/**
	 * 展示气泡
	 * 
	 * @param canvas
	 *            画布
	 */
	public final void draw(Canvas canvas) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(x, y, radius, paint);
		paint.setStyle(Paint.Style.FILL);
		// Highlight sits up and right of the centre; integer division gives it zero size when
		// radius is under 5.
		canvas.drawCircle(x + radius / 3, y - radius / 3, radius / 5, paint);
	}

	/** * Y坐标 */
	public final int getY() {
		return this.y;
	}
}
