package ooo.oxo.early;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import musicapi.MusicApiServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ooo.oxo.early.playback.Player;

/**
 * Runs the app against the music API stand-in on 127.0.0.1, which EarlyWorker reaches through the
 * early.host setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EarlyTestBase {

    protected static final MusicApiServer server;

    static {
        try {
            server = MusicApiServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("early.host", server.url());
    }

    /**
     * Each test starts as a fresh process would: a new Player, and the main loop run once, which
     * connects App to PlaybackService before an activity is launched.
     */
    @Before
    public void startProcess() throws Exception {
        Field instance = Player.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while io threads answer. */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not met in time");
    }
}
