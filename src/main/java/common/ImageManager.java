/*
 * Loads numbered PNGs from /res into a fixed array once, at construction, and hands them out by
 * index through getImage. A second pool of IMAGE_POOL_SIZE slots is cleared by releaseAll.
 * getPoolImage maps an index to a slot by modulo and decodes the image from data at offset/len
 * whenever another index holds that slot.
 */
package common;

import javax.microedition.lcdui.Image;

public class ImageManager {

	public final static int STAGE_TITLE = 0; //第0阶段使用的资源

	public final static int STAGE_GAME = 1; //第1阶段使用的资源

	final int IMAGE_NUM = 74; //图片数量
	final int IMAGE_POOL_SIZE = 0; //图片池大小

	Image[] img; //内存中全局图片
	Image[] poolImg; //图片池

	int[] mark; //标记图片池位置存储的图片

	byte[] data = new byte[0];

	final int[] len = {}; //每张图片的长度
	final int[] offset = {}; //每张图片的偏移量

	public ImageManager() {

		img = new Image[IMAGE_NUM];
		poolImg = new Image[IMAGE_POOL_SIZE];

		mark = new int[IMAGE_POOL_SIZE];

		releaseAll();

		loadStage();

	}

	/**
	   加载全部图片资源（跳过第20张）
	 */
	public void loadStage() {
		try {
			for (int i = 0; i < IMAGE_NUM; ++i) {

				// Index 20 is never loaded, so img[20] stays null.
				if (i != 20) {

					try {
						// A failed image is logged and left null, and the loop goes on to the next
						// index.
						img[i] =
								Image.createImage("/res/" + i + ".png");
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	   释放图片池中所有图片
	 */
	void releaseAll() {
		for (int i = 0; i < IMAGE_POOL_SIZE; ++i) {

			releaseOne(i);
		}
		System.gc();
	}

	/**
	   释放图片池中的一个位置
	   @param tag 图片池位置
	 */
	void releaseOne(int tag) {

		poolImg[tag] = null;
		mark[tag] = -1;
	}

	/**
	   读取图片池中的图片，位置被其他图片占用则释放原来的
	 */
	protected Image getPoolImage(int index) {

		try {
			int tag = index % IMAGE_POOL_SIZE;

			if (mark[tag] == index) {

				return poolImg[tag];
			} else {

				releaseOne(tag);
				poolImg[tag] =
						Image.createImage(data, offset[index], len[index]);
				mark[tag] = index;

				return poolImg[tag];
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	   取图片
	   @param index 图片索引
	 */
	public Image getImage(int index) {

		// This returns null for index 20 and for any image that failed to load.
		return img[index];

	}

}
