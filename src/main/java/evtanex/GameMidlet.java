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

    public GameMidlet() {
        // quitApp reaches the MIDlet through this reference.
        instance = this;
    }

    /**
     * 应用启动
     */
    public void startApp() {
        Display.getDisplay(this).setCurrent(displayable);
        new Thread(displayable).start(); // 启动游戏渲染及逻辑线程
    }

    /**
     * 应用暂停
     */
    public void pauseApp() 
    {
    }

    /**
     * 应用销毁
     */
    public void destroyApp(boolean unconditional) {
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
