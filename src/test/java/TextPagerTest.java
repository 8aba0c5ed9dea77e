/*
 * Checks TextPager's line breaking on a small system font from the emulator, reading the pager's
 * private line offsets and lengths through reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** TextPager's line breaking, which the intro's narration pages rest on. */
public class TextPagerTest {
	private static Font font;

	@BeforeClass
	public static void boot() {
		Phone.boot();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	/**
	 * Line i is the slice of the pager's text that starts at its offset and runs for its length.
	 */
	private static String line(TextPager pager, int i) {
		short[] offsets = Phone.get(pager, "lineOffsets");
		short[] lengths = Phone.get(pager, "lineLengths");
		return pager.text.substring(offsets[i], offsets[i] + lengths[i]);
	}

	@Test
	public void textWithoutBreaksIsCutByWidthWithoutLosingCharacters() {
		String text = "五丈原，诸葛亮点亮了最后一盏续魂灯，在他人生最后时刻，做了一个特殊的梦……    ";
		TextPager pager = new TextPager(font, text, 0, 0, 100, 72);
		int lines = Phone.get(pager, "lineCount");
		assertTrue(lines > 2);
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < lines; i++) {
			// Every line fits in 90 pixels and the joined lines form a prefix of the text, so
			// nothing is dropped or reordered. Adding the next character to the first line would
			// pass 90, so each line is filled as far as the width allows.
			assertTrue(font.stringWidth(line(pager, i)) <= 90);
			joined.append(line(pager, i));
		}
		assertTrue(text.startsWith(joined.toString()));
		assertTrue(font.stringWidth(line(pager, 0) + text.charAt(line(pager, 0).length())) > 90);
	}

	@Test
	public void aBreakEndsTheLineAndIsSkippedOnceOrAsACrLfPair() {
		// "\r\n" counts as one break, while "\n\n" gives an empty line between "五" and the last
		// line.
		TextPager pager = new TextPager(font, "一二\n三四\r\n五\n\n六七八九十    ", 0, 0, 200, 200);
		assertEquals("一二", line(pager, 0));
		assertEquals("三四", line(pager, 1));
		assertEquals("五", line(pager, 2));
		assertEquals("", line(pager, 3));
		assertEquals("六", line(pager, 4).substring(0, 1));
	}
}
