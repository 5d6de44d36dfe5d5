/*
 * Replaces SoundPool's native calls in Robolectric with recording ones. load remembers which raw
 * resource each sound id came from, and _play turns the id back into that resource and appends a
 * Play. stop, volume and release calls append to their own lists. The lists are static and shared
 * by every pool, so tests read them directly and call clear between tests.
 */
package com.soldador.themelodymaster.pmf;

import android.content.Context;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A SoundPool shadow for tests (use with @Config(shadows = RecordingSoundPool.class)): records,
 * safely across threads, each play with its raw resource, volumes, time and a new stream id (as
 * the real pool gives), each stop, each volume change and each release.
 */
@Implements(SoundPool.class)
public class RecordingSoundPool extends ShadowSoundPool {

    /**
     * One recorded play; the pool field tells apart plays made through different SoundPool
     * objects.
     */
    public static final class Play {
        public final SoundPool pool;
        public final int resId;
        public final float left;
        public final float right;
        public final int stream;
        /** System.nanoTime() of the play. */
        public final long at = System.nanoTime();

        Play(SoundPool pool, int resId, float left, float right, int stream) {
            this.pool = pool;
            this.resId = resId;
            this.left = left;
            this.right = right;
            this.stream = stream;
        }
    }

    /**
     * Copy-on-write lists let playback threads append while a test iterates, and each iteration
     * works on a snapshot.
     */
    public static final List<Play> plays = new CopyOnWriteArrayList<>();
    public static final List<Integer> stops = new CopyOnWriteArrayList<>();
    /** {stream, left, right} of each setVolume. */
    public static final List<float[]> volumes = new CopyOnWriteArrayList<>();
    public static final List<SoundPool> released = new CopyOnWriteArrayList<>();
    /**
     * Stream ids come from one counter shared by all pools, starting at 1. clear does not reset
     * it, so ids keep rising across tests.
     */
    private static final AtomicInteger nextStream = new AtomicInteger(1);

    @RealObject
    private SoundPool self;
    /**
     * Maps sound id to raw resource for this pool only, so _play needs the id to have been loaded
     * through the same pool.
     */
    private final Map<Integer, Integer> resOfSound = new ConcurrentHashMap<>();

    public static void clear() {
        plays.clear();
        stops.clear();
        volumes.clear();
        released.clear();
    }

    /** The raw resources played so far, in order. */
    public static List<Integer> playedRes() {
        List<Integer> res = new ArrayList<>();
        for (Play play : plays) {
            res.add(play.resId);
        }
        return res;
    }

    @Implementation
    @Override
    protected int load(Context context, int resId, int priority) {
        int soundId = super.load(context, resId, priority);
        // The id the parent shadow hands out is kept as the key, and the caller receives that id
        // unchanged.
        resOfSound.put(soundId, resId);
        return soundId;
    }

    /**
     * Intercepts the native play only from API 34 on, as the annotation states. The returned
     * stream id is what the caller later passes to stop or setVolume.
     */
    @Implementation(minSdk = 34)
    @Override
    protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerIId) {
        int stream = nextStream.getAndIncrement();
        // A sound id missing from resOfSound yields null, and unboxing it into resId throws a
        // NullPointerException.
        plays.add(new Play(self, resOfSound.get(soundId), left, right, stream));
        return stream;
    }

    @Implementation
    protected void stop(int stream) {
        // Only records the stream; the matching Play stays in plays.
        stops.add(stream);
    }

    @Implementation
    protected void _setVolume(int stream, float left, float right) {
        volumes.add(new float[]{stream, left, right});
    }

    @Implementation
    protected void native_release() {
        released.add(self);
    }
}
