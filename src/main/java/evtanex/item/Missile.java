/*
 * Plain data record for one projectile: item ID, state (invalid, normal or bomb), velocity,
 * position, a timer, and the shooter and target roles, pooled by MissilePool.
 */
package evtanex.item;

import evtanex.Role;

public class Missile {
	public static final byte MISSILE_ID_SOLDIER    = -1;
	
    public static final byte MISSILE_STATE_INVALID = 0;
    public static final byte MISSILE_STATE_NORMAL  = 1;
    public static final byte MISSILE_STATE_BOMB    = 2;

    public short id;
    public byte  state;
    public int   velocityX;
    public int   velocityY;

    public int   timer;
    public int   currX;
    public int   currY;
   
    public Role  actor;
    public Role  goal;
}
