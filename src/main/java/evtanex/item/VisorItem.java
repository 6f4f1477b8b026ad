/*
 * Runs one equippable skill as a small state machine driven by repeated calls to update. action
 * checks the cooldown and, for the two heal ids, the HP cap, then resets timer, state and
 * mana_timer so that update can step through wind-up (state 0), a single effect pass (state 1) and
 * a wait until a fixed mana_timer value clears acting (state 2). drawTopEffect reads the same
 * state, mana_timer and targetX/targetY to draw the effect while state is above 0. equip and
 * unequip write the per-role speed and max-HP entries in RoleMgr, and every tuning number comes
 * from the ItemMgr.ITEM_ATTRIBUTE row chosen by id.
 */
package evtanex.item;

import com.nokia.mid.ui.DirectGraphics;

import common.GraphicsTools;

import evtanex.GameCanvas;
import evtanex.GameMidlet;
import evtanex.Role;
import evtanex.RoleMgr;

import java.util.Stack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *技能实现类。
 */
public class VisorItem implements Item {
    /**
     * Selects the branch in action, update and drawTopEffect, and is the row index into
     * ItemMgr.ITEM_ATTRIBUTE and ItemMgr.ITEM_INFO.
     */
    public short id;//技能ID
    /**
     * Must be nonzero, because getProgress divides by it.
     */
    public short freq;//技能冷却帧数
    /**
     * update counts it up to freq and then holds it there, and action sets it back to 0; action
     * refuses to start while it is below freq.
     */
    public short timer;//记时器
    /**
     * equip saves the role's speed here and unequip writes it back, so the two calls must come in
     * matching pairs.
     */
    public short old_speed;//记录装备前的SPEED值
    public boolean acting;//技能动作运行中
    /**
     * 0 is the wind-up, 1 applies the effect during exactly one update, and 2 waits for mana_timer
     * to reach the end value.
     */
    byte state;//临时状态
    //用于记录技能所需的计时数据。
    short mana_timer;
    //技能目标坐标。
    int targetX;
    /**
     * Holds the same fixed-point units as pos_X/pos_Y; drawTopEffect shifts targetX right by 4 to
     * get pixels.
     */
    int targetY;

    /**
     * Only arms the skill: hits, heals and speed changes happen later in update. When it refuses,
     * it shows a tip message and leaves timer and every other field as they were.
     */
    public void action(Role actor, Role receiver) {
        if (timer < freq) {
            GameCanvas.instance.addTipMessage("技能尚未准备好!");
            return;
        }
        //检查恢复技能HP满；
        switch (id) {
            // Both heal ids compare current hp with the role's max-HP entry, so a heal is never
            // started, and never spent, at full HP.
            case 15://恢复术
            case 19://中级恢复术
                if (actor.hp >= RoleMgr.ROLE_HP_DATA[actor.id]) {
                    GameCanvas.instance.addTipMessage("HP已满，无法恢复!");
                    return;
                }
                break;
        }
        // Clearing timer starts the cooldown again. Clearing state and mana_timer makes update
        // restart at the wind-up even if an earlier cast was still in its state 2.
        acting = true;
        timer = 0;
        state = 0;
        mana_timer = 0;
    }

    /**
     * Replaces the role's speed with attribute [3] instead of adding to it, and adds attribute [1]
     * to its max HP. If the new cap is lower, hp is clamped: with max 100 and attribute [1] of -20
     * the cap becomes 80, and hp 95 drops to 80.
     */
    public void equip(Role actor) {
        old_speed = RoleMgr.ROLE_SPEED_DATA[actor.id];
        RoleMgr.ROLE_SPEED_DATA[actor.id] = (short) ItemMgr.ITEM_ATTRIBUTE[id][3];
        RoleMgr.ROLE_HP_DATA[actor.id] += ItemMgr.ITEM_ATTRIBUTE[id][1];
        if (actor.hp > RoleMgr.ROLE_HP_DATA[actor.id]) {
            actor.hp = RoleMgr.ROLE_HP_DATA[actor.id];
        }
    }

