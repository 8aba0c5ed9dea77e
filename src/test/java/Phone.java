import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the game in MicroEmulator's headless host and plays it through its canvas, as the phone's
 * keys would. The game keeps its state in statics, so each test class gets a JVM of its own.
 */
final class Phone {
	static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static final int KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56, STAR = 42;

	/** What the host printed since boot, where it reports platform requests. */
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	static MainCanvas canvas;

	interface Condition {
		boolean holds() throws Exception;
	}

	static synchronized void boot() {
		if (canvas != null) {
			return;
		}
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				out.write(b);
				synchronized (printed) {
					printed.write(b);
				}
			}
		}, true));
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system",
				"GameMIDlet" });
		await("the canvas", () -> GameMIDlet.CurGameMIDlet != null
				&& Display.getDisplay(GameMIDlet.CurGameMIDlet).getCurrent() instanceof MainCanvas);
		canvas = (MainCanvas) Display.getDisplay(GameMIDlet.CurGameMIDlet).getCurrent();
	}

	static void await(String what, Condition condition) {
		await(what, 60000, condition);
	}

	static void await(String what, long millis, Condition condition) {
		long end = System.currentTimeMillis() + millis;
		try {
			while (!condition.holds()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until a screen of the type, other than old, is current and takes keys, and returns it. */
	static <T> T screen(Class<T> type, Object old) {
		await(type.getName(), () -> type.isInstance(MainCanvas.currentScreen) && MainCanvas.currentScreen != old
				&& MainCanvas.inputEnabled && !MainCanvas.transitioning);
		return type.cast(MainCanvas.currentScreen);
	}

	static <T> T screen(Class<T> type) {
		return screen(type, null);
	}

	/** Switches screens as the game does: straight, or through the loading bar. */
	static <T> T show(int id, boolean loading, Class<T> type) {
		Object old = MainCanvas.currentScreen;
		MainCanvas.reloadScreen = loading;
		MainCanvas.setScreen(id);
		return screen(type, old);
	}

	/** Presses and releases a key once the game takes keys, then lets two frames run. */
	static void press(int keyCode) {
		await("input", () -> MainCanvas.inputEnabled && !MainCanvas.transitioning);
		Object screen = MainCanvas.currentScreen;
		int frame = MainCanvas.frameCount;
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
		await("two frames", () -> MainCanvas.currentScreen != screen || MainCanvas.frameCount >= frame + 2
				|| MainCanvas.frameCount < frame || ended());
	}

	static void press(int... keyCodes) {
		for (int keyCode : keyCodes) {
			press(keyCode);
		}
	}

	static boolean ended() {
		return GameMIDlet.CurGameMIDlet != null && MIDletBridge.getMIDletContext(GameMIDlet.CurGameMIDlet) == null;
	}

	static String printed() {
		synchronized (printed) {
			return printed.toString();
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object owner, String name, Object value) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
