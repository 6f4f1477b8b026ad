/*
 * Loads one stage from a resource of comma-separated integers into RoleMgr's static stat tables,
 * STAGE_BG_DATA and STAGE_ROLE_DATA. From those it derives the map sizes and adds every role row
 * to the role manager. The drawing methods tile background images, chosen by indexes in
 * STAGE_BG_DATA, horizontally across the view on GameCanvas's Graphics. Those methods, and
 * checkInside, read values set by loadStage, so loadStage must run first.
 */
package evtanex;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图管理类
 * 负责管理地图的加载、更新和渲染
 */
public class MapMgr {

    /**
     * 32 and 16 equal 1 << 5 and 1 << 4, matching the two render bit counts.
     */
    public static final byte TILE_WIDTH = 32;          // 渲染用瓦片宽度（像素）
    public static final byte TILE_HEIGHT = 16;         // 渲染用瓦片高度（像素）
    public static final byte TILE_RENDER_WIDTH_BITS = 5;
    public static final byte TILE_RENDER_HEIGHT_BITS = 4;
    public static final byte TILE_LOGICAL_SIZE_BITS = 5;

    // 地图背景数据
    public static final int[] STAGE_BG_DATA = new int[13];
    // 角色数据
    public static int[][] STAGE_ROLE_DATA;

    public byte stage;          // 当前关卡
    public int map_width;
    public int map_height;
    public int map_width_logical;
    public int map_height_logical;
    /**
     * Set in loadStage. For example, STAGE_BG_DATA[5]=100 and STAGE_BG_DATA[6]=60 give a render
     * size of 100×30 and a logical size of 1600×960.
     */
    public int map_width_pixel_render;
    public int map_height_pixel_render;

    // 用于绘制背景的临时变量
    private int startScrX;
    private int startScrY;
    private int drawX;
    private int drawY;

    public MapMgr() {
    }

    /**
     * 清理地图数据
     */
    public void clear() {
        // Only the role rows are dropped, and STAGE_BG_DATA keeps its values.
        STAGE_ROLE_DATA = null;
    }

    /**
     * 加载地图数据
     * @param stage 关卡编号
     */
    public void loadStage(byte stage) {
        // Stage 2 reads "/res/stage2.dat".
        loadDataFile("/res/stage" + stage + ".dat");
        this.stage = stage;

        map_width_pixel_render = STAGE_BG_DATA[5];
        map_height_pixel_render = STAGE_BG_DATA[6] >> 1;

        // 逻辑地图数据
        map_width_logical = STAGE_BG_DATA[5] << 4;
        map_height_logical = STAGE_BG_DATA[6]<< 4;

        // 加载角色
        for (int i = 0; i < STAGE_ROLE_DATA.length; i++) {
            GameMidlet.roleMgr.addRole((byte) i, STAGE_ROLE_DATA[i]);
        }
    }

