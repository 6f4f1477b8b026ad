/*
 * Props with IDs 20–23. action starts an effect only when the cooldown timer has reached freq, and
 * it resets timer, state and mana_timer. update then advances the cooldown and steps a small state
 * machine per ID, and draw reads that state to animate. ID 23 acts only through equip and unequip.
 */
package evtanex.item;

import com.nokia.mid.ui.DirectGraphics;

import evtanex.GameCanvas;
import evtanex.GameMidlet;
import evtanex.Role;
import evtanex.RoleMgr;

import javax.microedition.lcdui.Graphics;

public class PropItem implements Item {

	public short id;
	public short freq;
	public short timer;
	public byte old_speed;
	public boolean acting;

	byte state;
	short mana_timer;

	public short getItemID() {
		return id;
	}
	/**
	 * A freq of 0 (ID 23, whose cooldown column is 0) counts as always ready and avoids dividing
	 * by zero.
	 */
	public short getProgress() {
		if (freq == 0)
			return ITEM_PROGRESS_READY;
		else
			return (short) ((timer << 7) / freq);
	}
	/**
	 * Adds to the static ROLE_HPRECOVER_DATA entry for the actor's role ID, which every role with
	 * that ID shares. Calls to equip and unequip must pair up, or the entry drifts by 80 each
	 * time.
	 */
	public void equip(Role actor) {
		if (id == 23) {
			RoleMgr.ROLE_HPRECOVER_DATA[actor.id] += ItemMgr.ITEM_ATTRIBUTE[id][2];
		}
	}

	public void action(Role actor, Role receiver) {

		// While cooling down, this only shows a tip.
		if (timer < freq) {
			GameCanvas.instance.addTipMessage("道具尚未准备好!");
			return;
		}

		switch (id) {
			case 22 :
				// 如果HP已满
				if (actor.hp >= RoleMgr.ROLE_HP_DATA[actor.id]) {
					GameCanvas.instance.addTipMessage("HP已满，无法恢复!");
					return;
				}
				break;
			case 23 :
				return;
		}

		// Starting the effect restarts the cooldown at once, so the bar empties while the effect
		// plays.
		acting = true;
		timer = 0;

		state = 0;
		mana_timer = 0;
	}

	public void unequip(Role actor) {
		if (id == 23) {
			RoleMgr.ROLE_HPRECOVER_DATA[actor.id] -= ItemMgr.ITEM_ATTRIBUTE[id][2];
		}
	}

	public void update(Role actor, Role receiver) {

		if (timer < freq) {
			timer++;
		}

		if (!acting) {
			return;
		}

		switch (id) {
			case 20 :
				// ID 20 dash, traced by mana_timer: nothing happens from 0 to 3, at 4 the state
				// switches to the move, the move happens on the next update (mana_timer 5), and
				// the effect ends when mana_timer reaches 8.
				switch (state) {
					case 0 :
						if (mana_timer == 4)
							state++;
						break;
					case 1 :
						int oldX = actor.pos_X;
						if (actor.getFaceDirection() == Role.ROLE_FACEDIR_RIGHT) {
							// Moves 48 times 16 = 768 units toward the facing side, clamped to [0,
							// map_width_logical]. If the new spot collides, the actor goes back to
							// oldX.
							actor.pos_X += ItemMgr.ITEM_ATTRIBUTE[id][2] << 4;
							if (actor.pos_X > GameMidlet.map.map_width_logical)
								actor.pos_X = GameMidlet.map.map_width_logical;
						}
						else {
							actor.pos_X -= ItemMgr.ITEM_ATTRIBUTE[id][2] << 4;
							if (actor.pos_X < 0)
								actor.pos_X = 0;
						}
						if (GameMidlet.roleMgr.checkCollision(actor.pos_X,
								actor.pos_Y)) {
							actor.pos_X = oldX;
						}
						state++;
						break;
					case 2 :
						if (mana_timer == 8)
							acting = false;
						break;

				}
				mana_timer++;
				break;
			case 21 :
				// ID 21 advances at mana_timer 0 and sets bit 13 at mana_timer 1. It clears the
				// bit and ends when mana_timer equals column 2 (32).
				switch (state) {
					case 0 :
						if (mana_timer == 0)
							state++;
						break;
					case 1 :
						actor.setBit(true, (byte) 13); // 无敌开启
						state++;
						break;
					case 2 :
						if (mana_timer == ItemMgr.ITEM_ATTRIBUTE[id][2]) {
							actor.setBit(false, (byte) 13); // 无敌取消
							acting = false;
						}
						break;

				}
				mana_timer++;
				break;
			case 22 :
				// ID 22 heals 4000 HP at mana_timer 2, capped at the role's max HP. It keeps
				// acting until mana_timer 16 so that draw can float the text.
				switch (state) {
					case 0 :
						if (mana_timer == 1)
							state++;
						break;
					case 1 :
						actor.hp += ItemMgr.ITEM_ATTRIBUTE[id][2];
						if (actor.hp > RoleMgr.ROLE_HP_DATA[actor.id]) {
							actor.hp = RoleMgr.ROLE_HP_DATA[actor.id];
						}
						state++;
						break;
					case 2 :
						if (mana_timer == 16)
							acting = false;
						break;
				}
				mana_timer++;
				break;
		}
	}

	public void draw(Role actor, int offsetx, int offsety) {
		DirectGraphics dg = GameCanvas.instance.dg;
		Graphics g = GameCanvas.instance.g;
		// Effects are anchored 15 pixels above the actor's projected screen position.
		int ox = actor.projectX() - offsetx, oy = actor.projectY() - offsety
				- 15;
		if (acting) {
			switch (id) {

				case 20 :
					// Testing bit 2 of mana_timer hides the icon on two of every four updates, so
					// it blinks.
					if ((mana_timer & 2) == 0) {
						g.drawImage(GameMidlet.imageMgr
								.getImage(60), 
								ox, oy, Graphics.VCENTER | Graphics.HCENTER);
							
					}
					break;
				case 21 :
					if ((mana_timer & 2) == 0) 
					{
						g.drawImage(GameMidlet.imageMgr
								.getImage(61), 
								ox, oy, Graphics.VCENTER | Graphics.HCENTER);
								
					}
					break;
				case 22 :
					g.setColor(0x00FF00);
					// The text rises one pixel per update as mana_timer grows.
					g.drawString("HP+"
							+ ItemMgr.ITEM_ATTRIBUTE[id][2], 
							ox, 
							oy - mana_timer, 
							Graphics.BASELINE | Graphics.HCENTER
							);
					break;
			}
		}
	}

	public void drawTopEffect(Role actor, int offsetx, int offsety) {

	}
}
