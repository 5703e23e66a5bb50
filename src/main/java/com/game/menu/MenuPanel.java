/*
 * Draws the three menu entries a third of the way down the screen, 50 px apart, with the button
 * bitmap behind the highlighted one. The button position is worked out in drawMenu, so getButtonX
 * and getButtonY return 0 until the first draw. Selection is a pixel offset, not an index.
 */
package com.game.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.game.act.Main;

public final class MenuPanel {
	private Paint paint;
	private int screenWidth;
	private int screenHeight;
	private int buttonX;
	private int buttonY;
	private int selection = 0;

	public MenuPanel() {
		this.screenWidth = Main.screenWidth;
		this.screenHeight = Main.screenHeight;
		this.paint = new Paint();
		this.paint.setColor(Color.WHITE);
		this.paint.setTextSize(30.0F);
		this.paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置为粗体
	}

	/**
	 * Edges are excluded: x equal to minX or to minX + width is outside.
	 */
	public static boolean isInside(int x, int y, int minX, int minY, int width, int height) {
		return x > minX && x < minX + width && y > minY && y < minY + height;
	}

	public final int getButtonX() {
		return buttonX;
	}

	public final int getButtonY() {
		return buttonY;
	}

	public final void setSelection(int selection) {
		this.selection = selection;
	}

	public final int getSelection() {
		return this.selection;
	}

	public final void drawMenu(Bitmap bitmap, Canvas canvas) {
		int dh = screenHeight / 3;

		// For a 480×800 screen: dh is 266, buttonX is 160 − 30 = 130 and buttonY is 236.
		this.buttonX = (int)(screenWidth / 3 - this.paint.getTextSize());
		this.buttonY = (int)(dh - this.paint.getTextSize());

		canvas.drawBitmap(bitmap, buttonX, buttonY + selection, this.paint);
		canvas.drawText("开始游戏", this.screenWidth / 3, dh, this.paint);
		canvas.drawText("关于游戏", this.screenWidth / 3, dh + 50, this.paint);
		canvas.drawText("退出游戏", this.screenWidth / 3, dh + 50 + 50, this.paint);
	}
}
