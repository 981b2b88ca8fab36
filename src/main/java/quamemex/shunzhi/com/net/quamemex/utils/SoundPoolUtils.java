/*
 * Lazily created singleton that loads two raw sounds into a SoundPool and plays them on request at
 * fixed volumes.
 */
package quamemex.shunzhi.com.net.quamemex.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import quamemex.shunzhi.com.net.quamemex.R;

public class SoundPoolUtils {
    private static SoundPoolUtils soundPoolUtil = null;
    public int soundID = 0;
    private Context mContext = null;
    public SoundPool soundPool;
    public int recordSoundID;

    private SoundPoolUtils(Context ctx) {
        this.mContext = ctx;
        // Up to 5 simultaneous streams, played on the system audio stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
        // load works asynchronously, so a play call made before loading finishes may produce no
        // sound.
        soundID = soundPool.load(ctx, R.raw.chexiao, 1);
        recordSoundID = soundPool.load(ctx, R.raw.record, 1);
    }

    public static SoundPoolUtils getInstance(Context ctx) {
        if (soundPoolUtil == null) {
            // Not synchronized, and only the first caller's context is used to load the sounds.
            soundPoolUtil = new SoundPoolUtils(ctx);
        }
        return soundPoolUtil;
    }

    public void playRecordSound() {
        if (soundPool != null) {
            // Left volume 0.1, right volume 0.5, priority 0, no loop, normal rate.
            soundPool.play(recordSoundID, 0.1f, 0.5f, 0, 0, 1);
        }
    }

    public void playSound() {
        Log.e("0000000000000000", "soundPool=" + soundPool);
        if (soundPool != null) {
            soundPool.play(soundID, 0.1f, 0.5f, 0, 0, 1);
        }
    }

}
