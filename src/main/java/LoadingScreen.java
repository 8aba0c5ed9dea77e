/*
 * Shows a loading picture and a growing bar while a background thread builds the screen chosen by
 * MainCanvas.nextScreenId. The constructor starts that thread and enables rendering, updates and
 * input; update grows the bar and, once it is full and MainCanvas.currentScreen is set, calls
 * MainCanvas.resumeScreen().
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen implements Screen {
    private int progress;
    private int ticks;
    public static Image loadingImage;

    public LoadingScreen() {
        loadingImage = MainCanvas.loadImage("/res/back/load.png");
        MainCanvas.frameCount = 0;
        this.startLoader();
        GameMIDlet.TIMER_PRE_FRAME = 80;
        MainCanvas.renderEnabled = true;
        MainCanvas.updateEnabled = true;
        MainCanvas.inputEnabled = true;
    }

    public final void update() {
        ++this.ticks;
        // progress grows by 4 per update, so from the 22nd update, when it is already 84, each
        // update first sleeps 50 ms; it passes 240 on the 61st update (244).
        if (this.progress > 80) {
            try {
                Thread.sleep(50L);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        this.progress += 4;
        if (this.progress > 240 && MainCanvas.currentScreen != null) {
            MainCanvas.resumeScreen();
            MainCanvas.renderEnabled = true;
        }

    }

    public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.drawImage(loadingImage, 0, 0, 0);
        g.setColor(16776960);
        // The bar starts 240 pixels left of the right edge and is progress pixels wide, filling
        // that width when loading ends.
        g.fillRect(MainCanvas.screenWidth - 240, MainCanvas.screenHeight / 3 * 2 + 60, this.progress, 3);
        g.setColor(16711680);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("加载中.....", (MainCanvas.screenWidth - 100) / 2 + 20, MainCanvas.screenHeight / 3 * 2 + 30, 0);
    }

    private void startLoader() {
        (new Thread() {
            public final void run() {
                LoadingScreen.this.switchScene();
            }
        }).start();
    }

    /**
     * previousScreen is dropped before System.gc() so the old screen can be collected before the
     * new one is built. Ids 13 and 15 fall through to a MainMenuCanvas; 15 also sets
     * currentScreen, and an unknown id clears it.
     */
    private void switchScene() {
        MainCanvas.updateEnabled = true;
        MainCanvas.previousScreen = null;
        System.gc();
        switch (MainCanvas.nextScreenId) {
            case 2:
                MainCanvas.previousScreen = new MenuScreen();
                return;
            case 12:
                MainCanvas.previousScreen = new IntroScreen();
                return;
            case 13:
                break;
            case 14:
                MainCanvas.previousScreen = new GomokuScreen();
                return;
            case 15:
                MainCanvas.currentScreen = new IntroScreen2();
                break;
            default:
                MainCanvas.currentScreen = null;
                return;
        }
        MainCanvas.previousScreen = new MainMenuCanvas();
    }

    public final void releaseResources() {
    }
}
