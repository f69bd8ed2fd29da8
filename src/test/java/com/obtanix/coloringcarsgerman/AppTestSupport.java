package com.obtanix.coloringcarsgerman;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.obtanix.coloringcarsgerman.sound.Sound;
import com.obtanix.coloringcarsgerman.sound.SoundType;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Helpers of the app's tests: waiting for the main looper and other threads, taps, the click sound.
 */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Runs the main looper for that long, letting other threads (Glide, Retrofit) post to it.
     */
    static void settle(long millis) {
        for (long waited = 0; waited < millis; waited += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Settles until the condition holds, for ten seconds at most.
     */
    static void settleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) settle(50);
    }

    static void touch(View view, int action, float x, float y, long time) {
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The click sound's player, its record of plays cleared.
     */
    static org.robolectric.shadows.ShadowSoundPool clickSounds() throws Exception {
        Sound.getInstance(MyApplication.getInstance()).playSound(SoundType.CLICK);
        Field field = Sound.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        org.robolectric.shadows.ShadowSoundPool pool = shadowOf((SoundPool) field.get(Sound.getInstance(MyApplication.getInstance())));
        pool.clearPlayed();
        return pool;
    }
}
