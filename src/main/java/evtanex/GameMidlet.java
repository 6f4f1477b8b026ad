package evtanex;

import common.ImageManager;
import common.KSSound;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏MIDlet主类
 * 负责游戏的启动、暂停和销毁
 */
public class GameMidlet extends MIDlet 
{
    static GameMidlet instance;
    public static RoleMgr roleMgr;
    public static ImageManager imageMgr;
    public static MapMgr map;
    public static KSSound sound;

    GameCanvas displayable = new GameCanvas();
    Thread loop;

    public GameMidlet() {
        // quitApp reaches the MIDlet through this reference.
        instance = this;
    }

    /**
     * 应用启动
     */
    public void startApp() {
        Display.getDisplay(this).setCurrent(displayable);
        // A resume after pauseApp plays the looping track again and keeps the running loop.
        if (sound != null)
            sound.Replay();
        if (loop == null) {
            loop = new Thread(displayable);
            loop.start(); // 启动游戏渲染及逻辑线程
        }
    }

    /**
     * 应用暂停
     */
    public void pauseApp() 
    {
        // sound exists only once the loading screen has passed.
        if (sound != null)
            sound.pauseApp();
    }

    /**
     * 应用销毁
     */
    public void destroyApp(boolean unconditional) {
        if (sound != null)
            sound.End();
    }

    /**
     * 退出MIDlet
     */
    public static void quitApp() {
        // notifyDestroyed does not call destroyApp, so it is called here first.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
