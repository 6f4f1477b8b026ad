/*
 * Holds every role and missile on a stage and runs them each frame. addRole builds roles from
 * stage attribute arrays and equips items by role id. lockObject and the getSpriteInside overloads
 * find targets inside square ranges. update() advances roles and missiles and removes finished
 * ones, returning missiles to a fixed pool. The query methods return member stacks that are
 * cleared on their next call, so a result must be used before the same query runs again.
 * drawTopEffect reuses the rank order left by the last draw call.
 */
package evtanex;

import evtanex.item.Item;
import evtanex.item.ItemMgr;
import evtanex.item.Missile;
import evtanex.item.MissileItem;
import evtanex.item.MissilePool;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RoleMgr {
	public static final int MAX_SPRITES = 50;
	public static final int MISSILE_POOL_SIZE = 50;

	public static final short DEAD_REMAIN_FRAME = 80;

	public static final byte ANI_FACTOR = 1;

	/** 人物动画帧数据，每组为一个动画的贴图编号序列 */
	public static final byte[][] ANI_DATA = {
			{ 0, 1 }, // 0
			{ 2, 3, 4, 5 }, // 1 walking
			{ 8 }, // 2
			{ 18 }, // 3
			{ 26, 27 }, // 4
			{ 28, 29 }, // 5
			{ 24, 25 }, // 6
			{ 38 }, // 7
			{ 39, 40 }, // 8
			{ 19 }, // 9
			{ 7 }, // 10
			{ 31 }, // 11
			{ 32 }, // 12
			{ 30 }, // 13
			{ 9 }, // 14
			{ 53, 54 }, // 15
			{ 39 }, // 16
			{ 40 }, // 17
			{ 22, 22, 22, 27, 26 }, // 18
			{ 23, 23, 23, 29, 28 }, // 19
			{ 21, 21, 21, 25, 24 }, // 20
			{ 6, 6, 0, 1 } // 21
	};

	/**
	 * Per-role-id tables with seven entries each, indexed by role.id. Both sides read the same row
	 * for an id, so upgradeNPC changes them for allied and enemy roles alike.
	 */
	public static short[] ROLE_ATTACK_DATA = new short[7];
	public static short[] ROLE_ATTACK_UPGRADE_DATA = new short[7];
	public static short[] ROLE_RANGE_DATA = new short[7];
	public static byte[] ROLE_FREQ_DATA = new byte[7];
	public static int[] ROLE_HP_DATA = new int[7];
	public static short[] ROLE_HP_UPGRADE_DATA = new short[7];
	public static short[] ROLE_SPEED_DATA = new short[7];
	public static short[] ROLE_HPRECOVER_DATA = new short[7];
	public static short[] ROLE_SIGHT_DATA = new short[7];
	public static short[] ROLE_REWARD_DATA = new short[7];

	/**
	 * All roles that move, fight or are drawn; BLOCK roles go to blockSprites instead and are not
	 * updated here.
	 */
	Vector sprites;
	Vector missiles;
	Vector blockSprites;
	Role player;
	/**
	 * Index order filled by rank(); its size caps the stacks passed to draw at MAX_SPRITES roles,
	 * and byte indices cap them at 127.
	 */
	byte[] rank = new byte[MAX_SPRITES];
	MissilePool misPool;
	/**
	 * Member stacks reused as results: tempStack for the force query, tempStack2 for the stack
	 * filter, clearStack for removals inside update.
	 */
	Stack tempStack = new Stack();
	Stack tempStack2 = new Stack();
	Stack clearStack = new Stack();

	Stack insideScrStack = new Stack();

	/**
	 * Reset to 0 by clear().
	 */
	public int killed;

	public RoleMgr() {
		// generate missile pool
		misPool = new MissilePool(MISSILE_POOL_SIZE);

		sprites = new Vector();
		missiles = new Vector();
		blockSprites = new Vector();

	}

	/**
	 * Empties the role and missile lists and drops the player reference, ready for a new stage's
	 * addRole calls.
	 */
	public void clear() {
		killed = 0;
		player = null;
		sprites.removeAllElements();
		missiles.removeAllElements();
		blockSprites.removeAllElements();
	}

	public Role getPlayer() {
		return player;
	}

	/**
	 * Any item already in the slot is unequipped first, so its equip effect is undone before the
	 * new one applies. actor.items must already be allocated with index in range.
	 */
	public void equipItem(Role actor, int index, short itemID) {
		Item item = ItemMgr.getItem(itemID);
		if (actor.items[index] != null) {
			unequipItem(actor, index);
		}
		actor.items[index] = item;
		actor.items[index].equip(actor);
	}

	public void equipItem(Role actor, int index, Item item) {

		if (actor.items[index] != null) {
			unequipItem(actor, index);
		}
		actor.items[index] = item;
		actor.items[index].equip(actor);

	}

	/** 角色接口 */
	public void unequipItem(Role actor, int index) {
		actor.items[index].unequip(actor);
		actor.items[index] = null;
	}

	/**
	 * 增加一个object，可以是player或者monster
	 * 
	 * @param sn
	 *            stageobject 中的标号
	 */
	public void addRole(byte sn, int[] attr) {
		Role role = new Role();
		role.id = (byte) attr[0];
		role.stage_role_sn = sn;

		// initial coordinator
		role.pos_X = attr[2] << 4;
		role.pos_Y = attr[3] << 4;
		role.setState(Role.ROLE_STATE_NORMAL);

		MissileItem item = null;
		switch (attr[0]) {
		// No break, so the player falls into the HERO case and gets the same five-item loadout,
		// plus mp from the stage data.
		case Role.ROLE_ID_PLAYER:
			player = role;
			role.mp = MapMgr.STAGE_BG_DATA[12];
		case Role.ROLE_ID_HERO:
			role.items = new Item[5];
			equipItem(role, 0, (short) 0);
			equipItem(role, 1, (short) 4);
			equipItem(role, 2, (short) 8);
			equipItem(role, 3, (short) 20);
			equipItem(role, 4, (short) 12);
			break;
		case Role.ROLE_ID_SOLDIER1:
		case Role.ROLE_ID_SOLDIER2:
		case Role.ROLE_ID_SOLDIER3:
		case Role.ROLE_ID_TURRET:
			role.items = new Item[1];
			// Shooters get one missile item whose fire frequency comes from their row in
			// ROLE_FREQ_DATA and whose timer starts at 0.
			item = (MissileItem) ItemMgr
					.getItem(Item.ITEM_MISSILE_SOLDIER);
			item.freq = ROLE_FREQ_DATA[role.id];
			item.timer = 0;
			equipItem(role, 0, item);
			break;
		case Role.ROLE_ID_FORT:
			role.items = new Item[2];
			item = (MissileItem) ItemMgr
					.getItem(Item.ITEM_MISSILE_SOLDIER);
			item.freq = ROLE_FREQ_DATA[role.id];
			item.timer = 0;
			equipItem(role, 0, item);
			equipItem(role, 1, Item.ITEM_RANGE_RECOVER);
			break;
		// Blocks and unknown ids return before side, hp and the sprites list are set, so they
		// never take part in update or targeting.
		case Role.ROLE_ID_BLOCK:
			blockSprites.addElement(role);
			return;
		default:
			return;
		}

		// Bit 14 marks the non-allied side. Images, missile colour and target searches all read
		// this bit.
		if (attr[1] == Role.ROLE_FORCE_ALLIED) {
			role.setBit(false, (byte) 14);
			role.setFaceDirection(Role.ROLE_FACEDIR_RIGHT);
		} else {
			role.setBit(true, (byte) 14);
			role.setFaceDirection(Role.ROLE_FACEDIR_LEFT);
		}

		role.hp = ROLE_HP_DATA[role.id];

		sprites.addElement(role);
	}

	/**
	 * The missile starts at the actor's position. timer is its flight length in frames. Velocity
	 * is set later by missileActionFly.
	 */
	public void addMissile(short missileID, Role actor, Role receiver) {

		Missile missile = misPool.getMissile();
		missile.id = missileID;
		missile.actor = actor;
		missile.goal = receiver;
		missile.state = Missile.MISSILE_STATE_NORMAL;

		missile.currX = actor.pos_X;
		missile.currY = actor.pos_Y;

		if (missile.id == Missile.MISSILE_ID_SOLDIER) {
			missile.timer = ItemMgr.SOLDIER_MISSILE_ITEM_INFO[0];
		} else {
			missile.timer = ItemMgr.ITEM_ATTRIBUTE[missileID][4];
		}

		missiles.addElement(missile);
	}

	/**
	 * Returns null while the current target is still NORMAL and inside sight range, so the lock is
	 * kept. Otherwise it clears the target and returns candidates: opponents within attack range,
	 * or, when there are none, within the wider sight range. Ranges are shifted left by 4 to match
	 * position units. The result is tempStack.
	 */
	public Stack lockObject(Role actor) {
		// check the lock existence
		if (actor.target != null
				&& actor.target.getState() == Role.ROLE_STATE_NORMAL
				&& isInside(actor.target, actor.pos_X, actor.pos_Y,
						ROLE_SIGHT_DATA[actor.id] << 4)) {
			return null;
		} else {
			actor.target = null;
		}

		// find a target to shoot
		Stack objs = getSpriteInside(
				(actor.isBitON((byte) 14) ? Role.ROLE_FORCE_ENEMY
						: Role.ROLE_FORCE_ALLIED), actor.pos_X, actor.pos_Y,
				ROLE_RANGE_DATA[actor.id] << 4);
		// if none, at least lock a target in sight range
		if (objs.size() == 0) {

			objs = getSpriteInside(
					(actor.isBitON((byte) 14) ? Role.ROLE_FORCE_ENEMY
							: Role.ROLE_FORCE_ALLIED), actor.pos_X,
					actor.pos_Y, ROLE_SIGHT_DATA[actor.id]
							<< 4);
		}

		return objs;
	}

	/**
	 * Only the player, hero and the three soldier ids can move.
	 */
	public boolean isMoveAble(Role role) {
		switch (role.id) {
		case Role.ROLE_ID_PLAYER:
		case Role.ROLE_ID_HERO:
		case Role.ROLE_ID_SOLDIER1:
		case Role.ROLE_ID_SOLDIER2:
		case Role.ROLE_ID_SOLDIER3:
			return true;
		case Role.ROLE_ID_TURRET:
		case Role.ROLE_ID_FORT:
			return false;
		default:
			return false;
		}
	}

	/**
	 * 地图上找出某点指定范围内所有不属于指定阵营的Object
	 * 
	 * @return Stack 指定范围内的Object
	 */

	public Stack getSpriteInside(byte force, int x, int y, int radius) {
		tempStack.removeAllElements();
		for (int i = 0; i < sprites.size(); i++) {
			Role role = (Role) sprites.elementAt(i);
			if ((role.isBitON((byte) 14) ? 1
					: 0) != force) {
				if (role.getState() == Role.ROLE_STATE_NORMAL) {
					if (Math.abs(x - role.pos_X) <= radius
							&& Math.abs(y - role.pos_Y) <= radius) {
						tempStack.push(role);
					}
				}
			}
		}
		return tempStack;
	}

	/**
	 * 地图上找出指定Stack中，在点指定范围内的所有Object
	 * 
	 * @return 指定范围内元素的组Stack objs
	 */

	public Stack getSpriteInside(Stack objs, int x, int y, int radius) {
		tempStack2.removeAllElements();
		for (int i = 0; i < objs.size(); i++) {
			Role obj = (Role) objs.elementAt(i);
			if (obj.getState() == Role.ROLE_STATE_NORMAL) {
				if (Math.abs(x - obj.pos_X) <= radius
						&& Math.abs(y - obj.pos_Y) <= radius) {
					tempStack2.push(obj);
				}
			}
		}

		return tempStack2;
	}

	/**
	 * Uses the same square test as getSpriteInside but does not check the role's state.
	 */
	public boolean isInside(Role role, int x, int y, int radius) {
		if (Math.abs(x - role.pos_X) <= radius
				&& Math.abs(y - role.pos_Y) <= radius) {
			return true;
		}
		return false;
	}

	/**
	 * 取得屏幕范围内的角色
	 */
	public Stack getInsideScreen(int scrX, int scrY) {
		// Screen y is raised by 15 before the inclusive bounds test against the view size.
		final int ROLE_HEIGHT_HALF=15;
		insideScrStack.removeAllElements();
		for (int i = 0; i < sprites.size(); i++) {
			Role role = (Role) sprites.elementAt(i);
			int x = role.projectX() - scrX;
			int y = role.projectY() - scrY-ROLE_HEIGHT_HALF;
			if ((x >= 0 && x <= GameCanvas.instance.view_width &&
					y >= 0 && y <= GameCanvas.instance.view_height)) {
				insideScrStack.push(role);
			}
		}

		return insideScrStack;
	}

	public boolean checkCollision(int x, int y) {
		return false;
	}

	public Image getImage(Role role) {
		// Image ids are shifted by side: 0 for bit 14 roles, 20 otherwise, halved to 10 for the
		// player and hero. An allied SOLDIER1 idle frame 26 thus loads image 46.
		int force_offset = role.isBitON((byte) 14) ? 0 : 20;
		switch (role.id) {
		case Role.ROLE_ID_PLAYER:
		case Role.ROLE_ID_HERO:

			switch (role.getState()) {
			case Role.ROLE_STATE_DEAD:
				return getAniImage(10, role, force_offset >> 1);
			case Role.ROLE_STATE_NORMAL:
				if (role.isWalking()) {
					return getAniImage(1, role, force_offset >> 1);
				} else if (role.isBitON((byte) 11)) {
					if (role.ani_cnt < 2) {
						if (role.id == Role.ROLE_ID_HERO) {
							role.overlay = GameMidlet.imageMgr.getImage(34);
							role.overlay_x = 8;
							role.overlay_y = -21;
						} else {
							role.overlay = GameMidlet.imageMgr.getImage(33);
							role.overlay_x = 12;
							role.overlay_y = -24;
						}
					}
					return getAniImage(21, role,
							force_offset >> 1);
				} else {
					return getAniImage(0, role, force_offset >> 1);
				}
			}
			break;
		case Role.ROLE_ID_SOLDIER1:

			switch (role.getState()) {
			case Role.ROLE_STATE_DEAD:
				return getAniImage(11, role,
						force_offset);

			case Role.ROLE_STATE_NORMAL:
				if (role.isBitON((byte) 11)) {
					return getAniImage(18, role, force_offset);

				} else {
					return getAniImage(4, role, force_offset);
				}
			}
			break;
		case Role.ROLE_ID_SOLDIER2:

			switch (role.getState()) {
			case Role.ROLE_STATE_DEAD:
				return getAniImage(12, role,
						force_offset);

			case Role.ROLE_STATE_NORMAL:
				if (role.isBitON((byte) 11)) {
					return getAniImage(19, role, force_offset);

				} else {
					return getAniImage(5, role, force_offset);
				}
			}
			break;
		case Role.ROLE_ID_SOLDIER3:
			switch (role.getState()) {
			case Role.ROLE_STATE_DEAD:
				return getAniImage(13, role,
						force_offset);

			case Role.ROLE_STATE_NORMAL:
				if (role.isBitON((byte) 11)) {
					return getAniImage(20, role, force_offset);

				} else {
					return getAniImage(6, role, force_offset);
				}
			}
			break;
		case Role.ROLE_ID_TURRET:
			switch (role.getState()) {
			case Role.ROLE_STATE_DEAD:
				return getAniImage(9, role);
			case Role.ROLE_STATE_NORMAL:
				return getAniImage(3, role);
			}
			break;
		case Role.ROLE_ID_FORT:
			switch (role.getState()) {
			case Role.ROLE_STATE_DEAD:
				return getAniImage(14, role);
			case Role.ROLE_STATE_NORMAL:
				return getAniImage(2, role);
			}
			break;
		}
		return null;
	}

	/**
	 * 取得动画的某一帧图片，并推进角色的动画计数
	 * 
	 * @param ani_id
	 *            ANI_DATA[][] 中的动画编号
	 * @param role
	 *            播放动画的角色
	 * @param offset
	 *            图片贴片的偏移值
	 * @return Image
	 */
	public Image getAniImage(int ani_id, Role role, int offset) {
		// ani_cnt is shared across all of a role's animations. The bounds check resets it when a
		// switch leaves it past the new animation's end. Bit 10 freezes the counter.
		int index = role.ani_cnt;
		if (!role.isBitON((byte) 10)) {
			role.ani_cnt++;
		}
		// The check uses the count from before the increment. For a four-frame animation the
		// indices shown run 0, 1, 2, 3, 0, 0, 1, and so on.
		if (index >= ANI_DATA[ani_id].length) {
			role.ani_cnt = 0;
			index = 0;
		}

		return GameMidlet.imageMgr.getImage(ANI_DATA[ani_id][index] + offset);
	}

	/**
	 * 取得动画的某一帧图片，并推进角色的动画计数
	 * 
	 * @param ani_id
	 *            ANI_DATA[][] 中的动画编号
	 * @param role
	 *            播放动画的角色
	 * @return Image
	 */
	public Image getAniImage(int ani_id, Role role) {
		int index = role.ani_cnt;
		if (!role.isBitON((byte) 10)) {
			role.ani_cnt++;
		}
		if (index >= ANI_DATA[ani_id].length) {
			role.ani_cnt = 0;
			index = 0;
		}

		return GameMidlet.imageMgr.getImage(ANI_DATA[ani_id][index]);
	}

	/**
	 * 取得动画的某一帧图片
	 * 
	 * @param ani_id
	 *            ANI_DATA[][] 中的动画编号
	 * @param timer
	 *            帧序号，超出范围时取第一帧
	 * @return Image
	 */
	public Image getAniImage(int ani_id, int timer) {
		// Stateless variant driven by an external timer. Any timer at or past the animation length
		// shows frame 0.
		int index = timer;
		if (index >= ANI_DATA[ani_id].length) {
			index = 0;
		}

		return GameMidlet.imageMgr.getImage(ANI_DATA[ani_id][index]);
	}

	public void draw(Stack drawSprites, int scrX, int scrY) {
	
		// Roles are drawn in ascending pos_Y, so a role lower on the map paints over one above it.
		rank(drawSprites);
		for (int i = 0; i < drawSprites.size(); i++) {
			Role role = (Role) drawSprites.elementAt(rank[i]);
			role.draw(scrX, scrY);
		}
	}

	public void drawMissiles(int scrX, int scrY) {
		for (int i = 0; i < missiles.size(); i++) {
			Missile missile = (Missile) missiles.elementAt(i);
			// Missile positions are converted from fixed point. y is shifted one bit further than
			// x, halving it, then raised 20 before the on-screen test.
			int x = (missile.currX >> 4) - scrX;
			int y = (missile.currY >> 5) - scrY-20;

			if ((x >= 0 && x <= GameCanvas.instance.view_width &&
					y >= 0 && y <= GameCanvas.instance.view_height))
			{
				drawMissile(missile,x,y);
			}
		}
	}
	
	/**
	 * Uses the rank order from the preceding draw call, so it must follow draw with the same
	 * stack.
	 */
	public void drawTopEffect(Stack drawSprites, int scrX, int scrY) {
		
		synchronized (sprites) {
			for (int i = 0; i < drawSprites.size(); i++) {
				Role role = (Role) drawSprites.elementAt(rank[i]);
				role.drawTopEffect(scrX, scrY);
			}
		}
	}

	private void drawMissile(Missile missile, int x, int y) {
		Graphics g = GameCanvas.instance.g;
		int color;
		if (missile.actor.isBitON((byte) 14)) {
			color = 0xFF4444;
		} else {
			color = 0x4444FF;
		}
		g.setColor(color);
		// PLAYER and HERO fall through to the case below. These ids show both the flying animation
		// and the bomb. Other shooters show only the bomb frame.
		switch (missile.actor.id) {
		case Role.ROLE_ID_PLAYER:
		case Role.ROLE_ID_HERO:

		case Role.ROLE_ID_SOLDIER2:
		case Role.ROLE_ID_TURRET:
		case Role.ROLE_ID_FORT:
			if (missile.state == Missile.MISSILE_STATE_NORMAL) {
				// timer & 3 gives 0 to 3 over a two-frame animation, so 2 and 3 fall back to frame
				// 0. For example, timer 6 gives index 2, which shows frame 0.
				g.drawImage(getAniImage(8, missile.timer & 3), x, y,
						Graphics.VCENTER | Graphics.HCENTER);
			} else if (missile.state == Missile.MISSILE_STATE_BOMB) {
				g.drawImage(getAniImage(7, missile.timer), x, y,
						Graphics.VCENTER | Graphics.HCENTER);
			}
			break;
		default:
			if (missile.state == Missile.MISSILE_STATE_BOMB) {
				g.drawImage(getAniImage(7, missile.timer), x, y,
						Graphics.VCENTER | Graphics.HCENTER);
			}
			break;
		}
	}

	public void update() {
		// Finished roles and missiles are collected first and removed after each loop, so removal
		// does not shift the indices being walked.
		clearStack.removeAllElements();
		for (int i = 0; i < sprites.size(); i++) {
			Role role = (Role) sprites.elementAt(i);
			// Idle roles whose state_cnt went below zero are removed without a final update.
			if (role.getState() == Role.ROLE_STATE_IDLE
					&& role.state_cnt < 0) {
				clearStack.push(role);
			} else {
				role.update();
			}
		}
		while (!clearStack.empty()) {
			Object obj = clearStack.pop();
			sprites.removeElement(obj);
		}

		clearStack.removeAllElements();
		for (int i = 0; i < missiles.size(); i++) {
			Missile missile = (Missile) missiles.elementAt(i);
			if (missile.state == Missile.MISSILE_STATE_INVALID) {
				clearStack.push(missile);
			} else {
				updateMissile(missile);
			}
		}
		while (!clearStack.empty()) {
			Missile missile = (Missile) clearStack.pop();
			missiles.removeElement(missile);
			// Invalid missiles go back to the pool for reuse by addMissile.
			misPool.returnMissile(missile);
		}
	}

	public void upgradeNPC() {

		GameCanvas.instance.addGameMessage("双方阵营士兵的能力都提升了!");
		// Starts at the SOLDIER1 id, so lower ids keep their values. New hp values reach only
		// roles created afterwards, since hp is copied from the table in addRole.
		for (int i = Role.ROLE_ID_SOLDIER1; i < ROLE_ATTACK_DATA.length; i++) {
			ROLE_ATTACK_DATA[i] += ROLE_ATTACK_UPGRADE_DATA[i];
		}

		for (int i = Role.ROLE_ID_SOLDIER1; i < ROLE_HP_DATA.length; i++) {
			ROLE_HP_DATA[i] += ROLE_HP_UPGRADE_DATA[i];
		}
	}

	/**
	 * ranking according to y coordinator
	 */
	private byte[] rank(Stack list) {

		// Bubble sort of indices by pos_Y. It swaps only on strictly greater values, so roles with
		// equal y keep their stack order.
		for (byte j = 0; j < list.size(); j++) {
			rank[j] = j;
		}

		for (byte i = 0; i < list.size() - 1; i++) {
			for (byte j = 0; j < list.size() - i - 1; j++) {

				Role role1 = (Role) list.elementAt(rank[j]);
				Role role2 = (Role) list.elementAt(rank[j + 1]);

				if (role1.pos_Y > role2.pos_Y) {

					byte temp = rank[j];
					rank[j] = rank[j + 1];
					rank[j + 1] = temp;
				}
			}
		}
		return rank;
	}

	private void updateMissile(Missile missile) {
		// NORMAL: each frame with timer above 0 retargets, counts down and moves. At 0 it hits the
		// goal once and switches to BOMB.
		if (missile.state == Missile.MISSILE_STATE_NORMAL) {
			if (missile.timer > 0) {
				missileActionFly(missile);
				missile.timer--;
				missile.currX += missile.velocityX;
				missile.currY += missile.velocityY;
			} else {
				missileActionBomb(missile);
				missile.state = Missile.MISSILE_STATE_BOMB;
			}
		} else if (missile.state == Missile.MISSILE_STATE_BOMB) {
			// timer is 0 on entering BOMB and is not reloaded here, so unless another call sets
			// it, the next update marks the missile INVALID.
			if (missile.timer > 0) {
				missileActionFire(missile);
				missile.timer--;
			} else {
				missile.state = Missile.MISSILE_STATE_INVALID;
			}
		}
	}

	private void missileActionFly(Missile missile) {
		int scale = 0;
		// At timers 16, 8, 4 and 2, the remaining distance to the goal's current position is
		// spread over the remaining frames. With dx = 100 at timer 16, velocityX becomes 6.
		// Between these checkpoints velocity stays fixed. The arithmetic shift rounds toward
		// negative infinity.
		if (missile.timer == 16) {
			scale = 4;
		} else if (missile.timer == 8) {
			scale = 3;
		} else if (missile.timer == 4) {
			scale = 2;
		} else if (missile.timer == 2) {
			scale = 1;
		} else {
			return;
		}

		missile.velocityX = (missile.goal.pos_X - missile.currX) >> scale;
		missile.velocityY = (missile.goal.pos_Y - missile.currY) >> scale;
	}

	private void missileActionBomb(Missile missile) {
		missile.goal.hit(missile);
	}

	private void missileActionFire(Missile missile) {
	}
}
