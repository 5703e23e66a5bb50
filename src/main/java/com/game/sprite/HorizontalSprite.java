/*
 * An AnimatedSprite that crosses the screen horizontally. The constructor picks a random direction
 * and speed, places the sprite just off the matching edge at a random height, and selects the
 * three-frame sequence for that way. advance then moves it by speed pixels per call. mode is only
 * stored and returned.
 */
package com.game.sprite;

import android.graphics.Bitmap;

import com.game.act.Main;

import java.util.Random;

public final class HorizontalSprite extends AnimatedSprite {
	/** * 左帧序列 */
	private int[] leftSequence = { 0, 1, 2 };
	/** * 右帧序列 */
	private int[] rightSequence = { 3, 4, 5 };
	/** * 方向 */
	private byte direction;
	/** * 模式 */
	private byte mode;
	/** * 速度 */
	private int speed;

	/**
	 * 构造函数
	 * 
	 * @param image
	 *            贴图
	 * @param width
	 *            帧宽
	 * @param height
	 *            帧高
	 */
	public HorizontalSprite(Bitmap image, int width, int height) {
		// The sheet must yield at least six frames, since the sequences index frames 0 to 5.
		super(image, width, height);
		Random random = new Random();
		// 0 enters from the left moving right; 1 enters from the right moving left. Speed is 4 to
		// 11.
		this.direction = (byte) random.nextInt(2);
		this.speed = random.nextInt(8) + 4;
		switch (this.direction) {
		case 0:
			setPosition(-getFrameWidth(), random.nextInt(Main.screenHeight - getFrameHeight()));
			setFrameSequence(rightSequence);
			break;
		case 1:
			// Subtracting two frame heights here gives a smaller y range than the left-entry case.
			setPosition(Main.screenWidth, random.nextInt(Main.screenHeight - getFrameHeight() * 2));
			setFrameSequence(leftSequence);
			break;
		}
	}

	/**
	 * 设置模式
	 * 
	 * @param mode
	 *            模式
	 */
	public final void setMode(byte mode) {
		this.mode = mode;
	}

	/** * 移动 */
	public final void advance() {
		if (this.direction == 0) {
			move(this.speed, 0);
		} else {
			move(-this.speed, 0);
		}
	}

	/**
	 * 取移动方向
	 * 
	 * @return direction
	 */
	public final byte getDirection() {
		return this.direction;
	}

	/**
	 * 取运行模式
	 * 
	 * @return mode
	 */
	public final byte getMode() {
		return this.mode;
	}
}
