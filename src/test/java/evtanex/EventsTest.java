/*
 * Drives stage 1 through the live game loop and checks combat, the timed upgrade, salary and
 * purchase ticks, the enemy hero's moves and the soldiers, by watching roles, missiles, the timer
 * and messages. Each test starts from a fresh stage 1 reached through the title keys. Every change
 * of state is made inside Harness.paused, while the shop is open and no stage frame runs, so the
 * next frame sees a placement or a timer value whole. Pixel positions given to place are stored
 * shifted left by 4, and pos_X checks use the same shift.
 */
package evtanex;

import static evtanex.Harness.*;
import static org.junit.Assert.*;

import evtanex.item.Item;
import evtanex.item.ItemMgr;
import evtanex.item.Missile;
import org.junit.Before;
import org.junit.Test;

/** Jobs 10 and 16 to 18: combat, the timed events and the AI. */
public class EventsTest {
	Role player;

	@Before
	public void stageOne() {
		player = newGame();
	}

	@Test
	public void killsPayRewardCountAndTheDeadRevive() {
		paused(() -> {
			place(player, 660, 200);
			// With nine kills already counted, the next one makes ten, the count whose
			// announcement is checked below.
			GameMidlet.roleMgr.killed = 9;
		});
		int mp = player.mp;
		waitFor("a kill", () -> GameMidlet.roleMgr.killed >= 10, 30000);
		Role dead = null;
		// Of the roles in state 1 that target the player, the last one in sprites is kept; the
		// test needs only one.
		for (int i = 0; i < GameMidlet.roleMgr.sprites.size(); i++) {
			Role r = (Role) GameMidlet.roleMgr.sprites.elementAt(i);
			if (r.getState() == 1 && r.target == player)
				dead = r;
		}
		assertNotNull(dead);
		// The check is at least, not equal, because further kills can land before it and raise mp
		// again.
		assertTrue(player.mp >= mp + RoleMgr.ROLE_REWARD_DATA[dead.id]);
		assertTrue(player.hp < RoleMgr.ROLE_HP_DATA[0]);
		assertTrue(announced("十人斩!初战扬威，再接再励!"));
		Role r = dead;
		waitFor("the body to go", () -> r.getState() == 0);
		waitFor("the revival", () -> r.getState() == 2, 20000);
		int[] row = MapMgr.STAGE_ROLE_DATA[r.stage_role_sn];
		// The revived role must be within two frames' walk of its row's x, row[2] shifted by 4;
		// for an x of 700 that is 11200, give or take twice its speed.
		assertTrue(Math.abs(r.pos_X - (row[2] << 4)) <= 2 * RoleMgr.ROLE_SPEED_DATA[r.id]);
		assertEquals(RoleMgr.ROLE_HP_DATA[r.id], r.hp);
	}

	@Test
	public void spentMissilesGoBackToThePool() throws Exception {
		// pooled is private, so it is read by reflection from the manager's pool.
		java.lang.reflect.Field pooled = evtanex.item.MissilePool.class.getDeclaredField("pooled");
		pooled.setAccessible(true);
		java.util.Vector<?> pool = (java.util.Vector<?>) pooled.get(GameMidlet.roleMgr.misPool);
		java.util.List<Object> flying = new java.util.ArrayList<>();
		paused(() -> place(player, 660, 200));
		waitFor("missiles in flight", () -> GameMidlet.roleMgr.missiles.size() > 3);
		paused(() -> flying.addAll(GameMidlet.roleMgr.missiles));
		// Flight and blast last 12 frames; then each is back in the pool, or fired again.
		frames(20);
		paused(() -> {
			for (Object m : flying)
				assertTrue(pool.contains(m) || GameMidlet.roleMgr.missiles.contains(m));
		});
	}

