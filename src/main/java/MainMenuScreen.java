/*
 * Runs a Scene that waits for one of two keys to choose whether music plays, then after about 150
 * more updates moves to screen 11. state 0 is the choice; any other state counts frames. The scene
 * is updated on every call, before either step.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen implements Screen {
    private int state;
    private int frameCount;
    private Scene scene;

    public MainMenuScreen() {
        this.state = 0;
        GameMIDlet.TIMER_PRE_FRAME = 60;
        MainCanvas.inputEnabled = true;
        MainCanvas.updateEnabled = true;
        MainCanvas.renderEnabled = true;
        MainCanvas.frameCount = 0;
        this.scene = new Scene(this, MainCanvas.screenWidth, MainCanvas.screenHeight);
        GraphicsUtil.setFontSize(Font.SIZE_SMALL);
    }

    public final void goToMenu() {
        MenuScreen.screenState = -1;
        MainCanvas.setScreen(11);
    }

    public final void update() {
        this.scene.update();
        if (this.state == 0) {
            // Either key sets MainCanvas.musicEnabled and passes the matching flags to the scene
            // before leaving the choice state.
            if (MainCanvas.isKeyPressed(131072) || MainCanvas.isPauseRequested()) {
                MainCanvas.musicEnabled = false;
                this.scene.setAudio(false, true);
                this.state = 1;
                return;
            } else if (MainCanvas.isKeyPressed(65536) || MainCanvas.isExitRequested()) {
                MainCanvas.musicEnabled = true;
                this.scene.setAudio(true, false);
                this.state = 1;
                return;
            } else {
                return;
            }
        }
        this.frameCount++;
        // After the count runs out, MenuScreen.screenState becomes -1 and screen 11 is shown, as
        // goToMenu does.
        if (this.frameCount > 150) {
            MenuScreen.screenState = -1;
            MainCanvas.setScreen(11);
            this.frameCount = 0;
        }
    }

    public final void render(Graphics g) {
        this.scene.render(g);
    }

    public final void releaseResources() {
    }
}
