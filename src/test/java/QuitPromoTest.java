/*
 * Opens the menu at entry index 6. FIRE then the left soft key give screen state 7, and the right
 * soft key sets the exit flag and ends the game without the host printing "gamecms".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuitPromoTest {
	@Test
	public void quitLeadsToThePromoPageWhoseRightSoftKeyEndsTheGameWithoutTheLink() {
		Phone.boot();
		MenuScreen.screenState = 0;
		MenuScreen.menuIndex = 6;
		Phone.show(2, false, MenuScreen.class);
		Phone.press(Phone.FIRE, Phone.LEFT_SOFT);
		assertEquals(7, MenuScreen.screenState);
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(GameMIDlet.Exit);
		Phone.await("the end of the game", Phone::ended);
		assertFalse(Phone.printed().contains("gamecms"));
	}
}
