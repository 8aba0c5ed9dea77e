/*
 * Wraps one media player for background music. The constructor creates, realizes and prefetches
 * it, and play, pause, resume, stop and setVolume act on it only while it is not null. Any
 * exception goes to silence, which prints it and closes the player, so after one failure every
 * later call finds a null player and does nothing.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 背景音乐播放器。播放出错时（例如没有声音设备）报告一次并从此静音，游戏照常进行。
 */
public final class MidiPlayer {
	private Player player;

	/**
	 * loopCount -1 loops for ever.
	 */
	public MidiPlayer(String resource, String contentType, int loopCount) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(resource), contentType);
			player.realize();
			player.setLoopCount(loopCount);
			player.prefetch();
		} catch (Exception e) {
			silence(e);
		}
	}

	/**
	 * level is 0 to 100.
	 */
	public final void setVolume(int level) {
		try {
			if (player != null) {
				VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
				if (control != null) {
					control.setLevel(level);
				}
			}
		} catch (Exception e) {
			silence(e);
		}
	}

	public final void play() {
		try {
			if (player != null) {
				player.start();
			}
		} catch (Exception e) {
			silence(e);
		}
	}

	/**
	 * Stops where it is, so resume goes on from there.
	 */
	public final void pause() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception e) {
			silence(e);
		}
	}

	public final void resume() {
		play();
	}

	/**
	 * Stops and rewinds to the start.
	 */
	public final void stop() {
		try {
			if (player != null) {
				player.stop();
				// Rewinding after the stop is what separates stop from pause: a later play or
				// resume starts again from the beginning.
				player.setMediaTime(0);
			}
		} catch (Exception e) {
			silence(e);
		}
	}

	public final void close() {
		try {
			if (player != null) {
				player.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared even when close throws, so the null checks in the other methods make this object
		// a no-op from then on.
		player = null;
	}

	private final void silence(Exception e) {
		System.out.println("MidiPlayer: no sound, " + e);
		close();
	}
}
