package evtanex;

import static evtanex.Harness.*;
import static org.junit.Assert.*;

import common.GraphicsTools;
import org.junit.Before;
import org.junit.Test;

/** Jobs 19 to 21: winning, paying or losing, and the free camera while dead. */
public class ResultTest {
	@Before
	public void title() {
		toTitle();
		GameCanvas.STAGE_RECORD[0] = GameCanvas.STAGE_RECORD[4] = 0;
	}

	/**
	 * From a stage's intro, where no frame runs, brings the player to a weak enemy fort and starts
	 * the stage; returns the milliseconds of the pause after the win.
	 */
	long win() {
		waitFor("an intro", () -> game.main_state == GameCanvas.MAIN_STATE_SHOWTEXT);
		place(GameMidlet.roleMgr.getPlayer(), 760, 200);
		role(6, 1).hp = 1;
		tap(SOFT1);
		state(GameCanvas.MAIN_STATE_GAMEOVER);
		long t = System.currentTimeMillis();
		assertEquals(0, game.vmem[0]);
		state(GameCanvas.MAIN_STATE_SHOWTEXT);
		return System.currentTimeMillis() - t;
	}

	@Test
	public void winPausesRecordsAndLeadsToNextStage() {
		// The title's frame counter runs past the pause's 24 frames.
		waitFor("a while on the title", () -> game.vmem[1] > 30);
		Harness.title(0);
		long pause = win();
		assertTrue("pause of " + pause + " ms", pause >= 24 * 75);
		assertEquals("胜利!", GraphicsTools.instance.title);
		assertEquals("破纪录!", GameCanvas.PASS_INFO[0][3]);
		assertTrue(GameCanvas.STAGE_RECORD[0] > 0);
		assertTrue(GameCanvas.stage_flag >= 1);
		tap(SOFT1);
		waitFor("stage 2's intro", () -> GraphicsTools.instance.content == GameCanvas.STAGE_HEAD[1]);
		assertEquals(1, GameMidlet.map.stage);

		// No record falls: a slower time and fewer kills.
		GameCanvas.STAGE_RECORD[1] = 1;
		GameCanvas.STAGE_RECORD[5] = 1000;
		win();
		assertEquals("", GameCanvas.PASS_INFO[0][3]);
		assertEquals(1, GameCanvas.STAGE_RECORD[1]);
		assertEquals(1000, GameCanvas.STAGE_RECORD[5]);
		GameCanvas.STAGE_RECORD[1] = GameCanvas.STAGE_RECORD[5] = 0;
	}

	@Test
	public void lastStageEndsInTheFinalBox() {
		GameCanvas.stage_flag = 3;
		Harness.title(1);
		state(GameCanvas.MAIN_STATE_SHOWTEXT);
		for (int i = 0; i < 3; i++)
			tap(DOWN);
		tap(SELECT);
		waitFor("stage 4's intro", () -> GraphicsTools.instance.content == GameCanvas.STAGE_HEAD[3]);
		win();
		assertEquals("通关!", GraphicsTools.instance.title);
		assertEquals(-1, GraphicsTools.instance.params[1]);
		tap(SOFT2);
		state(GameCanvas.MAIN_STATE_TITLE);
		GameCanvas.stage_flag = 0;
	}

	@Test
	public void deathWithMoneyPaysAndFreeCameraScrolls() {
		Role player = newGame();
		paused(() -> {
			place(player, 660, 200);
			player.hp = 1;
			player.mp = 500;
		});
		// The fee is taken after the death is set, so the wait is for its message.
		waitFor("the healer's fee", () -> announced("你负伤回城，拜访名医花费50钱!"));
		assertEquals(1, player.getState());
		assertEquals(450, player.mp);
		int x = game.freeCameraX;
		hold(RIGHT, 3);
		assertTrue(game.freeCameraX > x);
		hold(RIGHT, 10);
		assertEquals(GameMidlet.map.map_width_pixel_render - game.view_width, game.freeCameraX);
		waitFor("the player's revival", () -> player.getState() == 2, 20000);
		assertTrue(Math.abs(player.pos_X - (60 << 4)) <= 2 * 64);
		assertEquals(RoleMgr.ROLE_HP_DATA[0], player.hp);
	}

	@Test
	public void deathWithoutMoneyOrFortLostIsGameOverAndRetry() {
		Role player = newGame();
		paused(() -> {
			place(player, 660, 200);
			player.hp = 1;
			player.mp = 0;
		});
		state(GameCanvas.MAIN_STATE_GAMEOVER);
		assertEquals(1, game.vmem[0]);
		state(GameCanvas.MAIN_STATE_SHOWTEXT);
		assertEquals("失败!", GraphicsTools.instance.title);
		tap(SOFT1);
		state(GameCanvas.MAIN_STATE_GAMEMAIN);
		Role fresh = GameMidlet.roleMgr.getPlayer();
		assertEquals(200, fresh.mp);
		assertEquals(0, GameMidlet.map.stage);

		Role fort = role(6, 0), hero = role(1, 1);
		paused(() -> {
			fort.hp = 1;
			place(fresh, 400, 200);
			place(hero, 30, 200);
		});
		state(GameCanvas.MAIN_STATE_GAMEOVER);
		assertEquals(2, game.vmem[0]);
		state(GameCanvas.MAIN_STATE_SHOWTEXT);
		assertEquals("失败!", GraphicsTools.instance.title);
	}
}
