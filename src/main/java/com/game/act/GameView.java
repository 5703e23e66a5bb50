/*
 * Runs the game as one custom view with four screens (logo, menu, game, help), chosen by the state
 * byte. A background thread ticks every 120 ms under the view's lock. In the game state each tick
 * steers the hero toward the last touch point and tops up the bubble lists and fish up to their
 * caps, then asks for a redraw. onDraw, under the same lock, draws the current screen. During play
 * it also advances and drops projectiles and fish, and settles hero contacts that change life and
 * score. Touch events set the steering target and work the menu buttons, which need two taps: one
 * to highlight and one to act.
 */
package com.game.act;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.game.sprite.AnimatedSprite;
import com.game.sprite.Bubble;
import com.game.sprite.HorizontalSprite;
import com.game.bitmap.BitmapLoader;
import com.game.menu.MenuPanel;
import com.game.vibration.VibrationHelper;

import java.util.Vector;

/**
 * Custom view that draws every screen and runs its own game loop thread.
 */
public final class GameView extends View implements Runnable {
	private Bitmap heroBitmap;
	private Bitmap[] enemyBitmaps;
	private Bitmap seaBitmap1;
	private Bitmap seaBitmap2;
	private Bitmap seaBitmap3;
	private Bitmap seaBitmap4;
	private Bitmap logoBitmap;
	private Bitmap buttonBitmap;

	private Thread gameThread;
	private BitmapLoader loader;

	private byte state;
	private final byte stateLogo = 0;
	private final byte stateMenu = 1;
	private final byte stateGame = 3;
	private final byte stateHelp = 4;

	private AnimatedSprite hero;
	/**
	 * Hero frame size in pixels; set back to 52 when a run is lost.
	 */
	private int heroSize = 52;

	private MenuPanel menu;

	private boolean touchActive;
	private int touchX;
	private int touchY;
	private Vector bullets;
	private Vector bubbles;
	private Vector enemies;

	private int keyCode;
	private int score;
	private int tick;
	/**
	 * Holds keyLeft or keyRight; it starts at 0, which matches neither, so the first game tick
	 * always sets a frame sequence.
	 */
	private int facing;
	private Paint paint;

	private int [] leftFrames = {
			0, 1, 2
	};
	private int [] rightFrames = {
			3, 4, 5
	};

	private int screenWidth = Main.screenWidth;
	private int screenHeight = Main.screenHeight;
	/**
	 * Width in pixels of the red life bar; full when it equals screenWidth.
	 */
	private int life = screenWidth;

	private byte keyUp = KeyEvent.KEYCODE_DPAD_UP;
	private byte keyLeft = KeyEvent.KEYCODE_DPAD_LEFT;
	private byte keyRight = KeyEvent.KEYCODE_DPAD_RIGHT;
	private byte keyCenter = KeyEvent.KEYCODE_DPAD_CENTER;
	private byte keyZero = KeyEvent.KEYCODE_0;
	/**
	 * Recomputed on every game frame from the score tier in onDraw, and read by run to cap fish
	 * spawns.
	 */
	private int maxEnemies = 6;

	public GameView(Context context) {
		super(context);
		this.loader = new BitmapLoader();
		this.state = stateLogo; // 初始化
		this.bullets = new Vector();
		this.bubbles = new Vector();
		this.enemies = new Vector();
        this.tick = 0;
		this.paint = new Paint();
		this.menu = new MenuPanel(); // 菜单对象
		
		this.seaBitmap1 = BitmapLoader.loadBitmap(context, R.drawable.sea);
		this.seaBitmap2 = BitmapLoader.loadBitmap(context, R.drawable.sea2);
		this.seaBitmap3 = BitmapLoader.loadBitmap(context, R.drawable.sea3);
		this.seaBitmap4 = BitmapLoader.loadBitmap(context, R.drawable.sea4);
		this.buttonBitmap = BitmapLoader.loadBitmap(context, R.drawable.button);
		this.heroBitmap = BitmapLoader.loadBitmap(context, R.drawable.hero);
		this.enemyBitmaps = new Bitmap[3];
		this.enemyBitmaps[0] = BitmapLoader.loadBitmap(context, R.drawable.enemyb);
		this.enemyBitmaps[1] = BitmapLoader.loadBitmap(context, R.drawable.enemym);
		this.enemyBitmaps[2] = BitmapLoader.loadBitmap(context, R.drawable.enemys);
		this.logoBitmap = BitmapLoader.loadBitmap(context,R.drawable.back);

		this.hero = new AnimatedSprite(heroBitmap, heroSize, heroSize);
		// For heroSize 52 the box size is 52 >> 1 = 26 by 52 / 3 = 17.
		this.hero.setBounds(hero.getFrameWidth() / 4, hero.getFrameHeight() / 4, heroSize >> 1, heroSize / 3);
		this.hero.setFrameSequence(rightFrames);

		this.setFocusable(true);

		// The target starts at the screen centre, but touchActive starts false, so the hero stays
		// still until a touch arrives.
		this.touchX = this.screenWidth / 2;
		this.touchY = this.screenHeight / 2;

		// The loop thread starts as soon as the view is built and ends when the view is detached.
		this.gameThread = new Thread(this);
		this.gameThread.start();
	}

