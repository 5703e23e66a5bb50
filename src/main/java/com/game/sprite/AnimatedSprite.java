package com.game.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Random;

public class AnimatedSprite {
	/** * 贴图 */
	private Bitmap image;
	/** * 贴图所包含的帧 */
	private Bitmap[] frames;
	/** * 帧序列 */
	private int[] frameSequence = new int[1];
	/** * 当前帧序列索引 */
	private byte frameIndex = 0;
	/** * X */
	private int x;
	/** * Y */
	private int y;
	/** * 帧的宽 */
	private int frameWidth;
	/** * 帧的高 */
	private int frameHeight;
	/** * 有效边界 */
	private int boxLeft;
	private int boxTop;
	private int boxRight;
	private int boxBottom;
	private static Random random = new Random();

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
	public AnimatedSprite(Bitmap image, int width, int height) {
		// For example, a 300x100 image with 50, 50 gives 6 columns by 2 rows, so 12 frames.
		// Leftover pixels that do not make a full frame are dropped.
		this.image = image;
		int numFullCols = this.image.getWidth() / width;
		int numFullRows = this.image.getHeight() / height;
		this.frames = new Bitmap[numFullCols * numFullRows];
		// 从左到右，从上到下
		int counter = 0;
		for (int rows = 0; rows < numFullRows; rows++) {
			for (int cols = 0; cols < numFullCols; cols++) {
				frames[counter] = Bitmap.createBitmap(this.image, cols * width, rows * height, width, height);
				counter++;
			}
		}
		// Needs at least one full frame, or frames[0] does not exist.
		this.frameWidth = frames[0].getWidth();
		this.frameHeight = frames[0].getHeight();
	}

	/** * 复位 */
	public final void reset() {
		this.frameIndex = 0;
	}

	/** * 重设图片的大小 */
	public final void rescale(int score) {
		int frameSize = 0;
		// A score of exactly 100 falls into the first branch (52).
		if (score <= 100) {
			frameSize = 52;
		} else if (score >= 100 && score < 200) {
			frameSize = 62;
		} else if (score >= 200 && score < 300) {
			frameSize = 72;
		} else if (score >= 300 && score < 400) {
			frameSize = 82;
		} else if (score >= 400) {
			frameSize = 92;
		}
		// Frames become square, so the aspect ratio is not kept. Each call scales the frames
		// already scaled.
		for (int i = 0; i < frames.length; i++) {
			frames[i] = Bitmap.createScaledBitmap(frames[i], frameSize, frameSize, true);
		}
		this.frameWidth = frames[0].getWidth();
		this.frameHeight = frames[0].getHeight();
	}

	/**
	 * 移动
	 * 
	 * @param dx
	 *            X方向步径
	 * @param dy
	 *            Y方向步径
	 */
	public final void move(int dx, int dy) {
		this.x += dx;
		this.y += dy;
	}

	/**
	 * 设置范围
	 * 
	 * @param l
	 * @param t
	 * @param r
	 * @param b
	 */
	public final void setBounds(int l, int t, int r, int b) {
		this.boxLeft = l;
		this.boxTop = t;
		this.boxRight = r;
		this.boxBottom = b;
	}

	/**
	 * 画出当前帧
	 * 
	 * @param canvas
	 *            画布
	 */
	public final void draw(Canvas canvas) {
		// The frame advances before drawing, so the first draw after reset() shows sequence entry
		// 1 when the sequence has more than one entry.
		nextFrame();
		canvas.drawBitmap(this.frames[this.frameSequence[this.frameIndex]], this.x, this.y, null);
	}

	/**
	 * 帧序列
	 * 
	 * @param sequence
	 *            帧顺序
	 */
	public final void setFrameSequence(int[] sequence) {
		this.frameSequence = sequence;
	}

	/**
	 * 和另一个精灵碰撞
	 * 
	 * @param sprite
	 *            精灵
	 * @return boolean
	 */
	public final boolean collidesWith(AnimatedSprite sprite) {
		// The own box runs from (x+boxLeft, y+boxTop) and extends by boxRight and boxBottom. The
		// other sprite is tested with its whole frame, not its box. Touching edges count as a hit.
		int left = this.x + boxLeft;
		int top = this.y + boxTop;
		return left <= sprite.x + sprite.frameWidth && top <= sprite.y + sprite.frameHeight && left + boxRight >= sprite.x && top + boxBottom >= sprite.y;
	}

	/**
	 * 帧宽
	 * 
	 * @return 宽
	 */
	public final int getFrameWidth() {
		return this.frameWidth;
	}

	/**
	 * 帧高
	 * 
	 * @return 高
	 */
	public final int getFrameHeight() {
		return this.frameHeight;
	}

	/**
	 * 设置位置
	 * 
	 * @param x
	 * @param y
	 */
	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** * 下一帧 */
	public final void nextFrame() {
		// Wraps to 0 after the last entry of the sequence.
		if (this.frameIndex < (this.frameSequence.length - 1)) {
			this.frameIndex++;
		} else {
			this.frameIndex = 0;
		}
	}

	/**
	 * 取坐标
	 * 
	 * @return X
	 */
	public final int getX() {
		return this.x;
	}

	/**
	 * 取坐标
	 * 
	 * @return Y
	 */
	public final int getY() {
		return this.y;
	}

}
