/*
 * Runs the whole game on one full-screen canvas. A background thread requests a repaint every 80
 * ms. Each paint first draws the scene for main_state and then runs that state's logic, so a state
 * change shows from the next frame. Key callbacks set and clear bits in pad_data, which the logic
 * methods read. Goto switches states and resets the shared vmem scratch slots that each state
 * reuses. Best times, kill counts and the highest unlocked stage are read from a nine-record store
 * at construction and written back once the run loop stops.
 */
package evtanex;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import common.GameToolkit;
import common.GraphicsTools;
import common.ImageManager;
import common.KSSound;

import evtanex.item.Item;
import evtanex.item.ItemMgr;
import evtanex.item.PropItem;
import evtanex.item.VisorItem;

import java.io.IOException;
import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameCanvas extends FullCanvas implements Runnable {

	/**
	 * Set by the constructor so other classes can reach the canvas; a second construction would
	 * replace it.
	 */
	public static GameCanvas instance;

	/**
	 * Shared by drawGameMessage and drawTipMessage, which take their band height and text width
	 * from this font.
	 */
	public static Font font = Font
			.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	// 舞台关卡数目
	public static final byte STAGE_CNTS = 4;

	// 指令
	/**
	 * 光标上
	 */
	public static final byte GAME_EVENT_UP = 0;// KEY_NUM2
	/**
	 * 生命条显示切换
	 */
	public static final byte GAME_EVENT_KEY3 = 1;
	/**
	 * 光标右
	 */
	public static final byte GAME_EVENT_RIGHT = 2;// KEY_NUM6
	/**
	 * Each event id is a bit index into pad_data; the ids run from 0 to 12, so every one fits in
	 * the 16-bit short.
	 */
	public static final byte GAME_EVENT_KEY9 = 3;
	/**
	 * 光标下
	 */
	public static final byte GAME_EVENT_DOWN = 4;// KEY_NUM8
	public static final byte GAME_EVENT_KEY7 = 5;
	/**
	 * 光标左
	 */
	public static final byte GAME_EVENT_LEFT = 6;// KEY_NUM4
	/**
	 * 使用道具
	 */
	public static final byte GAME_EVENT_KEY1 = 7;
	/**
	 * 使用技能
	 */
	public static final byte GAME_EVENT_MANA = 8;// KEY_NUM5
	public static final byte GAME_EVENT_KEYSTAR = 9;// KEY_STAR
	public static final byte GAME_EVENT_KEYPOUND = 10;// KEY_POUND
	/**
	 * keyPressed sets SOFT1 from key code -6 and SOFT2 from -7; Proc_GameMain opens the game menu
	 * on SOFT1 and the purchase screen on SOFT2.
	 */
	public static final byte GAME_EVENT_SOFT1 = 11;
	public static final byte GAME_EVENT_SOFT2 = 12;
	
	/**
	 * 每秒帧数
	 */
	public static final byte GAME_FRAME_PER_SEC = 8;

	// 场景状态
	/**
	 * 起始动画
	 */
	public static final byte MAIN_STATE_FLASH = 10;
	/**
	 * 游戏进行中
	 */
	public static final byte MAIN_STATE_GAMEMAIN = 1;
	/**
	 * 购买
	 */
	public static final byte MAIN_STATE_PURCHASE = 2;
	/**
	 * 菜单
	 */
	public static final byte MAIN_STATE_MENU = 3;
	/**
	 * 游戏结束
	 */
	public static final byte MAIN_STATE_GAMEOVER = 4;
	/**
	 * 主菜单
	 */
	public static final byte MAIN_STATE_TITLE = 5;
	/**
	 * 信息展示
	 */
	public static final byte MAIN_STATE_SHOWTEXT = 6;
	/**
	 * 关卡介绍
	 */
	public static final byte MAIN_STATE_STAGEINTRO = 7;
	/**
	 * 关卡选择
	 */
	public static final byte MAIN_STATE_STAGESELECTOR = 8;

	// 游戏可用颜色
	public static final int[] GAME_COLORS = {
			0x9EA36A,
			0x000000,
			0x313A21,
			0xFFFFFF,
			0x000000,
			0xFFFFFF,
			0x444444,
			0xFFFFFF,
			0x444444,
			0x444444,
			0xFFFFFF,
			0xFFFFFF,
			0x888888,
			0x707A50 };

	// 主菜单项
	static final String[] TITLE_MENU = { "初踏征程", "再续前传", "青史留名", "游戏帮助",
			"声音开", "卸甲归田" };

	// 购买项
	static final String[] PURCHASE_MENU = { "购买道具", "卖出道具", "返回游戏" };

	// 游戏项
	static final String[] GAME_MENU = { "返回游戏", "声音开", "游戏帮助", "返回标题" };

	// 帮助文本
	static final String HELP_TITLE = "游戏帮助";
	/**
	 * Each entry is one row of the message box, and empty strings give blank rows; the title menu
	 * and the in-game menu both hand this array to GraphicsTools.instance.content.
	 */
	static final String HELP_TEXT[] = {
			// 标题
			"剑侠情缘-精忠报国",
			"",
			// 游戏简介
			"这是一款英雄战场",
			"RPG手机游戏。操",
			"作英雄击杀对方部",
			"队和英雄获得金钱",
			"用于购买防具和武",
			"器，最终摧毁敌人",
			"基地，尽显万夫莫",
			"敌的英雄本色。",
			"",
			"操作说明：",
			"2、4、6、8：",
			"“上左下右”",
			"数字“5”：",
			"技能使用键",
			"数字“1”",
			"道具使用键",
			"数字“3”：",
			"生命查看键",
			"右软键",
			"道具买卖菜单键",
			"左软键",
			"系统菜单键",
			"",
			"==关于==",
			"示例游戏工作室",
			"中国地区独家发行",
			"www.games.example",
			"客服电话：",
			"000-00000000",
			"邮箱",
			"service@games.example" };

	// 进入关卡前情描述
	static final String[][] STAGE_HEAD = {
			// 一关-汉水
			{ "第一关", "汉水", " ", "汉水军情紧急，敌",
					"众我寡。望大侠速", "去救援。适时使用", "技能“5”键可以发",
					"动绝招消灭大量敌", "人。及时使用买卖",
					"右软键可以选购", "更强大的武器防具。",
					"金钱主要来源官府", "的定时发放和杀敌",
					"的奖励。", "祝大侠初战告捷，", "早日攻克敌营。" },
			// 二关-鹿门
			{ "第二关", "鹿门", "", "鹿门山乃襄阳门户",
					"大侠责任重大，多", "加小心。", "杀死敌将既可以获",
					"得大量金钱又抑制", "其升级。在本方基",
					"地附近可以快速地", "恢复生命。", "进退有度，攻守兼",
					"顾才是王道。" },
			// 三关-樊城
			{ "第三关", "樊城", " ", "敌重兵进攻樊城，",
					"樊城失，襄阳危。", "不同武器特点不同",
					"剑近战攻速快", "镖中程攻速中",
					"弩远程攻速慢", "掌握武器搭配技巧", "是成功的关键",
					"不同的铠甲和道具", "有不同的技能。", "铠甲以攻击为主",
					"道具以辅助为主", "铠甲和道具的配合", "更易斩杀敌将",
					"祝大侠再接再励,", "马到功成。" },
			// 四关-襄阳
			{ "第四关", "襄阳", " ", "宋金双方集重兵血",
					"战于襄阳。望大侠速", "去救援，大宋存亡在",
					"此一战。", "把钱用到最需要的", "武器装备上。注意",
					"使用技能和道具时", "机。才能事半功倍",
					"祝大侠旗开得胜，", "青史留名。" } };

	// 过关信息
	static final String[][] PASS_INFO = {
			// 过关
			{ "-过关-", "", "", "", "不愧是大侠",
					"继续下一关?" },
			// 最后关
			{ "-过关-", "", "", "", "恭贺大侠暴关！" },
			// 失败
			{ "-失败-", "英雄末路,", "重新来过?" } };

	/**
	 * Both bar heights come off the screen height for view_height; for example a 208-pixel screen
	 * leaves 208 - 20 - 32 = 156 rows for the map.
	 */
	final int TOP_BAR_HEIGHT = 20;
	final int BOTTOM_BAR_HEIGHT = 32;

	// 各关纪录 (前4项为通关时间, 后4项为杀敌数)
	public static int[] STAGE_RECORD = new int[ STAGE_CNTS * 2 ];
	
	// 主画面状态相关
	public byte main_state;
	/**
	 * Scratch slots shared by every state, so their meaning depends on main_state. Flash and title
	 * use [0] as phase or cursor and [1] as a frame counter. Purchase uses [0] as the sub-screen,
	 * [1] as the cursor, [4] as the free slot, [5]..[9] as drawing temporaries and [10] as a blink
	 * counter. Game over keeps the outcome in [0] and a frame count in [9]. The message box state
	 * passes [9] as its frame count, and the menu uses [0] as its phase. Goto resets only some
	 * slots per state.
	 */
	public int vmem[];

	// 游戏画面尺寸
	public int scr_width;
	/**
	 * scr_width and scr_height are read once in the constructor; later size changes are not picked
	 * up.
	 */
	public int scr_height;
	/**
	 * view_width always equals scr_width, while view_height excludes the top and bottom bars.
	 */
	public int view_width;
	public int view_height;

	/**
	 * Horizontal distance from the left edge of the view at which a right-facing player is drawn;
	 * a left-facing player uses the mirrored distance view_width - cameraXPosition. SetupGame sets
	 * it to 44 or 66, so a byte is enough.
	 */
	public byte cameraXPosition;
	/**
	 * Camera origin used while isCameraFixed is false. Proc_GameMain seeds it from the player's
	 * position, scrolls it 5 pixels per frame with the arrow keys and clamps it to the map.
	 */
	public int freeCameraX;
	public int freeCameraY;

	// 游戏信息
	public Stack messageStack;
	/**
	 * The ticker currently scrolling across the game view; messageStack holds the ones still
	 * waiting.
	 */
	public String message;
	/**
	 * Starts at scr_width + messageWidth and drops by 4 each frame. The text is drawn at
	 * messageCnt - messageWidth, so it enters at the right edge and has fully left when the count
	 * reaches 0. For a 60-pixel message on a 176-pixel screen that is 236 / 4 = 59 frames.
	 */
	public int messageCnt;
	public int messageWidth;

	// 提示信息
	public String tipMessage;
	/**
	 * Frames left for the tip; addTipMessage sets it to 16, and drawTipMessage clears the tip when
	 * it counts down to zero.
	 */
	public int tipMessageCnt;

	// 摄像机是否跟随玩家
	public boolean isCameraFixed = true;

	// 画面绘制及键位状态监测线程
	public boolean isRunning = true;
	/**
	 * Bit set of held keys, indexed by the GAME_EVENT ids. The key callbacks write it and the
	 * logic reads it. Several states zero it after their logic so that a held key acts only once
	 * instead of on every frame.
	 */
	public short pad_data;
	/**
	 * Replaced at the start of every paint; all the drawing helpers use this field rather than a
	 * parameter, so they must only run inside paint.
	 */
	public Graphics g;
	public DirectGraphics dg;

	// 画面
	public Image[] vimage;

	// 游戏进行帧数
	public int timer;

	// 已开启的最高关卡 (0表示第一关)
	static int stage_flag;

	// 摄像机水平偏移
	int destWorldOffsetX;
	/**
	 * destWorldOffsetX is the target player offset for the current facing, and currWorldOffsetX
	 * eases toward it by 2 pixels per frame in Draw_GameMain.
	 */
	int currWorldOffsetX;

	// 帧速检查变量
	long elapsedTime;
	/**
	 * currTime is 0 until the first checkFrame call, which uses that to take its starting
	 * timestamp.
	 */
	long currTime = 0;
	/**
	 * checkTime accumulates milliseconds across calls, frame counts calls within the current
	 * second, and showFrame holds the count for the last full second.
	 */
	long checkTime;
	int frame;
	int showFrame;

	/**
	 * Debug overlay: forces a collection, draws the last full second's frame count at the top left
	 * and the used heap bytes at the top right, then adds the time since the previous call to
	 * checkTime.
	 */
	void checkFrame(Graphics g) {
		System.gc();
		if (currTime == 0)
			currTime = System.currentTimeMillis();
		// When at least 1000 ms have built up, the count is published and both accumulators
		// restart, so the number on screen always describes the previous second.
		if (checkTime >= 1000) {
			showFrame = frame;
			checkTime = 0;
			frame = 0;
		}
		g.setColor(0xffffff);
		g.drawString("" + showFrame, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawString("" + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()), scr_width, 0, Graphics.TOP | Graphics.RIGHT);
		elapsedTime = System.currentTimeMillis() - currTime;
		checkTime += elapsedTime;
		currTime = System.currentTimeMillis();
		// 帧计数
		frame++;
	}

	/**
	 * 按键动作
	 * 
	 */
	public void keyPressed(int code) {

		// Each negative code shares a case with the number key for the same event, so the
		// direction pad and the keypad both work. Codes -6 and -7 alone drive the two soft-key
		// events. OR-ing only adds a bit, so several keys can be held at once.
		switch (code) {
		case -7:
			pad_data |= 1 << GAME_EVENT_SOFT2;
			break;
		case -6:
			pad_data |= 1 << GAME_EVENT_SOFT1;
			break;
		case -5:
		case Canvas.KEY_NUM5:
			pad_data |= 1 << GAME_EVENT_MANA;
			break;
		case -4:
		case Canvas.KEY_NUM6:
			pad_data |= 1 << GAME_EVENT_RIGHT;
			break;
		case -3:
		case Canvas.KEY_NUM4:
			pad_data |= 1 << GAME_EVENT_LEFT;
			break;
		case -2:
		case Canvas.KEY_NUM8:
			pad_data |= 1 << GAME_EVENT_DOWN;
			break;
		case -1:
		case Canvas.KEY_NUM2:
			pad_data |= 1 << GAME_EVENT_UP;
			break;
		case Canvas.KEY_POUND:
			pad_data |= 1 << GAME_EVENT_KEYPOUND;
			break;
		case Canvas.KEY_STAR:
			pad_data |= 1 << GAME_EVENT_KEYSTAR;
			break;
		case Canvas.KEY_NUM1:
			pad_data |= 1 << GAME_EVENT_KEY1;
			break;
		case Canvas.KEY_NUM3:
			pad_data |= 1 << GAME_EVENT_KEY3;
			break;
		case Canvas.KEY_NUM7:
			pad_data |= 1 << GAME_EVENT_KEY7;
			break;
		case Canvas.KEY_NUM9:
			pad_data |= 1 << GAME_EVENT_KEY9;
			break;
		}
	}

	/**
	 * Clears the bit that keyPressed set. Proc_GameMain also calls this directly for keys 3, 5 and
	 * 1 to consume a press, so holding the key triggers its action only once.
	 */
	public void keyReleased(int code) {
		switch (code) {
		case -7:
			pad_data &= ~(1 << GAME_EVENT_SOFT2);
			break;
		case -6:
			pad_data &= ~(1 << GAME_EVENT_SOFT1);
			break;
		case -5:
		case Canvas.KEY_NUM5:
			pad_data &= ~(1 << GAME_EVENT_MANA);
			break;
		case -4:
		case Canvas.KEY_NUM6:
			pad_data &= ~(1 << GAME_EVENT_RIGHT);
			break;
		case -3:
		case Canvas.KEY_NUM4:
			pad_data &= ~(1 << GAME_EVENT_LEFT);
			break;
		case -2:
		case Canvas.KEY_NUM8:
			pad_data &= ~(1 << GAME_EVENT_DOWN);
			break;
		case -1:
		case Canvas.KEY_NUM2:
			pad_data &= ~(1 << GAME_EVENT_UP);
			break;
		case Canvas.KEY_POUND:
			pad_data &= ~(1 << GAME_EVENT_KEYPOUND);
			break;
		case Canvas.KEY_STAR:
			pad_data &= ~(1 << GAME_EVENT_KEYSTAR);
			break;
		case Canvas.KEY_NUM1:
			pad_data &= ~(1 << GAME_EVENT_KEY1);
			break;
		case Canvas.KEY_NUM3:
			pad_data &= ~(1 << GAME_EVENT_KEY3);
			break;
		case Canvas.KEY_NUM7:
			pad_data &= ~(1 << GAME_EVENT_KEY7);
			break;
		case Canvas.KEY_NUM9:
			pad_data &= ~(1 << GAME_EVENT_KEY9);
			break;
		}
	}

	/**
	 * 判断按键是否按下
	 * 
	 * @param event_id
	 *            按键事件序号
	 */
	public boolean isPressed(byte event_id) {
		// Masks a single bit; for example GAME_EVENT_RIGHT = 2 tests mask 4.
		return (pad_data & (1 << event_id)) != 0;
	}

	/**
	 * 游戏画面构造(入口)
	 */
	public GameCanvas() {

		// The static reference is published before any other setup, so it exists while the rest of
		// the constructor runs.
		instance = this;

		// 各状态存储空间
		vmem = new int[11];

		// 游戏消息队列
		messageStack = new Stack();

		// 屏幕宽高
		scr_width = getWidth();
		scr_height = getHeight();

		view_width = scr_width;
		// For example, a 176 x 208 screen gives a 176 x 156 map view.
		view_height = scr_height - TOP_BAR_HEIGHT - BOTTOM_BAR_HEIGHT;

		// 读取关卡过关信息
		RecordStore rs = null;
		try {
			// The store holds nine 4-byte records: records 1 to 8 mirror STAGE_RECORD and record 9
			// holds stage_flag. run writes them back with setRecord, which needs them to exist
			// already.
			rs = RecordStore.openRecordStore("KS.EVTANEX", true);
			// Any count other than nine, including a newly created empty store, makes the loop add
			// nine zeroed records; the in-memory values then keep their zero defaults.
			if (rs.getNumRecords() != 9)
				for (int i = 0; i < 9; i++)
					rs.addRecord(GameToolkit.getBytes(0), 0, 4);
			else {
				for (int i = 0; i < 8; i++) {
					// Record ids are 1-based, so array slot i is stored in record i + 1.
					byte[] data = rs.getRecord(i + 1);
					STAGE_RECORD[i] = GameToolkit.makeInt(data[0], data[1],
							data[2], data[3]);
				}
				byte[] data = rs.getRecord(9);
				stage_flag = GameToolkit
						.makeInt(data[0], data[1], data[2], data[3]);
			}
		} catch (RecordStoreFullException e) {
			// Failures are only printed, which leaves every record at 0 and only the first stage
			// unlocked.
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			// Runs on both the success and failure paths, so the store is closed before the first
			// state starts.
			GameToolkit.close(rs);
		}

		// 初始状态
		Goto(MAIN_STATE_FLASH);
	}

	/**
	 * 游戏画面绘制(主工作)
	 */
	protected void paint(Graphics graphics) {
		
		// The Graphics is stored in a field because every Draw_ helper draws through g instead of
		// taking a parameter.
		g = graphics;
		dg = DirectUtils.getDirectGraphics(g);

		// //////////////////////////////////////////////////////////////////////////
		// UI
		// //////////////////////////////////////////////////////////////////////////
		g.setFont(font);

		try {
			// The menu, stage intro and stage selector states have no drawing branch here; those
			// states only set up the message box and pass control on through their logic.
			switch (main_state) {
			// 游戏主场景
			case MAIN_STATE_GAMEMAIN:

				Draw_GameMain();
				break;
			// 购买场景
			case MAIN_STATE_PURCHASE:

				Draw_Purchase();
				break;
			// 游戏结束
			case MAIN_STATE_GAMEOVER:
				Draw_Gameover();
				break;
			// 主菜单
			case MAIN_STATE_TITLE:

				Draw_Title();
				break;
			// 信息展示
			case MAIN_STATE_SHOWTEXT:

				// The message box animates from vmem[9], which the logic switch below increments
				// once per frame.
				GraphicsTools.instance.drawMessageBox(g, vmem[9]);
				break;
			// 起始动画
			case MAIN_STATE_FLASH:

				Draw_Flash();
				break;
			}

			// Drawn after every scene, so a tip appears over any state.
			drawTipMessage();

			// //////////////////////////////////////////////////////////////////////////
			// Game Logic
			// //////////////////////////////////////////////////////////////////////////
			switch (main_state) {
			// 游戏主场景
			case MAIN_STATE_GAMEMAIN:
				Proc_GameMain();
				// timer counts game frames only; at the GAME_FRAME_PER_SEC rate of 8, timer >> 3
				// gives seconds for the clock and the stage records.
				timer++;
				break;
			// 购买场景
			case MAIN_STATE_PURCHASE:
				Proc_Purchase();
				// Cleared after the purchase logic so each press moves the cursor one row instead
				// of one row per frame while held.
				pad_data = 0;
				break;
			// 游戏结束
			case MAIN_STATE_GAMEOVER:
				Proc_Gameover();
				break;
			// 主菜单
			case MAIN_STATE_TITLE:
				Proc_Title();
				// The same one-action-per-press clearing as in the purchase state.
				pad_data = 0;
				break;
			// 游戏菜单
			case MAIN_STATE_MENU:
				Proc_Menu();
				break;
			// 信息展示
			case MAIN_STATE_SHOWTEXT:
				// The message box handles its own input and its own return to another state, so
				// keys are dropped after it runs.
				vmem[9]++;
				GraphicsTools.instance.updateMessageBox(vmem[9]);
				pad_data = 0;
				break;
			// 关卡介绍
			case MAIN_STATE_STAGEINTRO:
				Proc_StageIntro();
				break;
			// 关卡选择
			case MAIN_STATE_STAGESELECTOR:
				Proc_StageSelector();
				break;
			}
			
		} catch (Exception e) {
			// Any exception ends this frame's work; the next repaint retries the same state.
			e.printStackTrace();
			GameToolkit.reportError( e.toString());
		}
	}

	/**
	 * 起始动画
	 */
	public void Draw_Flash() throws Exception {
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));

		// Phase 0 shows the first logo for 24 frames; phase 1 shows the second logo the same way.
		if (vmem[0] == 0) {
			if (vimage[0] == null)
				vimage[0] = Image.createImage("/logo1.png");
			g.setColor(0xffffff);
			g.fillRect(0, 0, scr_width, scr_height);
			g.drawImage(vimage[0], scr_width >> 1, scr_height >> 1, Graphics.VCENTER | Graphics.HCENTER);
			// Bit 1 of the counter blinks the prompt: frames 0 and 1 show it, frames 2 and 3 hide
			// it, and the pattern repeats.
			if ((vmem[1] & 2) == 0) {
				GraphicsTools.instance.drawString(g, "按任意键进入",
						scr_width >> 1, scr_height - 10, 0xffffff, 0,
						Graphics.BASELINE | Graphics.HCENTER);
			}
			// After 24 frames the phase advances and the image is dropped, so the next phase loads
			// its own image.
			if (vmem[1] >= 24) {
				vmem[0]++;
				vmem[1] = 0;
				vimage[0] = null;
			}
		}
		else if (vmem[0] == 1) {
			if (vimage[0] == null)
				vimage[0] = Image.createImage("/logo2.png");
			g.setColor(0xffffff);
			g.fillRect(0, 0, scr_width, scr_height);
			g.drawImage(vimage[0], scr_width >> 1, scr_height >> 1, Graphics.VCENTER | Graphics.HCENTER);
			if ((vmem[1] & 2) == 0) {
				GraphicsTools.instance.drawString(g, "按任意键进入",
						scr_width >> 1, scr_height - 10, 0xffffff, 0,
						Graphics.BASELINE | Graphics.HCENTER);
			}
			if (vmem[1] >= 24) {
				vmem[0]++;
				vmem[1] = 0;
				vimage[0] = null;
			}
		}
		// 先画出加载画面, 下一帧再加载资源
		else if (vmem[0] == 2) {
			// The first frame of phase 2 only loads the title image and draws the loading text,
			// then returns. That screen is therefore visible while the next frame builds the
			// managers.
			if (vimage[0] == null) {
				vimage[0] = Image.createImage("/res/title1.png");
				g.drawImage(vimage[0], scr_width >> 1, scr_height >> 1, Graphics.VCENTER | Graphics.HCENTER);
				GraphicsTools.instance.drawString(g, "资源加载中，请稍候...", scr_width >> 1,
						scr_height - 10, 0xffffff, 0,
						Graphics.BASELINE | Graphics.HCENTER);
				return;
			}
			// The managers are built here, before Goto(MAIN_STATE_TITLE), because the title screen
			// draws from GameMidlet.imageMgr.
			GameMidlet.roleMgr = new RoleMgr();
			GameMidlet.imageMgr = new ImageManager();
			GameMidlet.map = new MapMgr();
			GameMidlet.sound = new KSSound(null, 4);
			// Goto still sees main_state as the flash state, so it drops the flash image array and
			// starts the title music.
			Goto(MAIN_STATE_TITLE);
			return;
		}

		// Any key during phase 0 or 1 skips straight to loading. The bits are cleared so the same
		// press does not reach the title menu.
		if (pad_data != 0) {
			pad_data = 0;
			vmem[0] = 2;
			vimage[0] = null;
		}
		vmem[1]++;
	}

	/**
	 * 游戏绘制
	 */
	public void Draw_GameMain() {
		// 地图渲染下移TOP_BAR_HEIGHT
		g.translate(0, TOP_BAR_HEIGHT);
		// The clip is set in translated coordinates, so it starts at the top of the map view
		// instead of the top of the screen.
		g.setClip(0, 0, view_width, view_height + TOP_BAR_HEIGHT);

		int x = 0;
		int y = 0;

		// While the camera is free, the stored free position is used as-is; otherwise the view
		// follows the player.
		if (!isCameraFixed) {
			x = freeCameraX;
			y = freeCameraY;
		} else {
			// 摄像机平滑移动到目标偏移
			if (GameMidlet.roleMgr.getPlayer().getFaceDirection() == Role.ROLE_FACEDIR_RIGHT) {
				// The first frame after the facing changes only moves the target; later frames
				// step the current offset 2 pixels per frame toward it. For example, with a
				// 176-pixel view and an offset of 66, turning right moves the offset from 110 down
				// to 66 over 22 frames.
				if (destWorldOffsetX != cameraXPosition)
					destWorldOffsetX = cameraXPosition;
				else
					if (destWorldOffsetX != currWorldOffsetX)
						currWorldOffsetX -= 2;
			} else {
				// For a left-facing player the target is mirrored, so more of the map shows in
				// front of the player on the left.
				if (destWorldOffsetX != view_width - cameraXPosition)
					destWorldOffsetX = view_width - cameraXPosition;
				else
					if (destWorldOffsetX != currWorldOffsetX)
						currWorldOffsetX += 2;
			}
			// Subtracting the eased offset puts the player currWorldOffsetX pixels from the view's
			// left edge.
			x = GameMidlet.roleMgr.getPlayer().projectX() - currWorldOffsetX;
			// Half the view height plus 16 above the player, so the player is drawn 16 pixels
			// below the vertical centre.
			y = GameMidlet.roleMgr.getPlayer().projectY() - (view_height >> 1)
					- 16;
		}

		x = Math.max(0, x);
		// The minimum is applied last, so on a map narrower than the view x ends up negative
		// rather than 0.
		x = Math.min(GameMidlet.map.map_width_pixel_render - view_width, x);
		
		// The view may rise above the map's top row by STAGE_BG_DATA[0] pixels.
		y = Math.max(0 - MapMgr.STAGE_BG_DATA[0], y);
		y = Math.min(GameMidlet.map.map_height_pixel_render - view_height, y);

		// 屏幕抖动
		GraphicsTools.instance.shockScreen(g);

		// 地图背景 (地图渲染)
		GameMidlet.map.drawBottomLayer(x, y, view_width, view_height);

		// Sprites visible in this view. The same stack feeds both the role layer and the top
		// effects, and it is emptied afterwards so the next frame starts fresh. Layer order: map
		// bottom layer, roles, missiles, map top layer, top effects.
		Stack sortTab = GameMidlet.roleMgr.getInsideScreen(x, y);
		// 英雄绘制(中层)
		GameMidlet.roleMgr.draw(sortTab, x, y);
		// 炮弹绘制
		GameMidlet.roleMgr.drawMissiles(x, y);
		// 地图上层绘制
		GameMidlet.map.drawTopLayer(x, y, view_width, view_height);
		// 上层效果绘制
		GameMidlet.roleMgr.drawTopEffect(sortTab, x, y);
		// 清空本屏要显示的Sprite存储空间
		sortTab.removeAllElements();
		// 地图渲染回归原位
		g.translate(0, -TOP_BAR_HEIGHT);
		// Translation and clip go back to screen coordinates before the bars and the ticker are
		// drawn.
		g.setClip(0, 0, scr_width, scr_height);

		// 属性管理栏
		drawTopBar();
		// 道具管理栏
		drawBottomBar();
		// 游戏消息栏
		drawGameMessage();
	}

	/**
	 * 道具买卖画面
	 * 
	 */
	public void Draw_Purchase() {
		
		// 背景
		g.setColor(GAME_COLORS[0]);
		// Draws the full purchase screen for the sub-screen in vmem[0] (0 = menu, 1 = buy, 2 =
		// sell), with the cursor in vmem[1].
		g.fillRect(0, 0, scr_width, scr_height);

		// 边框
		g.setColor(GAME_COLORS[2]);
		g.drawRect(0, 0, scr_width - 1, scr_height - 1);

		// Two framed boxes in the bottom corners label the two soft keys.
		g.drawRect(0, scr_height - 24, 40, 23);
		g.fillRect(2, scr_height - 22, 37, 20);
		g.drawRect(scr_width - 41, scr_height - 24, 40, 23);
		g.fillRect(scr_width - 39, scr_height - 22, 37, 20);
		GraphicsTools.instance.drawString(g, "确定", 20, scr_height - 4,
				GAME_COLORS[3], GAME_COLORS[4], Graphics.HCENTER | Graphics.BOTTOM);
		GraphicsTools.instance.drawString(g, "取消", scr_width - 20,
				scr_height - 4, GAME_COLORS[3], GAME_COLORS[4],
				Graphics.HCENTER | Graphics.BOTTOM);

		// 画顶部装饰

		g.drawImage(GameMidlet.imageMgr.getImage(36), 0, 0, Graphics.TOP | Graphics.LEFT);
		// The same decoration is drawn flush left, flush right and, clipped to a 40-pixel band,
		// centred. The clip height is taken from the image's width.
		g.drawImage(GameMidlet.imageMgr.getImage(36),
				scr_width, 0, Graphics.TOP | Graphics.RIGHT);
		g.setClip((scr_width >> 1) - 20, 0, 40, GameMidlet.imageMgr.getImage(36).getWidth());
		g.drawImage(GameMidlet.imageMgr.getImage(36), scr_width >> 1, 0, Graphics.TOP | Graphics.HCENTER);
		g.setClip( 0, 0, scr_width, scr_height);

		// vmem[5] and vmem[6] hold the x and y of the row being drawn, and vmem[7] holds the row
		// pitch.
		vmem[5] = 0;
		vmem[6] = 0;

		switch (vmem[0]) {
		// 菜单
		case 0:

			// Menu rows start at y = 50 and are 18 pixels apart; the row whose index matches the
			// cursor gets a filled highlight band.
			vmem[5] = scr_width >> 1;
			vmem[6] = 50;
			vmem[7] = 18;
			for (vmem[8] = 0; vmem[8] < PURCHASE_MENU.length; vmem[8]++) {
				if (vmem[8] == vmem[1]) {
					g.setColor(GAME_COLORS[13]);
					g.fillRect(1, vmem[6] - 1, scr_width - 2, vmem[7]);
					GraphicsTools.instance.drawString(g,
							"" + PURCHASE_MENU[vmem[8]], vmem[5], vmem[6],
							GAME_COLORS[11], GAME_COLORS[12], Graphics.TOP | Graphics.HCENTER);
				} else
					GraphicsTools.instance.drawString(g,
							"" + PURCHASE_MENU[vmem[8]], vmem[5], vmem[6],
							GAME_COLORS[9], GAME_COLORS[10], Graphics.TOP | Graphics.HCENTER);
				vmem[6] += vmem[7];
			}
			GraphicsTools.instance.drawString(g, "买卖道具", scr_width >> 1, 4,
					GAME_COLORS[5], GAME_COLORS[6], Graphics.TOP | Graphics.HCENTER);
			break;
		// 买进
		case 1:
			// The buy list shows a five-row window centred on vmem[8], which is the cursor clamped
			// to 2..21. Cursor 0 shows items 0-4, cursor 10 shows 8-12, and cursor 23 shows 19-23,
			// so items 0 to 23 can be listed.
			vmem[5] = 40;
			vmem[6] = 28;
			vmem[7] = 18;
			vmem[8] = vmem[1];
			vmem[8] = Math.max(2, vmem[8]);
			vmem[8] = Math.min(21, vmem[8]);
			for (vmem[9] = vmem[8] - 2; vmem[9] < vmem[8] + 3; vmem[9]++) {
				if (vmem[9] == vmem[1]) {
					g.setColor(GAME_COLORS[13]);
					g.fillRect(1, vmem[6] - 1, scr_width - 2, vmem[7]);
					GraphicsTools.instance.drawString(g,
							"" + ItemMgr.ITEM_INFO[vmem[9]][0], vmem[5],
							vmem[6], GAME_COLORS[11], GAME_COLORS[12], Graphics.LEFT |
									Graphics.TOP );
					// The price is ITEM_ATTRIBUTE[id][0], the same amount Proc_Purchase takes from
					// the player's mp, and it is drawn 80 pixels to the right of the name.
					GraphicsTools.instance.drawString(g,
							"" + ItemMgr.ITEM_ATTRIBUTE[vmem[9]][0], vmem[5] + 80,
							vmem[6], GAME_COLORS[11], GAME_COLORS[12], Graphics.LEFT |
									Graphics.TOP);
				} else {
					GraphicsTools.instance.drawString(g,
							"" + ItemMgr.ITEM_INFO[vmem[9]][0], vmem[5],
							vmem[6], GAME_COLORS[9], GAME_COLORS[10], Graphics.LEFT |
									Graphics.TOP );
					GraphicsTools.instance.drawString(g,
							"" + ItemMgr.ITEM_ATTRIBUTE[vmem[9]][0], vmem[5] + 80,
							vmem[6], GAME_COLORS[9], GAME_COLORS[10], Graphics.LEFT |
									Graphics.TOP);
				}
				// A 16-pixel box filled with the item's rank colour frames the icon, which is
				// inset by one pixel.
				Image img = ItemMgr.getItemIcon((short)vmem[9]);
				g.setColor( ItemMgr.ITEM_RANK_COLORS[vmem[9]]);
				g.fillRect(vmem[5] - 25, vmem[6], 16, 16);
				g.setColor(0x444444);
				g.drawRect(vmem[5] - 25, vmem[6], 16, 16);
				g.drawImage(img, vmem[5] - 25 + 1, vmem[6] + 1, Graphics.LEFT |
						Graphics.TOP );
				// A filled yellow circle with a darker partial arc serves as the coin icon before
				// each price.
				g.setColor(0xffff00);
				g.fillArc(vmem[5] + 65, vmem[6] + 2, 10, 10, 0, 360);
				g.setColor(0xbbbb00);
				g.drawArc(vmem[5] + 67, vmem[6] + 4, 6, 6, 0, 270);
				vmem[6] += vmem[7];
			}
			{

				String string = "";
				// The heading follows the id range under the cursor: below VISOR_ITEM_MIN, then
				// below PROP_ITEM_MIN, then the rest.
				if (vmem[1] < ItemMgr.VISOR_ITEM_MIN)
					string = "<<购买武器>>";
				else if (vmem[1] < ItemMgr.PROP_ITEM_MIN)
					string = "<<购买装备>>";
				else
					string = "<<购买道具>>";
				GraphicsTools.instance.drawString(g, string, scr_width >> 1, 4,
						GAME_COLORS[5], GAME_COLORS[6], Graphics.TOP | Graphics.HCENTER);
			}

			// 显示闪烁的上下箭头

			if (vmem[8] - 2 > 0 && (vmem[10] & 12) != 0) {
				// The arrows are drawn while bit 2 or bit 3 of the blink counter is set, which is
				// 12 of every 16 frames. The up arrow appears only when rows exist above the
				// window. Image 37 is drawn under a 10 x 6 clip, so only its top six rows show
				// here.
				g.setClip(scr_width - 20, 30, 10, 6);
				g.drawImage(GameMidlet.imageMgr.getImage(37), scr_width - 20, 30, Graphics.LEFT | Graphics.TOP );
			}
			if (vmem[8] + 3 < ItemMgr.PROP_ITEM_MAX && (vmem[10] & 12) != 0) {
				// The image is drawn 6 pixels above this clip, so the lower six rows of image 37
				// appear, giving the down arrow.
				g.setClip(scr_width - 20, 108, 10, 6);
				g.drawImage(GameMidlet.imageMgr.getImage(37), scr_width - 20, 102, Graphics.LEFT | Graphics.TOP );
			}
			g.setClip(0, 0, scr_width, scr_height);
			break;
		// 卖出
		case 2:
			// The sell list always shows the player's five slots; empty slots show a placeholder
			// and no price.
			vmem[5] = 40;
			vmem[6] = 28;
			vmem[7] = 18;
			{
				Role role = GameMidlet.roleMgr.getPlayer();
				for (vmem[8] = 0; vmem[8] < 5; vmem[8]++) {
					Item item = role.items[vmem[8]];
					if (item == null) {
						if (vmem[8] == vmem[1]) {
							g.setColor(GAME_COLORS[13]);
							g.fillRect(1, vmem[6] - 1, scr_width - 2, vmem[7]);
							GraphicsTools.instance.drawString(g, "<空>", vmem[5],
									vmem[6], GAME_COLORS[11], GAME_COLORS[12],
									Graphics.LEFT | Graphics.TOP);
						} else {
							GraphicsTools.instance.drawString(g, "<空>", vmem[5],
									vmem[6], GAME_COLORS[9], GAME_COLORS[10],
									Graphics.LEFT | Graphics.TOP);
						}
					} else {

						if (vmem[8] == vmem[1]) {
							g.setColor(GAME_COLORS[13]);
							g.fillRect(1, vmem[6] - 1, scr_width - 2, vmem[7]);
							GraphicsTools.instance.drawString(g,
									"" + ItemMgr.ITEM_INFO[item.getItemID()][0], vmem[5], vmem[6],
									GAME_COLORS[11], GAME_COLORS[12], Graphics.LEFT | Graphics.TOP);
							// The sell price is half the buy price, rounded down by the shift; for
							// example 75 gives 37.
							GraphicsTools.instance.drawString(g, "" + ( ItemMgr.ITEM_ATTRIBUTE[item.getItemID()][0] >> 1),
									vmem[5] + 80, vmem[6], GAME_COLORS[11], GAME_COLORS[12], Graphics.LEFT | Graphics.TOP);
							
						} else{
							GraphicsTools.instance.drawString(g,
									"" + ItemMgr.ITEM_INFO[item.getItemID()][0], vmem[5],
									vmem[6], GAME_COLORS[9], GAME_COLORS[10], Graphics.LEFT | Graphics.TOP );
							GraphicsTools.instance.drawString(g, "" + 
									( ItemMgr.ITEM_ATTRIBUTE[item.getItemID()][0] >> 1),
									vmem[5] + 80, vmem[6],
									GAME_COLORS[9], GAME_COLORS[10], Graphics.LEFT | Graphics.TOP);
						}
						
						g.setColor(0xffff00);
						g.fillArc(vmem[5] + 65, vmem[6] + 2, 10, 10, 0, 360);
						g.setColor(0xbbbb00);
						g.drawArc(vmem[5] + 67, vmem[6] + 4, 6, 6, 0, 270);
					}
					// An empty slot gets a white box and no icon.
					if (item != null)
						g.setColor( ItemMgr.ITEM_RANK_COLORS[item.getItemID()]);
					else
						g.setColor( 0xffffff);
					g.fillRect(vmem[5] - 25, vmem[6], 16, 16);
					g.setColor(0x444444);
					g.drawRect(vmem[5] - 25, vmem[6], 16, 16);
					if (item != null) {
						Image img = ItemMgr.getItemIcon(role.items[vmem[8]].getItemID());
						g.drawImage(img, vmem[5] - 25 + 1, vmem[6] + 1, Graphics.LEFT | Graphics.TOP );
					}
					vmem[6] += vmem[7];
				}
				GraphicsTools.instance.drawString(g, "卖出道具", scr_width >> 1,
						4, GAME_COLORS[5], GAME_COLORS[6], Graphics.TOP | Graphics.HCENTER );
			}
			break;
		}
		// 道具说明栏
		if (vmem[0] == 1 || vmem[0] == 2) {
			// The description panel lies between y = 120 and y = 184, with the item name at the
			// top.
			vmem[5] = 16;
			vmem[6] = 125;
			g.setColor(GAME_COLORS[2]);
			g.drawLine(0, 120, scr_width, 120);
			g.drawLine(0, 184, scr_width, 184);
			g.setColor(GAME_COLORS[13]);
			g.fillRect(1, 121, scr_width - 2, 63);
			// The content stays null when the sell cursor is on an empty slot, so the line loop
			// below draws nothing.
			String content = null;
			if (vmem[0] == 1) {
				GraphicsTools.instance.drawString(g,
						"" + ItemMgr.ITEM_INFO[vmem[1]][0], vmem[5], vmem[6],
						GAME_COLORS[7], GAME_COLORS[8], Graphics.LEFT | Graphics.TOP );
				// The second ITEM_INFO column is the description, with "|" marking line breaks.
				content = ItemMgr.ITEM_INFO[vmem[1]][1];
			} else if (vmem[0] == 2) {
				Role role = GameMidlet.roleMgr.getPlayer();
				Item item = role.items[vmem[1]];
				if (item != null) {
					GraphicsTools.instance.drawString(g,
							"" + ItemMgr.ITEM_INFO[item.getItemID()][0], vmem[5],
							vmem[6], GAME_COLORS[7], GAME_COLORS[8],
							Graphics.LEFT | Graphics.TOP);
					content = ItemMgr.ITEM_INFO[item.getItemID()][1];

				}
			}
			vmem[6] += 20;

			// 按"|"分行显示说明
			while (content != null) {
				// Each "|" ends a row and the next row is 18 pixels lower; for example "a|b|c"
				// draws three rows.
				vmem[8] = content.indexOf("|");
				if (vmem[8] != -1) {
					GraphicsTools.instance.drawString(g,
							"" + content.substring(0, vmem[8]), vmem[5],
							vmem[6], GAME_COLORS[7], GAME_COLORS[8],
							Graphics.LEFT | Graphics.TOP );
					content = content.substring(vmem[8] + 1, content
							.length());
					vmem[6] += 18;
				} else {
					GraphicsTools.instance.drawString(g, "" + content,
							vmem[5], vmem[6], GAME_COLORS[7],
							GAME_COLORS[8], Graphics.LEFT | Graphics.TOP);
					break;
				}
			}
		}
		// The player's current money is shown at the bottom on every purchase sub-screen.
		g.setColor(0xffff00);
		g.fillArc(50, scr_height - 23 + 6, 10, 10, 0, 360);
		g.setColor(0xbbbb00);
		g.drawArc(52, scr_height - 23 + 8, 6, 6, 0, 270);
		GraphicsTools.instance.drawString(g, ""
				+ GameMidlet.roleMgr.getPlayer().mp, 65, scr_height - 4, 0xffffff,
				0xaaaaaa, Graphics.LEFT | Graphics.BOTTOM);
	}
	
	public void Draw_Gameover() {
		// The game scene stays underneath and the outcome line from vmem[0], which GameOver set,
		// is drawn over it.
		Draw_GameMain();
		switch (vmem[0]) {
		case 0:
			GraphicsTools.instance.drawString(g, "胜利通关!", scr_width / 2, 50,
					0xff0000, 0xffffff, Graphics.TOP | Graphics.HCENTER);
			break;
		case 1:
			GraphicsTools.instance.drawString(g, "饮恨沙场,游戏结束!", scr_width / 2,
					50, 0xff0000, 0xffffff, Graphics.TOP | Graphics.HCENTER);
			break;
		case 2:
			GraphicsTools.instance.drawString(g, "阵营被攻破,游戏结束", scr_width / 2, 50,
					0xff0000, 0xffffff, Graphics.TOP | Graphics.HCENTER);
			break;
		}
		// Keys are cleared and the world update runs every frame, so the scene keeps moving while
		// the player's input is ignored. paint does not advance timer in this state, and the timed
		// events in Proc_GameMain check for the main state, so they do not fire here.
		synchronized (this) {
			pad_data = 0;
			Proc_GameMain();
		}
	}

	/**
	 * 游戏主菜单绘制
	 * 
	 */
	public void Draw_Title() { 
		// Relies on vimage holding the two title images that Goto loads when entering the title
		// state.
		g.setColor(0);
		g.fillRect(0, 0, scr_width, scr_height);

		g.drawImage(vimage[0], scr_width / 2, scr_height / 2, Graphics.VCENTER |
				Graphics.HCENTER);
		// The same image is drawn twice under different bands: its rows 0-46 appear at x = 6, and
		// rows 47-73 appear at x = 66.
		g.setClip(0, 0, scr_width, 47);
		g.drawImage(vimage[1], 6, 4, Graphics.TOP | Graphics.LEFT );
		g.setClip(0, 47, scr_width, 27);
		g.drawImage(vimage[1], 66, 4, Graphics.TOP | Graphics.LEFT );

		g.setClip(0, 0, scr_width, scr_height);

		// 画菜单
		vmem[5] = scr_width / 2;
		// The single visible menu entry sits one fifth of the screen height above the bottom, on
		// top of decoration image 36.
		vmem[6] = scr_height - scr_height / 5;
		g.drawImage(GameMidlet.imageMgr.getImage(36), vmem[5], vmem[6], Graphics.VCENTER |
				Graphics.HCENTER);
		// Bits 2 and 3 of the frame counter blink the arrows; the upper clip shows the top half of
		// image 37 and the lower clip shows its bottom half.
		if ((vmem[1] & 0x0c) != 0) {
			g.setClip(vmem[5] - 5, vmem[6] - 18, 10, 6);
			g.drawImage(GameMidlet.imageMgr.getImage(37), vmem[5] - 5,
					vmem[6] - 18, Graphics.LEFT | Graphics.TOP );
			g.setClip(vmem[5] - 5, vmem[6] + 12, 10, 6);
			g.drawImage(GameMidlet.imageMgr.getImage(37), vmem[5] - 5,
					vmem[6] + 6, Graphics.LEFT | Graphics.TOP );
		}
		g.setClip(0, 0, scr_width, scr_height);
		// Only the selected entry is drawn; up and down cycle through TITLE_MENU in Proc_Title.
		GraphicsTools.instance.drawString(g, TITLE_MENU[vmem[0]], vmem[5],
				vmem[6] - 8, 0xffffff, 0xaaaaaa, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * 游戏结束
	 * 
	 */
	public void GameOver(byte condition) {
		// The outcome is 0 for a win, 1 when the player falls and 2 when the home base falls. It
		// is stored in vmem[0], which Goto(MAIN_STATE_GAMEOVER) leaves alone, so Draw_Gameover and
		// Proc_Gameover read it later.
		vmem[0] = condition;
		switch (vmem[0]) {
		case 0:
			addGameMessage("摧毁敌军大本营!过关!");
			break;
		case 1:
			addGameMessage("饮恨沙场,游戏结束!");
			break;
		case 2:
			addGameMessage("阵营被攻破,游戏结束!");
			break;
		}
		// 玩家标记为结束状态
		GameMidlet.roleMgr.player.state &= 0xf0ff;
		// The state mask 0xf0ff clears bits 8 to 11, then bit 13 is set and the state counter is
		// set to -1.
		GameMidlet.roleMgr.player.setBit( true, (byte) 13);
		GameMidlet.roleMgr.player.state_cnt = -1;
		Goto(MAIN_STATE_GAMEOVER);
	}

	private void drawTopBar() {
		// 上框
		g.setColor(0x484F30);
		g.fillRect(0, 0, scr_width, TOP_BAR_HEIGHT);
		// 属性管理栏
		Role role = GameMidlet.roleMgr.getPlayer();
		// 文字描述属性
		g.setColor(0xffffff);
		// Shows current hp over the maximum listed in ROLE_HP_DATA for the player's id.
		String string = "命:" + role.hp + "/"
				+ RoleMgr.ROLE_HP_DATA[role.id];
		g.drawString(string, 1, 2, Graphics.LEFT | Graphics.TOP );

		// Frames divided by 8 give seconds. For example, timer 30000 is 3750 s, which is 62 min 30
		// s and is shown as 1.2.30.
		int seconds = timer >> 3;
		int minute = seconds / 60;
		seconds %= 60;
		int hour = minute / 60;
		minute %= 60;
		string = "时:" + hour + "." + minute + "." + seconds;
		g.drawString(string, 110, 2, Graphics.LEFT | Graphics.TOP );
	}

	private void drawBottomBar() {
		// 下框
		g.setColor(0x253801);
		// The bar fills the bottom 32 rows, and the line pairs above and below its 26-pixel strip
		// form a bevelled frame.
		int barPosY = scr_height - BOTTOM_BAR_HEIGHT;
		g.fillRect(0, barPosY, scr_width, BOTTOM_BAR_HEIGHT);
		g.setColor(0x000000);
		g.drawLine(0, barPosY - 1, scr_width, barPosY - 1);
		g.drawLine(0, barPosY + 26, scr_width, barPosY + 26);
		g.setColor(0x9BA566);
		g.drawLine(0, barPosY, scr_width, barPosY);
		g.drawLine(0, barPosY + 25, scr_width, barPosY + 25);
		g.setColor(0x3B6C13);
		g.drawLine(0, barPosY + 1, scr_width, barPosY + 1);
		g.drawLine(0, barPosY + 24, scr_width, barPosY + 24);
		Role role = GameMidlet.roleMgr.getPlayer();
		// 道具管理栏

		// 画道具框
		g.setColor( 0xffff00);
		int itemX = 1;
		int itemY = barPosY + 4;

		// The five item slots are drawn 25 pixels apart at x = 1, 26, 51, 76 and 101, leaving x =
		// 128 for the money display.
		for (int i = 0; i < 5; i++) {

			ItemMgr.drawItem(role.items[i], itemX, itemY);
			itemX += 25;
		}
		// 画金币
		g.setColor(0xffff00);
		g.fillArc(128, barPosY + 6, 10, 10, 0, 360);
		g.setColor(0xbbbb00);
		g.drawArc(130, barPosY + 8, 6, 6, 0, 270);
		g.setColor(0xffffff);
		g.drawString("" + role.mp, 140, barPosY + 4,
				Graphics.LEFT | Graphics.TOP );
		// 画方向指引
		g.setClip(0, scr_height - 6, 10, 6);
		g.drawImage(GameMidlet.imageMgr.getImage(37), 0, scr_height - 12, Graphics.LEFT | Graphics.TOP );
		g.setClip(scr_width - 10, scr_height - 6, 10, 6);
		g.drawImage(GameMidlet.imageMgr.getImage(37), scr_width - 10, scr_height - 12, Graphics.LEFT | Graphics.TOP );
		g.setClip(0, 0, scr_width, scr_height);
	}

	/**
	 * 游戏提示消息
	 * 
	 */
	private void drawGameMessage() {
		// Draws the current ticker on a black band at y = 32 while its count is positive.
		if ((message != null) && (messageCnt > 0)) {
			int y = 32;
			int h = font.getHeight();
			g.setColor(0);
			g.fillRect(0, y, scr_width, h);
			g.setColor(0xffffff);
			g.drawString(message, messageCnt - messageWidth, y,
					Graphics.LEFT | Graphics.TOP );
			messageCnt -= 4;
		} else if (!messageStack.empty()) {
			// A new message is taken only once the previous one has finished. The frame that takes
			// it draws nothing, and because a Stack is used the most recently added waiting
			// message is shown first.
			message = (String) messageStack.pop();
			messageWidth = font.stringWidth(message);
			messageCnt = scr_width + messageWidth;
		}
	}

	/**
	 * 添加游戏简述信息
	 * 
	 */
	public void addGameMessage(String mes) {
		// The message is only queued; drawGameMessage shows it in the game scene.
		messageStack.push(mes);
	}

	/**
	 * 清空游戏消息
	 * 
	 */
	public void clearGameMessage() {
		// Drops both the waiting messages and the one in flight; SetupGame uses this so text from
		// the previous stage does not carry over.
		messageStack.removeAllElements();
		message = null;
		messageWidth = 0;
		messageCnt = 0;
	}

	/**
	 * 绘制提示信息
	 * 
	 */
	private void drawTipMessage() {
		// The tip is drawn centred on a black band at y = 120 and disappears after tipMessageCnt
		// frames.
		if (tipMessage != null) {
			int y = 120;
			int h = font.getHeight();
			g.setColor(0);
			g.fillRect(0, y, scr_width, h);
			g.setColor(0xffffff);
			g.drawString(tipMessage, scr_width >> 1, y, Graphics.TOP | Graphics.HCENTER );
			if (--tipMessageCnt == 0)
				tipMessage = null;
		}
	}

	/**
	 * 添加提示信息
	 * 
	 */
	public void addTipMessage(String mes) {
		// A new tip replaces any tip still showing and restarts its countdown.
		tipMessage = mes;
		// Sixteen frames, which is two seconds at the nominal 8 frames per second.
		tipMessageCnt = GAME_FRAME_PER_SEC * 2;
	}

	/**
	 * 游戏运行
	 * 
	 */
	public void run() {
		// repaint only requests a paint, which happens on the UI thread; the loop ends when the
		// title menu's exit entry clears isRunning.
		while (isRunning) {
			repaint();

			try {
				Thread.sleep(80);
			} catch (InterruptedException ie) {
			}
		}

		// 存储游戏信息
		RecordStore rs = null;
		try {
			// Records 1 to 8 receive STAGE_RECORD and record 9 receives stage_flag, each as 4
			// bytes, in the layout the constructor reads.
			rs = RecordStore.openRecordStore("KS.EVTANEX", true);

			for (int i = 1; i < 9; i++) {
				byte[] data = GameToolkit.getBytes(STAGE_RECORD[i - 1]);
				rs.setRecord(i, data, 0, 4);
			}
			byte[] data = GameToolkit.getBytes(stage_flag);
			rs.setRecord(9, data, 0, 4);
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			GameToolkit.close(rs);
		}
		// Quitting comes only after the store has been closed.
		GameMidlet.quitApp();
	}

	/**
	 * 游戏逻辑处理
	 * 
	 * 
	 */
	public void Proc_GameMain() {

		Role player = GameMidlet.roleMgr.getPlayer();

		// When the player leaves the normal state the camera detaches, starting at the player's
		// current horizontal framing, and it locks on again once the player is back to normal.
		if (player.getState() != Role.ROLE_STATE_NORMAL) {
			// 角色非正常状态时摄像机自由移动
			if (isCameraFixed) {
				isCameraFixed = false;
				freeCameraX = GameMidlet.roleMgr.getPlayer().projectX() -
						currWorldOffsetX;
				freeCameraY = GameMidlet.roleMgr.getPlayer().projectY() -
						(view_height >> 1) ;
			}
		} else {
			// 角色恢复正常状态时锁定摄像机
			if (!isCameraFixed)
				isCameraFixed = true;
		}
		// 打开买卖菜单
		if (isPressed(GAME_EVENT_SOFT2)) {
			// The keys are cleared so the purchase menu does not read the same SOFT2 press as its
			// own exit key.
			Goto(MAIN_STATE_PURCHASE);
			pad_data = 0;
			return;
		}
		// 打开游戏菜单
		if (isPressed(GAME_EVENT_SOFT1)) {
			Goto(MAIN_STATE_MENU);
			// Set after Goto, which does not touch vmem for the menu state, so Proc_Menu starts in
			// phase 0 with the cursor reset.
			vmem[0] = 0;
			pad_data = 0;
			return;
		}
		if (isPressed(GAME_EVENT_KEY3)) {
			// Calling keyReleased consumes the press, so holding 3 toggles the bars only once.
			Role.DRAW_HP_BAR = !Role.DRAW_HP_BAR;
			keyReleased( Canvas.KEY_NUM3);
		}

		if (isCameraFixed && !player.isBitON( (byte) 10)) {
			// 技能使用
			if (isPressed(GAME_EVENT_MANA)) {
				// Key 5 activates every armour item in the five slots at once; key 1 below does
				// the same for props.
				for (int i = 0; i < 5; i++) {
					if (player.items[i] != null && ItemMgr.isVisor(player.items[i])) {
						player.items[i].action(player, player.target);
					}
				}
				// Clearing the bit makes one press fire the skill once.
				keyReleased( Canvas.KEY_NUM5);
			}
			// 道具使用
			if (isPressed(GAME_EVENT_KEY1)) {
				for (int i = 0; i < 5; i++) {
					if ((player.items[i] != null) && ItemMgr.isProp(player.items[i])) {
						player.items[i].action(player, player.target);
					}
				}

				keyReleased( Canvas.KEY_NUM1);
			}
			// 角色缺省为静止
			player.setWalk(false);
			// 移动
			if (isPressed(GAME_EVENT_UP))
				player.setWalkDirection(Role.ROLE_WALKDIR_UP);
			else if (isPressed(GAME_EVENT_DOWN))
				player.setWalkDirection(Role.ROLE_WALKDIR_DOWN);
			else if (isPressed(GAME_EVENT_LEFT))
				player.setWalkDirection(Role.ROLE_WALKDIR_LEFT);
			else if (isPressed(GAME_EVENT_RIGHT))
				player.setWalkDirection(Role.ROLE_WALKDIR_RIGHT);
		}

		// 自由视点移动
		else {
			// Only one axis moves per frame, with priority up, down, left, right, and the result
			// is clamped to the same bounds Draw_GameMain uses.
			int SCROLL_SPEED = 5;
			if (isPressed(GAME_EVENT_UP)) {
				freeCameraY -= SCROLL_SPEED;
			} else if (isPressed(GAME_EVENT_DOWN)) {
				freeCameraY += SCROLL_SPEED;
			} else if (isPressed(GAME_EVENT_LEFT)) {
				freeCameraX -= SCROLL_SPEED;
			} else if (isPressed(GAME_EVENT_RIGHT)) {
				freeCameraX += SCROLL_SPEED;
			}
			freeCameraX = Math.max(0, freeCameraX);
			freeCameraX = Math.min(GameMidlet.map.map_width_pixel_render - view_width,
					freeCameraX);
			freeCameraY = Math.max(0 - 
					MapMgr.STAGE_BG_DATA[0], freeCameraY);
			freeCameraY = Math.min(GameMidlet.map.map_height_pixel_render - view_height,
					freeCameraY);
		}
		// 更新Sprite
		GameMidlet.roleMgr.update();

		// 定时升级. Draw_Gameover runs this with the timer stopped, so the timed events wait for the
		// main scene.
		if (main_state == MAIN_STATE_GAMEMAIN && timer % MapMgr.STAGE_BG_DATA[7] == 0) {
			// NPC upgrades fire on every frame where timer is a multiple of STAGE_BG_DATA[7].
			GameMidlet.roleMgr.upgradeNPC();
		}

		// 官府拨饷
		if (main_state == MAIN_STATE_GAMEMAIN && timer % MapMgr.STAGE_BG_DATA[9] == 0) {
			// Pay of STAGE_BG_DATA[10] arrives every STAGE_BG_DATA[9] frames; because timer
			// restarts at 1, the first payment comes at frame STAGE_BG_DATA[9].
			player.mp += MapMgr.STAGE_BG_DATA[10];
			addGameMessage( "官府发放饷银" + MapMgr.STAGE_BG_DATA[10] + "两!");
		}

		// AI决策(每4帧一次)
		if ((timer & 3) == 0) {
			// AI runs only on frames where timer is divisible by 4, and only for roles in the
			// normal state.
			for (int i = 0; i < GameMidlet.roleMgr.sprites.size(); i++) {
				Role r = (Role) GameMidlet.roleMgr.sprites.elementAt(i);
				if (r.getState() == Role.ROLE_STATE_NORMAL)
					AI.Action(r);
			}
		}
	}

	/**
	 * 道具买卖逻辑
	 * 
	 */
	public void Proc_Purchase() {

		// The blink counter for the list arrows wraps at 256.
		vmem[10] = (vmem[10] + 1) & 0xff;

		switch (vmem[0]) {
		case 0:
			// The menu cursor is held within 0..2 with no wrap-around.
			if (isPressed(GAME_EVENT_UP) && vmem[1] > 0)
				vmem[1]--;

			if (isPressed(GAME_EVENT_DOWN) && vmem[1] < PURCHASE_MENU.length - 1)
				vmem[1]++;

			// SOFT2 leaves straight back to the game from the top menu.
			if (isPressed(GAME_EVENT_SOFT2)) {
				Goto(MAIN_STATE_GAMEMAIN);
				return;
			}
			// SOFT1 or key 5 confirms: row 0 opens buying and row 1 opens selling, each with the
			// cursor reset, and row 2 returns to the game.
			if (isPressed(GAME_EVENT_SOFT1) || isPressed(GAME_EVENT_MANA)) {
				if (vmem[1] == 0) {
					vmem[0] = 1;
					vmem[1] = 0;
				} else if (vmem[1] == 1) {
					vmem[0] = 2;
					vmem[1] = 0;
				} else if (vmem[1] == 2)
					Goto(MAIN_STATE_GAMEMAIN);
			}
			break;
		// 买
		case 1:
			// Goto(MAIN_STATE_PURCHASE) resets vmem[0..2] and vmem[10], so the next frame shows
			// the top menu with the cursor on row 0.
			if ( isPressed(GAME_EVENT_SOFT2))
				Goto(MAIN_STATE_PURCHASE);
			if (isPressed(GAME_EVENT_UP) && vmem[1] > 0)
				vmem[1]--;
			// The highest cursor value, 23, matches the last row the buy list window can show.
			if (isPressed(GAME_EVENT_DOWN) && vmem[1] < 23)
				vmem[1]++;
			// 左右切换类别
			if (isPressed(GAME_EVENT_LEFT)) {
				// Left jumps to the first item of the previous category and right to the first
				// item of the next; at the first or last category the cursor stays put.
				if (vmem[1] >= ItemMgr.PROP_ITEM_MIN)
					vmem[1] = ItemMgr.VISOR_ITEM_MIN;
				else if (vmem[1] >= ItemMgr.VISOR_ITEM_MIN)
					vmem[1] = 0;
			} else if (isPressed(GAME_EVENT_RIGHT)) {
				if (vmem[1] < ItemMgr.VISOR_ITEM_MIN)
					vmem[1] = ItemMgr.VISOR_ITEM_MIN;
				else if (vmem[1] < ItemMgr.PROP_ITEM_MIN)
					vmem[1] = ItemMgr.PROP_ITEM_MIN;
			} else if (isPressed(GAME_EVENT_SOFT1) || isPressed(GAME_EVENT_MANA)) {
				// Checks are made in order: money, a second armour, a second prop, then a full
				// inventory. The free slot found in vmem[4] is 5 when all five slots are taken.
				Role role = GameMidlet.roleMgr.getPlayer();
				Item[] items = role.items;
				// 查找空余位置
				for (vmem[4] = 0; vmem[4] < 5
						&& items[vmem[4]] != null; vmem[4]++)
					;
				// 资金判断
				if (role.mp < ItemMgr.ITEM_ATTRIBUTE[vmem[1]][0]) {
					addTipMessage("资金不足!");
					break;
				}
				// 装备(铠甲,道具)重复购买判断
				if (vmem[1] >= ItemMgr.VISOR_ITEM_MIN && vmem[1] < ItemMgr.VISOR_ITEM_MAX) {// 铠甲
					// Only one armour may be owned; the prop check below limits props to one in
					// the same way.
					for (vmem[9] = 0; vmem[9] < 5; vmem[9]++) {
						if (items[vmem[9]] != null && ItemMgr.isVisor(items[vmem[9]])) {
							addTipMessage("不能重复购买护甲!");
							return;
						}
					}
				}
				if (vmem[1] >= ItemMgr.PROP_ITEM_MIN && vmem[1] < ItemMgr.PROP_ITEM_MAX) {// 道具
					for (vmem[9] = 0; vmem[9] < 5; vmem[9]++) {
						if (items[vmem[9]] != null && ItemMgr.isProp(items[vmem[9]])) {
							addTipMessage("只能拥有一个道具!");
							return;
						}
					}
				}
				if (vmem[4] == 5) {
					addTipMessage("没有空余位置!");
					break;
				}
				// Money is taken before equipping, and the item goes into the first free slot
				// found above.
				role.mp -= ItemMgr.ITEM_ATTRIBUTE[vmem[1]][0];
				GameMidlet.roleMgr.equipItem(role, vmem[4], (short) vmem[1]);
				addTipMessage("获得" + ItemMgr.ITEM_INFO[vmem[1]][0] + "!");
			}
			break;
		// 卖
		case 2:
			if ( isPressed(GAME_EVENT_SOFT2))
				Goto(MAIN_STATE_PURCHASE);
			if (isPressed(GAME_EVENT_UP) && vmem[1] > 0)
				vmem[1]--;

			// The sell cursor runs over the five slots, 0 to 4.
			if (isPressed(GAME_EVENT_DOWN) && vmem[1] < 4)
				vmem[1]++;
			if (isPressed(GAME_EVENT_MANA) ||
					isPressed(GAME_EVENT_SOFT1)) {
				Item item = GameMidlet.roleMgr.getPlayer().items[vmem[1]];
				if (item != null) {
					if (ItemMgr.isVisor(item)) {
						// An armour or prop that is still acting cannot be sold.
						if (((VisorItem) item).acting) {
							addTipMessage("使用中!无法卖出!");
							break;
						}
					} else if (ItemMgr.isProp(item) && ((PropItem) item).acting) {
						addTipMessage("使用中!无法卖出!");
						break;
					}
					// The item reference was taken before unequipping, so its id is still
					// available for the refund of half its price.
					GameMidlet.roleMgr.unequipItem(GameMidlet.roleMgr.getPlayer(), vmem[1]);
					GameMidlet.roleMgr.getPlayer().mp += (ItemMgr.ITEM_ATTRIBUTE[item.getItemID()][0] >> 1);
					addTipMessage("卖出" + ItemMgr.ITEM_INFO[item.getItemID()][0] + ",获得"
							+ (ItemMgr.ITEM_ATTRIBUTE[item.getItemID()][0] >> 1) + "金币!");
				}
			}
			break;
		}
	}

	/**
	 * 游戏菜单
	 * 
	 */
	public void Proc_Menu() {

		// vmem[0] is the menu phase. 0 opens the box with the cursor reset, 1 reopens it keeping
		// the cursor (the help text may have left its scroll row in params[3]), and 2 handles the
		// chosen row.
		if (vmem[0] < 2) {
			// The message box is set up through GraphicsTools.instance before every
			// Goto(MAIN_STATE_SHOWTEXT), and params[4] is read back below as the chosen row.
			GraphicsTools.instance.params[1] = MAIN_STATE_MENU;
			GraphicsTools.instance.params[0] = MAIN_STATE_GAMEMAIN;
			GraphicsTools.instance.params[2] = 1;
			GraphicsTools.instance.params[3] = 0;
			if (vmem[0] == 0)
				GraphicsTools.instance.params[4] = 0;
			GraphicsTools.instance.title = "功能选单";
			GraphicsTools.instance.content = new String[] { "" };
			GraphicsTools.instance.choice = GAME_MENU;
			// Goto(MAIN_STATE_SHOWTEXT) zeroes vmem[0], so phase 2 must be set after it; when the
			// box hands control back to this state, the chosen row is handled.
			Goto(MAIN_STATE_SHOWTEXT);
			vmem[0] = 2;
		} else {
			// 返回游戏
			if (GraphicsTools.instance.params[4] == 0)
				Goto(MAIN_STATE_GAMEMAIN);
			// 处理声音状态
			else if ( GraphicsTools.instance.params[4] == 1) {
				// The sound label is kept the same in both menus by rewriting the shared static
				// arrays.
				if (GAME_MENU[1].equals("声音开")) {
					GAME_MENU[1] = "声音关";
					TITLE_MENU[4] = "声音关";
				} else {
					GAME_MENU[1] = "声音开";
					TITLE_MENU[4] = "声音开";
				}
				GameMidlet.sound.Switch();
				// Phase 1 reopens the menu on the next frame with the cursor left on the sound
				// row.
				vmem[0] = 1;
			}
			// 游戏帮助
			else if ( GraphicsTools.instance.params[4] == 2) {
				GraphicsTools.instance.params[1] = -1;
				GraphicsTools.instance.params[0] = MAIN_STATE_MENU;
				GraphicsTools.instance.params[2] = 0;
				GraphicsTools.instance.params[3] = 0;
				GraphicsTools.instance.title = HELP_TITLE;
				GraphicsTools.instance.content = HELP_TEXT;
				Goto(MAIN_STATE_SHOWTEXT);
				// After Goto, which resets vmem[0]: the menu comes back keeping the cursor.
				vmem[0] = 1;
			}
			// 返回主菜单
			else if ( GraphicsTools.instance.params[4] == 3) {
				// Game data is released before the title screen loads its images.
				DestroyGame();
				Goto(MAIN_STATE_TITLE);
			}
		}
	}

	/**
	 * 主标题菜单
	 * 
	 */
	public void Proc_Title() {

		// Input is ignored for the first 10 frames after entering the title, which Goto starts at
		// 0. The same counter drives the arrow blink.
		vmem[1]++;
		if (vmem[1] <= 10)
			return;
		
		// Up and down wrap around, so up on entry 0 moves to entry 5.
		if (isPressed(GAME_EVENT_UP)) {
			if (vmem[0] > 0)
				vmem[0]--;
			else
				vmem[0] = TITLE_MENU.length - 1;
		} else if (isPressed(GAME_EVENT_DOWN)) {
			if (vmem[0] < TITLE_MENU.length - 1)
				vmem[0]++;
			else
				vmem[0] = 0;
		} else if (isPressed(GAME_EVENT_MANA)) {
			switch (vmem[0]) {
			// 初踏征程
			case 0:
				// A new game always starts at stage 0, after an intro box.
				SetupGame(0);
				Goto(MAIN_STATE_STAGEINTRO);
				break;
			// 再续前传
			case 1:
				// Lists stages 0 through stage_flag; for example stage_flag 2 gives three entries.
				// Because the row index equals the stage number, Proc_StageSelector can pass
				// params[4] straight to SetupGame.
				GraphicsTools.instance.params[1] = MAIN_STATE_STAGESELECTOR;
				GraphicsTools.instance.params[0] = MAIN_STATE_TITLE;
				GraphicsTools.instance.params[2] = 1;
				GraphicsTools.instance.params[3] = 0;
				GraphicsTools.instance.params[4] = 0;
				GraphicsTools.instance.title = "再续前传";
				GraphicsTools.instance.content = new String[] {"请选择关卡:" };
				String[] stages = new String[stage_flag + 1];
				for (int i = 0; i <= stage_flag; i++)
					stages[i] = STAGE_HEAD[i][0] + " " + STAGE_HEAD[i][1];
				GraphicsTools.instance.choice = stages;
				Goto(MAIN_STATE_SHOWTEXT);
				break;
			// 青史留名
			case 2:
				GraphicsTools.instance.params[1] = -1;
				GraphicsTools.instance.params[0] = MAIN_STATE_TITLE;
				GraphicsTools.instance.params[2] = 0;
				GraphicsTools.instance.params[3] = 0;
				GraphicsTools.instance.title = "名留青史";
				// Eleven rows: a heading, four best times, a blank row, a heading and four kill
				// counts. A stored 0 is shown as no record.
				String[] records = new String[STAGE_CNTS * 2 + 3];
				records[0] = "-通关时间-";
				for (int i = 0; i < STAGE_CNTS; i++) {
					if ( STAGE_RECORD[i] != 0) {
						// Times are stored as frames and converted the same way as the top-bar
						// clock.
						int seconds = STAGE_RECORD[i] >> 3;
						int minute = seconds / 60;
						seconds %= 60;
						int hour = minute / 60;
						minute %= 60;
						records[i + 1] = "第" + (i + 1) + "关 " + hour + "时" + minute + "分"
								+ seconds + "秒";
					} else
						records[i + 1] = "第" + (i + 1) + "关 <无记录>";
				}
				records[STAGE_CNTS + 1] = "";
				records[STAGE_CNTS + 2] = "-杀敌总数-";
				for (int i = 0; i < STAGE_CNTS; i++) {
					if ( STAGE_RECORD[i + STAGE_CNTS] != 0)
						records[i + STAGE_CNTS + 3] = "第" + (i + 1) + "关 "
								+ STAGE_RECORD[i + STAGE_CNTS] + "人斩";
					else
						records[i + STAGE_CNTS + 3] = "第" + (i + 1) + "关 <无记录>";
				}
				GraphicsTools.instance.content = records;
				Goto(MAIN_STATE_SHOWTEXT);
				break;
			// 游戏帮助
			case 3:
				GraphicsTools.instance.params[1] = -1;
				GraphicsTools.instance.params[0] = MAIN_STATE_TITLE;
				GraphicsTools.instance.params[2] = 0;
				GraphicsTools.instance.params[3] = 0;
				GraphicsTools.instance.title = HELP_TITLE;
				GraphicsTools.instance.content = HELP_TEXT;
				Goto(MAIN_STATE_SHOWTEXT);
				break;
			// 声音开关
			case 4:
				if (GAME_MENU[1].equals("声音开")) {
					GAME_MENU[1] = "声音关";
					TITLE_MENU[4] = "声音关";
				} else {
					GAME_MENU[1] = "声音开";
					TITLE_MENU[4] = "声音开";
				}
				GameMidlet.sound.Switch();
				break;
			// 卸甲归田
			case 5:
				// Ending the run loop makes run save the records and quit.
				isRunning = false;
				break;
			}
		}
	}

	public void Proc_StageSelector() {
		// The chosen row of the stage list is used directly as the stage number.
		SetupGame( GraphicsTools.instance.params[4]);
		Goto(MAIN_STATE_STAGEINTRO);
	}

	/**
	 * Builds the three result lines and updates the stage's records. A time counts as a record
	 * when it is faster or when no time was stored (0); kills count when they are higher. Either
	 * one sets the record line.
	 */
	private String[] recordCheck(int stage) {
		// 完成任务记入信息
		String[] str = new String[3];
		// 游戏耗时
		int seconds = timer >> 3;
		int minute = seconds / 60;
		seconds %= 60;
		int hour = minute / 60;
		minute %= 60;
		// 任务完成简介
		str[0] = "用时: " + hour + "时" + minute + "分" + seconds + "秒";
		str[1] = "杀敌: " + GameMidlet.roleMgr.killed + "人斩!";
		str[2] = "";
		// For example, a stored 1200 frames against a run of 1000 replaces the stored time with
		// 1000.
		if (timer < STAGE_RECORD[stage] || STAGE_RECORD[stage] == 0) {
			str[2] = "破纪录!";
			STAGE_RECORD[stage] = timer;
		}
		if (GameMidlet.roleMgr.killed > STAGE_RECORD[stage + STAGE_CNTS]) {
			str[2] = "破纪录!";
			STAGE_RECORD[stage + STAGE_CNTS] = GameMidlet.roleMgr.killed;
		}
		return str;
	}

	/**
	 * 游戏结束
	 * 
	 */
	public void Proc_Gameover() {
		// Waits until the count passes 24 frames before showing the result box.
		vmem[9]++;
		if (vmem[9] > GAME_FRAME_PER_SEC * 3) {
			// recordCheck runs before SetupGame, because SetupGame resets timer to 1 and the
			// finished stage's time would be lost.
			if (vmem[0] == 0) {// 下一关
				// 完成任务记入信息
				String[] str = recordCheck(GameMidlet.map.stage);
				// 通关和显示分数
				if (GameMidlet.map.stage < (STAGE_CNTS - 1)) {
					// Stages 0 to 2 lead on to the next stage's intro; the last stage instead
					// shows the final box and returns to the title.
					SetupGame(GameMidlet.map.stage + 1);
					if (stage_flag < GameMidlet.map.stage)
						stage_flag = GameMidlet.map.stage;
					GraphicsTools.instance.params[1] = MAIN_STATE_STAGEINTRO;
					GraphicsTools.instance.params[0] = MAIN_STATE_TITLE;
					GraphicsTools.instance.params[2] = 0;
					GraphicsTools.instance.params[3] = 0;
					GraphicsTools.instance.title = "胜利!";
					// The shared PASS_INFO rows 1 to 3 are overwritten with this run's results
					// before the box shows them.
					PASS_INFO[0][1] = str[0];
					PASS_INFO[0][2] = str[1];
					PASS_INFO[0][3] = str[2];
					GraphicsTools.instance.content = PASS_INFO[0];
					Goto(MAIN_STATE_SHOWTEXT);
				} else {
					GraphicsTools.instance.params[1] = -1;
					GraphicsTools.instance.params[0] = MAIN_STATE_TITLE;
					GraphicsTools.instance.params[2] = 0;
					GraphicsTools.instance.params[3] = 0;
					GraphicsTools.instance.title = "通关!";
					PASS_INFO[1][1] = str[0];
					PASS_INFO[1][2] = str[1];
					PASS_INFO[1][3] = str[2];
					GraphicsTools.instance.content = PASS_INFO[1];
					Goto(MAIN_STATE_SHOWTEXT);
				}
			} else if (vmem[0] == 1 || vmem[0] == 2) {// 饮恨沙场
				// On either loss the same stage is set up again, and the box leads back into play.
				SetupGame(GameMidlet.map.stage);
				GraphicsTools.instance.params[1] = MAIN_STATE_GAMEMAIN;
				GraphicsTools.instance.params[0] = MAIN_STATE_TITLE;
				GraphicsTools.instance.params[2] = 0;
				GraphicsTools.instance.params[3] = 0;
				GraphicsTools.instance.title = "失败!";
				GraphicsTools.instance.content = PASS_INFO[2];
				Goto(MAIN_STATE_SHOWTEXT);
			}
		}
	}

	/**
	 * 关卡介绍
	 * 
	 */
	public void Proc_StageIntro() {
		// The intro text is the STAGE_HEAD entry for the loaded stage, and the title differs only
		// for stage 0.
		GraphicsTools.instance.params[1] = MAIN_STATE_GAMEMAIN;
		GraphicsTools.instance.params[0] = MAIN_STATE_TITLE;
		GraphicsTools.instance.params[2] = 0;
		GraphicsTools.instance.params[3] = 0;
		GraphicsTools.instance.title = 
				GameMidlet.map.stage == 0 ? "-新的征程-" : "-继续征程-";
		GraphicsTools.instance.content = STAGE_HEAD[GameMidlet.map.stage];
		Goto(MAIN_STATE_SHOWTEXT);
	}

	/**
	 * 游戏状态转换
	 * 
	 */
	public void Goto(byte dest_state) {

		// Leaving the title or the flash drops their image array so the images can be collected.
		switch (main_state) {
		case MAIN_STATE_TITLE:
			vimage = null;
			break;
		case MAIN_STATE_FLASH:
			vimage = null;
			break;
		}

		switch (dest_state) {
		// 游戏主场景
		case MAIN_STATE_GAMEMAIN:
			// Starts the stage's music track taken from STAGE_BG_DATA[11].
			GameMidlet.sound.Play(MapMgr.STAGE_BG_DATA[11],-1);
			break;
		// 购买场景
		case MAIN_STATE_PURCHASE:

			// The purchase state always opens on the top menu with the cursor on row 0 and a fresh
			// blink counter.
			vmem[0] = 0;
			vmem[1] = 0;
			vmem[2] = 0;
			vmem[10] = 0;
			break;
		// 游戏结束
		case MAIN_STATE_GAMEOVER:
			// Only the frame count is reset; vmem[0] keeps the outcome that GameOver stored.
			vmem[9] = 0;
			break;
		// 主菜单
		case MAIN_STATE_TITLE:
			vmem[0] = 0;
			vmem[1] = 0;

			// A failed load is only printed, which leaves that entry null.
			vimage = new Image[2];
			try {
				vimage[0] = Image.createImage("/res/title1.png");
				vimage[1] = Image.createImage("/res/title2.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// main_state still holds the old state here, so music starts only on the first arrival
			// from the flash screen.
			if (main_state == MAIN_STATE_FLASH)
				GameMidlet.sound.Play( GameToolkit.random( 2), -1);
			break;
		// 信息展示
		case MAIN_STATE_SHOWTEXT:
			// Callers that need vmem[0] in the next state set it after this call, as Proc_Menu
			// does.
			vmem[0] = 0;
			break;
		// 关卡介绍
		case MAIN_STATE_STAGEINTRO:
			break;
		// 关卡选择
		case MAIN_STATE_STAGESELECTOR:
			break;
		// 起始动画
		case MAIN_STATE_FLASH:
			vmem[0] = 0;
			vmem[1] = 0;
			// A one-slot array for the logos, filled lazily by Draw_Flash.
			vimage = new Image[1];
			break;
		}
		// Updated last, so both switches above can compare against the state being left.
		main_state = dest_state;
	}

	/**
	 * 初始化游戏信息
	 * 
	 */
	public void SetupGame(int stage_num) {
		// A view 128 pixels wide or less uses offset 44, and a wider one uses 66.
		if (view_width <= 128)
			cameraXPosition = 44;
		else
			cameraXPosition = 66;

		// Target and current offsets start equal, so the camera does not ease at stage start.
		destWorldOffsetX = cameraXPosition;
		currWorldOffsetX = cameraXPosition;
		clearGameMessage();
		GameMidlet.roleMgr.clear();
		GameMidlet.map.loadStage((byte) stage_num);
		// Starting at 1 keeps the first frame off the timer-multiple checks in Proc_GameMain
		// whenever their divisors exceed 1.
		timer = 1;
	}

	/**
	 * 清除游戏数据
	 * 
	 */
	public void DestroyGame() {
		// Clears the roles and the map; it is called when leaving a game from the menu for the
		// title.
		GameMidlet.roleMgr.clear();
		GameMidlet.map.clear();
	}
}
