/*
 * Runs the game from one static canvas. It turns key events into bit masks, drives the current
 * Screen once per frame, plays full-screen transitions between screens and offers shared drawing
 * helpers. Each tick first performs any pending screen change, then repaints and waits for paint,
 * which latches keys, calls update and render and draws the transition overlay. setScreen only
 * records the next id and starts a closing effect; when that ends, updateTransition releases the
 * old screen, builds the new one and starts an opening effect.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas {

	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Offsets that centre the game area on the screen; gameX and gameY copy them.
	 */
	public static int gameOffsetX;
	public static int gameOffsetY;

	public static int screenWidth;
	public static int screenHeight;
	public static int halfScreenHeight;

	/**
	 * Game area size, capped at 240 by 320.
	 */
	public static int gameWidth;
	public static int gameHeight;

	public static int gameX;
	public static int gameY;

	/**
	 * Graphics of the paint in progress; the static fill and clip helpers draw through it, so they
	 * need paint to have run first.
	 */
	public static Graphics currentGraphics = null;

	/**
	 * These flags gate paint: with input off, keys are dropped each frame, and with update or
	 * render off, the screen's methods are skipped. Transitions switch input and update off and
	 * back on; startTransition also turns render off.
	 */
	public static boolean inputEnabled = true;
	public static boolean updateEnabled = true;
	public static boolean renderEnabled = true;
	public static boolean transitionEnabled = true;
	public static boolean transitioning = false;

	/**
	 * transitionType is the effect being drawn, 2 to 7 after startTransition picks one;
	 * transitionStep counts the frames since the effect began and sets its size.
	 */
	public static int transitionType = 0;
	public static int transitionStep = 0;
	/**
	 * Lines shown centred once a closing effect completes, when not null; startTransition clears
	 * it.
	 */
	public static String[] transitionMessage = null;

	/**
	 * Frames painted since the last screen change.
	 */
	public static int frameCount = 0;

	public static boolean paused = false;

	public static boolean reloadScreen = false;

	public static boolean	musicEnabled = false;

	public static boolean screenActive = false;


	/**
	 * Bit masks built by mapKeyCode: pressedKeys and releasedKeys collect events until the next
	 * latch, and heldKeys tracks the keys currently down.
	 */
	private static int heldKeys = 0;
	private static int pressedKeys = 0;
	private static int releasedKeys = 0;

	// keys pressed since the previous frame, latched once per frame
	private static int previousKeys = 0;

	/**
	 * previousScreen holds the screen replaced by a reload; resumeScreen restores it.
	 */
	public static Screen currentScreen = null;
	public static Screen previousScreen = null;

	/**
	 * Set by setScreen and consumed by updateTransition once no transition is running.
	 */
	private static boolean screenChangePending = false;
	public static int nextScreenId = 0;


	public static MidiPlayer musicPlayer;
	public static MidiPlayer ambientPlayer;



	/**
	 * Maps a device key code to one bit of the key masks, and each mapped code gets its own bit.
	 * Unmapped codes return 0, so setting or clearing them changes nothing.
	 */
	private static final int mapKeyCode(int keyCode) {
		// The Canvas game-action constants are matched here as raw key codes, alongside negative
		// device codes; for example, -5 and 20 both give the 262144 bit.
		switch (keyCode) {
		case 20:
		case -5:
			return 262144;
		case LEFT:
		case -3:
			return 16384;
		case RIGHT:
		case -4:
			return 32768;
		case UP:
		case -1:
			return 4096;
		case DOWN:
		case -2:
			return 8192;
		case KEY_NUM0:
			return 1;
		case KEY_NUM1:
			return 2;
		case KEY_NUM2:
			return 4;
		case KEY_NUM3:
			return 8;
		case KEY_NUM4:
			return 16;
		case KEY_NUM5:
			return 32;
		case KEY_NUM6:
			return 64;
		case KEY_NUM7:
			return 128;
		case KEY_NUM8:
			return 256;
		case KEY_NUM9:
			return 512;
		case KEY_STAR:
			return 2048;
		case KEY_POUND:
			return 1024;
		case -6:
			return 65536;
		case -7:
			return 131072;
		default:
			return 0;
		}
	}

	/**
	 * While input is disabled and the game is not paused, any key event wipes all three masks, held
	 * keys included, instead of recording the key.
	 */
	public final void keyPressed(int keyCode) {
		if (!inputEnabled && !paused) {
			clearKeys();
		} else {
			int key = mapKeyCode(keyCode);
			// A press sets its pressed bit, kept until the next latch, and its held bit.
			pressedKeys |= key;
			heldKeys |= key;
		}
	}

	public final void keyReleased(int keyCode) {
		if (!inputEnabled && !paused) {
			clearKeys();
		} else {
			int key = mapKeyCode(keyCode);
			// A release records the release and clears the held bit; pressed bits stay until the
			// next latch.
			releasedKeys |= key;
			heldKeys &= ~key;
		}
	}

	private static final void clearKeys() {

		heldKeys = 0;
		pressedKeys = 0;
		releasedKeys = 0;
	}

	public final void pointerPressed(int x, int y) {
	}

	public final void pointerReleased(int x, int y) {
	}

	public final void pointerDragged(int x, int y) {
	}

	/**
	 * Publishes the presses gathered since the last latch to previousKeys and starts a fresh
	 * collection; isKeyPressed reports them until the next latch replaces previousKeys.
	 */
	private static final void latchKeys() {

		previousKeys = pressedKeys;

		pressedKeys = 0;
		releasedKeys = 0;
	}

	/**
	 * Pauses play and audio; paint then shows the pause message and resumes only on a key press.
	 */
	public final void hideNotify() {
		paused = true;

		if (musicPlayer != null) {
			musicPlayer.pause();
		}
		if (ambientPlayer != null) {
			ambientPlayer.pause();
		}
	}

	public final void showNotify() {
	}

	public final void sizeChanged(int width, int height) {

	}

	public static final boolean isPauseRequested() {

		return false;
	}

	public static final boolean isExitRequested() {

		return false;
	}

	/**
	 * True if any bit of key is in the latched mask; a key of -1 has every bit set, so it tests
	 * for any mapped key.
	 */
	public static final boolean isKeyPressed(int key) {

		if ((previousKeys & key) != 0) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the id last requested through setScreen, which may not have been built yet while a
	 * transition runs.
	 */
	public static final int getCurrentScreenId() {
		return nextScreenId;
	}

	/**
	 * On a 360 by 640 screen, the game area is 240 by 320 at offset 60, 160; a screen smaller than
	 * the cap gets offset 0, because the game area then equals it.
	 */
	public MainCanvas() {
		setFullScreenMode(true);

		GraphicsUtil.setFontSize(Font.SIZE_SMALL);

		screenWidth   = getWidth();
		screenHeight  = getHeight();

		halfScreenHeight	= screenHeight >> 1;

		gameWidth	  = (screenWidth >= 240) ? 240 : screenWidth;
		gameHeight	  = (screenHeight >= 320) ? 320 : screenHeight;

		gameOffsetX   = (screenWidth >= gameWidth) ? (screenWidth - gameWidth) >> 1 : screenWidth - gameWidth;
		gameOffsetY   = (screenHeight >= gameHeight) ? (screenHeight - gameHeight) >> 1 : screenHeight - gameHeight;

		gameX = gameOffsetX;
		gameY = gameOffsetY;

		// With no current screen yet, no transition starts, and the first tick builds screen 1
		// directly.
		setScreen(1);
	}



	public final void paint(Graphics g) {

		try {
			// Stored first because the helpers called below draw through currentGraphics.
			currentGraphics = g;



			// While paused, only keys are read; the screen is neither updated nor rendered.
			if (paused) {

				latchKeys();

				// any key resumes
				if (isKeyPressed(-1)) {
					paused = false;
					if (musicPlayer != null) {
						musicPlayer.resume();
					}

					if (ambientPlayer != null) {
						ambientPlayer.resume();
					}
				}

				clearScreen(0);

				drawCenteredLines(g, new String[]{"游戏被中断", "按任意键继续"});

				return;
			}

			if (currentScreen != null) {

				// With input off, keys collected during the frame are dropped and previousKeys
				// keeps its last value.
				if (inputEnabled) {
					latchKeys();
				} else {
					clearKeys();
				}

				if (updateEnabled) {
					currentScreen.update();
				}

				if (renderEnabled) {
					currentScreen.render(g);
				}

				++frameCount;

				// The overlay is drawn after render. While it runs, input and update are forced
				// off each frame, and each effect turns them back on once its step passes its
				// limit.
				if (transitioning) {
					inputEnabled = false;
					updateEnabled = false;

					boolean isTransDone = false;

					// A screen may leave a clip set, so the full-screen clip is restored before
					// the overlay.
					resetClip();

					g.setColor(0x0);

					switch (transitionType) {
						// Closing bars grow 16 pixels per step from the top and bottom; with
						// screenHeight 320 they pass the middle at step 11, since 176 > 160.
						case 5: {
							MainCanvas.currentGraphics.fillRect(0, 0, screenWidth, transitionStep << 4);
							MainCanvas.currentGraphics.fillRect(0, screenHeight - (transitionStep << 4), screenWidth, transitionStep << 4);

							if ((transitionStep << 4) > (screenHeight >> 1)) {
								isTransDone = true;
								transitioning = false;

								inputEnabled = true;
								updateEnabled = true;
							}
							break;
						}

						// Opening: black covers the screen at step 0, and a gap opens from the
						// middle by 16 pixels per side per step; at height 320 it ends at step 10,
						// where 160 >= 160.
						case 4: {
							MainCanvas.currentGraphics.fillRect(0, 0, screenWidth, (screenHeight >> 1) - (transitionStep << 4));
							MainCanvas.currentGraphics.fillRect(0, (screenHeight >> 1) + (transitionStep << 4), screenWidth, (screenHeight >> 1) - (transitionStep << 4));

							if ((transitionStep << 4) >= (screenHeight >> 1)) {
								transitioning = false;

								inputEnabled = true;
								updateEnabled = true;
							}
							break;
						}

						// Closing bars grow from the left and right edges, as in type 5 but across
						// the width.
						case 7: {
							MainCanvas.currentGraphics.fillRect(0, 0, transitionStep << 4, screenHeight);
							MainCanvas.currentGraphics.fillRect(screenWidth - (transitionStep << 4), 0, transitionStep << 4, screenHeight);

							if ((transitionStep << 4) > (screenWidth >> 1)) {
								isTransDone = true;
								transitioning = false;

								inputEnabled = true;
								updateEnabled = true;
							}
							break;
						}

						// An opening gap widens from the centre, as in type 4 but across the
						// width.
						case 6: {
							MainCanvas.currentGraphics.fillRect(0, 0, (screenWidth >> 1) - (transitionStep << 4), screenHeight);
							MainCanvas.currentGraphics.fillRect((screenWidth >> 1) + (transitionStep << 4), 0, (screenWidth >> 1) - (transitionStep << 4), screenHeight);

							if ((transitionStep << 4) >= (screenWidth >> 1)) {
								transitioning = false;

								inputEnabled = true;
								updateEnabled = true;
							}
							break;
						}
						// Closing: in every 16-pixel cell a square of side 2 * step grows from the
						// cell centre, ending at step 9, when 18 > 16. The loops include a partial
						// last row and column.
						case 3: {
							for (int j = screenHeight / 16; j >= 0; --j) {
								for (int k = screenWidth / 16; k >= 0; --k) {
									g.fillRect(k * 16 + (8 - transitionStep), j * 16 + (8 - transitionStep), 2 * transitionStep, 2 * transitionStep);
								}
							}

							if ((2 * transitionStep) > 16) {
								isTransDone = true;
								transitioning = false;

								inputEnabled = true;
								updateEnabled = true;
							}
							break;
						}
						// Opening: each cell's black square is inset by step on every side, so it
						// shrinks to nothing; it ends at step 8, when the side reaches 0.
						case 2: {
							for (int j = screenHeight / 16; j >= 0; --j) {
								for (int k = screenWidth / 16; k >= 0; --k) {
									g.fillRect(k * 16 + transitionStep, j * 16 + transitionStep, 16 - 2 * transitionStep, 16 - 2 * transitionStep);
								}
							}

							if ((2 * transitionStep) >= 16) {
								transitioning = false;

								inputEnabled = true;
								updateEnabled = true;
							}
							break;
						}

						default: {
							break;
						}
					}

					// Only the closing effects 3, 5 and 7 set isTransDone, so a message appears
					// only over a finished closing effect.
					if (isTransDone) {
						if (null != transitionMessage) {
							drawCenteredLines(g, transitionMessage);
						}
					}
					// Advances one step per painted frame, so effect speed follows the tick rate.
					++transitionStep;
				}
			}

		} catch (RuntimeException e) {
			// A runtime failure in a screen is printed and ends the frame; the next tick paints
			// again.
			e.printStackTrace();
		}
	}


	/**
	 * Input goes off and keys are cleared at once, so nothing reaches the old screen; the actual
	 * swap happens in updateTransition after the closing effect.
	 */
	public static final void setScreen(int screen) {

		inputEnabled = false;

		clearKeys();
		
		screenChangePending = true;
		nextScreenId = screen;
		
		
		// Without a current screen, no closing effect runs and the swap happens on the next tick.
		if (null != currentScreen) {
			startTransition(1);
		}
	}


	/**
	 * Starts an effect at step 0 and stops input, update and render; updateTransition and paint
	 * carry it on from here.
	 */
	private static final void startTransition(int type) {
		transitioning = true;

		transitionType = type;

		transitionStep = 0;
		transitionMessage = null;


		// type 1 picks a random closing effect, type 0 a random opening effect
		if (1 == transitionType) {
			Random random = new Random();

			// nextInt() % 3 lies in -2..2, so its absolute value is 0..2 and the closing effect is
			// 3, 5 or 7; for example, -2 gives 3 + 4 = 7.
			transitionType = 3 + (2 * Math.abs(random.nextInt() % 3));
		}
		else if (0 == transitionType) {
			Random random = new Random();

			// The same pick for opening effects gives 2, 4 or 6.
			transitionType = 2 + (2 * Math.abs(random.nextInt() % 3));
		}

		if (transitioning) {
			inputEnabled = false;
			updateEnabled = false;
			renderEnabled = false;
		}
	}

	/**
	 * Performs a pending screen change once no transition is running. With transitions disabled, a
	 * running one is cut short here and input and update come back as when it ends.
	 */
	private static final void updateTransition() {

		if (!transitionEnabled && transitioning) {
			transitioning = false;
			inputEnabled = true;
			updateEnabled = true;
		}

		if (screenChangePending && !transitioning) {

			// Input stays off through the swap; the opening effect turns it back on when it
			// finishes.
			inputEnabled = false;
			clearKeys();
			
			screenChangePending = false;
			

			// A reload swaps in a LoadingScreen without an opening effect and keeps the old screen
			// in previousScreen; this branch requires a current screen.
			if (reloadScreen) {

				previousScreen = currentScreen;

				currentScreen.releaseResources();
				currentScreen = null;

				// Collecting after the release frees the old screen's images before the next
				// screen loads its own.
				System.gc();

				currentScreen = new LoadingScreen();

				reloadScreen = false;
				frameCount = 0;
			} else {

				frameCount = 0;

				if (null != currentScreen) {
					currentScreen.releaseResources();
					currentScreen = null;

					System.gc();
				}

				// The opening effect is chosen before the new screen is built, so a constructor
				// that turns renderEnabled back on, as IntroScreen does, overrides the render flag
				// this call clears.
				startTransition(0);
				switch (nextScreenId) {
					case 1:
						currentScreen = new MainMenuScreen();
						break;
					case 2:
						currentScreen = new MenuScreen();
						break;
	
	
					case 11:
						currentScreen = new SplashScreen();
						break;
					case 12:
						currentScreen = new IntroScreen();
						break;
					case 13:
						currentScreen = new MainMenuCanvas();
						break;
					case 15:
						currentScreen = new IntroScreen2();
						break;
					case 16:
						currentScreen = new CreditsScreen();
						break;

					// Id 17 and unknown ids leave no current screen and no opening transition, so
					// paint draws nothing until another setScreen.
					case 17:
						break;
					default:
						currentScreen = null;
				}
				// With no screen to transition into, the opening effect is cancelled.
				if (null == currentScreen) {
					transitioning = false;
				}
			}

			// Logs the free heap in kilobytes, since >> 10 divides by 1024.
			System.out.println("Runtime" + (Runtime.getRuntime().freeMemory() >> 10));

			System.gc();

			try {
				// Short pause after the swap; an interrupt is ignored.
				Thread.sleep(50);
			} catch (Exception e) {
			}

			return;
		}
	}

	/**
	 * Drives one frame: pending screen changes run before the repaint so a new screen paints in
	 * the same tick, and serviceRepaints blocks until paint returns.
	 */
	public final void tick() {

		updateTransition();

		repaint();

		serviceRepaints();
	}

	/**
	 * Restores the screen saved by a reload and turns input and update back on without a
	 * transition; the render and transition flags are left as they are.
	 */
	public static final void resumeScreen() {
		currentScreen = null;

		currentScreen = previousScreen;

		inputEnabled = true;
		updateEnabled = true;
	}

	/**
	 * Closes and drops both players; new ones must be created before anything plays again.
	 */
	public static final void releaseAudio() {

		if (musicPlayer != null) {
			musicPlayer.close();
			musicPlayer = null;
		}

		if (ambientPlayer != null) {
			ambientPlayer.close();
			ambientPlayer = null;
		}
	}

	/**
	 * Draws one frame of a sprite strip. The clip is set to a single width x height cell at the
	 * anchor, and the image is shifted by frame cells. Mode 0 is a horizontal strip and mode 1 a
	 * vertical one. For example, frame 2 of 16-pixel cells draws the image 32 pixels left of x.
	 * The anchors are LEFT|TOP, RIGHT|TOP, LEFT|BOTTOM, RIGHT|BOTTOM and HCENTER|VCENTER. Other
	 * modes or anchors draw nothing.
	 */
	public static final void drawClippedImage(Image image, int mode, int width, int height, int frame, Graphics g, int x, int y, int anchor) {
		
		switch (anchor) {
			case Graphics.LEFT | Graphics.TOP: {
				g.setClip(x, y, width, height);

				switch (mode) {
					case 0: {
						g.drawImage(image, x - (frame * width), y, Graphics.LEFT | Graphics.TOP);
						break;
					}
					case 1: {
						g.drawImage(image, x, y - (frame * height), Graphics.LEFT | Graphics.TOP);
						break;
					}

					default: { 
						break;
					}
				}
				break;
			}
			case Graphics.RIGHT | Graphics.TOP: {
				// Right-anchored horizontal strips shift by one extra cell so the chosen frame's
				// right edge meets x; frame 0 of 16-pixel cells draws the image at x - 16.
				g.setClip(x - width, y, width, height);

				switch (mode) {
					case 0: {
						g.drawImage(image, x - ((frame + 1) * width), y, Graphics.LEFT | Graphics.TOP);
						break;
					}
					case 1: {
						g.drawImage(image, x, y - (frame * height), Graphics.RIGHT | Graphics.TOP);
						break;
					}

					default: {
						break;
					}
				}
				break;
			}
			case Graphics.LEFT | Graphics.BOTTOM: {
				g.setClip(x, y - height, width, height);

				switch (mode) {
					case 0: {
						g.drawImage(image, x - (frame * width), y, Graphics.LEFT | Graphics.BOTTOM);
						break;
					}
					case 1: {
						// Bottom-anchored vertical strips are drawn from the top, one extra cell
						// up, so the frame's bottom edge meets y.
						g.drawImage(image, x, y - ((frame + 1) * height), Graphics.LEFT | Graphics.TOP);
						break;
					}

					default: {
						break;
					}
				}
				break;
			}
			case Graphics.RIGHT | Graphics.BOTTOM: {
				g.setClip(x - width, y - height, width, height);

				switch (mode) {
					case 0: {
						g.drawImage(image, x - ((frame + 1) * width), y, Graphics.LEFT | Graphics.BOTTOM);
						break;
					}
					case 1: {
						g.drawImage(image, x, y - ((frame + 1) * height), Graphics.RIGHT | Graphics.TOP);
						break;
					}

					default: {
						break;
					}
				}
				break;
			}
			case Graphics.HCENTER | Graphics.VCENTER: {
				g.setClip(x - (width >> 1), y - (height >> 1), width, height);

				switch (mode) {
					case 0: {
						g.drawImage(image, (x - (width >> 1)) - (frame * width), y, Graphics.LEFT | Graphics.VCENTER);
						break;
					}
					case 1: {
						g.drawImage(image, x, (y - (height >> 1)) - (frame * height), Graphics.HCENTER | Graphics.TOP);
						break;
					}
					default: {
						break;
					}
				}
				break;
			}
			default: {
				break;
			}
		}

		// The clip is reset to the full screen after every call, whatever clip was set before.
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Blacks out the given area, then lets GraphicsUtil draw the four corner images.
	 */
	public static final void drawFrame(Graphics g, Image leftUp, Image rightUp, Image rightDown, Image leftDown, int width, int height) {
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		GraphicsUtil.drawCorners(g, leftUp, rightUp, rightDown, leftDown, width, height);
	}

	/**
	 * Puts the portrait at the bottom left and the head image near the right edge, 33 pixels below
	 * the portrait's top less half the head image's height. Frame clipFrame of a six-frame
	 * vertical strip is centred on the head image, and the text wraps in the space right of the
	 * portrait.
	 */
	public static final void drawRightSpeakerDialog(Graphics g, Image portrait, Image headPortrait, int clipFrame, Image headBarTextClip, String str) {
		g.setColor(0xFFFFFF);
		g.drawImage(portrait, 5, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(headPortrait, screenWidth - (headPortrait.getWidth() >> 1) - 4, (screenHeight - portrait.getHeight()) - (headPortrait.getHeight() >> 1) + 33, Graphics.HCENTER | Graphics.VCENTER);

		MainCanvas.drawClippedImage(headBarTextClip, 1, headBarTextClip.getWidth(), headBarTextClip.getHeight() / 6, clipFrame, g, (screenWidth - (headPortrait.getWidth() >> 1) - 5), (screenHeight - portrait.getHeight()) - (headPortrait.getHeight() >> 1) + 33, Graphics.HCENTER | Graphics.VCENTER);

		GraphicsUtil.drawWrappedText(g, str, portrait.getWidth() - 5, (screenHeight - portrait.getHeight()) + 35, screenWidth - portrait.getWidth() - 10);
	}

	/**
	 * Mirrors drawRightSpeakerDialog: the portrait sits at the bottom right, the head image is
	 * centred at x = 25 and the text starts at x = 5.
	 */
	public static final void drawLeftSpeakerDialog(Graphics g, Image portrait, Image headPortrait, int clipFrame, Image headBarTextClip, String str) {
		g.setColor(0xFFFFFF);
		g.drawImage(portrait, screenWidth - 5, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
		g.drawImage(headPortrait, 25, (screenHeight - portrait.getHeight()) - (headPortrait.getHeight() >> 1) + 33, Graphics.HCENTER | Graphics.VCENTER);
		MainCanvas.drawClippedImage(headBarTextClip, 1, headBarTextClip.getWidth(), headBarTextClip.getHeight() / 6, clipFrame, g, 25, (screenHeight - portrait.getHeight()) - (headPortrait.getHeight() >> 1) + 33, Graphics.HCENTER | Graphics.VCENTER);
		GraphicsUtil.drawWrappedText(g, str, 5, (screenHeight - portrait.getHeight()) + 35, screenWidth - portrait.getWidth() - 10);
	}

	public static final void drawCenteredLines(Graphics g, String[] lines) {
		// Centres a block one row taller than the lines, using GraphicsUtil's font metrics; for
		// example, two lines with fontHeight 15 on a 320-pixel screen start at (320 - 16 * 3) >> 1
		// = 136 and at 152.
		int y = (screenHeight - (GraphicsUtil.fontHeight + 1) * (lines.length + 1)) >> 1;

		for (int i = 0; i < lines.length; ++i) {
			GraphicsUtil.drawText(g, lines[i], (screenWidth - GraphicsUtil.textWidth(lines[i])) >> 1, y + (GraphicsUtil.fontHeight + 1) * i, 0xFFFFFF, 0x0, Graphics.TOP);
		}
	}

	/**
	 * Returns null if the resource cannot be read, after printing the error, so callers must allow
	 * for null.
	 */
	public static final Image loadImage(String path) {
		Image image = null;

		try {
			image = Image.createImage(path);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;
	}

	/**
	 * Cuts a strip into n frames of equal width, laid side by side.
	 */
	public static final Image[] splitImage(Image image, int n) {
		Image[] frames = new Image[n];
		// Integer division drops leftover columns: a 100-pixel strip with n = 3 yields 33-pixel
		// frames and ignores the last column, and n = 0 throws ArithmeticException.
		int width = image.getWidth() / n;

		for (int i = 0; i < n; ++i) {
			frames[i] = Image.createImage(image, i * width, 0, width, image.getHeight(), 0);
		}

		return frames;
	}

	/**
	 * Like the other currentGraphics helpers, this works only once paint has stored a Graphics.
	 */
	public static final void resetClip() {
		currentGraphics.setClip(0, 0, screenWidth, screenHeight);
	}

	public static final void fillScreen(int color) {
		currentGraphics.setColor(color);
		currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Unlike fillScreen, this resets the clip first, so the whole screen is covered.
	 */
	public static final void clearScreen(int color) {
		resetClip();

		currentGraphics.setColor(color);
		currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
	}
}
