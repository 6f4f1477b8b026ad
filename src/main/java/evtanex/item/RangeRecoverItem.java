/*
 * Aura item with the fixed ID ITEM_RANGE_RECOVER. It always reports ready and does nothing on
 * manual use. Every freq+1 updates, it adds recoverHP to each role of the actor's side within
 * radius, skipping the actor and capping at that role's max HP. getItem sets freq 1, radius 384
 * and 10 HP.
 */
package evtanex.item;

import evtanex.GameMidlet;
import evtanex.Role;
import evtanex.RoleMgr;

import java.util.Stack;

public class RangeRecoverItem implements Item {
    
    public byte freq;
    public byte timer;

    public short radius;
    public byte recoverHP;
    
    public short getItemID()
    {
        return ITEM_RANGE_RECOVER;
    }
    
    public short getProgress()
    {
        return ITEM_PROGRESS_READY;
    }
    
    public void equip(Role actor)
    {
    }
    
    public void action(Role actor, Role receiver)
    {
    }
    
    public void update(Role actor, Role receiver)
    {
        if(timer < freq)
        {
            timer++;
            return ;
        }
        
        // Bit 14 on the actor chooses the allied or enemy force as the side to heal.
        Stack objs = GameMidlet.roleMgr.getSpriteInside(
                actor.isBitON((byte) 14) 
                ? Role.ROLE_FORCE_ALLIED : Role.ROLE_FORCE_ENEMY, 
                actor.pos_X, actor.pos_Y, 
                radius);
        for(int i = 0; i < objs.size(); i++)
        {
            Role role = (Role)objs.elementAt(i);
            if(role != actor)
            {
                role.hp += recoverHP;
                if(role.hp > RoleMgr.ROLE_HP_DATA[role.id])
                    role.hp = RoleMgr.ROLE_HP_DATA[role.id];
            }
        }
        objs.removeAllElements();
        // Resetting timer to 0 starts the next wait. Because getItem presets timer to freq, the
        // first heal comes on the first update.
        timer = 0;
    }
    
    public void unequip(Role actor)
    {
    }
    
    public void draw(Role actor, int offsetx, int offsety)
    {
    }

	public void drawTopEffect(Role actor, int offsetx, int offsety) {

	}
    
}
