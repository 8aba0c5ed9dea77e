/*
 * Plays a timed story intro. update advances two animated sprites and watches for a skip. On its
 * first call it also starts a background thread that runs the whole script. render paints the
 * current stage's text lines, each under a black overlay bar. The script thread and render share
 * stage and colors: the thread switches stage, lowers a line's bar alpha with fadeOut to reveal
 * it, then raises the alphas again with fadeIn to hide the stage before the next one. The finished
 * flag, set on a skip, stops the script thread and both fade loops.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SplashScreen implements Screen
{
    /**
     * Background picture, drawn centred 40 pixels from the top in every stage.
     */
    private Image storyImage;
    private Sprite flySprite1;
    private Sprite flySprite2;

    /**
     * Selects which set of text lines render draws. Only the script thread changes it, and a value
     * outside 1 to 4 draws no text.
     */
    private int stage = 1;
    // overlay colours drawn over each text line; a high alpha hides the line
    private int[] colors = {0xff000000,0xff000000, 0xff000000};

    /**
     * Set on the first update and by releaseResources. Once it is true, update never starts a
     * script thread again, and fadeOut returns at once while it is false.
     */
    private boolean started = false;
    /**
     * Set by the skip path in update. The script thread returns at its next check, and the fade
     * loops exit, so after a skip the script reaches neither the next line nor its own screen
     * switch.
     */
    private boolean finished = false;

    /**
     * Small plain system font, used for all text in render.
     */
    public Font font;
    
    public SplashScreen()
    {
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        GameMIDlet.TIMER_PRE_FRAME = 70;
        MainCanvas.inputEnabled = true;
        MainCanvas.updateEnabled = true;
        MainCanvas.renderEnabled = true;
        MainCanvas.frameCount = 0;
        // render draws text in this.font but sizes the overlay bars from GraphicsUtil.fontHeight,
        // so both font sizes set here are the same small size.
        GraphicsUtil.setFontSize(Font.SIZE_SMALL);

        storyImage = MainCanvas.loadImage("/res/splash/story.png");

        Image fly = MainCanvas.loadImage("/res/splash/fly1.png");
        // Each sprite image holds three equal frames side by side, so a frame is a third of the
        // image width and its full height; a 90-pixel-wide image gives 30-pixel frames.
        flySprite1 = new Sprite(fly, fly.getWidth() / 3, fly.getHeight());
        fly = MainCanvas.loadImage("/res/splash/fly2.png");
        flySprite2 = new Sprite(fly, fly.getWidth() / 3, fly.getHeight());
        // Sprite.nextFrame wraps to the start of the sequence, so this one plays 0,1,2,1,0,0,1,…
        // and holds frame 0 for two updates at each wrap, while sequence2 loops 0,1,2,1 evenly.
        int[] sequence1 = {0, 1, 2, 1, 0};
        flySprite1.setFrameSequence(sequence1);
        int[] sequence2 = {0, 1, 2, 1};
        flySprite2.setFrameSequence(sequence2);
        flySprite1.setPosition(55, 75);
        flySprite2.setPosition(110, 90);
    }

    public final void update()
    {
        // Each update moves each sprite one entry along its frame sequence, so their speed follows
        // the update rate.
        flySprite1.nextFrame();
        flySprite2.nextFrame();

        // The key code tested here or a pause request skips the intro. This check runs on every
        // update, even while the script thread is partway through a stage.
        if (MainCanvas.isKeyPressed(131072)
                || MainCanvas.isPauseRequested())
        {
            // Set before the screen switch so the script thread and any running fade loop stop at
            // their next check.
            finished = true;
            MainCanvas.reloadScreen = true;
            MainCanvas.setScreen(2);
        }
        // Only the first update starts the script; started stays true afterwards, so later updates
        // never start a second thread.
        if (!started)
        {
            started = true;

            // The script runs off the update thread because it blocks in sleeps and fade loops for
            // several seconds; it reaches render only through stage and colors.
            new Thread()
            {
                public final void run()
                {

                    // 静止
                    try
                    {
                        // One-second pause on the first stage, with both lines still fully
                        // covered.
                        Thread.currentThread().sleep(1000);
                    } catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }
                    // 放第一幕
                    stage = 1;

                    // The script checks finished after every sleep, so a skip ends it before it
                    // touches the next line or switches screens.
                    if (finished)
                    {
                        return;
                    }
                    // 显示第一幕的第一句
                    fadeOut(0);
                    try
                    {
                        // fadeOut takes about 320 ms (15 steps from 255 down to 30, plus one idle
                        // pass, at 20 ms each); this pause then holds the revealed line before the
                        // next one.
                        Thread.currentThread().sleep(900);
                    } catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }

                    if (finished)
                    {
                        return;
                    }
                    // 显示第一幕的第二句
                    fadeOut(1);
                    try
                    {
                        Thread.currentThread().sleep(1000);
                    } catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }

                    if (finished)
                    {
                        return;
                    }
                    // 移动到第二幕
                    fadeIn(0, 1, -1);

                    for (int i = 0; i < 3; i++)
                    {
                        colors[i] = 0xff000000;
                    }
                    stage = 2;

                    try
                    {
                        // Pause on the covered new stage before its first line is revealed.
                        Thread.currentThread().sleep(900);
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    
                    if (finished)
                    {
                        return;
                    }
                    // 显示第二幕的第一句
                    fadeOut(0);
                    try
                    {
                        Thread.currentThread().sleep(900);
                    } catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }

                    if (finished)
                    {
                        return;
                    }
                    // 显示第二幕的第二句
                    fadeOut(1);
                    try
                    {
                        Thread.currentThread().sleep(1000);
                    } catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }

                    if (finished)
                    {
                        return;
                    }
                    // 移动到第三幕
                    fadeIn(0, 1, -1);

                    for (int i = 0; i < 3; i++)
                    {
                        colors[i] = 0xff000000;
                    }
                    // Stages 3 and 4 have three lines, so from here the third overlay slot is
                    // revealed and hidden too.
                    stage = 3;

                    try
                    {
                        Thread.currentThread().sleep(900);
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    if (finished)
                    {
                        return;
                    }
                    // 显示第三幕的第一句
                    fadeOut(0);
                    try
                    {
                        Thread.currentThread().sleep(900);
                    } catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }

                    if (finished)
                    {
                        return;
                    }
                    // 显示第三幕的第二句
                    fadeOut(1);
                    try
                    {
                        Thread.currentThread().sleep(1200);
                    } catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }

                    if (finished)
                    {
                        return;
                    }
                    // 显示第三幕的第三句
                    fadeOut(2);
                    try
                    {
                        Thread.currentThread().sleep(1000);
                    } catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }

                    if (finished)
                    {
                        return;
                    }
                    // 移动到第四幕
                    fadeIn(0, 1, 2);

                    // fadeIn(0, 1, 2) has just covered all three stage-3 lines; stage 4 reuses the
                    // same three bar slots.
                    stage = 4;
                    for (int i = 0; i < 3; i++)
                    {
                        colors[i] = 0xff000000;
                    }
                    try
                    {
                        Thread.currentThread().sleep(900);
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    if (finished)
                    {
                        return;
                    }
                    // 显示第四幕的第一句
                    fadeOut(0);
                    try
                    {
                        Thread.currentThread().sleep(900);
                    } catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }

                    if (finished)
                    {
                        return;
                    }
                    // 显示第四幕的第二句
                    fadeOut(1);
                    try
                    {
                        Thread.currentThread().sleep(900);
                    } catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }

                    if (finished)
                    {
                        return;
                    }
                    // 显示第四幕的第三句
                    fadeOut(2);
                    try
                    {
                        Thread.currentThread().sleep(1000);
                    } catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }

                    if (finished)
                    {
                        return;
                    }
                    try
                    {
                        // A further two-second hold on the fully revealed last stage before the
                        // intro ends.
                        Thread.currentThread().sleep(2000);
                    } catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }

                    if (finished)
                    {
                        return;
                    }
                    // drop the music player if there is one
                    if (MainCanvas.musicPlayer != null)
                    {
                        // On the natural end of the script, the player is closed and the static
                        // reference cleared before moving to screen 2.
                        MainCanvas.musicPlayer.close();
                        MainCanvas.musicPlayer = null;
                    }

                    // The same screen change as the skip path in update.
                    MainCanvas.reloadScreen = true;
                    MainCanvas.setScreen(2);
                }
            }.start();

        }
    }

    public final void render(Graphics g)
    {
        // Every frame repaints everything: black background, story image, skip label, then the
        // current stage's lines and their bars.
        g.setFont(this.font);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // The image is centred horizontally, 40 pixels down.
        g.drawImage(storyImage, (MainCanvas.screenWidth - storyImage.getWidth()) / 2, 40, Graphics.LEFT | Graphics.TOP);
        // setColor(int) takes 0xRRGGBB and ignores the top byte, so this is plain white.
        g.setColor(0xffffffff);
        // The skip label sits 5 pixels in from the bottom-right corner.
        g.drawString("跳过", MainCanvas.screenWidth - 5, MainCanvas.screenHeight - 5, Graphics.RIGHT | Graphics.BASELINE);
        switch (stage)
        {
            case 1:
                g.setColor(0xffffffff);
                // The overlay bars are drawn after the text so that they cover it. Bar y values
                // must match the text y values, or the line shows uncovered.
                g.drawString("风烛摇曳八阵图", MainCanvas.screenWidth >> 1, 180, Graphics.HCENTER | Graphics.TOP);
                g.drawString("残年却道鬼神哭", MainCanvas.screenWidth >> 1, 220, Graphics.HCENTER | Graphics.TOP);
                // Each bar spans the full screen width and is one pixel taller than the font
                // height, starting at the text's top y.
                GraphicsUtil.drawTextBar(g, 0, 180, MainCanvas.screenWidth, GraphicsUtil.fontHeight + 1, colors[0]);
                GraphicsUtil.drawTextBar(g, 0, 220, MainCanvas.screenWidth, GraphicsUtil.fontHeight + 1, colors[1]);
                break;
            case 2:
                g.setColor(0xffffffff);
                g.drawString("精忠踏破蜀山道", MainCanvas.screenWidth >> 1, 180, Graphics.HCENTER | Graphics.TOP);
                g.drawString("报主只为酬三顾", MainCanvas.screenWidth >> 1, 220, Graphics.HCENTER | Graphics.TOP);
                GraphicsUtil.drawTextBar(g, 0, 180, MainCanvas.screenWidth, GraphicsUtil.fontHeight + 1, colors[0]);
                GraphicsUtil.drawTextBar(g, 0, 220, MainCanvas.screenWidth, GraphicsUtil.fontHeight + 1, colors[1]);
                break;
            case 3:
                g.setColor(0xffffffff);
                g.drawString("三国", MainCanvas.screenWidth >> 1, 180, Graphics.HCENTER | Graphics.TOP);
                g.drawString("一段英雄辈出的年代", MainCanvas.screenWidth >> 1, 210, Graphics.HCENTER | Graphics.TOP);
                g.drawString("也是湮灭英雄的年代", MainCanvas.screenWidth >> 1, 240, Graphics.HCENTER | Graphics.TOP);
                GraphicsUtil.drawTextBar(g, 0, 180, MainCanvas.screenWidth, GraphicsUtil.fontHeight + 1, colors[0]);
                GraphicsUtil.drawTextBar(g, 0, 210, MainCanvas.screenWidth, GraphicsUtil.fontHeight + 1, colors[1]);
                GraphicsUtil.drawTextBar(g, 0, 240, MainCanvas.screenWidth, GraphicsUtil.fontHeight + 1, colors[2]);
                break;
            case 4:
                g.setColor(0xffffffff);
                g.drawString("卧龙", MainCanvas.screenWidth >> 1, 180, Graphics.HCENTER | Graphics.TOP);
                g.drawString("一个呼风唤雨的称号", MainCanvas.screenWidth >> 1, 210, Graphics.HCENTER | Graphics.TOP);
                g.drawString("却还是无法扭转乾坤", MainCanvas.screenWidth >> 1, 240, Graphics.HCENTER | Graphics.TOP);
                GraphicsUtil.drawTextBar(g, 0, 180, MainCanvas.screenWidth, GraphicsUtil.fontHeight + 1, colors[0]);
                GraphicsUtil.drawTextBar(g, 0, 210, MainCanvas.screenWidth, GraphicsUtil.fontHeight + 1, colors[1]);
                GraphicsUtil.drawTextBar(g, 0, 240, MainCanvas.screenWidth, GraphicsUtil.fontHeight + 1, colors[2]);
                break;
        }

    }

    // lowers the overlay alpha of one line step by step until it reaches 30
    public final void fadeOut(int index)
    {
        boolean changed = false;
        while(!finished)
        {
            changed = false;
            // The unsigned shift >>> 24 yields the alpha byte as 0 to 255; a signed shift would
            // turn 0xff000000 into -1.
            int alpha = (colors[index] & 0xff000000) >>> 24;
            // Returns at once if the script was never started.
            if (!started)
            {
                return;
            }
            // Steps of 15 are taken only while the alpha is above 30, so from 255 the fade lands
            // exactly on 30 after 15 steps and stops there, not at 0.
            if (alpha > 30)
            {
                // Only the alpha byte is replaced; the bar's RGB bits are kept. The result stays
                // within 16 to 240, so the shift never spills past the top byte.
                colors[index] = (alpha - 15) << 24 | colors[index] & 0x00ffffff;
                changed = true;
            }
            try
            {
                // The 20 ms sleep sets the fade speed; it also runs once more on the final pass,
                // where nothing changed.
                Thread.currentThread().sleep(20);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // The loop ends once the alpha is at or below 30, or sooner if finished is set.
            if(!changed)
            {
                break;
            }
        }
    }
    
    // raises the overlay alpha of up to three lines (-1 skips one) until 230
    public final void fadeIn(int first,int second,int third)
    {
        boolean changed = false;
        while(!finished)
        {
            changed = false;
            int alpha;
            // -1 means no slot. Stages 1 and 2 pass -1 for the third slot because their text uses
            // only slots 0 and 1.
            if(first!=-1)
            {
                alpha = (colors[first] & 0xff000000) >>> 24;
                // From 30, steps of 15 give 45, 60, …, 225, 240, so a revealed line ends at 240
                // after 14 steps. A slot that was never revealed stays at 255 and is left alone.
                if (alpha < 230)
                {
                    colors[first] = (alpha + 15) << 24 | colors[first] & 0x00ffffff;
                    changed = true;
                }
            }
            if(second!=-1)
            {
                alpha = (colors[second] & 0xff000000) >>> 24;
                if (alpha < 230)
                {
                    colors[second] = (alpha + 15) << 24 | colors[second] & 0x00ffffff;
                    changed = true;
                }
            }
            if(third!=-1)
            {
                alpha = (colors[third] & 0xff000000) >>> 24;
                if (alpha < 230)
                {
                    colors[third] = (alpha + 15) << 24 | colors[third] & 0x00ffffff;
                    changed = true;
                }
            }
            try
            {
                Thread.currentThread().sleep(20);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // The loop runs until every named slot is at or above 230, or finished is set. The
            // slots step together, so the lowest one decides how long the fade takes.
            if(!changed)
            {
                break;
            }
        }
    }

    /**
     * Drops the image, sprites and colour array. Setting started keeps any later update from
     * launching the script thread.
     */
    public final void releaseResources()
    {
        started = true;
        storyImage = null;
        flySprite1 = null;
        flySprite2 = null;
        colors = null;
    }
}
