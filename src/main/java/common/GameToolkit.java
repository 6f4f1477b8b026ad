/*
 * Static helpers: a shared Random for bounded random ints, big-endian packing of ints and longs to
 * and from bytes, and a one-record debug log in the "KS.DEBUG" record store. reportError writes
 * the log and getError reads it back. Each of them opens the store, works on record 1, and leaves
 * through close in its finally block.
 */
package common;

import java.util.Random;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameToolkit {
	
	public GameToolkit(){
	}

	public static final Random random = new Random();

	public static int random(int range) {
		// The remainder of nextInt lies strictly between -range and range, and abs folds it into
		// 0..range-1, e.g. -7 % 5 = -2 gives 2. The range must be positive; zero throws
		// ArithmeticException.
		return Math.abs(random.nextInt() % range);
	}

	public static int makeInt(byte b3, byte b2, byte b1, byte b0) {
		// Masking with 0xff stops negative bytes from sign-extending over the higher bits. b3 is
		// the most significant byte, so makeInt(0,0,1,2) = 258.
		return (((b3 & 0xff) << 24)| ((b2 & 0xff) << 16)| ((b1 & 0xff) << 8)| ((b0 & 0xff) << 0));
	}
	public static long makeLong(byte b7, byte b6, byte b5, byte b4,
                                byte b3, byte b2, byte b1, byte b0) {
		// Each byte is widened to long before shifting, because an int shift of 56 would wrap
		// modulo 32.
		return ((((long)b7 & 0xffL) << 56)|
				(((long)b6 & 0xffL) << 48)|
				(((long)b5 & 0xffL) << 40)|
				(((long)b4 & 0xffL) << 32)|
				(((long)b3 & 0xffL) << 24)|
				(((long)b2 & 0xffL) << 16)|
				(((long)b1 & 0xffL) << 8)|
				(((long)b0 & 0xffL) << 0));
	}
	public static byte[] getBytes(int i) {
		  byte[] data=new byte[4];
			  // The most significant byte goes first, the inverse of makeInt: getBytes(258) gives
			  // {0,0,1,2}.
			  data[0] = (byte) (i >>> 24);
			  data[1] = (byte) (i >>> 16);
			  data[2] = (byte) (i >>> 8);
			  data[3] = (byte) (i >>> 0);

			  return data;
	}
	public static byte[] getBytes(long i) {
		  byte[] data=new byte[8];
			  // Same big-endian order as makeLong, so makeLong applied to these eight bytes
			  // restores i.
			  data[0] = (byte) (i >>> 56);
			  data[1] = (byte) (i >>> 48);
			  data[2] = (byte) (i >>> 40);
			  data[3] = (byte) (i >>> 32);
			  data[4] = (byte) (i >>> 24);
			  data[5] = (byte) (i >>> 16);
			  data[6] = (byte) (i >>> 8);
			  data[7] = (byte) (i >>> 0);

			  return data;
	}

	public static void reportError(String mes) {
		RecordStore rs = null;
		try {
			rs =
					RecordStore.openRecordStore("KS.DEBUG", true);
			// This uses the platform default encoding, the same one new String uses in getError.
			byte[] data = mes.getBytes();
			// The store holds one message at most: the first call adds record 1, and later calls
			// overwrite it, so only the newest message survives.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
		} catch (RecordStoreFullException e1) {

		} catch (RecordStoreNotFoundException e2) {

		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			close(rs);
		}
	}
	
	public static String getError() {
		RecordStore rs = null;
		try {
			rs =
					RecordStore.openRecordStore("KS.DEBUG", false);
			// The store can exist yet be empty, for example when an earlier addRecord failed
			// because the store was full.
			if(rs.getNumRecords()==0) return "no record!";
			byte[] data = rs.getRecord(1);
			return new String(data);
		} catch (RecordStoreException e) {
		} finally {
			close(rs);
		}
		// This is reached when the store is missing, because it is opened without create, or when
		// the read throws.
		return	"Error信息读取错误！";
	}

	/**
	 * Closes a record store that was opened, on every path out of a try; null when opening failed.
	 */
	public static void close(RecordStore rs) {
		try {
			if (rs != null)
				rs.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}
}
