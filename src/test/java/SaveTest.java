/*
 * Exercises the save record store on the emulator's in-memory store, starting each test with the
 * store deleted. The tests check reads with no store, what saveInit creates on a first run, and
 * that putSave and saveInit round-trip the chapter and thunder count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The record store "ZJF" behind saveInit, putSave and the purchase check. */
public class SaveTest {
	@BeforeClass
	public static void boot() {
		Phone.boot();
	}

	@Before
	public void noStore() {
		// Deleting a store that does not exist throws, which is the usual case here and is
		// ignored.
		try {
			RecordStore.deleteRecordStore(SaveStore.storeName);
		} catch (Exception e) {
			// there was none
		}
	}

	@Test
	public void aMissingStoreReadsAsZeroAndUnpaid() {
		assertEquals(0, SaveStore.readRecordInt(1));
		assertFalse(GameMIDlet.isBuy(3));
	}

	@Test
	public void aFreshStoreGetsSevenRecordsAndStartsAtChapterZeroUnpaid() throws Exception {
		// Non-zero values are set first, so the test shows that saveInit resets them rather than
		// leaving them as they were.
		MainMenuCanvas.chapter = 4;
		MainMenuCanvas.thunderCount = 9;
		GameMIDlet.saveInit();
		assertEquals(0, MainMenuCanvas.chapter);
		assertEquals(0, MainMenuCanvas.thunderCount);
		RecordStore store = RecordStore.openRecordStore(SaveStore.storeName, false);
		assertEquals(7, store.getNumRecords());
		DataInputStream purchase = new DataInputStream(new ByteArrayInputStream(store.getRecord(7)));
		assertEquals(0, purchase.readInt());
		assertEquals("MissionBuy", purchase.readUTF());
		store.closeRecordStore();
		assertFalse(GameMIDlet.isBuy(3));
	}

	@Test
	public void putSaveWritesWhatItsCallerSetAndSaveInitReadsAFilledStoreBack() throws Exception {
		GameMIDlet.saveInit();
		MainMenuCanvas.chapter = 3;
		MainMenuCanvas.thunderCount = 5;
		// The count staying at seven shows that putSave rewrites the existing records instead of
		// adding new ones.
		GameMIDlet.putSave();
		MainMenuCanvas.chapter = 0;
		MainMenuCanvas.thunderCount = 0;
		GameMIDlet.saveInit();
		assertEquals(3, MainMenuCanvas.chapter);
		assertEquals(5, MainMenuCanvas.thunderCount);
		RecordStore store = RecordStore.openRecordStore(SaveStore.storeName, false);
		assertEquals(7, store.getNumRecords());
		store.closeRecordStore();
	}
}
