package common;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class KSSound {
  Player players[];//播放器数组

  private int index;
  private int max;
  private int state;

  private int setIndex;//设置的播放音乐编号
  private int setState;//设置的播放状态
  private boolean bUse;//标记是否启用音乐
  private boolean bPlay;//标记是否正在播放
  private boolean bPause;//标记暂停
  public int errCode; //用来记录音乐错误代号，方便调试
	  /**
	    初始化播放list
	    将bUse设为true
	    将bPause置为flase
	    将setIndex、setState两项置为默认的0
	  */
  public KSSound(PlayerListener listener, int soundCnt) {
	// One prefetched player per /res/<i>.mid, i from 0 to soundCnt - 1. If any creation fails, the
	// rest of the array stays null.
	try{

    players=new Player[soundCnt];//分配播放器空间

    for (int i = 0; i < soundCnt; i++)
    {
      //利用getResourceAsStream打开单段乐曲资源，返回InputStream
      //resource file directory: /res
      //create player with inputstream and mime format audio/midi
      //set music to be PREFETCH
    	 InputStream in = this.getClass().getResourceAsStream("/res/"+ i + ".mid");
         players[i] = Manager.createPlayer(in, "audio/midi");
         players[i].realize();
         players[i].prefetch();
         players[i].addPlayerListener(listener);
      }
    } catch (Exception ex) {
      System.out.println("can't create music");
    	ex.printStackTrace();
    }


    //默认标记为正在播放
    bPlay = true;
    //默认选中第0首歌曲
    setIndex = 0;
    //默认开启音乐
    bUse = true;
    //默认不暂停
    bPause = false;
    //默认状态为0
    setState = 0;
  }

  public void End() {
    Stop();
    for (int i = 0; i < players.length; i++)
      if (players[i] != null)
        players[i].close();
  }

  /**
   * type is the loop count; -1 loops until stopped. While sound is off only the request is stored,
   * so Switch can start it later.
   */
  public void Play(int num, int type) {
    if (!bUse) {
      setIndex = num;
      setState = type;
      bPlay = true;
      return;
    }

    try {
      // Asking again for the current track with type -1 returns without restarting it while it
      // plays.
      if ( (setIndex == num) && (type == -1) && players[num].getState() == Player.STARTED)
        return;
      if (bPlay)
        players[setIndex].stop();
      players[num].setLoopCount(type);
      players[num].start();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    setIndex = num;
    setState = type;
    bPlay = true;
  }

  /**
   * Only a looping track is resumed after pauseApp; one-shot sounds are not replayed.
   */
  public void Replay() {
    if (bPause) {
      bPause = false;
      if (bUse && bPlay && (setState == -1))
        try {
          players[setIndex].start();
        } catch (Exception ex1) {
        }
    }
  }

  public void Stop() {
    if (bPlay) {
      try {
        players[setIndex].stop();
      } catch (Exception ex) {
      }
    }
  }

  public void Switch() {
    if (bUse) {
      bUse = false;
      Stop();
    }
    else {
      bUse = true;
      // Turning sound back on restarts only a looping track.
      if (bPlay && (setState == -1))
        try {
          players[setIndex].start();
        } catch (Exception ex) {
        }
    }
  }

  public void pauseApp() {
    bPause = true;
    Stop();
  }

  public boolean IsUse() {
    return bUse;
  }

  public int GetNowSound() {
    return setIndex;
  }
}
