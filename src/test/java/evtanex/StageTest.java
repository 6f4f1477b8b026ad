/*
 * Presses the stage's keys on a fresh stage 1 and checks walking, the camera, drawing order,
 * skills, items, the shop and the game menu. Role state is set inside Harness.paused, and the shop
 * is driven through Harness.shop by the cursor keys, so each purchase goes through the same path
 * as a player's. Tests change static tables such as ROLE_SPEED_DATA and ROLE_HPRECOVER_DATA
 * through the game, and each one checks that the change is undone.
 */
package evtanex;

import static evtanex.Harness.*;
import static org.junit.Assert.*;

import common.GraphicsTools;
import evtanex.item.Item;
import evtanex.item.PropItem;
import evtanex.item.VisorItem;
import org.junit.Before;
import org.junit.Test;

/** Jobs 9 to 15: the keys in a stage. */
public class StageTest {
	Role player;

	@Before
	public void stageOne() {
		player = newGame();
	}

	@Test
	public void playerWalksStaysInsideAndCameraFollowsFacing() {
		int x = player.pos_X;
		hold(RIGHT, 5);
		// Five frames at 64 or more per frame, so at least 320, which is 20 pixels.
		assertTrue(player.pos_X >= x + 5 * 64);
		assertEquals(0, player.getFaceDirection());
		// Facing right, the camera settles with the world offset at cameraXPosition; facing left,
		// at view_width minus it.
		waitFor("the camera to settle right", () -> game.currWorldOffsetX == game.cameraXPosition);
		hold(LEFT, 40);
		// Forty frames left is far more than needed, so x must stop at 0 and not go below it.
		assertEquals(0, player.pos_X);
		assertEquals(1, player.getFaceDirection());
		waitFor("the camera to settle left", () -> game.currWorldOffsetX == game.view_width
				- game.cameraXPosition);
	}

	/** Counts the screen's pixels of the sprites' placeholder colour in a band of rows. */
	static int spritePixels(int fromRow, int toRow) {
		// The screen is read from MicroEmulator's J2SE display image as a BufferedImage.
		java.awt.image.BufferedImage screen = (java.awt.image.BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage) org.microemu.device.DeviceFactory
				.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
		int n = 0;
		for (int y = fromRow; y < toRow; y++)
			for (int x = 0; x < screen.getWidth(); x++)
				if ((screen.getRGB(x, y) & 0xffffff) == 0xC04040)
					n++;
		return n;
	}

	@Test
	public void topLayerCoversRolesOnTheMapsLastRows() {
		// Alone in view, the player shows above the strip and is hidden under it: the view shows
		// the map's last 168 render rows, and the 20-row strip ends at screen row 188.
		paused(() -> place(player, 400, 300));
		frames(3);
		assertTrue(spritePixels(20, 188) > 0);
		// Moved down to y 392, the player falls under the strip, so no pixel of that colour may
		// remain in rows 20 to 188.
		paused(() -> place(player, 400, 392));
		frames(3);
		assertEquals(0, spritePixels(20, 188));
	}

	@Test
	public void skillHitsTheAreaThenCoolsDown() {
		Role soldier = role(4, 1);
		VisorItem armour = (VisorItem) player.items[4];
		paused(() -> {
			place(player, 400, 200);
			// The soldier stands 48 pixels right of the player, inside the skill's reach; its
			// death also counts as a hit.
			place(soldier, 448, 200);
		});
		int hp = soldier.hp;
		tap(KEY5);
		waitFor("the hit", () -> soldier.hp <= hp - 100 || soldier.getState() != 2);
		assertTrue(armour.getProgress() < Item.ITEM_PROGRESS_READY);
		// A second press during the cooldown is refused with a tip, and 16 frames later the
		// progress must have grown.
		tap(KEY5);
		assertEquals("技能尚未准备好!", game.tipMessage);
		int progress = armour.getProgress();
		frames(16);
		assertTrue(armour.getProgress() > progress);
	}

	@Test
	public void itemDashesThenIsNotReady() {
		int x = player.pos_X;
		tap(KEY1);
		// The dash moves exactly 48 pixels, 768 after the shift.
		waitFor("the dash", () -> player.pos_X == x + (48 << 4));
		tap(KEY1);
		assertEquals("道具尚未准备好!", game.tipMessage);
	}

	@Test
	public void key3TogglesHpBars() {
		tap(KEY3);
		assertFalse(Role.DRAW_HP_BAR);
		tap(KEY3);
		assertTrue(Role.DRAW_HP_BAR);
	}

	@Test
	public void shopSellsAndBuys() {
		shop(3, -1);
		assertNull(player.items[3]);
		// Selling slot 3 adds 500 to the starting 200. Then 700 is too little for item 21, while
		// 3000 buys it and leaves 1000.
		assertEquals(200 + 500, player.mp);
		shop(-1, 21);
		assertEquals("资金不足!", game.tipMessage);
		paused(() -> player.mp = 3000);
		shop(-1, 21);
		assertEquals(21, player.items[3].getItemID());
		assertEquals(1000, player.mp);
		assertEquals("获得护身符!", game.tipMessage);
	}

