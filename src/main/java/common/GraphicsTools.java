/*
 * A singleton that holds a screen shake, outlined text and a modal message box. The caller fills
 * title, content, choice and params, then each frame calls updateMessageBox for keys and
 * drawMessageBox to render. params[0] and params[1] are the states that Goto is sent to by the two
 * soft keys, with -1 meaning no button. params[2] picks text-only (0) or text plus choices (1),
 * params[3] is the first visible row, and params[4] is the highlighted choice.
 */
package common;

import evtanex.GameCanvas;
import evtanex.GameMidlet;

import javax.microedition.lcdui.Graphics;

public class GraphicsTools {
	public static GraphicsTools instance = new GraphicsTools();

	/**
	 * The number of frames of shake left; set it positive to start a shake, and shockScreen counts
	 * it down by one per call.
	 */
	public short shock_timer;

	private GraphicsTools() {
		shock_timer = 0;
		ROW_CNT = 7;
		ROW_HEIGHT = 18;
	}

	public final byte[][] SHOCK_DATA = { { 0, 2 }, { 0, -2 }, { 0, 2 },
			{ 0, -2 } };

	/**
	 * Call this before drawing the frame, since translate shifts every later draw. Masking the
	 * timer with 3 cycles through the four rows, so the y offset alternates +2 and -2.
	 */
	public void shockScreen(Graphics g) {
		if (shock_timer > 0) {
			g.translate(SHOCK_DATA[shock_timer & 3][0],
					SHOCK_DATA[shock_timer & 3][1]);
			shock_timer--;
		}
	}

	/**
	 * The text is drawn four times in c2, shifted one pixel left, right, down and up, then once in
	 * c1 on top, which gives c1 text with a c2 outline.
	 */
	public void drawString(Graphics g, String str, int x, int y, int c1,
			int c2, int anchor) {
		g.setColor(c2);
		g.drawString(str, x + 1, y, anchor);
		g.drawString(str, x - 1, y, anchor);
		g.drawString(str, x, y + 1, anchor);
		g.drawString(str, x, y - 1, anchor);
		g.setColor(c1);
		g.drawString(str, x, y, anchor);
	}

	// ###################对话框############################

	public int params[] = new int[5];
	public String title;
	public String content[];
	public String choice[];
	/**
	 * The list area shows at most ROW_CNT rows (7) of ROW_HEIGHT pixels (18) each; both are set in
	 * the constructor.
	 */
	final int ROW_CNT;
	final int ROW_HEIGHT;

