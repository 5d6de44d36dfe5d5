package com.soldador.themelodymaster.pmf;

import android.app.ListActivity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.soldador.themelodymaster.pmf.ui.managers.SoundManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the song and lick screen tests. */
final class ListScreens {

    private ListScreens() {
    }

    /**
     * Starts a test with a new RecordingSoundPool and the list adapter's preview state cleared:
     * Robolectric keeps both statics from earlier tests, and a pool left by a test without the
     * recorder cannot be released under it.
     */
    static void freshProcess(Class<?> listAdapter) {
        TestSupport.setStatic(SoundManager.class, "mSoundPool", null);
        TestSupport.freshProcess();
        TestSupport.setStatic(listAdapter, "idxOfSongSamplePlaying", -1);
        TestSupport.setStatic(listAdapter, "isSamplePlaying", false);
        TestSupport.setStatic(listAdapter, "sampleToStopHandler", null);
        TestSupport.setStatic(listAdapter, "pauseBeforePlayingSampleThread", null);
        RecordingSoundPool.clear();
    }

    /** Ends a preview still playing, so that it does not sound into the next test. */
    static void endPreview(Class<?> listAdapter) throws InterruptedException {
        Thread preview = (Thread) TestSupport.getStatic(listAdapter, "pauseBeforePlayingSampleThread");
        long end = System.currentTimeMillis() + 5000;
        while (preview != null && preview.isAlive() && System.currentTimeMillis() < end) {
            TestSupport.setStatic(listAdapter, "isSamplePlaying", false);
            preview.join(50);
        }
    }

    /** Runs the main looper's due tasks until the condition holds; background threads run meanwhile. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting until " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void assertEnds(Thread thread) throws InterruptedException {
        thread.join(3000);
        assertFalse("the preview is still playing", thread.isAlive());
    }

    static List<String> titles(ListActivity list) {
        ListAdapter adapter = list.getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add((String) adapter.getItem(i));
        }
        return titles;
    }

    /** A view of the row at the position, bound as the list binds it. */
    static <T extends View> T row(ListActivity list, int position, int viewId) {
        return list.getListView().getAdapter().getView(position, null, list.getListView()).findViewById(viewId);
    }

    static void search(ListActivity list, String text) {
        ((EditText) list.findViewById(R.id.editTextInput)).setText(text);
    }
}
