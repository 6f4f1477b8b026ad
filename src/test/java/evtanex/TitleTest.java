/*
 * Checks the start-up and each of the title menu's six entries: loaded images and sound players,
 * cursor wrapping, the stage intro, continue, records, help and sound. Each test starts from the
 * title, reached by keys from wherever the last test left the game. Sound checks read KSSound's
 * private players by reflection and look at the one GetNowSound names.
 */
package evtanex;

import static evtanex.Harness.*;
import static org.junit.Assert.*;

import common.GraphicsTools;
import javax.microedition.media.Player;
import org.junit.Before;
import org.junit.Test;

/** Jobs 1 to 7: the start and the title menu's entries. */
public class TitleTest {

	@Before
	public void title() {
		toTitle();
	}

	/**
	 * players is private in KSSound, so it is read by reflection.
	 */
	static Player[] players() throws Exception {
		java.lang.reflect.Field f = common.KSSound.class.getDeclaredField("players");
		f.setAccessible(true);
		return (Player[]) f.get(GameMidlet.sound);
	}

	static Player playing() throws Exception {
		return players()[GameMidlet.sound.GetNowSound()];
	}

	@Test
	public void startLoadsResourcesAndPlaysTitleTrack() throws Exception {
		// Of the 74 images, each must be loaded except index 20, which must be null.
		for (int i = 0; i < 74; i++)
			assertEquals("image " + i, i != 20, GameMidlet.imageMgr.getImage(i) != null);
		Player[] players = players();
		assertEquals(4, players.length);
		for (int i = 0; i < 4; i++)
			assertNotNull("player " + i, players[i]);
		assertEquals(Player.STARTED, playing().getState());
		assertNotNull(GameMidlet.map);
	}

	@Test
	public void cursorWrapsOverSixEntries() {
		while (game.vmem[0] != 0)
			tap(DOWN);
		// From entry 0, UP wraps to 5 and DOWN wraps back to 0.
		tap(UP);
		assertEquals(5, game.vmem[0]);
		tap(DOWN);
		assertEquals(0, game.vmem[0]);
	}

	@Test
	public void newGameShowsIntroThenStageOne() throws Exception {
		Harness.title(0);
		state(GameCanvas.MAIN_STATE_SHOWTEXT);
		assertSame(GameCanvas.STAGE_HEAD[0], GraphicsTools.instance.content);
		// DOWN in the intro scrolls the text one row, shown as params[3] going to 1.
		tap(DOWN);
		assertEquals(1, GraphicsTools.instance.params[3]);
		// SOFT2 leaves the intro for the title, and newGame then goes through it again into the
		// stage.
		tap(SOFT2);
		Role player = newGame();
		assertEquals(0, GameMidlet.map.stage);
		// Stage 1 must start with 12 sprites and the player at an mp of 200, playing the track
		// STAGE_BG_DATA[11] names.
		assertEquals(12, GameMidlet.roleMgr.sprites.size());
		assertEquals(200, player.mp);
		assertEquals(MapMgr.STAGE_BG_DATA[11], GameMidlet.sound.GetNowSound());
		assertEquals(Player.STARTED, playing().getState());
	}

	@Test
	public void continueListsReachedStages() {
		// stage_flag 2 offers three stages; two DOWNs pick the third, whose map stage index is 2.
		GameCanvas.stage_flag = 2;
		Harness.title(1);
		state(GameCanvas.MAIN_STATE_SHOWTEXT);
		assertEquals(3, GraphicsTools.instance.choice.length);
		tap(DOWN);
		tap(DOWN);
		tap(SELECT);
		waitFor("stage 3's intro", () -> GraphicsTools.instance.content == GameCanvas.STAGE_HEAD[2]);
		tap(SOFT1);
		state(GameCanvas.MAIN_STATE_GAMEMAIN);
		assertEquals(2, GameMidlet.map.stage);
		GameCanvas.stage_flag = 0;
	}