    /**
     * Reverses equip on the shared RoleMgr tables: it restores the saved speed and takes back the
     * max-HP bonus.
     */
    public void unequip(Role actor) {
        RoleMgr.ROLE_SPEED_DATA[actor.id] = old_speed;
        RoleMgr.ROLE_HP_DATA[actor.id] -= ItemMgr.ITEM_ATTRIBUTE[id][1];
    }

    /**
     * Runs three steps on each call: passive regeneration, the cooldown count, and then the state
     * machine of the active skill.
     */
    public void update(Role actor, Role receiver) {
        //技能恢复。
        if(actor.getState()==Role.ROLE_STATE_NORMAL && (GameCanvas.instance.timer & 7) == 0) {
            actor.hp+=ItemMgr.ITEM_ATTRIBUTE[id][2];
            actor.hp = Math.min(actor.hp, RoleMgr.ROLE_HP_DATA[actor.id]);
        }
        // Stopping at freq keeps getProgress from going past 128.
        if (timer < freq) {
            timer++;
        }
        if (this.acting) {
            switch (this.id) {
                case 12://横拳
                    switch (state) {
                        case 0:
                            // mana_timer is only incremented after the inner switch. Update 1 sees
                            // 0 and update 2 sees 1, update 3 sees 2 and switches to state 1,
                            // update 4 applies the hits, and update 9 sees 8 and clears acting.
                            if (mana_timer == 2) {
                                //记录技能施展目标坐标，如果施展此技能的角色转向，技能仍然按起施展方向输出。
                                state = 1;
                                GraphicsTools.instance.shock_timer = 8;
                                // 48 << 4 is 768 position units, which is 48 pixels once
                                // drawTopEffect shifts it back by 4.
                                targetX = actor.pos_X + (actor.getFaceDirection() == Role.ROLE_FACEDIR_LEFT ? -48 << 4 : 48 << 4);
                                targetY = actor.pos_Y;
                            }
                            break;
                        case 1://产生拳头
                        {
                            //拳头效果制造完成。
                            Stack objs = GameMidlet.roleMgr.getSpriteInside(actor.isBitON((byte) 14) ? Role.ROLE_FORCE_ENEMY : Role.ROLE_FORCE_ALLIED, targetX, targetY, (ItemMgr.ITEM_ATTRIBUTE[id][6] << 4));
                            // getSpriteInside returns a Stack of roles of one force inside radius
                            // attribute [6] << 4 around the target, and bit 14 of the actor picks
                            // which force. Popping empties it while every role found is hit for
                            // attribute [5].
                            while (!objs.empty()) {
                                Role obj = (Role) objs.pop();
                                obj.hit(actor, ItemMgr.ITEM_ATTRIBUTE[id][5]);
                            }
                            state = 2;
                        }
                        break;
                        case 2://技能完成，等待mana_timer到8以后结束
                            if (mana_timer == 8) {
                                acting = false;
                            }
                            break;
                    }
                    // Advancing after the switch means the state reached in this update is first
                    // checked against mana_timer in the next one.
                    mana_timer++;
                    break;
                // Same timing and hit area as id 12; only the attribute row differs.
                case 13://强力横拳
                    switch (state) {
                        case 0:
                            if (mana_timer == 2) {
                                //记录技能施展目标坐标，如果施展此技能的角色转向，技能仍然按起施展方向输出。
                                state = 1;
                                GraphicsTools.instance.shock_timer = 8;
                                targetX = actor.pos_X + (actor.getFaceDirection() == Role.ROLE_FACEDIR_LEFT ? -48 << 4 : 48 << 4);
                                targetY = actor.pos_Y;
                            }
                            break;
                        case 1://产生拳头
                        {
                            //拳头效果制造完成。
                            Stack objs = GameMidlet.roleMgr.getSpriteInside(actor.isBitON((byte) 14) ? Role.ROLE_FORCE_ENEMY : Role.ROLE_FORCE_ALLIED, targetX, targetY, (ItemMgr.ITEM_ATTRIBUTE[id][6] << 4));
                            while (!objs.empty()) {
                                Role obj = (Role) objs.pop();
                                obj.hit(actor, ItemMgr.ITEM_ATTRIBUTE[id][5]);
                            }
                            state = 2;
                        }
                        break;
                        case 2://技能完成，等待mana_timer到8以后结束
                            if (mana_timer == 8) {
                                acting = false;
                            }
                            break;
                    }
                    mana_timer++;
                    break;
                // The wind-up ends at mana_timer 1, so the bonus is added in update 3 and the end
                // check starts with mana_timer 3. Because the check uses ==, attribute [6] must be
                // at least 3 for the bonus to be taken back and acting to clear.
                case 14://激励术
                    switch (state) {
                        case 0:
                            if (mana_timer == 1) {
                                state = 1;
                            }
                            break;
                        case 1:
                            // Adds to the speed entry that equip set, and removes the same amount
                            // when the duration ends.
                            RoleMgr.ROLE_SPEED_DATA[actor.id] += ItemMgr.ITEM_ATTRIBUTE[id][5];
                            state = 2;
                            break;
                        case 2://持续时间结束后恢复速度
                            if (mana_timer == ItemMgr.ITEM_ATTRIBUTE[id][6]) {
                                RoleMgr.ROLE_SPEED_DATA[actor.id] -= ItemMgr.ITEM_ATTRIBUTE[id][5];
                                acting = false;
                            }
                            break;
                    }
                    mana_timer++;
                    break;
                // Heals attribute [5] in update 3, clamped to max HP, then keeps acting until
                // mana_timer 16 so the rising HP text has time to show.
                case 15://回复术
                    switch (state) {
                        case 0:
                            if (mana_timer == 1) {
                                state = 1;
                            }
                            break;
                        case 1:
                            actor.hp += ItemMgr.ITEM_ATTRIBUTE[id][5];
                            if (actor.hp > RoleMgr.ROLE_HP_DATA[actor.id]) {
                                actor.hp = RoleMgr.ROLE_HP_DATA[actor.id];
                            }
                            state = 2;
                            break;
                        case 2://技能完成，等待mana_timer到16以后结束
                            if (mana_timer == 16) {
                                acting = false;
                            }
                            break;
                    }
                    mana_timer++;
                    break;
                // Centres the area on the caster's own position, not in front of it, so it strikes
                // all around the caster.
                case 16://落雷
                    switch (this.state) {
                        case 0:
                            if (mana_timer == 2) {
                                //记录技能施展目标坐标。
                                this.state = 1;
                                GraphicsTools.instance.shock_timer = 16;
                                targetX = actor.pos_X;
                                targetY = actor.pos_Y;
                            }
                            break;
                        case 1://制造雷击。
                        {
                            Stack objs = GameMidlet.roleMgr.getSpriteInside(actor.isBitON((byte) 14) ? Role.ROLE_FORCE_ENEMY : Role.ROLE_FORCE_ALLIED, targetX, targetY, (ItemMgr.ITEM_ATTRIBUTE[id][6] << 4));
                            while (!objs.empty()) {
                                Role obj = (Role) objs.pop();
                                obj.hit(actor, ItemMgr.ITEM_ATTRIBUTE[id][5]);
                                // freeze gets attribute [7] as its amount, after the damage from
                                // the same pass.
                                obj.freeze(ItemMgr.ITEM_ATTRIBUTE[id][7]);
                            }
                            state = 2;
                        }
                        break;
                        case 2://技能完成，等待mana_timer到8以后结束
                            if (mana_timer == 8) {
                                this.acting = false;
                            }
                            break;
                    }
                    mana_timer++;
                    break;
                // Same caster-centred area as id 16, but it only deals damage and runs until
                // mana_timer 16.
                case 17://暴风
                    switch (this.state) {
                        case 0:
                            if (mana_timer == 2) {
                                //记录技能施展目标坐标。
                                this.state = 1;
                                GraphicsTools.instance.shock_timer = 16;
                                targetX = actor.pos_X;
                                targetY = actor.pos_Y;
                            }
                            break;
                        case 1://对范围内目标造成伤害。
                        {
                            Stack objs = GameMidlet.roleMgr.getSpriteInside(actor.isBitON((byte) 14) ? Role.ROLE_FORCE_ENEMY : Role.ROLE_FORCE_ALLIED, targetX, targetY, (ItemMgr.ITEM_ATTRIBUTE[id][6] << 4));
                            while (!objs.empty()) {
                                Role obj = (Role) objs.pop();
                                obj.hit(actor, ItemMgr.ITEM_ATTRIBUTE[id][5]);
                            }
                            this.state = 2;
                        }
                        break;
                        case 2://技能完成，等待mana_timer到16以后结束
                            if (mana_timer == 16) {
                                this.acting = false;
                            }
                            break;
                    }
                    mana_timer++;
                    break;
                // Matches id 16 in hits and freeze, but ends at mana_timer 16 instead of 8.
                case 18://冰杖术
                    switch (this.state) {
                        case 0:
                            if (mana_timer == 2) {
                                //记录技能施展目标坐标。
                                this.state = 1;
                                GraphicsTools.instance.shock_timer = 16;
                                targetX = actor.pos_X;
                                targetY = actor.pos_Y;
                            }
                            break;
                        case 1://对范围内目标造成伤害并冰冻。
                        {
                            Stack objs = GameMidlet.roleMgr.getSpriteInside(actor.isBitON((byte) 14) ? Role.ROLE_FORCE_ENEMY : Role.ROLE_FORCE_ALLIED, targetX, targetY, (ItemMgr.ITEM_ATTRIBUTE[id][6] << 4));
                            while (!objs.empty()) {
                                Role obj = (Role) objs.pop();
                                obj.hit(actor, ItemMgr.ITEM_ATTRIBUTE[id][5]);
                                obj.freeze(ItemMgr.ITEM_ATTRIBUTE[id][7]);
                            }
                            this.state = 2;
                        }
                        break;
                        case 2://技能完成，等待mana_timer到16以后结束
                            if (mana_timer == 16) {
                                this.acting = false;
                            }
                            break;
                    }
                    mana_timer++;
                    break;
                // Works like id 15, but its wind-up waits for mana_timer 2, so the heal lands one
                // update later.
                case 19://中级恢复术
                    switch (this.state) {
                        case 0:
                            if (mana_timer == 2) {
                                this.state = 1;
                            }
                            break;
                        case 1:
                            actor.hp += ItemMgr.ITEM_ATTRIBUTE[id][5];
                            if (actor.hp > RoleMgr.ROLE_HP_DATA[actor.id]) {
                                actor.hp = RoleMgr.ROLE_HP_DATA[actor.id];
                            }
                            this.state = 2;
                            break;
                        case 2://技能完成，等待mana_timer到16以后结束
                            if (mana_timer == 16) {
                                this.acting = false;
                            }
                            break;
                    }
                    mana_timer++;
                    break;
            }
        }
    }

