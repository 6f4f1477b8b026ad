/*
 * Contract for equippable items: an ID, a cooldown progress on a 0..128 scale, hooks for equip,
 * use, per-tick update and unequip, and two drawing passes.
 */
package evtanex.item;

import evtanex.Role;

public interface Item {
	public static final short ITEM_MISSILE_SOLDIER    	 = -1;
	public static final short ITEM_RANGE_RECOVER         = -2;
    /**
     * getProgress returns this once an item is ready, and ItemMgr.drawItem then draws a pulsing
     * outline instead of the cooldown bar.
     */
    public static final short ITEM_PROGRESS_READY        = 128;
 
    public short	 getProgress();
   	public short     getItemID();
    public void 	 equip(Role actor);
    public void 	 action(Role actor, Role receiver);
    public void 	 update(Role actor, Role receiver);
    public void 	 unequip(Role actor);
    public void 	 draw(Role actor, int offsetx, int offsety);
    public void 	 drawTopEffect(Role actor, int offsetx, int offsety);
}