    /**
     * 从数据文件加载地图数据
     * @param file 文件路径
     */
    private void loadDataFile(String file) {
        // Any exception is printed and swallowed. A failure part-way leaves the earlier tables
        // filled and the later ones holding their old values.
        try {
            InputStream is = getClass().getResourceAsStream(file);
            DataInputStream dis = new DataInputStream(is);

            // 读入Role数据
            int i;
            // The value order is fixed: ten tables of seven values, then 13 background values,
            // then a row count n, then n×6 role values. That makes 84 + 6n values in all.
            for (i = 0; i < 7; i++)
                RoleMgr.ROLE_ATTACK_DATA[i] = (short) readInt(dis);
            for (i = 0; i < 7; i++)
                RoleMgr.ROLE_ATTACK_UPGRADE_DATA[i] = (short) readInt(dis);
            for (i = 0; i < 7; i++)
                RoleMgr.ROLE_RANGE_DATA[i] = (short) readInt(dis);
            for (i = 0; i < 7; i++)
                RoleMgr.ROLE_FREQ_DATA[i] = (byte) readInt(dis);
            for (i = 0; i < 7; i++)
                RoleMgr.ROLE_HP_DATA[i] = readInt(dis);
            for (i = 0; i < 7; i++)
                RoleMgr.ROLE_HP_UPGRADE_DATA[i] = (short) readInt(dis);
            for (i = 0; i < 7; i++)
                RoleMgr.ROLE_SPEED_DATA[i] = (short) readInt(dis);
            for (i = 0; i < 7; i++)
                RoleMgr.ROLE_HPRECOVER_DATA[i] = (short) readInt(dis);
            for (i = 0; i < 7; i++)
                RoleMgr.ROLE_SIGHT_DATA[i] = (short) readInt(dis);
            for (i = 0; i < 7; i++)
                RoleMgr.ROLE_REWARD_DATA[i] = (short) readInt(dis);

            // 读入背景数据
            for (i = 0; i < 13; i++)
                STAGE_BG_DATA[i] = readInt(dis);

            // 读入角色数据
            int cnts = readInt(dis);
            STAGE_ROLE_DATA = new int[cnts][6];
            for (i = 0; i < cnts; i++)
                for (int j = 0; j < 6; j++)
                    STAGE_ROLE_DATA[i][j] = readInt(dis);

            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 从DataInputStream读入整数数据，用逗号分隔
     */
    private int readInt(DataInputStream dis) throws IOException {
        // Reads one value ending in a comma. Text between a pair of '/' is skipped, and CR and LF
        // are dropped. For example, "12,/note/\n-3," yields 12 and then -3.
        int ch = 0;
        StringBuffer sb = new StringBuffer();
        while (true) {
            ch = dis.read();

            // 忽略注释
            if (ch == '/') {
                while ((ch = dis.read()) != '/');
                continue;
            }

            // 忽略换行
            if (ch == '\r' || ch == '\n') {
                continue;
            } else if (ch == -1) { // 文件结束
                // End of stream gives -1 even if digits were already collected.
                return -1;
            } else if (ch == ',') {
                // An empty or non-numeric token, including one containing spaces, throws
                // NumberFormatException, which loadDataFile catches.
                return Integer.parseInt(sb.toString());
            } else {
                sb.append((char) ch);
            }
        }
    }

    /**
     * 更新地图
     */
    public void update() {

    }

    /**
     * 绘制底层背景
     * @param worldMapX 摄像机X坐标
     * @param worldMapY 摄像机Y坐标
     * @param viewWidth 视图宽度
     * @param viewHeight 视图高度
     */
    public void drawBottomLayer(int worldMapX, int worldMapY, int viewWidth, int viewHeight) {
        // Height of the strip between the map top and the top image.
        final int BOTTOM_HEIGHT = 20;

        Graphics g = GameCanvas.instance.g;

        Image bg = GameMidlet.imageMgr.getImage(STAGE_BG_DATA[4]);
        Image bg_top = GameMidlet.imageMgr.getImage(STAGE_BG_DATA[2]);
        Image bg_bottom = GameMidlet.imageMgr.getImage(STAGE_BG_DATA[3]);

        // Runs only when the camera is more than 20 px above the map. It fills the sky with colour
        // index 1 and tiles the top image at half the horizontal scroll speed, with its bottom
        // edge 20 px above the map top. With worldMapY=-50 and an image 40 high, startScrY is -10.
        if (worldMapY < -BOTTOM_HEIGHT) {
            // Keeps the first tile starting at or left of x 0. For worldMapX=70 and a width of 64,
            // the shifted value 35 gives -35.
            startScrX = -Math.abs((worldMapX >> 1) % bg_top.getWidth());
            startScrY = -bg_top.getHeight() - worldMapY - BOTTOM_HEIGHT;

            g.setColor(STAGE_BG_DATA[1]);
            g.fillRect(0, 0, viewWidth, Math.abs(worldMapY));

            for (drawX = startScrX; drawX < viewWidth;
                    drawX += bg_top.getWidth()) {
                g.drawImage(bg_top, drawX, startScrY, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Without a main image, the whole view is filled with plain green.
        if (bg == null) {
            g.setColor(0x008000);
            g.fillRect(0, 0, viewWidth, viewHeight);
        } else {
            startScrX = -Math.abs(worldMapX % bg.getWidth());
            startScrY = -worldMapY;

            // The clip begins one bottom-image height above the map top, so the strip drawn upward
            // from startScrY stays visible.
            g.setClip(0, startScrY - bg_bottom.getHeight(), viewWidth, viewHeight - startScrY + bg_bottom.getHeight());

            for (drawX = startScrX; drawX < viewWidth;
                    drawX += bg.getWidth()) {
                // The bottom strip is drawn above the map only when the map top is below the
                // screen top.
                if (startScrY > 0) {
                    g.drawImage(bg_bottom, drawX, startScrY, Graphics.BOTTOM | Graphics.LEFT);
                }
                g.drawImage(bg, drawX, startScrY, Graphics.TOP | Graphics.LEFT);
            }

            // The clip is reset to the view plus 20 px.
            g.setClip(0, 0, viewWidth, viewHeight + BOTTOM_HEIGHT);
        }
    }

    /**
     * 绘制顶层背景
     * @param worldMapX 摄像机X坐标
     * @param worldMapY 摄像机Y坐标
     * @param viewWidth 视图宽度
     * @param viewHeight 视图高度
     */
    public void drawTopLayer(int worldMapX, int worldMapY, int viewWidth, int viewHeight) {
        Graphics g = GameCanvas.instance.g;

        Image bg_bottom = GameMidlet.imageMgr.getImage(STAGE_BG_DATA[3]);

        // Puts the bottom strip at the foot of the render map. With a render height of 300, a
        // strip 20 high and worldMapY=200, it starts at y 80 and is drawn only when that is above
        // viewHeight.
        startScrY = map_height_pixel_render - bg_bottom.getHeight() - worldMapY;
        if (viewHeight > startScrY) {
            startScrX = -Math.abs(worldMapX % bg_bottom.getWidth());

            for (drawX = startScrX; drawX < viewWidth;
                    drawX += bg_bottom.getWidth()) {
                g.drawImage(bg_bottom, drawX, startScrY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * 检测角色是否在地图内
     * @param role 角色
     * @return 是否在地图内
     */
    public boolean checkInside(Role role) {
        // Uses logical coordinates with half-open bounds, so pos_X equal to map_width_logical is
        // outside.
        return role.pos_X >= 0
                && role.pos_X < map_width_logical
                && role.pos_Y >= 0
                && role.pos_Y < map_height_logical;
    }
}
