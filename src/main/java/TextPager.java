import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Helper class to page through a long text
 */
public final class TextPager
{
	//
	// Constants
	//
	////////////////////////////////////////////////////////////////////////////////////

	private static final int MAX_LINES = 64;

	private static final int SAFETY_BLOCK = 1;

	private static final int EXTRA = 10;

	//
	// Members
	//
	////////////////////////////////////////////////////////////////////////////////////

	public String text;

	private Font font;

	private short[] lineLengths;

	private short[] lineOffsets;

	private int lineCount;

	private int lineHeight;

	private int x;

	private int y;

	private int firstLine;

	private int linesVisible;

	//
	// Constructor
	//
	////////////////////////////////////////////////////////////////////////////////////

	public TextPager(Font theFont, String msg, int dx, int dy, int maxWidth, int maxHeight) 
	{
		this.x = dx;
		this.y = dy;
		// The wrap width is EXTRA pixels narrower than the area, so 240 gives lines of at most 230
		// pixels.
		maxWidth -= EXTRA;

		// Save vars
		text = msg;
		font = theFont;
		int textLength = text.length();

		// Make sure there is space for the message
		lineLengths = new short[((textLength * 3) / 2)];
		lineOffsets = new short[((textLength * 3) / 2)];

		int j, p, q;
		for (short i = 0; i < textLength - 4;) 
		{
			// The arrays start at 1.5 times the text length (100 characters give 150 slots) and
			// grow by MAX_LINES once full, keeping the lines found so far.
			if (this.lineCount >= lineLengths.length)
			{
				// keep the lines found so far
				p = 0;

				// increase line array
				short[] la = new short[this.lineCount + MAX_LINES];
				for (; p < this.lineCount; p++) la[p] = lineLengths[p];
				lineLengths = la;

				// increase offset
				p = 0;
				la = new short[this.lineCount + MAX_LINES];
				for (; p < this.lineCount; p++) la[p] = lineOffsets[p];
				lineOffsets = la;
			}

			lineOffsets[this.lineCount] = (short) i;

			// calculate the maximum size line
			q = 0;
			// j grows until the substring is wider than maxWidth or its last character is CR or
			// LF; the decrement then leaves the longest fitting length without the break.
			for (j = 1; j < textLength - i - 1 && theFont.substringWidth(text, i, j) <= maxWidth && ((q = text.charAt(i + j - 1)) != '\r' && q != '\n'); ++j) {
			}
			j--;

			// if reach the end of string, no need to check \n
			if (j >= textLength - i)
			{
				break;
			}

			if (q != '\r' && q != '\n') 
			{
				// line broken by width
				i += j;
				lineLengths[this.lineCount] = (short) (j);
			}
			else 
			{
				// special process for '\r'
				//Location now at the start of next line
				lineLengths[this.lineCount] = (short) (j);
				// May only be one of them
				if ((text.charAt(i + j + 1) == '\r' || text.charAt(i + j + 1) == '\n') && q != text.charAt(i + j + 1)) 
				{
					// update offset
					i += 2;
					i += j;
				}
				else 
				{
					// A single break character is skipped; a CR LF or LF CR pair takes the branch
					// above and skips both, while two equal breaks give an empty line.
					i += 1;
					i += j;
				}
			}
			this.lineCount++;
		}

		// SAFETY_BLOCK pixels are added above and below, so a 12 pixel font gives 14 pixel lines.
		this.lineHeight = font.getHeight() + 2 * SAFETY_BLOCK;
		this.linesVisible = (maxHeight / this.lineHeight);
		// At least one line is shown even when maxHeight is smaller than one line.
		if (this.linesVisible < 1) 
		{
			this.linesVisible = 1;
		}
	}

	//
	// Public Methods
	//
	////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Draw text on screen
	 */
	public final void drawPage(Graphics g, int color)
	{
		g.setFont(font);
		int y = this.y;
		g.setColor(color);

		for (int i = 0; i < this.linesVisible; ++i) 
		{
			// The page ends early once it runs past the last wrapped line.
			if (i + this.firstLine >= this.lineCount) 
			{
				return;
			}

			g.drawSubstring(text, this.lineOffsets[this.firstLine + i], this.lineLengths[this.firstLine + i], this.x + SAFETY_BLOCK, y, (Graphics.TOP | Graphics.LEFT));
			y += this.lineHeight;
		}
	}
}
