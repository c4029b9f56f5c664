/*
 * Wraps one MIDI Player for a single track file, driven by control with a numeric tag. Tag 0 loads
 * and prefetches it, 1 starts endless looping when loopEnabled, 2 stops it if playing, and 3 frees
 * and drops it. Tag 0 must come first, since tags 1–3 do nothing while no player exists.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

class MusicPlayer
{
    static int channelCount = 6;
    /**
     * Static, so this on/off switch is shared by every instance.
     */
    static boolean loopEnabled = true;//音乐开关
    String fileName;
    Player player = null;

    MusicPlayer()
    {
        fileName = "tou.mid";
            }

    public void control(int audioTag)//控制器
    {
        // 创建 ，开始，停止，释放资源
        try
        {
            switch (audioTag)
            {
            case 0:
                // Reads the file from the root of the application resources.
                player = Manager.createPlayer(getClass()
                                              .
                                              getResourceAsStream("/" +fileName),
                                              "audio/midi");
                player.realize();
                player.prefetch();
                break;

            case 1:
                if (player == null) {
                }
                else {
                    if (loopEnabled)// 音乐开启时播放
                    {
                        // Looping is set on every start call; -1 repeats until stopped.
                        player.setLoopCount( -1);// 无限循环播放
                        player.start();
                    }
                    else {}
                }
                break;

            case 2:
                if (player == null) {}
                else {
                    if (player.getState() != Player.STARTED) {

                    }
                    else
                        player.stop();// 停止
                }
                break;

            case 3:
                if (player == null) {}
                else {
                    player.deallocate();
                    player.close();
                    player = null;
                    System.gc();//调用垃圾收集器
                }
                break;
            }
        }
        catch (Exception ex)
        {
            // Media errors are printed and swallowed, so callers never see a failure.
            System.out.println(ex.toString());
        }
    }
}
