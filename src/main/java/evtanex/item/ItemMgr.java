/*
 * Maps an item ID to a new Item object, its stats, icon and rank color, and draws the equipment
 * slot widget. IDs 0–11 are missile weapons in three groups of four, 12–19 are visors and 20–23
 * are props, split by the range constants below. ITEM_INFO, ITEM_ATTRIBUTE and ITEM_RANK_COLORS
 * are all indexed by that same ID. Negative IDs are special items that only getItem builds.
 */
package evtanex.item;

import evtanex.GameCanvas;
import evtanex.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemMgr {
	public static final byte MISSILE_ITEM_TYPE1_MAX   = 4;
	public static final byte MISSILE_ITEM_TYPE2_MAX   = 8;
	public static final byte MISSILE_ITEM_TYPE3_MAX   = 12;
	public static final byte VISOR_ITEM_MIN           = 12;
	public static final byte VISOR_ITEM_MAX           = 20;
	public static final byte PROP_ITEM_MIN            = 20;
	public static final byte PROP_ITEM_MAX            = 24;

	/**
	 * One color per item ID 0..23, used by drawItem to fill the slot square.
	 */
	public static final int ITEM_RANK_COLORS[] = {
		0x009900, 0x0099FF, 0xFF6600, 0xFF0000,
    	0x009900, 0x0099FF, 0xFF6600, 0xFF0000,
    	0x009900, 0x0099FF, 0xFF6600, 0xFF0000,
    	
    	0x009900, 0x8080FF, 0x0000FF, 0xFF8080,
     	0xFF8040, 0xFF4040, 0x8800FF, 0xFF0088,
     	0xDEB20B, 0xDEB20B, 0xDEB20B, 0xDEB20B
	};	
	
	public static final int SOLDIER_MISSILE_ITEM_INFO[]={8,4};
	
	/**
	 * Holds a name and a description for each ID. Visor rows carry a third entry naming the skill
	 * that the visor allows.
	 */
	public static final String ITEM_INFO[][] = {
		//钢剑
		{"钢剑", "攻击5 射程24 频率5"},
		//龙泉剑
		{"龙泉剑", "攻击30 射程24 频率5"},
		//乌金剑
		{"乌金剑", "攻击50 射程24 频率3"},
		//玄铁剑
		{"玄铁剑", "攻击100 射程24 频率3"},		
		
		//金钱镖
		{"金钱镖", "攻击20 射程48 频率20"},
		//燕子镖
		{"燕子镖", "攻击70 射程48 频率15"},
		//飞蝗镖
		{"飞蝗镖", "攻击120 射程48 频率15"},
		//霸王镖
		{"霸王镖", "攻击200 射程48 频率10"},
		
		//轻努
		{"轻努", "攻击5 射程72 频率15"},
		//背装弩
		{"背装弩", "攻击50 射程72 频率15"},
		//破甲弩
		{"破甲弩", "攻击100 射程72 频率15"},
		//诸葛弩
		{"诸葛弩", "攻击200 射程72 频率15"},
		
		//净衣
		{"净衣", "HP300 HP恢复1 速度4|可使用烈焰诀", "烈焰诀"},
		//忍衣
		{"忍衣", "HP1200 HP恢复2 速度4|可使用炙阳剑气", "炙阳剑气"},
		//任侠服
		{"任侠服", "HP2000 HP恢复3 速度4|可使用梯云纵", "梯云纵"},
		//紫金袍
		{"紫金袍", "HP3000 HP恢复4 速度4|可使用五气朝元", "五气朝元"},
		//寒霜袍
		{"寒霜袍", "HP5000 HP恢复5 速度4|可使用寒冰真气", "寒冰真气"},
		//天梦衣
		{"天梦衣", "HP6000 HP恢复5 速度4|可使用七绝战气", "七绝战气"},
		//真武圣衣
		{"真武圣衣", "HP8000 HP恢复8 速度4|可使用真武战气", "真武战气"},
		//唐猊甲
		{"唐猊甲", "HP12000 HP恢复10 速度4|可使用佛光普照", "佛光普照"},
		
		//草上飞
		{"草上飞", "迅速向前移动48像素|冷却时间300"},
		//护身符
		{"护身符", "一段时间内处于无敌状态|冷却时间300"},
		//回春玉
		{"回春玉", "瞬间恢复4000生命|冷却时间500"},
		//七星灯
		{"七星灯", "每秒生命恢复+80|自动施展"}
	};	
	/**
	 * Numeric stats per ID, and row lengths differ by group. For weapons, column 1 is the range
	 * that MissileItem multiplies by 16, and column 2 is the cooldown freq. Visors take freq from
	 * column 4. Props take their cooldown from column 1 and the size of their effect from column
	 * 2: dash distance, invincibility ticks, HP healed or HP regen.
	 */
	public static final int ITEM_ATTRIBUTE[][] = {
		//钢剑
		{200,  24, 5, 5, 8, 4},
		//龙泉剑
		{1000,  24, 5, 30, 8, 4},
		//乌金剑
		{4000,  24, 3, 50, 8, 4},
		//玄铁剑
		{10000, 24, 3, 100, 8, 4},
		
		//金钱镖
		{200,  48, 20, 20, 8,4},
		//燕子镖
		{1000,  48, 15, 70, 8,4},
		//飞蝗镖
		{4000,  48, 15, 120, 8,4},
		//霸王镖
		{10000,48, 10, 200, 8,4},
		
		//轻努
		{200,   72, 15, 5, 8,4},
		//背装弩
		{1000,  72, 15, 50, 8,4},
		//破甲弩
		{4000,  72, 15, 100, 8,4},
		//诸葛弩
		{10000, 72, 15, 200, 8,4},
		
		//净衣
		{200,  300, 1, 64,180,100,24},
		//忍衣
		{800, 1200, 2, 64,180,300,24},
		//任侠服
		{1000,  2000, 3, 64,100,64,50},
		//紫金袍
		{1500,  3000, 4, 64,320,800},
		//寒霜袍
		{4500,  5000, 5, 80,250,500,36,50},
		//天梦衣
		{5000, 6000, 5, 80,250,1000,36},
		//真武圣衣
		{12000, 8000, 8, 96,300,2000,36,100},
		//唐猊甲
		{12000, 12000, 10, 96,400,8000},
		
		//草上飞
		{1000, 300,48},
		//护身符
		{2000, 300,32},
		//回春玉
		{4000, 500, 4000},
		//七星灯
		{4000, 0, 80}
		
	};
	/**
	 * Each item is built with timer preset to freq, so a new item reports ready and can act on its
	 * first use. Example: ID 5 gives a MissileItem with freq 15 from ITEM_ATTRIBUTE[5][2]. Returns
	 * null for unknown negative IDs and for IDs of 24 or more.
	 */
	public static Item getItem(short item_id) {
		if (item_id < 0) {
			// This item's stats are fixed here rather than read from ITEM_ATTRIBUTE.
			if (item_id == Item.ITEM_RANGE_RECOVER) {
				RangeRecoverItem item = new RangeRecoverItem();
				item.freq = 1;
				item.radius = 384;
				item.timer = item.freq;
				
				item.recoverHP = 10;

				return item;
			}
			if (item_id == Item.ITEM_MISSILE_SOLDIER){
				MissileItem mitem = new MissileItem();
				mitem.id  = item_id;
	            return mitem;
			}
			return null;
		}
		if (item_id < MISSILE_ITEM_TYPE3_MAX) {
			MissileItem mitem = new MissileItem();
			mitem.id = item_id;
			mitem.freq = (byte) ITEM_ATTRIBUTE[item_id][2];
			mitem.timer = mitem.freq;
			return mitem;
		}
		// Only IDs 12..19 get here, because lower IDs have already returned.
		if (item_id < VISOR_ITEM_MAX) {
			VisorItem vitem = new VisorItem();
			vitem.id = item_id;
			vitem.freq = (short) ITEM_ATTRIBUTE[item_id][4];
			vitem.timer = vitem.freq;
			return vitem;
		}
		if (item_id < PROP_ITEM_MAX) {
			PropItem pitem = new PropItem();
			pitem.id = item_id;
			pitem.freq = (short) ITEM_ATTRIBUTE[item_id][1];
			pitem.timer = pitem.freq;
			return pitem;
		}

		return null;
	}

	/**
	 * Weapons share one icon per group, all visors share one icon, and each prop has its own.
	 * Negative IDs get no icon.
	 */
	public static Image getItemIcon(short item_id) {
		if (item_id < 0) {
			return null;
		}
		if (item_id < MISSILE_ITEM_TYPE3_MAX) {
			if (item_id < MISSILE_ITEM_TYPE1_MAX)
				return GameMidlet.imageMgr.getImage(56);
			else if (item_id < MISSILE_ITEM_TYPE2_MAX)
				return GameMidlet.imageMgr.getImage(57);
			else
				return GameMidlet.imageMgr.getImage(58);
		}
		if (item_id < VISOR_ITEM_MAX) {
			return GameMidlet.imageMgr.getImage(59);
		}
		if (item_id < PROP_ITEM_MAX) {
			switch (item_id) {
				case 20 :
					return GameMidlet.imageMgr
							.getImage(60);
				case 21 :
					return GameMidlet.imageMgr
							.getImage(61);
				case 22 :
					return GameMidlet.imageMgr
							.getImage(62);
				case 23 :
					return GameMidlet.imageMgr
							.getImage(63);
			}
		}
		return null;
	}
    
	/**
	 * Draws a slot at (x, y). An empty slot is a 16x16 gray box with a dark bar beside it. A
	 * filled slot is a rank-colored square with the icon and a 4-pixel cooldown bar 20 pixels to
	 * the right.
	 */
	public static void drawItem(Item item, int x, int y)
    {
        Graphics g = GameCanvas.instance.g;
        if(item == null)
        {
            g.setColor(0x444444);
            g.fillRect(x, y, 16, 16);
            
            g.setColor(0x000040);
            g.fillRect(x + 17, y, 4, 16);
            
            return;
        }
        g.setColor(0xBCC59A);
        g.drawRect(x-2, y-2, 20, 20);
        // The color is indexed by item ID, so this expects an ID in 0..23.
        g.setColor(ITEM_RANK_COLORS[item.getItemID()]);
        g.fillRect(x, y, 17, 17);
        int progress = item.getProgress();
        g.setColor(0x4040FF);
        g.fillRect(x + 20, y, 4, 16);
        if(progress == Item.ITEM_PROGRESS_READY)
        {
            // outline brightness cycles with the frame timer
            int c = GameCanvas.instance.timer >> 1 & 0x0F;
            // c counts 0..15, stepping every two frames. With bit 3 set it rises as 2^(n+1)-1,
            // otherwise it falls as 255 minus that. Example: timer 20 gives c 10, which has bit 3
            // set and n 2, so the gray level is 7.
            if((c & 0x08) != 0)
                c = (1 << ((c & 0x07) + 1)) - 1;
            else
                c = 255 - ((1 << ((c & 0x07) + 1)) - 1);

            g.setColor(c,c,c);
            g.drawRect(x - 1, y - 1, 18, 18);
        }
        else
        {
            g.setColor(0x000000);
            g.drawRect(x - 1, y - 1, 18, 18);
            // Turns progress (0..127) into the height of the dark part: 16 minus progress/8.
            // Example: progress 32 gives 16 - 4 = 12, so the dark bar covers the top 12 pixels and
            // 4 light pixels show at the bottom, growing as the cooldown runs.
            progress = 16 - (progress >> 3);
            g.setColor(0x000080);
            g.fillRect(x + 20, y, 4, progress);
        }
        g.drawImage(getItemIcon(item.getItemID()),x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
    }
	/**
	 * Returns false for every item.
	 */
	public static boolean canDeadUse(Item item) {
		return false;
	}

	/**
	 * These three checks classify by the ID ranges above, and negative special IDs match none of
	 * them.
	 */
	public static boolean isWeapon(Item item) {
		if (item.getItemID() >= 0 && item.getItemID() < MISSILE_ITEM_TYPE3_MAX)
			return true;
		return false;
	}
	public static boolean isVisor(Item item) {
		if (item.getItemID() >= VISOR_ITEM_MIN && item.getItemID() < VISOR_ITEM_MAX)
			return true;
		return false;
	}
	public static boolean isProp(Item item) {
		if (item.getItemID() >= PROP_ITEM_MIN && item.getItemID() < PROP_ITEM_MAX)
			return true;
		return false;
	}
}