	@Test
	public void recordsShowTimesKillsAndGaps() {
		// 600 at 8 per second is 75 seconds, shown as 1 minute 15. Time rows start at 1 and kill
		// rows at 7, and a stage with no record shows a placeholder in both.
		GameCanvas.STAGE_RECORD[0] = 8 * 75;
		GameCanvas.STAGE_RECORD[4] = 12;
		Harness.title(2);
		state(GameCanvas.MAIN_STATE_SHOWTEXT);
		String[] rows = GraphicsTools.instance.content;
		assertEquals("第1关 0时1分15秒", rows[1]);
		assertEquals("第2关 <无记录>", rows[2]);
		assertEquals("第1关 12人斩", rows[7]);
		assertEquals("第4关 <无记录>", rows[10]);
		tap(DOWN);
		assertEquals(1, GraphicsTools.instance.params[3]);
		tap(SOFT2);
		state(GameCanvas.MAIN_STATE_TITLE);
		GameCanvas.STAGE_RECORD[0] = GameCanvas.STAGE_RECORD[4] = 0;
	}

	@Test
	public void helpScrollsAndReturnsToTitleOrMenu() {
		Harness.title(3);
		state(GameCanvas.MAIN_STATE_SHOWTEXT);
		assertSame(GameCanvas.HELP_TEXT, GraphicsTools.instance.content);
		tap(DOWN);
		assertEquals(1, GraphicsTools.instance.params[3]);
		tap(SOFT2);
		state(GameCanvas.MAIN_STATE_TITLE);

		// From the game menu, help is the third entry, and SOFT2 there returns to the game menu,
		// not to the title.
		newGame();
		tap(SOFT1);
		state(GameCanvas.MAIN_STATE_SHOWTEXT);
		tap(DOWN);
		tap(DOWN);
		tap(SELECT);
		waitFor("help", () -> GraphicsTools.instance.content == GameCanvas.HELP_TEXT);
		tap(SOFT2);
		waitFor("the game menu", () -> GraphicsTools.instance.choice == GameCanvas.GAME_MENU
				&& game.main_state == GameCanvas.MAIN_STATE_SHOWTEXT);
		tap(SOFT2);
		state(GameCanvas.MAIN_STATE_GAMEMAIN);
	}

	@Test
	public void soundSwitchesFromTitleAndGameMenu() throws Exception {
		// The title's fifth entry turns sound off, and both menus' labels change; selecting it
		// again turns it back on.
		Harness.title(4);
		assertEquals("声音关", GameCanvas.TITLE_MENU[4]);
		assertEquals("声音关", GameCanvas.GAME_MENU[1]);
		assertFalse(GameMidlet.sound.IsUse());
		assertNotEquals(Player.STARTED, playing().getState());
		tap(SELECT);
		assertEquals("声音开", GameCanvas.TITLE_MENU[4]);
		assertEquals(Player.STARTED, playing().getState());

		newGame();
		tap(SOFT1);
		state(GameCanvas.MAIN_STATE_SHOWTEXT);
		tap(DOWN);
		tap(SELECT);
		// The menu comes back on the frame after Switch, so Switch has reached the music player.
		waitFor("the switch", () -> !GameMidlet.sound.IsUse());
		waitFor("the menu again", () -> game.main_state == GameCanvas.MAIN_STATE_SHOWTEXT);
		assertEquals("声音关", GameCanvas.TITLE_MENU[4]);
		assertNotEquals(Player.STARTED, playing().getState());
		// Returning to the menu keeps its cursor on the sound entry, so SELECT switches sound back
		// on.
		assertEquals(1, GraphicsTools.instance.params[4]);
		tap(SELECT);
		waitFor("the switch back", () -> GameMidlet.sound.IsUse());
		waitFor("the menu again", () -> game.main_state == GameCanvas.MAIN_STATE_SHOWTEXT);
		assertEquals("声音开", GameCanvas.GAME_MENU[1]);
		assertEquals(Player.STARTED, playing().getState());
	}
}
