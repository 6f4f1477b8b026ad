/*
 * Decides each tick what a computer-controlled role does: whether it buys an item upgrade, uses a
 * consumable or walks, and in which direction. Action returns at once for the player, for
 * unhandled ids and when bit 10 is on. The hero either buys, uses one item, heads back to a stage
 * point, or falls through to the chase code it shares with the soldiers. setWalkState turns a
 * destination into one of four walk directions. The hero's retreat state is kept in
 * stage_target_num between ticks, with -1 meaning retreating.
 */
package evtanex;

import common.GameToolkit;

import evtanex.item.Item;
import evtanex.item.ItemMgr;
import evtanex.item.PropItem;
import evtanex.item.VisorItem;

/**
 * AI逻辑
 */
public class AI {
	
	/**
	 * Distance on each axis within which a role counts as having arrived and stops walking.
	 */
	static final int LIMIT_OFFSET_X=320,LIMIT_OFFSET_Y=320;
	
	/**
	 * 简单AI，随机购买
	 */
	public static void Action(Role role)
	{
		if(role.isBitON((byte)10)) return;
		
		switch(role.id)
		{
			case Role.ROLE_ID_PLAYER:
				return;
			case Role.ROLE_ID_HERO:
				// This role buys only in the main scene, on ticks that are a multiple of
				// STAGE_BG_DATA[8]; a zero there throws ArithmeticException.
				if(GameCanvas.instance.main_state == GameCanvas.MAIN_STATE_GAMEMAIN
						&& GameCanvas.instance.timer%MapMgr.STAGE_BG_DATA[8] == 0)
				{
					int idx=GameToolkit.random(5);
					Item item=role.items[idx];
					// Stays -1 when the chosen slot is already at its cap or its item is acting,
					// so nothing is bought.
					int itemid=-1;		
					
					// Each slot has its own id cap and buys the next id. For example, slot 1
					// holding id 5 becomes 6, and at id 7 it stays.
					switch(idx)
					{
						case 0:
						{
							if(item.getItemID()<3)
								itemid=item.getItemID()+1;
						}
						break;
						case 1:
						{
							if(item.getItemID()<7)
								itemid=item.getItemID()+1;				
						}
						break;
						case 2:
						{
							if(item.getItemID()<11)
								itemid=item.getItemID()+1;
						}
						break;
						case 3:
						{
							if(item.getItemID()<23 && !((PropItem)item).acting)
								itemid=item.getItemID()+1;						
						}
						break;
						case 4:
						{
							if(item.getItemID()<19 && !((VisorItem)item).acting)
							{
								itemid=item.getItemID()+1;									
								// The hero's reward becomes a quarter of the new item's first
								// attribute. For example, 40 >> 2 gives 10.
								RoleMgr.ROLE_REWARD_DATA[Role.ROLE_ID_HERO]=(short)(ItemMgr.ITEM_ATTRIBUTE[itemid][0]>>2);
							}							
						}
						break;
					}
					
					if(itemid!=-1)
					{
						// The old item is removed before the new one goes into the same slot.
						GameMidlet.roleMgr.unequipItem(role, idx);
						GameMidlet.roleMgr.equipItem(role, idx, (short)itemid);
						
						GameCanvas.instance.addGameMessage(new StringBuffer().append
								("敌方英雄购买了").append(ItemMgr.ITEM_INFO[itemid][0]).toString());
					}
					
					// A buying tick ends the turn whether or not anything was bought.
					return;
				}
				
				// The first ready non-weapon item whose rule matches is used, and that use ends
				// the turn.
				for(int i=0;i<5;i++)
				{
					//消耗品全吃
					if(role.items[i]==null || ItemMgr.isWeapon(role.items[i])||
							role.items[i].getProgress()!=Item.ITEM_PROGRESS_READY)
						continue;
					
					switch(role.items[i].getItemID())
					{
						case 14:
						case 20:
						{
							// Matches both 1 and -1, that is, while moving or while retreating.
							if(Math.abs(role.stage_target_num)==1)
							{
								role.items[i].action(role, role);
								return;								
							}
						}
						break;
						case 12:
						case 13:
						case 16:
						case 17:
						case 18:
						{
							if(role.isBitON((byte)11) && role.stage_target_num>=0)
							{
								role.items[i].action(role, role);
								return;								
							}
						}
						break;
						case 15:
						case 19:
						case 21:
						case 22:
						{
							// Used when hp is below half of max. With a max of 2000, that means
							// below 1000.
							if(role.hp<RoleMgr.ROLE_HP_DATA[role.id]>>1)
							{
								role.items[i].action(role, role);
								return;								
							}
						}
						break;
					}
				}
				
				// With at least half hp and no more than 8 mp, the hero leaves to the shared chase
				// code. A retreating hero must first recover three quarters of max, which is 1500
				// of 2000, and waits in place until then.
				if(role.hp>=RoleMgr.ROLE_HP_DATA[role.id]>>1 && role.mp<=8)
				{
					if(role.stage_target_num<0)
					{
						if(role.hp<(RoleMgr.ROLE_HP_DATA[role.id]>>2)
								+(RoleMgr.ROLE_HP_DATA[role.id]>>1))
							return;
						role.stage_target_num=0;
					}
					break;
				}
				
				role.target=null;
				// Retreat starts only when hp is below both a quarter of max and 1200.
				if(role.hp<RoleMgr.ROLE_HP_DATA[role.id]>>2
						&& role.hp<1200)
				{
					role.stage_target_num=-1;
				}
				
				int destX,destY;
				// Stage coordinates are multiplied by 16, so 10 becomes 160. The hero heads to the
				// opposite row from the one the shared code uses.
				if(role.isBitON((byte)14))
				{
					destX=MapMgr.STAGE_ROLE_DATA[1][2]<<4;
					destY=MapMgr.STAGE_ROLE_DATA[1][3]<<4;
				}
				else
				{
					destX=MapMgr.STAGE_ROLE_DATA[0][2]<<4;
					destY=MapMgr.STAGE_ROLE_DATA[0][3]<<4;					
				}
			
				// The return value is ignored here, so stage_target_num keeps its retreat value.
				setWalkState(role, destX, destY);
			
				return;
			case Role.ROLE_ID_SOLDIER1:
			case Role.ROLE_ID_SOLDIER2:
			case Role.ROLE_ID_SOLDIER3:
				if(role.isBitON((byte)11) && role.id!=Role.ROLE_ID_HERO)
				{
					role.setWalk(false);
					return;
				}
				break;
			default:
				return;
		}
		
		int destX,destY;
		if(role.isBitON((byte)14))
		{
			if(role.target==null)
			{
				destX=MapMgr.STAGE_ROLE_DATA[0][2]<<4;
				destY=MapMgr.STAGE_ROLE_DATA[0][3]<<4;
			}
			else
			{
				destX=role.target.pos_X;
				destY=role.target.pos_Y;
			}
		}
		else
		{
			if(role.target==null)
			{
				destX=MapMgr.STAGE_ROLE_DATA[1][2]<<4;
				destY=MapMgr.STAGE_ROLE_DATA[1][3]<<4;
			}
			else
			{
				destX=role.target.pos_X;
				destY=role.target.pos_Y;
			}			
		}
		
		// stage_target_num becomes 1 while still walking and 0 once within range.
		if(setWalkState(role, destX, destY))
			role.stage_target_num=1;
		else
			role.stage_target_num=0;
	}
	
	/**
	 * The x axis is checked first. An offsetX of 400 walks left. An offsetX of 100 with an offsetY
	 * of -500 walks down. It returns false, and stops the role, only when both offsets are within
	 * the limits.
	 */
	private static boolean setWalkState(Role role,int destX,int destY)
	{
		int offsetX=role.pos_X-destX,offsetY=role.pos_Y-destY;
		
		if(Math.abs(offsetX)<=LIMIT_OFFSET_X)
		{
			if(Math.abs(offsetY)<=LIMIT_OFFSET_Y)
			{
				role.setWalk(false);
				return false;
			}
			else if(offsetY>=0)
				role.setWalkDirection(Role.ROLE_WALKDIR_UP);
			else
				role.setWalkDirection(Role.ROLE_WALKDIR_DOWN);
		}
		else if(offsetX>=0)
			role.setWalkDirection(Role.ROLE_WALKDIR_LEFT);
		else
			role.setWalkDirection(Role.ROLE_WALKDIR_RIGHT);		
		
		return true;
	}
}
