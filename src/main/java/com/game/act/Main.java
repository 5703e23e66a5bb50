/*
 * Sets up a landscape, title-less activity whose content is a GameView with an AdMogo ad layout
 * stacked over it in a RelativeLayout. It publishes itself and the display size through static
 * fields, which Bubble and HorizontalSprite read to find the screen bounds.
 */
package com.game.act;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.admogo.AdMogoLayout;
import com.admogo.AdMogoTargeting;

public class Main extends Activity {
	private RelativeLayout layout;
	private View contentView;
	/** * Main实例 */
	public static Main instance;
	/** * 屏幕宽 */
	public static int screenWidth;
	/** * 屏幕高 */
	public static int screenHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Must come before setContentView at the end, or Android rejects the feature request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 屏幕尺寸
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		contentView = new GameView(this);
		AdMogoLayout adMogoLayout = new AdMogoLayout(this, "YOUR_ADMOGO_APP_ID");
		layout = new RelativeLayout(this);
		layout.addView(contentView);
		// Added second, so the ad view draws on top of the game view.
		layout.addView(adMogoLayout);
		AdMogoTargeting.setTestMode(false);
		setContentView(layout);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onDestroy() {
		Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		// In landscape nothing extra happens; otherwise the whole process ends here, which also
		// drops static fields like instance and the screen sizes.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
		} else {
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onDestroy();
	}
}
