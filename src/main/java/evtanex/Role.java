/*
 * Defines one game unit (the player, heroes, soldiers, turrets or forts) and runs it one tick at a
 * time. Its state, walk direction, face direction and status flags are packed into the short
 * `state`, and all the accessors below read and write those bits. `update` first runs the
 * `judgeState` timer, which drives a dead unit to idle and then to `revive`. While the unit is
 * normal, `update` moves it, picks a target and lets its items act on that target. The `hit`
 * methods and `deadCheck` apply damage and handle death: kill rewards, game-over checks and the
 * player's healing fee.
 */
package evtanex;

import com.nokia.mid.ui.DirectGraphics;

import common.GameToolkit;

import evtanex.item.Item;
import evtanex.item.ItemMgr;
import evtanex.item.Missile;

import java.util.Stack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Role {
	
	/*-----------  PUBLIC CONSTANT  -----------*/
	public static final byte ROLE_ID_BLOCK		= -1;

	public static final byte ROLE_ID_PLAYER		= 0;
	public static final byte ROLE_ID_HERO		= 1;

	public static final byte ROLE_ID_SOLDIER1	= 2;
	public static final byte ROLE_ID_SOLDIER2	= 3;
	public static final byte ROLE_ID_SOLDIER3	= 4;

	/**
	 * Ids below this value get the frozen overlay in `draw`.
	 */
	public static final byte ROLE_ID_TURRET		= 5;

	/**
	 * When a fort dies, `deadCheck` ends the game.
	 */
	public static final byte ROLE_ID_FORT		= 6;


	public static final byte ROLE_STATE_IDLE		= 0;
	public static final byte ROLE_STATE_DEAD		= 1;
	public static final byte ROLE_STATE_NORMAL		= 2;

	public static final byte ROLE_WALKDIR_UP			= 0;
	public static final byte ROLE_WALKDIR_UP_RIGHT		= 1;
	public static final byte ROLE_WALKDIR_RIGHT			= 2;
	public static final byte ROLE_WALKDIR_DOWN_RIGHT	= 3;
	public static final byte ROLE_WALKDIR_DOWN			= 4;
	public static final byte ROLE_WALKDIR_DOWN_LEFT		= 5;
	public static final byte ROLE_WALKDIR_LEFT			= 6;
	public static final byte ROLE_WALKDIR_UP_LEFT		= 7;

	public static final byte ROLE_FACEDIR_RIGHT	= 0;
	public static final byte ROLE_FACEDIR_LEFT	= 1;

	public static final byte ROLE_FORCE_ALLIED	= 0;
	public static final byte ROLE_FORCE_ENEMY	= 1;

	public static boolean DRAW_HP_BAR	= true;
	/*-----------   PUBLIC VARIABLE   -----------*/
	public byte id;
	/**
	 * Row index into `MapMgr.STAGE_ROLE_DATA`. Columns 2 and 3 give the revive position, column 4
	 * the dead duration and column 5 the idle duration.
	 */
	public byte stage_role_sn;
	public byte stage_target_num;
	/* state:
	 * bit[3~0] : role state
	 * bit[6~4] : walk direction
	 * bit[7   ] : walking
	 * bit[10  ] : frozen
	 * bit[13  ] : invincible
	 * bit[14  ] : opposite force
	 * bit[15  ] : face direction
	 */
	public short state;

	/**
	 * Positions are fixed point. `projectX` divides X by 16 and `projectY` divides Y by 32 to get
	 * pixels.
	 */
	public int pos_X;
	public int pos_Y;

	public byte ani_cnt;
	public byte ani_cnt2;
	/**
	 * Countdown used by `judgeState`. A value of -1 means no timer is running.
	 */
	public short state_cnt;
	public int  hp;
	/**
	 * For the player, this gains kill rewards and pays the healing fee in `deadCheck`. For the
	 * hero, `update` overwrites it with the number of roles seen this tick.
	 */
	public int  mp;
	public Item[] items;
	public Role target;
	public Stack objs;

	/**
	 * One-frame image that `draw` paints next to the sprite and then clears.
	 */
	public Image overlay;
	public int 	 overlay_x;
	public int 	 overlay_y;

	/*-----------   PUBLIC METHOD     -----------*/
	public void update() {
		judgeState();
		// Frozen, dead and idle units skip healing, movement and targeting. Their items are still
		// updated in the else branch.
		if ( this.getState() == ROLE_STATE_NORMAL ) {
			if ((GameCanvas.instance.timer&3) == 0) {
				// Regenerates HP on every fourth timer tick, capped at the table maximum. Example:
				// with hp 95, recovery 10 and max 100, the result is 100.
				hp = Math.min( hp + RoleMgr.ROLE_HPRECOVER_DATA[id], RoleMgr.ROLE_HP_DATA[id] );
			}
			// frozen state
			if ( this.isBitON((byte)10) ) return;

			// walk
			if ( this.isWalking() ) {
				int tx_old = pos_X;
				int ty_old = pos_Y;
				
				int speed = RoleMgr.ROLE_SPEED_DATA[id];
				// Only the four straight directions move the unit. A diagonal direction leaves the
				// position unchanged.
				switch ( getWalkDirection() ) {
					case ROLE_WALKDIR_UP:
						pos_Y -= speed;
						break;
					
					case ROLE_WALKDIR_DOWN:
						pos_Y += speed;
						break;
					
					case ROLE_WALKDIR_RIGHT:
						pos_X += speed;
						break;
					
					case ROLE_WALKDIR_LEFT:
						pos_X -= speed;
						break;
				}
				// The player is also kept inside the map. Any blocked move is undone by restoring
				// the saved position.
				if (id == ROLE_ID_PLAYER) {
					if (!GameMidlet.map.checkInside(this)) {
						pos_X = tx_old;
						pos_Y = ty_old;
					} else if (GameMidlet.roleMgr.checkCollision(pos_X, pos_Y)) {
						pos_X = tx_old;
						pos_Y = ty_old;
					}
				} else if (GameMidlet.roleMgr.checkCollision(pos_X, pos_Y)) {
					pos_X = tx_old;
					pos_Y = ty_old;
				}
			}

			switch (id) {
				case ROLE_ID_PLAYER:
				case ROLE_ID_HERO:
					// The force searched is chosen by bit 14. The sight value is shifted left by 4
					// to match the fixed-point scale.
					objs = GameMidlet.roleMgr.getSpriteInside(isBitON((byte)14)?ROLE_FORCE_ENEMY:ROLE_FORCE_ALLIED, pos_X, pos_Y, RoleMgr.ROLE_SIGHT_DATA[id]<<4);
					// The current target is kept only while it is normal and still within sight.
					// Otherwise a random role from `objs` is picked.
					if(this.target==null || this.target.getState()!=ROLE_STATE_NORMAL || !GameMidlet.roleMgr.isInside(this.target, this.pos_X, this.pos_Y, RoleMgr.ROLE_SIGHT_DATA[id]<<4)) {
						this.target=null;
						if (objs!=null && objs.size()!=0) {
							if (this.target==null || !GameMidlet.roleMgr.isInside(this.target, this.pos_X, this.pos_Y, RoleMgr.ROLE_SIGHT_DATA[id]<<4)) {
								this.target = (Role)objs.elementAt(GameToolkit.random(objs.size()));
							}
						}
					}
					if (id!=ROLE_ID_PLAYER) {
						this.mp = objs.size();
					}
					break;
				case ROLE_ID_SOLDIER1:
				case ROLE_ID_SOLDIER2:
				case ROLE_ID_SOLDIER3:
				case ROLE_ID_TURRET:
				case ROLE_ID_FORT:
					// Turret-type units pick a new random target each tick. If nothing is locked,
					// the old target stays.
					objs = GameMidlet.roleMgr.lockObject(this);
					if (objs!=null && objs.size()!=0) {
						this.target = (Role)objs.elementAt(GameToolkit.random(objs.size()));
					}
					break;
			}

			
			for (int i= 0; i< items.length; i++) {
				if ( items[i] != null ) {
					items[i].update(this, target);
				}
			}
			// objs is emptied only after the items have acted on target this tick.
			if (objs!=null) {
				objs.removeAllElements();
			}
		} else {
			for (int i= 0; i< items.length; i++) {
				if ( items[i] != null ) {
					items[i].update(this, target);
				}
			}
		}		
	}

	public void draw(int scrX, int scrY) {
		if (this.getState() == ROLE_STATE_IDLE) {
			return;
		}

		int position_x = projectX() - scrX;
		int position_y = projectY() - scrY;

		DirectGraphics dg = GameCanvas.instance.dg;
		Graphics g = GameCanvas.instance.g;
		Image image = GameMidlet.roleMgr.getImage(this);
		// The sprite is anchored at its bottom centre. Facing left flips both the sprite and the
		// overlay, and the overlay's x offset is mirrored.
		if ( getFaceDirection() == ROLE_FACEDIR_RIGHT ) {
			dg.drawImage( image, position_x, position_y, Graphics.BOTTOM|Graphics.HCENTER, 0 );
			if (this.overlay!=null) {
				dg.drawImage( this.overlay, position_x + overlay_x, position_y + overlay_y, Graphics.TOP|Graphics.LEFT, 0 );
				// overlay is drawn for one frame only, so it must be set again each frame.
				this.overlay = null;
			}
		} else {
			dg.drawImage( image, position_x, position_y, Graphics.BOTTOM|Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL );
			if (this.overlay!=null) {
				dg.drawImage( this.overlay, position_x - overlay_x, position_y + overlay_y, Graphics.TOP|Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL );
				this.overlay = null;
			}
		}
		
		if ( isBitON ((byte)10) && id<ROLE_ID_TURRET) {
			g.drawImage(GameMidlet.imageMgr.getImage(35), position_x, position_y, Graphics.BOTTOM|Graphics.HCENTER);
		}
		
		if ( items != null && this.getState()==ROLE_STATE_NORMAL ) {
			for (int i= 0; i< items.length; i++) {
				if ( items[i] != null ) {
					items[i].draw( this, scrX, scrY );
				}
			}
		}
		
		if ( DRAW_HP_BAR ) {
			if ( hp > 0 ) {
				// Maps HP to a bar 0 to 16 pixels wide. Example: hp 50 of 100 gives (12800/100)>>4
				// = 8.
				int hp_bar_len = ( ((hp<<8)/RoleMgr.ROLE_HP_DATA[id]) >> 4 );
				g.setColor(0x444444);
				g.drawRect (position_x-8, position_y-34, 16, 1);
				if ( isBitON ((byte)14) ) {
				g.setColor(0xff0000);
				} else {
				g.setColor(0x00ff00);
				}
				g.drawRect (position_x-8, position_y-34, hp_bar_len, 1);
			}
		}
		// After a player kill, the reward text rises one pixel per frame for 32 frames. `ani_cnt2`
		// is reset in `deadCheck`.
		if (this.getState() == ROLE_STATE_DEAD && target!=null && target.id==ROLE_ID_PLAYER) {
			if (ani_cnt2<32) {
				if (id == ROLE_ID_HERO) {
					g.setColor(0xff0000);
				} else if (id == ROLE_ID_TURRET) {
					g.setColor(0x0000ff);
				} else {
					g.setColor(0xffff00);
				}
				g.drawString( "+"+RoleMgr.ROLE_REWARD_DATA[id], position_x, position_y-ani_cnt2, Graphics.BOTTOM|Graphics.HCENTER );
				ani_cnt2++;
			}
		}
	}

	public void drawTopEffect(int scrX, int scrY) {
		if ( items != null ) {
			for (int i= 0; i< items.length; i++) {
				if ( items[i] != null ) {
					items[i].drawTopEffect( this, scrX, scrY );
				}
			}
		}
	}

	public int projectX() {
		return (pos_X >> 4);
	}

	public int projectY() {
		return (pos_Y >> 5);
	}

	/**
	 * Dead, idle and invincible roles ignore hits. Soldier missiles deal their shooter's attack
	 * value. Other missiles use columns 3 and 5 of `ITEM_ATTRIBUTE` for damage and timer.
	 */
	public void hit(Missile missile) {
		if (this.getState() != ROLE_STATE_NORMAL) return;
		if (isBitON((byte)13)) return;		// invincible

		switch (missile.id) {
			case Missile.MISSILE_ID_SOLDIER:
				missile.timer = ItemMgr.SOLDIER_MISSILE_ITEM_INFO[1];
				hp -= RoleMgr.ROLE_ATTACK_DATA[missile.actor.id];
				break;

			default:
				missile.timer = ItemMgr.ITEM_ATTRIBUTE[missile.id][5];
				hp -= ItemMgr.ITEM_ATTRIBUTE[missile.id][3];
				break;
		}
		deadCheck(missile.actor);
	}
	
	public void hit(Role actor, int damage) {
		if (this.getState() != ROLE_STATE_NORMAL) return;
		if (isBitON((byte)13)) return;		// invincible

		hp -= damage;
		deadCheck(actor);
	}
	
	/**
	 * `target` is set to the killer so that `draw` can show the reward. `setState` zeroes
	 * `state_cnt`, so the dead duration must be assigned after it.
	 */
	private void deadCheck(Role actor) {
		if ( hp <= 0 ){
			hp = 0;
			this.setState(ROLE_STATE_DEAD);
			state_cnt = (short)MapMgr.STAGE_ROLE_DATA[stage_role_sn][4];
			ani_cnt2  = 0;
			target = actor;
			if (actor.id == ROLE_ID_PLAYER) {
				
				actor.mp += RoleMgr.ROLE_REWARD_DATA[id];
				GameMidlet.roleMgr.killed++;
				// A message is posted only at exactly 10, 20, 50, 100, 200 and 500 kills.
				if (GameMidlet.roleMgr.killed==10) {
					GameCanvas.instance.addGameMessage("十人斩!初战扬威，再接再励!");
				} else if (GameMidlet.roleMgr.killed==20) {
					GameCanvas.instance.addGameMessage("二十人斩!大侠勇猛，威名远播!");
				} else if (GameMidlet.roleMgr.killed==50) {
					GameCanvas.instance.addGameMessage("五十人斩!大侠真是万夫莫敌啊!");
				} else if (GameMidlet.roleMgr.killed==100) {
					GameCanvas.instance.addGameMessage("百人斩!大侠乃天神下凡，金刚转世啊!");
				} else if (GameMidlet.roleMgr.killed==200) {
					GameCanvas.instance.addGameMessage("二百人斩!大侠真乃是一将功成万骨枯啊!");
				} else if (GameMidlet.roleMgr.killed==500) {
					GameCanvas.instance.addGameMessage("五百人斩!有大侠在，大宋无忧亦!");
				}
			}

			if (id == ROLE_ID_FORT) {
				if (isBitON((byte)14)) {
					// The game-over code depends on the fort's force bit.
					GameCanvas.instance.GameOver((byte)0);
				} else {
					GameCanvas.instance.GameOver((byte)2);
				}
			} else if (id == ROLE_ID_HERO) {
				if (isBitON((byte)14)) {
					GameCanvas.instance.addGameMessage("敌方英雄阵亡!");
				} else {
					GameCanvas.instance.addGameMessage("己方英雄阵亡!");
				}
			} else if (id == ROLE_ID_PLAYER) {
				// The healing fee is a quarter of attribute 0 of the first visor found in item
				// slots 0 to 4, or 50 if there is none. If the fee exceeds `mp`, the game ends
				// instead.
				int submp=0;				
				for (int i=0; i< 5; i++) {
					if (items[i]!=null && ItemMgr.isVisor(items[i])) {
						submp = ItemMgr.ITEM_ATTRIBUTE[items[i].getItemID()][0]>>2;
						break;
					}
				}
				if (submp==0) {
					submp = 50;
				}
				if (submp > mp) {
					GameCanvas.instance.addGameMessage("你负伤回城，无钱医治，郁闷而终~");
					GameCanvas.instance.GameOver((byte)1);
					return;
				}
				mp -= submp;
				GameCanvas.instance.addGameMessage("你负伤回城，拜访名医花费" + submp + "钱!");
			}
		}
	}
	
	public void setState( short newState ) {
		// Replaces only bits 0 to 3 and restarts the state timer.
		state = (short)(( state & 0xfff0 ) | ( newState & 0x0f ));
		state_cnt = 0;
	}
	
	public byte getState() {
		return (byte)( state & 0x0f );
	}
	
	public byte getWalkDirection() {
		return (byte)(( state >> 4 ) & 0x07);
	}
	
	public void setWalk( boolean is_walk ) {
		setBit( is_walk, (byte)7 );
	}
	
	public boolean isWalking() {
		return isBitON((byte)7);
	}
	
	public void setWalkDirection( byte direction ) {
		// The mask 0xff8f clears bits 4 to 6 before the new direction is written. Only left and
		// right change the facing, and walking is switched on.
		state = (short)((state&0xff8f)|(direction << 4));
		switch ( direction ) {
			case ROLE_WALKDIR_RIGHT:
				setFaceDirection(ROLE_FACEDIR_RIGHT);
				break;
			
			case ROLE_WALKDIR_LEFT:
				setFaceDirection(ROLE_FACEDIR_LEFT);
				break;
		}
		setWalk( true );
	}
	
	public void setFaceDirection( byte direction ) {
		state = ((direction==ROLE_FACEDIR_RIGHT)? (short)(state & 0x7fff) : (short)(state | 0x8000));
	}
	
	public void freeze( int duration ) {
		state_cnt = (short)duration;
		setBit(true, (byte)10);
	}
	
	public byte getFaceDirection() {
		// `>>>` and `& 1` isolate bit 15, even though the short is sign-extended when it is
		// promoted.
		return (byte)((state >>> 15) & 1);
	}

	public boolean isBitON(byte bit) {
		return ( (( state >> bit ) & 1) == 1 );
	}

	public void setBit(boolean action, byte bit) {
		if (action) {
			state = (short)(state | (1 << bit));
		} else {
			state = (short)(state & ~(1 << bit));
		}
	}

	/**
	 * `setState` zeroes `state_cnt`, so the next `judgeState` call clears the flags again and
	 * stops the timer at -1.
	 */
	public void revive() {
		if ( id == ROLE_ID_PLAYER ) {
			GameCanvas.instance.addGameMessage("玩家英雄复活!");
		} else if ( id == ROLE_ID_HERO ) {
			GameCanvas.instance.addGameMessage("敌方英雄复活,请大侠多加小心!");
		}
		setState(ROLE_STATE_NORMAL);
		state_cnt = 0;
		// Clears bits 8 to 11, which include the frozen bit. The invincible bit 13 and the force
		// bit 14 are kept.
		state &= 0xf0ff;
		pos_X = MapMgr.STAGE_ROLE_DATA[stage_role_sn][2]<<4;
		pos_Y = MapMgr.STAGE_ROLE_DATA[stage_role_sn][3]<<4;
		hp = RoleMgr.ROLE_HP_DATA[id];
		stage_target_num = 0;
		target = null;
	}

	/**
	 * Cycle: dead counts down column 4 of the stage data, then idle counts down column 5, then
	 * `revive`. In the normal state a timer reaching 0 (the end of a freeze) clears bits 8 to 11.
	 */
	private void judgeState() {
		if (state_cnt<0) {
			return;
		}
		if (state_cnt==0) {
			switch (this.state&0x0f) {
				case ROLE_STATE_DEAD:
					setState(ROLE_STATE_IDLE);
					state_cnt = (short)MapMgr.STAGE_ROLE_DATA[stage_role_sn][5];
					return;
				case ROLE_STATE_IDLE:
					revive();
					return;
				case ROLE_STATE_NORMAL:
					this.state &= 0xf0ff;
					state_cnt = -1;
					return;
			}
		}
		state_cnt--;
	}
}
