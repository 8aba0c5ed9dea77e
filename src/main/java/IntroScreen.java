/*
 * Plays an intro in two phases, then asks MainCanvas for screen 13. In phase 0, update starts a
 * background thread once. The thread widens a narration panel in 16-pixel steps every 80 ms, shows
 * two narration pages for three seconds each, narrows the panel again and sets isFinished.
 * Meanwhile render draws the panel from the fields that thread changes, so panel geometry,
 * inPause, narrationPage and isFinished are shared between the two threads. In phase 1, each press
 * of the advance keys steps through the dialogue lines, and after the last line update requests
 * the next screen.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen
        implements Screen {

    /**
     * Screen phase: 0 runs the narration panel, 1 the dialogue and 5 requests the next screen;
     * only update writes it.
     */
    private int state = 0 /*STATE_INTRO*/;

    /**
     * Set on the Graphics in render and used to lay out both narration pagers.
     */
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Must have the same length as NI_DIALOG_LINES_SIDES, because both are indexed together by
     * dialogLineIndex.
     */
    private String[] STR_DIALOG_LINES = new String[]
    {
        "奇怪，我这是在哪里？",
        "这里云雾弥漫，山势奇特，莫非我在梦中？",
        "不行，我得立刻回去，军中不能无主。",
        "夫君，你来了。",
        "月英？你为何在此？你不是在成都吗？",
        "夫君，梦中之事就无需计较了。",
        "请随我来。",
    };
    // 1: left speaker, 2: right speaker
	private int[] NI_DIALOG_LINES_SIDES = new int[]
    {
        2,
        2,
        2,
        1,
        2,
        1,
        1
    };

    /**
     * Index 0 feeds firstNarrationBox and index 1 feeds secondNarrationBox.
     */
    private String[] STR_INTRO_COMMENTS = new String[]
    {
        "五丈原，诸葛亮点亮了最后一盏续魂灯  ",
        "在他人生最后时刻，做了一个特殊的梦……    "
    };

    /**
     * Panel rectangle read by render in phase 0; the animation thread changes panelWidth and
     * panelX on every step, keeping the panel centred.
     */
    public int panelX;
    public int panelWidth;
    public int panelY;
    public int panelHeight;

    /**
     * index of the narration page shown in the panel
     */
    private int narrationPage = 0;

    /**
     * Set by the animation thread while the fully opened panel holds; render draws narration text
     * only while it is true.
     */
    public boolean inPause = false;

    public TextPager firstNarrationBox = null;

    public TextPager secondNarrationBox = null;

    /**
     * Drawn and advanced only in the dialogue phase; releaseResources drops it.
     */
    public Animation animate;

    /**
     * Set when the panel has narrowed back, or by releaseResources; it ends the animation loop and
     * lets update enter the dialogue.
     */
    private boolean isFinished = false;
    /**
     * Each goal flag latches once its panel dimension reaches the maximum and is never cleared;
     * the narration pause starts only when both are set.
     */
    private boolean m_bGoalWidth = false;
    private boolean m_bGoalHeight = false;

    /**
     * Working copies of the two tables, indexed together by dialogLineIndex in update and render.
     */
    private String dialogLines[];

    private int dialogSides[];

    /**
     * Current dialogue line, from 0 to dialogLines.length - 1; reset to 0 when the dialogue ends.
     */
    private int dialogLineIndex;

    public Image bar1,
            bar2,
            bar3,
            bar4,
            barImage5,
            barImage6;

    public Image corner1,
            corner2,
            corner3,
            corner4,
            corner5,
            corner6,
            corner7,
            corner8;

    public Image leftSpeaker,
            rightSpeaker,
            headPortrait,
            headBarTextClip = null,
            wenlaoL,
            wenlaoR,
            barAlt;

    /**
     * Makes update start the animation thread only on its first call.
     */
    private boolean bEnter = false;
	public Image talkbackImage;

    /**
     * Loads every image synchronously; a path that fails to load leaves its field null, because
     * loadImage returns null on IOException.
     */
    public IntroScreen() {

        // startTransition turns rendering off, and updateTransition calls it before building this
        // screen, so rendering must be switched back on here.
        MainCanvas.renderEnabled = true;
        barImage5 = MainCanvas.loadImage("/res/menu/bar5.png");
        barImage6 = MainCanvas.loadImage("/res/menu/bar6.png");
        bar1 = MainCanvas.loadImage("/res/menu/bar1.png");
        bar2 = MainCanvas.loadImage("/res/menu/bar2.png");
        bar3 = MainCanvas.loadImage("/res/menu/bar3.png");
        bar4 = MainCanvas.loadImage("/res/menu/bar4.png");
        corner1 = MainCanvas.loadImage("/res/menu/corner1.png");
        corner2 = MainCanvas.loadImage("/res/menu/corner2.png");
        corner3 = MainCanvas.loadImage("/res/menu/corner3.png");
        corner4 = MainCanvas.loadImage("/res/menu/corner4.png");
        corner5 = MainCanvas.loadImage("/res/menu/corner5.png");
        corner6 = MainCanvas.loadImage("/res/menu/corner6.png");
        corner7 = MainCanvas.loadImage("/res/menu/corner7.png");
        corner8 = MainCanvas.loadImage("/res/menu/corner8.png");

        rightSpeaker = MainCanvas.loadImage("/res/menu/liang.png");
        leftSpeaker = MainCanvas.loadImage("/res/menu/yue.png");
        talkbackImage=MainCanvas.loadImage("/res/menu/talkback.png");	
        barAlt = MainCanvas.loadImage("/res/menu/bar2.png");
        wenlaoL = MainCanvas.loadImage("/res/menu/wen1.png");
        wenlaoR = MainCanvas.loadImage("/res/menu/wen2.png");
        headPortrait = MainCanvas.loadImage("/res/game/58.png");
        headBarTextClip = MainCanvas.loadImage("/res/game/59.png");

		//设置菜单框初始位置与大小
        minPanelWidth = 20;
        // Height starts at its maximum, so the height goal is met on the first animation step and
        // only the width animates.
        initialPanelHeight = 80;
        // With gameWidth 240 this is 240 / 5 * 4 = 192, the width the thread grows towards.
        maxPanelWidth = MainCanvas.gameWidth / 5 * 4;
        maxPanelHeight = 80;
        // Centred on gameWidth here, while the thread recentres on screenWidth as it resizes.
        panelX = (MainCanvas.gameWidth - minPanelWidth) >> 1;
        panelY = (MainCanvas.gameHeight - maxPanelHeight) >> 1;
        panelWidth = minPanelWidth;
        panelHeight = initialPanelHeight;
        dialogLines = STR_DIALOG_LINES;
        dialogSides = NI_DIALOG_LINES_SIDES;
        animate = new Animation(MainCanvas.screenWidth >> 1, MainCanvas.screenHeight - 82);


        //load narration
        int width = maxPanelWidth;
        // Both pagers fill the fully opened panel, inset by 6 pixels at the sides and 4 at top and
        // bottom; on a 240-pixel screen that gives x = 120 + 6 - 96 = 30 and a text width of 180.
        firstNarrationBox = new TextPager(font, STR_INTRO_COMMENTS[0],
                ((MainCanvas.screenWidth) >> 1) + 6 - (width >> 1) , panelY + 4, width - 12, panelHeight - 8);
        secondNarrationBox = new TextPager(font, STR_INTRO_COMMENTS[1],
                ((MainCanvas.screenWidth) >> 1) + 6 - (width >> 1), panelY + 4, width - 12, panelHeight - 8);
        //先载入一下音乐
        if (MainCanvas.musicPlayer == null && MainCanvas.musicEnabled)
        {
            // A player left by an earlier screen is reused rather than replaced, and none is
            // created while music is disabled.
            MainCanvas.musicPlayer = new MidiPlayer("/res/menu/bgm/game.mid", "audio/midi", -1);
            MainCanvas.musicPlayer.setVolume(GameMIDlet.VolumeBGM);
            MainCanvas.musicPlayer.play();
        }
    }

    /**
     * Called once per frame by the canvas. In phase 0 it only waits for the thread; in phase 1 it
     * reads the latched key mask.
     */
    public final void update() {
        switch (state) {
            case /*STATE_INTRO*/0:
                if (!bEnter) {
                    //load narration staff
                    startAnimation();
                    bEnter = true;
                }
                if (isFinished) {
                    state = 1/*STATE_DIALOG*/;
                }
                break;

            case/* STATE_DIALOG */1:
                // 262176 is 262144 + 32, the mapKeyCode bits for the select keys and for key 5, so
                // either key advances the line.
                if (MainCanvas.isKeyPressed(262176)) {
                    // On the last line, a press resets the index and moves to phase 5 instead of
                    // advancing; with seven lines, the seventh press finishes the dialogue.
                    if (!(dialogLineIndex >= dialogLines.length - 1)) {
                        dialogLineIndex++;
                    } else {
                        //reset state variables for main menu later use
                        dialogLineIndex = 0;

                        //move to next screen
                        state = 5/*STATE_DONE*/;
                    }
                }
                animate.update();
                break;

            case /*STATE_DONE*/ 5:
                // setScreen only records the request and starts a closing transition; MainCanvas
                // releases this screen later.
                MainCanvas.setScreen(13);
                break;
        }
    }

    /**
     * Clears the game area to black, then draws the current phase; the dialogue phase ends with a
     * border over the whole game area.
     */
    public final void render(Graphics g) {

        g.setColor(0x00000000);  //default background color
        g.setFont(font);
        g.fillRect(0, 0, MainCanvas.gameWidth, MainCanvas.gameHeight);

        switch (state) {
            case /*STATE_INTRO*/0:
                GraphicsUtil.fillPanel(g, panelX, panelY,
                        panelWidth, panelHeight, MainCanvas.screenWidth, MainCanvas.screenHeight,
                        0x00333366, 0x00333399);

                GraphicsUtil.drawPanelBorder(g, panelX, panelY,panelWidth, panelHeight, MainCanvas.screenWidth, MainCanvas.screenHeight
                , barImage5, barImage6, barImage5, barImage6, corner1, corner2, corner3, corner4);
                // Page 0 is drawn during the first three seconds of the pause, and page 1 during
                // the next three, after the thread increments narrationPage.
                if (inPause)
                	switch(narrationPage){ 
                	case 0:
                		firstNarrationBox.drawPage(g, 0xFFFF33);
                		break;
                	case 1:
                		secondNarrationBox.drawPage(g, 0xFFFF33);
                		break;

                }
                break;

            case/* STATE_DIALOG */1:
                MainCanvas.drawFrame(g, talkbackImage, barAlt, wenlaoL, wenlaoR,
                        MainCanvas.screenWidth, MainCanvas.screenHeight);
                // Side 1 calls drawLeftSpeakerDialog with strip frame 1, and side 2 calls
                // drawRightSpeakerDialog with frame 0; any other value draws no line.
                switch (dialogSides[dialogLineIndex]) {
				/*Left Side*/
                    case 1:
                        MainCanvas.drawLeftSpeakerDialog(g, leftSpeaker, headPortrait, 1, headBarTextClip, dialogLines[dialogLineIndex]);
                        break;

				/*Right Side*/
                    case 2:
                        MainCanvas.drawRightSpeakerDialog(g, rightSpeaker, headPortrait, 0, headBarTextClip, dialogLines[dialogLineIndex]);
                        break;
                }
                animate.paint(g);
                GraphicsUtil.drawBorder(g, MainCanvas.gameX, MainCanvas.gameY,
                        MainCanvas.gameWidth, MainCanvas.gameHeight,
                        bar1, bar2, bar3, bar4,
                        corner5, corner6, corner7, corner8);

                break;
        }
    }

    /**
     * Grows the narration panel, shows both narration pages, then shrinks it again.
     */
    public final void startAnimation() {
        // Each call starts a new thread; update calls this only once, guarded by bEnter.
        new Thread() {
             // Shadows the screen's state field: 0 opens the panel and pauses, 1 closes it.
             public int state = 0;

            public void run() {
                // Runs one step every 80 ms until isFinished, which the closing step or
                // releaseResources sets; the flag is checked only at the top of each step.
                while (!isFinished) {
                    switch (state) {
                        /**
                         * Init Stage
                         */
                        case 0:
                            if (panelHeight < maxPanelHeight) {
                                panelHeight += 4;
                            } else {
                                m_bGoalHeight = true;
                            }

                            if (panelWidth < maxPanelWidth) {
                                // From 20, with a limit of 192, the width reaches 196 after eleven
                                // steps, so it can end up to 15 pixels past maxPanelWidth.
                                panelWidth += 16;

                                panelX = (MainCanvas.screenWidth - panelWidth) >> 1;
                            } else {
                                m_bGoalWidth = true;
                            }

                            // These sleeps block only the animation thread; the canvas keeps
                            // rendering the panel and its narration text meanwhile.
                            if (m_bGoalHeight && m_bGoalWidth) {
                            	try
                            	{
                                inPause = true;

                                Thread.sleep(3000);
                                narrationPage++;

                                Thread.sleep(3000);

                                inPause = false;
                            	}catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                state = 1;
                            }
                            break;
                        /**
                         * Exit Stage
                         */
                        case 1:
                            if (panelWidth > minPanelWidth) {
                                // From 196 the width steps down by 16 to exactly 20 after eleven
                                // steps; other widths stop at the first value not above
                                // minPanelWidth.
                                panelWidth -= 16;

                                panelX = (MainCanvas.screenWidth - panelWidth) >> 1;
                            } else {
                                // Ends the loop and lets update switch to the dialogue on its next
                                // call.
                                isFinished = true;
                            }
                            break;
                    }

                    try {
                        Thread.sleep(80);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Ends the animation loop at its next check and drops the images and text tables; render and
     * update must not run afterwards, because they read the dropped arrays and images.
     */
    public final void releaseResources() {
        animate = null;
        isFinished = true;

        rightSpeaker = null;
        leftSpeaker = null;

        dialogLines = null;
        dialogSides = null;

        STR_DIALOG_LINES = null;
        NI_DIALOG_LINES_SIDES = null;
        STR_INTRO_COMMENTS = null;

        barImage5 = null;
        barImage6 = null;

        bar1 = null;
        bar2 = null;
        bar3 = null;
        bar4 = null;

        corner1 = null;
        corner2 = null;
        corner3 = null;
        corner4 = null;
        corner5 = null;
        corner6 = null;
        corner7 = null;
        corner8 = null;

        talkbackImage = null;
        barAlt = null;
        wenlaoL = null;
        wenlaoR = null;
        headPortrait = null;
        headBarTextClip = null;
    }

    /**
     * Panel size limits, set once in the constructor: the width grows from minPanelWidth to
     * maxPanelWidth and back, and the height starts at initialPanelHeight.
     */
    public int initialPanelHeight;

    public int minPanelWidth;

    public int maxPanelWidth;

    public int maxPanelHeight;
}