	@Test
	public void soldiersUpgradeAndSalaryIsPaid() {
		int attack = RoleMgr.ROLE_ATTACK_DATA[2], hp = RoleMgr.ROLE_HP_DATA[3];
		// The timer is set one short of the upgrade tick, and two frames then cross it whichever
		// frame the loop is on.
		paused(() -> game.timer = MapMgr.STAGE_BG_DATA[7] - 1);
		frames(2);
		assertEquals(attack + RoleMgr.ROLE_ATTACK_UPGRADE_DATA[2], RoleMgr.ROLE_ATTACK_DATA[2]);
		assertEquals(hp + RoleMgr.ROLE_HP_UPGRADE_DATA[3], RoleMgr.ROLE_HP_DATA[3]);
		assertTrue(announced("双方阵营士兵的能力都提升了!"));
		int mp = player.mp;
		// One short of twice STAGE_BG_DATA[9]; the frames after it must add exactly
		// STAGE_BG_DATA[10] to mp.
		paused(() -> game.timer = MapMgr.STAGE_BG_DATA[9] * 2 - 1);
		frames(2);
		assertEquals(mp + MapMgr.STAGE_BG_DATA[10], player.mp);
		assertTrue(announced("官府发放饷银100两!"));
	}

	@Test
	public void enemyHeroBuysRetreatsDashesAndRevives() {
		Role hero = role(1, 1);
		// Advancing, it uses its dash at once.
		waitFor("the dash", () -> hero.items[3].getProgress() < Item.ITEM_PROGRESS_READY);
		boolean bought = false;
		// A purchase picks a random slot and skips one whose item is acting, so a round may buy
		// nothing.
		for (int round = 0; round < 8 && !bought; round++) {
			// Item ids before the tick, so a changed slot shows which purchase happened.
			short[] ids = new short[5];
			for (int i = 0; i < 5; i++)
				ids[i] = hero.items[i].getItemID();
			paused(() -> game.timer = MapMgr.STAGE_BG_DATA[8] - 1);
			frames(2);
			for (int i = 0; i < 5; i++) {
				short id = hero.items[i].getItemID();
				if (id != ids[i]) {
					bought = true;
					assertEquals(ids[i] + 1, id);
					assertTrue(announced("敌方英雄购买了" + ItemMgr.ITEM_INFO[id][0]));
					// A purchase in slot 4 must leave the hero's reward at a quarter of the new
					// item's first attribute: an attribute of 400 gives 100.
					if (i == 4)
						assertEquals(ItemMgr.ITEM_ATTRIBUTE[id][0] >> 2, RoleMgr.ROLE_REWARD_DATA[1]);
				}
			}
		}
		assertTrue(bought);

		paused(() -> {
			place(hero, 400, 200);
			hero.hp = 100;
		});
		// A stage_target_num of -1 is taken as the retreat, and a growing pos_X after it as the
		// walk home.
		waitFor("the retreat", () -> hero.stage_target_num == -1);
		int x = hero.pos_X;
		waitFor("the walk home", () -> hero.pos_X > x);

		paused(() -> {
			// At x 24 with hp 1 the hero should die quickly. It must come back near x 740, which
			// is 11840 after the shift.
			place(hero, 24, 200);
			hero.hp = 1;
		});
		waitFor("the hero's death", () -> hero.getState() == 1);
		assertTrue(announced("敌方英雄阵亡!"));
		waitFor("the hero's revival", () -> hero.getState() == 2, 20000);
		assertTrue(Math.abs(hero.pos_X - (740 << 4)) <= 2 * RoleMgr.ROLE_SPEED_DATA[1]);
	}

	@Test
	public void soldiersAdvanceAndStopToAttackTurretsFireFortsHeal() {
		Role ours = role(2, 0), theirs = role(2, 1);
		int x0 = ours.pos_X, x1 = theirs.pos_X;
		frames(12);
		assertTrue(ours.pos_X > x0);
		assertTrue(theirs.pos_X < x1);

		paused(() -> {
			place(ours, 400, 200);
			place(theirs, 420, 200);
		});
		// The two are 20 pixels apart; the test waits until ours has bit 11 set and has stopped
		// walking.
		waitFor("an attack", () -> ours.isBitON((byte) 11) && !ours.isWalking());

		Role soldier = role(3, 1);
		paused(() -> place(soldier, 140, 120));
		// Any missile whose actor has id 5 counts as the turret's shot at the enemy soldier.
		waitFor("the turret's shot", () -> {
			for (int i = 0; i < GameMidlet.roleMgr.missiles.size(); i++)
				if (((Missile) GameMidlet.roleMgr.missiles.elementAt(i)).actor.id == 5)
					return true;
			return false;
		});

		Role healed = role(4, 0);
		paused(() -> {
			place(healed, 20, 200);
			healed.hp = 50;
		});
		// Three frames near x 20 must raise hp above the 50 set here.
		frames(3);
		assertTrue(healed.hp > 50);
	}
}