	@Test
	public void shopRefusals() {
		paused(() -> player.mp = 100000);
		shop(-1, 13);
		assertEquals("不能重复购买护甲!", game.tipMessage);
		shop(-1, 22);
		assertEquals("只能拥有一个道具!", game.tipMessage);
		shop(-1, 1);
		assertEquals("没有空余位置!", game.tipMessage);
		assertEquals(100000, player.mp);
		shop(0, 1);
		assertEquals(1, player.items[0].getItemID());
		// Selling slot 0 brings in 100, and buying item 1 costs 1000.
		assertEquals(100000 + 100 - 1000, player.mp);
		// Left and right jump between the weapons, armour and items.
		tap(SOFT2);
		// SELECT opens the buy list. vmem[1] is its cursor, which jumps between 12 and 20.
		tap(SELECT);
		tap(RIGHT);
		assertEquals(12, game.vmem[1]);
		tap(RIGHT);
		assertEquals(20, game.vmem[1]);
		tap(LEFT);
		assertEquals(12, game.vmem[1]);
		tap(SOFT2);
		// The first SOFT2 closes the list and the second closes the shop.
		tap(SOFT2);
		state(GameCanvas.MAIN_STATE_GAMEMAIN);
		// An item that is acting cannot be sold.
		tap(KEY1);
		shop(3, -1);
		assertEquals("使用中!无法卖出!", game.tipMessage);
		assertEquals(20, player.items[3].getItemID());
	}

	@Test
	public void gameMenuReturnsToGameOrTitle() {
		tap(SOFT1);
		state(GameCanvas.MAIN_STATE_SHOWTEXT);
		assertSame(GameCanvas.GAME_MENU, GraphicsTools.instance.choice);
		// The menu's first entry resumes the game; the fourth, three DOWNs below it, ends it and
		// clears the player.
		tap(SELECT);
		state(GameCanvas.MAIN_STATE_GAMEMAIN);
		tap(SOFT1);
		state(GameCanvas.MAIN_STATE_SHOWTEXT);
		for (int i = 0; i < 3; i++)
			tap(DOWN);
		tap(SELECT);
		state(GameCanvas.MAIN_STATE_TITLE);
		assertNull(GameMidlet.roleMgr.getPlayer());
	}

	@Test
	public void skillsSpeedUpHealAndFreeze() {
		paused(() -> player.mp = 100000);
		shop(4, 14);
		int speed = RoleMgr.ROLE_SPEED_DATA[0];
		tap(KEY5);
		// The skill changes the shared speed table by 64 and must put it back when it ends.
		waitFor("the speed-up", () -> RoleMgr.ROLE_SPEED_DATA[0] == speed + 64);
		waitFor("its end", () -> RoleMgr.ROLE_SPEED_DATA[0] == speed);

		shop(4, 15);
		paused(() -> player.hp = RoleMgr.ROLE_HP_DATA[0]);
		tap(KEY5);
		// At full hp the heal is refused before anything is spent; from 100 it must reach 900.
		assertEquals("HP已满，无法恢复!", game.tipMessage);
		paused(() -> player.hp = 100);
		tap(KEY5);
		waitFor("the heal", () -> player.hp >= 900);

		shop(4, 16);
		Role soldier = role(2, 1);
		paused(() -> {
			place(player, 400, 200);
			place(soldier, 410, 200);
		});
		tap(KEY5);
		// Bit 10 on the soldier, or its death, shows the freeze struck.
		waitFor("the freeze", () -> soldier.isBitON((byte) 10) || soldier.getState() != 2);
	}

	@Test
	public void itemsGuardHealAndRegenerate() {
		paused(() -> player.mp = 100000);
		shop(3, 21);
		tap(KEY1);
		// The item must set bit 13 and later clear it.
		waitFor("invincibility", () -> player.isBitON((byte) 13));
		waitFor("its end", () -> !player.isBitON((byte) 13));

		shop(3, 22);
		tap(KEY1);
		assertEquals("HP已满，无法恢复!", game.tipMessage);
		paused(() -> player.hp = 100);
		tap(KEY1);
		waitFor("the heal", () -> player.hp == RoleMgr.ROLE_HP_DATA[0]);
		PropItem potion = (PropItem) player.items[3];
		waitFor("the potion to end", () -> !potion.acting);

		int recover = RoleMgr.ROLE_HPRECOVER_DATA[0];
		shop(3, 23);
		// Holding item 23 raises the shared recovery value by 80, and selling it must restore the
		// old value.
		assertEquals(recover + 80, RoleMgr.ROLE_HPRECOVER_DATA[0]);
		shop(3, -1);
		assertEquals(recover, RoleMgr.ROLE_HPRECOVER_DATA[0]);
	}
}