	public void drawMessageBox(Graphics g, int timer) {
		int width = GameCanvas.instance.scr_width;
		int height = GameCanvas.instance.scr_height;
		int rows = 0;
		// Choices count as rows only in choice mode, and rows bounds the down scroll arrow.
		if (params[2] == 0) {
			rows = content.length;
		} else {
			rows = content.length + choice.length;
		}

		g.setColor(GameCanvas.GAME_COLORS[0]);
		g.fillRect(0, 0, width, height);
		g.setColor(GameCanvas.GAME_COLORS[2]);
		g.drawRect(0, 0, width - 1, height - 1);

		// The left button is drawn only when params[1] has a target, matching SOFT1 and MANA in
		// updateMessageBox.
		if (params[1] != -1) {// 确定
			g.setColor(GameCanvas.GAME_COLORS[2]);
			g.drawRect(0, height - 24, 40, 23);
			g.fillRect(2, height - 22, 37, 20);
			GraphicsTools.instance.drawString(g, "确定", 20, height - 4,
					GameCanvas.GAME_COLORS[3], GameCanvas.GAME_COLORS[4],
					Graphics.BOTTOM | Graphics.HCENTER);
		}
		// The right button goes with params[0] and SOFT2.
		if (params[0] != -1) {
			g.setColor(GameCanvas.GAME_COLORS[2]);
			g.drawRect(width - 41, height - 24, 40, 23);
			g.fillRect(width - 39, height - 22, 37, 20);
			GraphicsTools.instance.drawString(g, "取消", width - 20, height - 4,
					GameCanvas.GAME_COLORS[3], GameCanvas.GAME_COLORS[4],
					Graphics.BOTTOM | Graphics.HCENTER);
		}
		// 画框
		g.drawImage(GameMidlet.imageMgr.getImage(36), 0, 0,
				Graphics.TOP | Graphics.LEFT);
		g.drawImage(GameMidlet.imageMgr.getImage(36), width, 0,
				Graphics.TOP | Graphics.RIGHT);
		// The clip limits the centered copy of image 36 to a 40-pixel strip; its height is taken
		// from the image's width.
		g.setClip((width >> 1) - 20, 0, 40, GameMidlet.imageMgr.getImage(36)
				.getWidth());
		g.drawImage(GameMidlet.imageMgr.getImage(36), (width >> 1), 0,
				Graphics.TOP | Graphics.HCENTER);
		g.setClip(0, 0, width, height);
		int drawX = width / 2;
		int drawY = 4;
		if (title != null) {
		
			drawString(g, title, drawX, drawY, GameCanvas.GAME_COLORS[5],
					GameCanvas.GAME_COLORS[6], Graphics.TOP | Graphics.HCENTER);
		}
		g.setColor(0xff0000);

		// blinking scroll arrows
		if (params[3] > 0 && (timer & 0xc) != 0) {
			g.setClip(width - 20, 35, 10, 6);
			g.drawImage(GameMidlet.imageMgr.getImage(37), width - 20, 35,
					Graphics.LEFT | Graphics.TOP);
		}
		// Both arrows blink: (timer & 0xc) is zero on 4 of every 16 frames (timer 0-3 hidden, 4-15
		// shown). The down arrow needs rows below the window, e.g. with rows 10 and params[3] 3,
		// 3+7 is not below 10, so it is hidden.
		if (params[3] + ROW_CNT < rows && (timer & 0xc) != 0) {
			g.setClip(width - 20, 140, 10, 6);
			g.drawImage(GameMidlet.imageMgr.getImage(37), width - 20, 134,
					Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(0, 0, width, height);
		drawX = 20;
		drawY = 30;
		// i runs on from the content loop into the choice loop, so text and choices share one
		// window of ROW_CNT rows starting at params[3].
		int i = params[3];
		g.setColor(0);
		for (; i < content.length && i - params[3] < ROW_CNT; i++) {
			drawString(g, content[i], width >> 1, drawY,
					GameCanvas.GAME_COLORS[7], GameCanvas.GAME_COLORS[8],
					Graphics.HCENTER | Graphics.TOP);
			drawY += ROW_HEIGHT;
		}
		if (params[2] == 1) {
			drawY += 8;
			// Row i maps to choice i - content.length. The loop stops when the window is full or
			// the choices run out.
			for (; (i - params[3]) < ROW_CNT && i >= content.length && i < rows; i++) {
				// Only the choice equal to params[4] gets the filled highlight bar and the
				// highlight colors.
				if ((i - content.length) == params[4]) {
					g.setColor(GameCanvas.GAME_COLORS[13]);
					g.fillRect(1,  drawY - 1, width - 2, ROW_HEIGHT);
					drawString(g, choice[i - content.length], width >> 1,
							drawY, GameCanvas.GAME_COLORS[11],
							GameCanvas.GAME_COLORS[12],
							Graphics.HCENTER | Graphics.TOP);
				} else {
					drawString(g, choice[i - content.length], width >> 1,
							drawY, GameCanvas.GAME_COLORS[9],
							GameCanvas.GAME_COLORS[10],
							Graphics.HCENTER | Graphics.TOP);
				}
				drawY += ROW_HEIGHT;
			}
		}
	}

	/**
	 * The soft-key targets are cast to byte before Goto, so they must fit in a byte.
	 */
	public void updateMessageBox(int timer) {
		if (GameCanvas.instance.isPressed(GameCanvas.GAME_EVENT_SOFT1)
				|| GameCanvas.instance.isPressed(GameCanvas.GAME_EVENT_MANA)) {
			if (params[1] != -1)
				GameCanvas.instance.Goto((byte) params[1]);
		}
		if (GameCanvas.instance.isPressed(GameCanvas.GAME_EVENT_SOFT2)) {
			if (params[0] != -1)
				GameCanvas.instance.Goto((byte) params[0]);
		}
		// In text mode Up and Down scroll params[3]. In choice mode they move params[4] within
		// 0..choice.length-1 and leave params[3] unchanged.
		if (GameCanvas.instance.isPressed(GameCanvas.GAME_EVENT_UP)) {
			if (params[2] == 0) {
				if (params[3] > 0)
					params[3]--;
			} else {
				if (params[4] > 0)
					params[4]--;
			}
		}
		if (GameCanvas.instance.isPressed(GameCanvas.GAME_EVENT_DOWN)) {
			if (params[2] == 0) {
				// Scrolling stops once the last content line is at the bottom of the window: with
				// 10 lines, params[3] reaches at most 3.
				if (params[3] + ROW_CNT < content.length)
					params[3]++;
			} else {
				if (params[4] < choice.length - 1)
					params[4]++;
			}
		}
	}

}
