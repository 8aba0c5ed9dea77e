/*
 * Checks the item queue's selection on queues of items that differ only in selectable: an
 * out-of-range index wraps, moves skip unselectable items in their own direction, and advance
 * gives -1 when nothing is selectable.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ItemQueueTest {
	private static ItemQueue queue(boolean... selectable) {
		ItemQueue queue = new ItemQueue("", null);
		for (int i = 0; i < selectable.length; i++) {
			MenuItem item = new MenuItem(null, null, null, null, i + 1);
			item.selectable = selectable[i];
			queue.addItem(item);
		}
		return queue;
	}

	@Test
	public void movingPastEitherEndWraps() {
		ItemQueue queue = queue(true, true, true, true);
		queue.setCurrent(4);
		assertEquals(0, queue.advance());
		queue.setCurrent(-1);
		assertEquals(3, queue.advance());
	}

	@Test
	public void movingSkipsUnselectableItemsInItsDirection() {
		ItemQueue queue = queue(true, false, false, true);
		// From 0, index 1 moves forward past 1 and 2 to 3; from 3, index 2 moves back past 2 and 1
		// to 0.
		queue.setCurrent(1);
		assertEquals(3, queue.current);
		queue.setCurrent(2);
		assertEquals(0, queue.current);
	}

	@Test
	public void anUnselectableFirstItemIsLeftOnAdvanceAndNothingSelectableGivesNone() {
		assertEquals(1, queue(false, true).advance());
		ItemQueue none = queue(false, false);
		none.setCurrent(1);
		assertEquals(-1, none.advance());
	}
}