    /**
     * Draws nothing; every visual of these skills comes from drawTopEffect.
     */
    public void draw(Role actor, int screenX, int screenY) {
    }

    /**
     * targetX becomes screen pixels by shifting right by 4 and subtracting the screen origin. The
     * wind-up (state 0) draws nothing, because of the acting && state > 0 test.
     */
    public void drawTopEffect(Role actor, int screenX, int screenY) {
        Graphics g = GameCanvas.instance.g;
        DirectGraphics dg = GameCanvas.instance.dg;
        //targetX用于定义技能效果绘制位置
        int drawX = (targetX >> 4) - screenX;
        int drawY = (targetY >> 5) - screenY;
        if(acting && state>0) {
            // Shows the skill name from ITEM_INFO[id][2], centred at a quarter of the view height,
            // during the first 16 ticks.
            if(mana_timer<16)
                GraphicsTools.instance.drawString(g, ItemMgr.ITEM_INFO[id][2], (GameCanvas.instance.view_width>>1), (GameCanvas.instance.view_height>>2), 0xff0000, 0xffff00, Graphics.HCENTER | Graphics.TOP);
            Image image;
            switch (id) {
                case 12://横拳
                case 13://强力横拳
                    //绘制眩晕效果。
                    image = GameMidlet.roleMgr.getAniImage(15, mana_timer & 3);
                    g.drawImage(image, drawX, drawY-12, Graphics.HCENTER | Graphics.BOTTOM);
                    g.drawImage(image, drawX, drawY+12, Graphics.HCENTER | Graphics.BOTTOM);
                    g.drawImage(image, drawX-24, drawY, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawImage(image, drawX+24, drawY, Graphics.RIGHT | Graphics.BOTTOM);
                    break;
                case 14://激励术
                    // (mana_timer & 2) == 0 is true for ticks 0 and 1, false for 2 and 3, and so
                    // on, which makes the plus sign blink. The sign is a 2x11 bar crossed by an
                    // 11x2 bar.
                    if ((mana_timer & 2) == 0) {
                        drawX = actor.projectX() - screenX;
                        drawY = actor.projectY() - screenY;
                        g.setColor(0x00ff00);
                        g.fillRect(drawX - 1, drawY - 14, 2, 11);
                        g.fillRect(drawX - 6, drawY - 10, 11, 2);
                    }
                    break;
                case 15://恢复术
                    // Follows the actor's current projected position and not targetX/targetY, so
                    // the effect stays on the caster if it moves.
                    drawX = actor.projectX() - screenX;
                    drawY = actor.projectY() - screenY - 10;
                    if ((mana_timer & 2) == 0) {
                        g.setColor(0xff0000);
                        g.fillRect(drawX - 1, drawY - 14, 2, 11);
                        g.fillRect(drawX - 6, drawY - 10, 11, 2);
                    }
                    g.setColor(0x00ff00);
                    // Subtracting mana_timer from y moves the text up one pixel per tick.
                    g.drawString("HP+" + ItemMgr.ITEM_ATTRIBUTE[id][5], drawX, drawY - mana_timer, Graphics.HCENTER | Graphics.BASELINE);
                    break;
                case 16://落雷
                case 18://冰杖术
                    image = GameMidlet.imageMgr.getImage(55);
                    drawY -= 16;
                    // The DirectGraphics rotation argument steps through 0, 90, 180 and 270
                    // degrees as mana_timer & 3 cycles.
                    dg.drawImage(image, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER, 90 * (mana_timer & 3));
                    break;
                case 17://暴风
                    //绘制眩晕效果。
                    image = GameMidlet.roleMgr.getAniImage(15, mana_timer & 3);
                    // Six copies of the same animated frame: two at ±32 px sideways and four at
                    // the ±18 px diagonals.
                    g.drawImage(image, drawX-32, drawY, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawImage(image, drawX+32, drawY, Graphics.RIGHT | Graphics.BOTTOM);
                    g.drawImage(image, drawX-18, drawY-18, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawImage(image, drawX+18, drawY-18, Graphics.RIGHT | Graphics.BOTTOM);
                    g.drawImage(image, drawX-18, drawY+18, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawImage(image, drawX+18, drawY+18, Graphics.RIGHT | Graphics.BOTTOM);
                    break;
                // Same drawing as id 15.
                case 19://中级恢复术
                    drawX = actor.projectX() - screenX;
                    drawY = actor.projectY() - screenY - 10;
                    if ((mana_timer & 2) == 0) {
                        g.setColor(0xff0000);
                        g.fillRect(drawX - 1, drawY - 14, 2, 11);
                        g.fillRect(drawX - 6, drawY - 10, 11, 2);
                    }
                    g.setColor(0x00ff00);
                    g.drawString("HP+" + ItemMgr.ITEM_ATTRIBUTE[id][5], drawX, drawY - mana_timer, Graphics.HCENTER | Graphics.BASELINE);
                    break;
            }
        }
    }

    public short getItemID() {
        return id;
    }

    /**
     * @return 冷却进度，0到128，128表示就绪。
     */
    public short getProgress() {
        // Scales timer/freq onto 0 to 128 with a 7-bit shift; for example, timer 30 and freq 60
        // give 3840 / 60 = 64, half ready.
        return (short)((timer << 7) / freq);
    }

}
