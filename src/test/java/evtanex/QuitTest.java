/*
 * Quits from the title after putting two stages' records in memory, then checks the record store's
 * contents, restarts the MIDlet in the same emulator and checks the title screens read the saved
 * values back.
 */
package evtanex;

import static evtanex.Harness.*;
import static org.junit.Assert.*;

import common.GameToolkit;
import common.GraphicsTools;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** Job 8: quitting saves the records and the furthest stage, and the next start reads them. */
public class QuitTest {

	@Test
	public void quitSavesRecordsAndNextStartReadsThem() throws Exception {
		toTitle();
		// What two won stages leave in memory.
		GameCanvas.STAGE_RECORD[1] = 8 * 90;
		GameCanvas.STAGE_RECORD[5] = 7;
		GameCanvas.stage_flag = 2;
		javax.microedition.media.Player[] players = TitleTest.players();
		title(5);
		waitFor("the MIDlet to be destroyed", () -> GameMidlet.instance == null);
		for (int i = 0; i < players.length; i++)
			assertEquals(javax.microedition.media.Player.CLOSED, players[i].getState());

		RecordStore rs = RecordStore.openRecordStore("KS.EVTANEX", false);
		// Record 2 must hold STAGE_RECORD[1], and record 9 must hold stage_flag.
		assertEquals(9, rs.getNumRecords());
		byte[] d = rs.getRecord(2);
		assertEquals(720, GameToolkit.makeInt(d[0], d[1], d[2], d[3]));
		d = rs.getRecord(9);
		assertEquals(2, GameToolkit.makeInt(d[0], d[1], d[2], d[3]));
		rs.closeRecordStore();

		// Clearing memory first means any value the screens show can only come from the record
		// store.
		GameCanvas.STAGE_RECORD[1] = GameCanvas.STAGE_RECORD[5] = GameCanvas.stage_flag = 0;
		restart();
		title(2);
		state(GameCanvas.MAIN_STATE_SHOWTEXT);
		assertEquals("第2关 0时1分30秒", GraphicsTools.instance.content[2]);
		assertEquals("第2关 7人斩", GraphicsTools.instance.content[8]);
		tap(SOFT2);
		titleReady();
		title(1);
		state(GameCanvas.MAIN_STATE_SHOWTEXT);
		// stage_flag 2 gives three stages to continue from.
		assertEquals(3, GraphicsTools.instance.choice.length);
		tap(SOFT2);
		// Reset so that later tests in the same JVM start with no records.
		GameCanvas.STAGE_RECORD[1] = GameCanvas.STAGE_RECORD[5] = GameCanvas.stage_flag = 0;
	}
}
