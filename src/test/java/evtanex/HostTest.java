/*
 * Checks the host side of the MIDlet: pauseApp must stop the music, and startApp must restart it
 * without speeding up the frame rate. A frame that throws must be skipped, leave the timer still
 * and be reported through GameToolkit.getError.
 */
package evtanex;

import static evtanex.Harness.*;
import static org.junit.Assert.*;

import common.GameToolkit;
import javax.microedition.media.Player;
import org.junit.Before;
import org.junit.Test;

/** Jobs 22 and 23: the host's pause and resume, and the error report. */
public class HostTest {

	@Before
	public void stageOne() {
		newGame();
	}

	/**
	 * Frames counted over two seconds of wall time, so it depends on the game loop running at its
	 * own pace.
	 */
	int framesPerTwoSeconds() {
		int t = game.timer;
		sleep(2000);
		return game.timer - t;
	}

	@Test
	public void pauseStopsMusicAndResumeKeepsOneLoop() throws Exception {
		int before = framesPerTwoSeconds();
		Player music = TitleTest.playing();
		assertEquals(Player.STARTED, music.getState());
		GameMidlet.instance.pauseApp();
		assertNotEquals(Player.STARTED, music.getState());
		GameMidlet.instance.startApp();
		assertEquals(Player.STARTED, music.getState());
		int after = framesPerTwoSeconds();
		// A second loop left running after the resume would roughly double the rate, which the 1.5
		// bound catches.
		assertTrue(before + " frames before, " + after + " after", after < before * 3 / 2);
	}

	@Test
	public void frameExceptionIsSkippedAndReported() {
		// A zero here makes the frame divide by zero, so every frame fails from then on.
		paused(() -> MapMgr.STAGE_BG_DATA[9] = 0);
		int t = game.timer;
		sleep(500);
		assertEquals(t, game.timer);
		assertEquals("java.lang.ArithmeticException: / by zero", GameToolkit.getError());
		// Restoring 320 and waiting two frames shows the loop runs again and leaves a playable
		// stage.
		paused(() -> MapMgr.STAGE_BG_DATA[9] = 320);
		frames(2);
	}
}