	/**
	 * Draws every bubble first, then advances each one and drops any whose y has gone above the
	 * top edge.
	 */
	private void drawProjectiles(Canvas g) {
		for(int i = 0; i < bullets.size(); i ++) {
			((Bubble)bullets.elementAt(i)).draw(g);
		}

		for(int i = 0; i < bullets.size(); i ++) {
			Bubble b = (Bubble)bullets.elementAt(i);
			b.update();
			if(b.getY() < 0) {
				bullets.removeElementAt(i);
			}
		}

		for(int i = 0; i < bubbles.size(); i ++) {
			((Bubble)bubbles.elementAt(i)).draw(g);
		}

		for(int i = 0; i < bubbles.size(); i ++) {
			Bubble b = (Bubble)bubbles.elementAt(i);
			b.update();
			if(b.getY() < 0) {
				bubbles.removeElementAt(i);
			}
		}
	}

	/**
	 * Draws every fish, then advances each one. It drops fish that have left the screen and
	 * applies hero contact by mode: mode 0 costs 15 life, or ends the run once life is 0 or less;
	 * mode 1 gives 10 points and mode 2 gives 5, each adding some life and removing the fish.
	 */
	private void drawEnemies(Canvas g) {
		for(int i = 0; i < enemies.size(); i ++) {
			((HorizontalSprite)enemies.elementAt(i)).draw(g);
		}

		for (int i = 0; i < enemies.size(); i ++) {
			HorizontalSprite e = (HorizontalSprite) enemies.elementAt(i);

			e.nextFrame();
			e.advance();

			// Direction 0 leaves once past the right edge. Direction 1 leaves only after the whole
			// frame is past the left edge. A fish that has left touches nothing.
			if (e.getDirection() == 0 && e.getX() > screenWidth ||
					e.getDirection() == 1 && e.getX() < -e.getFrameWidth()) {
				enemies.removeElementAt(i);
				continue;
			}
			if (hero.collidesWith(e) && e.getMode() == 0) {
				// With a 320 px bar, 22 hits bring life to 320 − 330 = −10, so the 23rd contact
				// ends the run.
				if(this.life <= 0){
					new AlertDialog.Builder(Main.instance)
					.setTitle("游戏失败")
					.setMessage("如果要重新开始,将会扣除3分之二分数.")
					.setPositiveButton("回到主界面", null)
					.create().show();
				
				state = stateMenu;
				this.life = screenWidth;
				// Integer division keeps a third, e.g. 250 becomes 83.
				this.score /= 3;
				this.heroSize = 52;
				this.hero.rescale(this.heroSize);
				}else{
					new VibrationHelper(Main.instance).vibrate();
					
					this.life = (this.life - 15);
				}
			} if (hero.collidesWith(e) && e.getMode() == 1) {
				// The check comes before the add, so life can end up to 4 above screenWidth, e.g.
				// 318 + 5 = 323.
				if (this.life < screenWidth) {
					this.life = this.life + 5;
				}

				score += 10;

				this.hero.setBounds(hero.getFrameWidth() / 4, hero.getFrameHeight() / 4, heroSize >> 1, heroSize / 3);
				hero.rescale(this.score);
				enemies.removeElementAt(i);
			} if (hero.collidesWith(e) && e.getMode() == 2) {
				if (this.life < screenWidth) {
					this.life = this.life + 3;
				}

				score += 5;

				this.hero.setBounds(hero.getFrameWidth() / 4, hero.getFrameHeight() / 4, heroSize >> 1, heroSize / 3);
				hero.rescale(this.score);
				enemies.removeElementAt(i);
			}
		}
	}

