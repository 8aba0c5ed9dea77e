/*
 * Keeps game data in the MIDP record store named by storeName, as small records each starting with
 * a big-endian int. initRecords fills an empty store once; readRecordInt and writeRecordInt then
 * open the store without creating it, touch one record by ID and close it again, so initRecords
 * must have run first.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 读取和保存记录的操作
 */
public final class SaveStore {
	public static String storeName = "ZJF";

	public static final void initRecords(String name) {
		RecordStore rs = null;
		ByteArrayOutputStream data = null;
		DataOutputStream output = null;
		try {
			rs = RecordStore.openRecordStore(storeName, true);
			// 记录库为空时创建初始记录
			if (rs.getNumRecords() == 0) {
				
				// A fresh record store numbers records from 1, so these six get IDs 1 to 6, each
				// holding the int 0.
				for (int i = 1; i < 7; i++) {					
					data = new ByteArrayOutputStream();
					output = new DataOutputStream(data);
					output.writeInt(0);
					byte[] record = data.toByteArray();
					rs.addRecord(record, 0, record.length);
					
				}
				// Record 7 holds the int 0 followed by the string MissionBuy.
				data = new ByteArrayOutputStream();
				output = new DataOutputStream(data);
				output.writeInt(0);
				output.writeUTF("MissionBuy");
				byte[] record = data.toByteArray();
				rs.addRecord(record, 0, record.length);
				
			}
		} catch (IOException e) {

		} catch (RecordStoreException e) {

		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {

				}
			}
			if (data != null) {
				try {
					data.close();
				} catch (IOException e) {

				}
			}
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {

				}
			}
		}
	}

	public final static int readRecordInt(int index) {
		int value = 0;
		RecordStore rs = null;
		ByteArrayInputStream input = null;
		DataInputStream data = null;
		try {
			// Opening without create means a missing store throws, the error is printed, and 0 is
			// returned.
			rs = RecordStore.openRecordStore(storeName, false);
			byte[] record = rs.getRecord(index);
			input = new ByteArrayInputStream(record);
			data = new DataInputStream(input);
			// value is set before readUTF, so a record holding only the int, as IDs 1 to 6 and
			// every writeRecordInt result do, still returns it when readUTF reaches the end and
			// throws.
			value = data.readInt();
			data.readUTF();
		} catch (IOException e) {
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			if (data != null) {
				try {
					data.close();
				} catch (IOException e) {

				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {

				}
			}
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {

				}
			}
		}
		return value;
	}

	/**
	 * index is a record ID of an existing record, which then holds only value. Errors are printed
	 * and the record is left as it was.
	 */
	public final static void writeRecordInt(int index, int value) {
		RecordStore rs = null;
		try {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			// writeInt emits four bytes, so the record becomes exactly 4 bytes long.
			new DataOutputStream(data).writeInt(value);
			byte[] record = data.toByteArray();
			rs = RecordStore.openRecordStore(storeName, false);
			rs.setRecord(index, record, 0, record.length);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {

				}
			}
		}
	}
}
