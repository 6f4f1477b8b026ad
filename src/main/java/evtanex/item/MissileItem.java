/*
 * Weapon item that fires missiles through RoleMgr.addMissile. update counts timer up to freq. Once
 * it is full, hero and player actors fire at a random role from actor.objs within the weapon's
 * range, and other actors fire at the given receiver if it is inside their role's range. Each shot
 * sets actor bit 11, copies freq into state_cnt and resets timer to 0.
 */
package evtanex.item;

import common.GameToolkit;

import evtanex.GameMidlet;
import evtanex.Role;
import evtanex.RoleMgr;

import java.util.Stack;

public class MissileItem implements Item {

	public short id;
	public byte freq;
	public byte timer;

	public short getItemID() {
		return id;
	}
	public short getProgress() {
		// Scales timer/freq to 0..128. Example: timer 3 and freq 15 give 384/15 = 25.
		return (short) ((timer << 7) / freq);
	}
	public void equip(Role actor) {

	}

	/**
	 * Manual fire with the same checks as the hero path of update. The receiver argument is
	 * replaced by a random target in range.
	 */
	public void action(Role actor, Role receiver) {
		if (timer < freq) {
			return;
		}

		if (actor.getState() != Role.ROLE_STATE_NORMAL)
			return;

		if (actor.objs == null || actor.objs.size() == 0)
			return;
		Stack inRange = GameMidlet.roleMgr.getSpriteInside(actor.objs,
				actor.pos_X, actor.pos_Y,
				ItemMgr.ITEM_ATTRIBUTE[this.id][1] << 4);
		if (inRange.size() == 0)
			return;
		receiver = (Role) inRange.elementAt(GameToolkit.random(inRange
				.size()));
		GameMidlet.roleMgr.addMissile(this.id, actor, receiver);
		actor.setBit(true, (byte) 11);
		actor.state_cnt = this.freq;
		timer = 0;
		return;
	}

	public void unequip(Role actor) {

	}

	public void update(Role actor, Role receiver) {
		// While cooling down, each update only advances timer, so shots come at most once every
		// freq+1 updates.
		if (timer < freq) {
			timer++;
			return;
		}

		if (actor.getState() != Role.ROLE_STATE_NORMAL)
			return;

		if (actor.id == Role.ROLE_ID_HERO || actor.id == Role.ROLE_ID_PLAYER) {
			if (actor.objs == null || actor.objs.size() == 0)
				return;
			Stack inRange = GameMidlet.roleMgr.getSpriteInside(actor.objs,
					actor.pos_X, actor.pos_Y,
					ItemMgr.ITEM_ATTRIBUTE[id][1] << 4);
			if (inRange.size() == 0)
				return;
			receiver = (Role) inRange.elementAt(GameToolkit.random(inRange
					.size()));
			GameMidlet.roleMgr.addMissile(this.id, actor, receiver);
			actor.setBit(true, (byte) 11);
			actor.state_cnt = freq;
			timer = 0;
			return;

		}

		if (receiver == null)
			return;

		// Non-hero actors use their role's range from ROLE_RANGE_DATA rather than the weapon's.
		if (!GameMidlet.roleMgr.isInside(receiver, actor.pos_X, actor.pos_Y,
				RoleMgr.ROLE_RANGE_DATA[actor.id] << 4))
			return;

		GameMidlet.roleMgr.addMissile(this.id, actor, receiver);
		actor.setBit(true, (byte) 11);
		actor.state_cnt = freq;
		timer = 0;
		return;
	}

	public void draw(Role actor, int offsetx, int offsety) {
	}

	public void drawTopEffect(Role actor, int offsetx, int offsety) {
	}
}