	protected final void onDraw(Canvas canvas) {
		synchronized (this) {

			switch (state) {
			case stateLogo:
				System.out.println("LOGO is start");
				// The logo state draws nothing and hands over to the menu on its first frame.
				state = stateMenu;
				break;

			case stateMenu:
				canvas.drawBitmap(this.logoBitmap, 0.0F, 0.0F, this.paint);
				this.menu.drawMenu(this.buttonBitmap,canvas);
				break;
				
			case stateGame:

				// Score tiers pick the background and the enemy cap.
				if(this.score < 100){
					this.maxEnemies = 6;
					canvas.drawBitmap(this.seaBitmap2, 0.0F, 0.0F, this.paint);
				}else if(this.score >= 100 && this.score < 200 ){
					this.maxEnemies = 9;
					canvas.drawBitmap(this.seaBitmap1, 0.0F, 0.0F, this.paint);
				}else if(this.score >= 200 && this.score <500 ){
					this.maxEnemies = 12;
					canvas.drawBitmap(this.seaBitmap3, 0.0F, 0.0F, this.paint);
				}else if(this.score >=500){
					this.maxEnemies = 15;
					canvas.drawBitmap(this.seaBitmap4, 0.0F, 0.0F, this.paint);
				}

				paint.setColor(Color.RED);
				paint.setAlpha(127);
				// Half-transparent red bar along the bottom, 45 px high and life px wide.
				canvas.drawRect(new Rect(0, this.screenHeight - 45, this.life, this.screenHeight), paint);

				hero.draw(canvas);
				// Fish are drawn after the hero and the bubbles, so they appear on top of them.
				drawProjectiles(canvas);
				drawEnemies(canvas);

				paint.setAlpha(255);
				// The same x and y as the in-game menu hit box checked in onTouchEvent.
				canvas.drawBitmap(this.buttonBitmap, screenWidth - this.buttonBitmap.getWidth() / 3, screenHeight - 60, paint);
				paint.setTextSize(20F);
				paint.setColor(Color.BLUE);
				canvas.drawText("  菜单",screenWidth - this.buttonBitmap.getWidth() / 3+5, screenHeight - 30, paint);
				paint.setColor(Color.WHITE);
				canvas.drawText("生命值",0, screenHeight - 30, paint);
				
				
				String ts = "得分:"+this.score;
				// Right-aligned roughly, at about 15 px per character.
				canvas.drawText(ts, screenWidth- ts.length()*15,20, paint);
				
				break;
				
			}
		}

		super.onDraw(canvas);
	}

	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Interrupting the thread wakes it from its sleep, and run then returns.
		this.gameThread.interrupt();
	}

	public final boolean onKeyDown(int keyCode, KeyEvent e){
		this.keyCode = keyCode;

		return super.onKeyDown(keyCode, e);
	}

	public final boolean onKeyUp(int keyCode, KeyEvent e) {
		this.keyCode = 0;
		this.hero.reset();

		return super.onKeyUp(keyCode, e);
	}

	public final boolean onTouchEvent(MotionEvent event) {
		this.touchActive = true; // 可以开始移动了！
	    this.touchX = (int)event.getX(); // 横坐标
	    this.touchY = (int)event.getY(); // 纵坐标

	    switch(state) {
	    case stateLogo:
	    	// Touches on the logo screen only clear the target.
	    	this.touchY = (this.touchX = 0);
	    	break;
	    	
	    case stateMenu:
			// The three buttons sit 50 px apart, matching the text rows in drawMenu. Selection
			// holds the highlight offset (0, 50 or 100). A tap on a row that is not highlighted
			// only moves the highlight there; a tap on the highlighted row acts.
			if (MenuPanel.isInside(this.touchX, this.touchY, menu.getButtonX(), menu.getButtonY(), this.buttonBitmap.getWidth(), this.buttonBitmap.getHeight())) {
				if (this.menu.getSelection() == 0) {
					state = this.stateGame;
					System.out.println("Game Start");
				}

				System.out.println("key to 1");
				this.menu.setSelection(0);
			}

			if (MenuPanel.isInside(this.touchX, this.touchY, menu.getButtonX(), menu.getButtonY() + 50, this.buttonBitmap.getWidth(), this.buttonBitmap.getHeight())) {
				if (this.menu.getSelection() == 50) {
					System.out.println("key to help");
					new AlertDialog.Builder(Main.instance)
					.setTitle("关于游戏")
					.setMessage("(建议使用双拇指玩)一款关于鱼的游戏,游戏的过程中,可以点击目的地(或者重力感应),使红色鱼移动,移动的过程中碰到小鱼可以吞食加红,碰到大鱼则去红,游戏中得分越高,出现的鱼数量就越多,背景不同图片均来自网络." +"\r\n"+"\r\n"+"联系人:contact@mail.example")
					.setPositiveButton("确定",null)
					.create().show();
				}

				System.out.println("key to 2");
				this.menu.setSelection(50);
			}

			if (MenuPanel.isInside(this.touchX, this.touchY, menu.getButtonX(), menu.getButtonY() + 50 + 50, this.buttonBitmap.getWidth(), this.buttonBitmap.getHeight())) {
				if (this.menu.getSelection() == 100) {
					Main.instance.finish();
				}

				System.out.println("key to 3");
				this.menu.setSelection(100);
			}
			
			
			// The target is reset to (0, 0) while touchActive stays true, so after Start the hero
			// begins steering toward the top-left corner.
			this.touchY = (this.touchX = 0);
	    	break;

	    case stateGame:

			// A 60×40 box over the in-game menu button; it goes back to the menu and leaves score
			// and life as they are.
			if (MenuPanel.isInside(this.touchX, this.touchY, screenWidth - this.buttonBitmap.getWidth() / 3, screenHeight - 60
					, 60, 40)) {
				this.state = stateMenu;
			}
	    	break;
	    }

		return super.onTouchEvent(event);
	}

	public final void run() {
		while (true) {
			// Holds the lock that onDraw takes, so a turn and a frame never interleave.
			synchronized (this) {
				switch (state) {
					case stateGame:

						// The target is measured from a point 30 px inside the hero. Each tick
						// covers a quarter of the x gap and half of the y gap, e.g. touch 200 with
						// hero x 100 gives kx 70 and dx 17. The shifts round toward negative
						// infinity: 3 >> 2 is 0 but −3 >> 2 is −1.
						int kx = touchX - hero.getX() - 30;
						int ky = touchY - hero.getY() - 30;
						int dx = kx >> 2;
						int dy = ky >> 1;
					

						// Movement stops only when both steps are 0, i.e. kx is in 0..3 and ky is
						// in 0..1.
						if (dx == 0 && dy == 0) {
							this.touchActive = false;
						}

						if (this.touchActive) {
							this.hero.move(dx, dy);
						}

						this.hero.nextFrame();

						// keyLeft marks left-facing and keyRight marks right-facing. The sequence is
						// set only on a change, so the animation is not restarted every tick.
						if (touchX <= hero.getX() + 30) {
							if (facing != keyLeft) {
								this.hero.setFrameSequence(leftFrames);
								this.facing = keyLeft;
							}
						} else {
							if (facing != keyRight) {
								this.hero.setFrameSequence(rightFrames);
								this.facing = keyRight;
							}
						}
						// Keeps at most 6 bubbles. Each new one starts 20 px below the hero's top,
						// at its left edge when facing left or its right edge when facing right.
						if (this.bullets.size() < 6) {
							Bubble b = null;

							if (facing == keyLeft) {
								b = new Bubble(this.hero.getX(), this.hero.getY() + 20
										, 5);
							} else {
								b = new Bubble(this.hero.getX() + hero.getFrameWidth(), this.hero.getY() + 20
										, 5);
							}

							bullets.addElement(b);
						}

						if (this.bubbles.size() < 6) {
							bubbles.addElement(new Bubble(0, 0, 0));
						}

						if (enemies.size() < this.maxEnemies) {
							// The spawn type comes from the clock modulo 3; a 0 gets one more draw
							// from the clock.
							byte type = (byte)(System.currentTimeMillis() % 3);

							if (type == 0) {
								type = (byte)(System.currentTimeMillis() % 3);
							}

							HorizontalSprite obj = null;

							// Each type sets its frame size and the mode that drawEnemies uses to
							// settle contact.
							switch (type) {
								case 0:
									obj = new HorizontalSprite(enemyBitmaps[0], 74, 74);
									obj.setMode((byte) 0);
									break;
								case 1:
									obj = new HorizontalSprite(enemyBitmaps[1], 63, 43);
									obj.setMode((byte) 1);
									break;
								case 2:
									obj = new HorizontalSprite(enemyBitmaps[2], 29, 17);
									obj.setMode((byte) 2);
									break;
							}

							enemies.addElement(obj);
						}

						break;
				}
			}
			
			// postInvalidate can be called off the UI thread, and it is called outside the lock,
			// so onDraw can take the lock.
			this.postInvalidate();

			try {
				// An interrupt, sent when the view leaves its window, ends the loop.
				Thread.sleep(120L);
			}catch (InterruptedException e) {
				return;
			}
		}
	}
}
