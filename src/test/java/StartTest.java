/*
 * After boot the music question comes first, and the left soft key turns music on and leads to the
 * splash.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void theMusicQuestionComesFirstAndLeftSoftKeyTurnsMusicOnBeforeTheSplash() {
		Phone.boot();
		Phone.screen(MainMenuScreen.class);
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(MainCanvas.musicEnabled);
		Phone.screen(SplashScreen.class);
	}
}
