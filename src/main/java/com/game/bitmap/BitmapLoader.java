/*
 * Decodes a drawable resource into a Bitmap with BitmapFactory, using the resources of the Context
 * passed in. A Paint and a static table of integers are kept as fields next to this helper.
 */
package com.game.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

public final class BitmapLoader {
	private Paint paint = new Paint();
	/**
	 * Ten rows of twenty entries each. The first eight rows are filled with zeros by the
	 * allocation, and only the last two rows hold values.
	 */
	private static int [][] tileTable = new int [][]{
		new int[20],
		new int[20],
		new int[20],
		new int[20],
		new int[20],
		new int[20],
		new int[20],
		new int[20],
		{ 1, 2, 2,  2 , 2, 2, 2, 2 , 2 , 4 , 0 , 0 , 1 , 2 , 2 , 2 , 2 , 2 , 2 , 4 },
		{ 5, 33, 33, 33 , 33, 33, 33, 33 , 33 , 6 , 0 , 0 , 5 , 33 , 33 , 14 , 7 , 14 , 7 , 6 },
	};
		

	public static Bitmap loadBitmap(Context context, int resource) {		
		return BitmapFactory.decodeResource(context.getResources(),resource);
	}
}
