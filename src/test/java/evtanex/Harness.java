package evtanex;

import static org.junit.Assert.fail;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per test JVM in MicroEmulator's Headless host (memory RMS) and drives
 * it as the host does, through GameCanvas.keyPressed and keyReleased, while the game's own loop
 * runs. Every wait is bounded.
 */
public class Harness {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6,
			SOFT2 = -7, KEY1 = '1', KEY3 = '3', KEY5 = '5';

	static GameCanvas game;

	public interface Condition {
		boolean holds();
	}

	/** Starts the MIDlet when this JVM has not yet, and waits for the title menu. */
	public static GameCanvas start() {
		if (game == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					"evtanex.GameMidlet" });
			game = GameCanvas.instance;
			waitFor("the logo", () -> game.main_state == GameCanvas.MAIN_STATE_FLASH);
			tap(SELECT);
			titleReady();
		}
		return game;
	}

	/** The title reads no key in its first 10 frames. */
	static void titleReady() {
		waitFor("the title menu", () -> game.main_state == GameCanvas.MAIN_STATE_TITLE
				&& game.vmem[1] > 10);
	}

	/** After the MIDlet has quit: the host starts it again in the same emulator and record store. */
	public static GameCanvas restart() throws Exception {
		java.lang.reflect.Field common = org.microemu.app.Common.class.getDeclaredField("instance");
		common.setAccessible(true);
		((org.microemu.app.Common) common.get(null)).initMIDlet(true);
		GameCanvas old = game;
		waitFor("a new start", () -> GameCanvas.instance != old);
		game = GameCanvas.instance;
		game.keyPressed(SELECT);
		titleReady();
		return game;
	}

	public static void waitFor(String what, Condition c) {
		waitFor(what, c, 10000);
	}

	public static void waitFor(String what, Condition c, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + " in state " + game.main_state + ", phase "
						+ game.vmem[0] + ", error " + common.GameToolkit.getError());
			sleep(10);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** A press that one frame reads: the key is held until the game clears it. */
	public static void tap(int code) {
		game.keyPressed(code);
		waitFor("key " + code + " to be read", () -> game.pad_data == 0, 3000);
		game.keyReleased(code);
	}

	/** Holds a key for a number of stage frames. */
	public static void hold(int code, int frames) {
		int end = game.timer + frames;
		game.keyPressed(code);
		waitFor("frames to pass", () -> game.timer >= end);
		game.keyReleased(code);
	}

	/** Lets a number of stage frames pass. */
	public static void frames(int n) {
		int end = game.timer + n;
		waitFor(n + " frames", () -> game.timer >= end, 1000 + n * 200);
	}

	public static void state(int s) {
		waitFor("state " + s, () -> game.main_state == s);
	}

	/** From the title, steps the cursor down to a title entry and confirms it. */
	public static void title(int entry) {
		titleReady();
		while (game.vmem[0] != entry)
			tap(DOWN);
		tap(SELECT);
	}

	/** A new game from the title reaches stage 1. */
	public static Role newGame() {
		toTitle();
		title(0);
		state(GameCanvas.MAIN_STATE_SHOWTEXT);
		tap(SOFT1);
		state(GameCanvas.MAIN_STATE_GAMEMAIN);
		return GameMidlet.roleMgr.getPlayer();
	}

	/** Runs a set-up step while the shop is open, where no stage frame runs, then returns. */
	public static void paused(Runnable setUp) {
		tap(SOFT2);
		state(GameCanvas.MAIN_STATE_PURCHASE);
		setUp.run();
		tap(SOFT2);
		state(GameCanvas.MAIN_STATE_GAMEMAIN);
	}

	/** In the shop: sells a slot (or none, -1), then buys an item id (or none, -1). */
	public static void shop(int sellSlot, int buyId) {
		paused(() -> {
			if (sellSlot >= 0) {
				tap(DOWN);
				tap(SELECT);
				for (int i = 0; i < sellSlot; i++)
					tap(DOWN);
				tap(SELECT);
				tap(SOFT2);
			}
			if (buyId >= 0) {
				tap(SELECT);
				while (game.vmem[1] != buyId)
					tap(game.vmem[1] < buyId ? DOWN : UP);
				tap(SELECT);
				tap(SOFT2);
			}
		});
	}

	/** The first role of an id on a side (0 ours, 1 the enemy's). */
	public static Role role(int id, int side) {
		for (int i = 0; i < GameMidlet.roleMgr.sprites.size(); i++) {
			Role r = (Role) GameMidlet.roleMgr.sprites.elementAt(i);
			if (r.id == id && r.isBitON((byte) 14) == (side == 1))
				return r;
		}
		return null;
	}

	public static void place(Role r, int x, int y) {
		r.pos_X = x << 4;
		r.pos_Y = y << 4;
	}

	/** Whether a game message is showing or waiting. */
	public static boolean announced(String text) {
		return text.equals(game.message) || game.messageStack.contains(text);
	}

	/** Back to the title by the keys, from wherever a test left the game. */
	public static void toTitle() {
		start();
		for (int i = 0; i < 20 && game.main_state != GameCanvas.MAIN_STATE_TITLE; i++) {
			switch (game.main_state) {
			case GameCanvas.MAIN_STATE_GAMEMAIN:
				tap(SOFT1);
				state(GameCanvas.MAIN_STATE_SHOWTEXT);
				for (int r = 0; r < 3; r++)
					tap(DOWN);
				tap(SELECT);
				break;
			case GameCanvas.MAIN_STATE_SHOWTEXT:
			case GameCanvas.MAIN_STATE_PURCHASE:
				tap(SOFT2);
				break;
			default:
				sleep(200);
			}
		}
		titleReady();
	}
}
