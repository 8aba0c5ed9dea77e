/*
 * Boots a fresh phone, opens the exit-online page from main menu position 2 and checks that its
 * left soft key sets Exit, lets the frame loop end, releases the music player and prints the link.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitOnlineTest {
	@Test
	public void leftSoftKeyOpensTheLinkAndEndsTheGameWithItsAudio() {
		Phone.boot();
		MainCanvas.musicEnabled = true;
		MenuScreen.screenState = 0;
		MenuScreen.menuIndex = 2;
		Phone.show(2, false, MenuScreen.class);
		Phone.await("the menu player", () -> MainCanvas.musicPlayer != null);
		Phone.press(Phone.FIRE);
		assertEquals(5, MenuScreen.screenState);
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(GameMIDlet.Exit);
		Phone.await("the end of the game", Phone::ended);
		assertNull(MainCanvas.musicPlayer);
		Phone.await("the link", () -> Phone.printed().contains("http://portal.example/gamecms/go/jpgd"));
	}
}
