import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 程序入口：建立 MainCanvas 并运行帧循环
 */
public final class GameMIDlet extends MIDlet implements Runnable {
	/** 每帧的间隔（毫秒），各屏幕自行设置 */
	public static int TIMER_PRE_FRAME = 60;

	/** 背景音乐音量，0 到 100 */
	public static int VolumeBGM = 80;

	/** 置位后帧循环结束，程序退出 */
	public static boolean Exit = false;

	public static GameMIDlet CurGameMIDlet;

	private MainCanvas canvas;

	protected final void startApp() {
		// The host calls startApp again after a pause; the canvas and its loop are made only once.
		if (canvas == null) {
			CurGameMIDlet = this;
			canvas = new MainCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(this).start();
		}
	}

	/**
	 * A pause from the host is an interruption: the canvas shows its message and pauses the
	 * players until a key is pressed.
	 */
	protected final void pauseApp() {
		canvas.hideNotify();
	}

	protected final void destroyApp(boolean unconditional) {
		Exit = true;
	}

	public final void run() {
		while (!Exit) {
			canvas.tick();
			try {
				Thread.sleep(TIMER_PRE_FRAME);
			} catch (InterruptedException e) {
			}
		}
		MainCanvas.releaseAudio();
		notifyDestroyed();
	}

	/**
	 * Makes the records on first run, then reads the saved chapter (record 1) and thunder count
	 * (record 2) back.
	 */
	public static final void saveInit() {
		SaveStore.initRecords(SaveStore.storeName);
		MainMenuCanvas.chapter = SaveStore.readRecordInt(1);
		MainMenuCanvas.thunderCount = SaveStore.readRecordInt(2);
	}

	/**
	 * Writes the chapter and thunder count that the caller has just set.
	 */
	public static final void putSave() {
		SaveStore.writeRecordInt(1, MainMenuCanvas.chapter);
		SaveStore.writeRecordInt(2, MainMenuCanvas.thunderCount);
	}

	/**
	 * Purchase check: true once the purchase record (record 7, "MissionBuy") reaches item.
	 */
	public static final boolean isBuy(int item) {
		return SaveStore.readRecordInt(7) >= item;
	}
}
