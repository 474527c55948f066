package ooo.oxo.early;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.tbruyelle.rxpermissions.RxPermissions;

import musicapi.MusicApiServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ooo.oxo.early.playback.Player;

/**
 * Runs the app against the music API stand-in on 127.0.0.1, which EarlyWorker reaches through the
 * early.host setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EarlyTestBase.LegacyStorageRequest.class)
public abstract class EarlyTestBase {

    /**
     * A device gives an app that targets SDK 25 the legacy external storage, where a download may
     * go to any public folder; Robolectric's request allows only the standard ones.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File folder = Environment.getExternalStoragePublicDirectory(dirType);
            folder.mkdirs();
            return request.setDestinationUri(Uri.fromFile(new File(folder, subPath)));
        }
    }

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
     * connects App to PlaybackService before an activity is launched. External storage is
     * mounted, and an exception that reaches the main thread's handler ends the test, as on a device.
     */
    @Before
    public void startProcess() throws Exception {
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
            throw new IllegalStateException(e);
        });
        Field instance = Player.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the media player play each catalogue stream, one second long, as a device would. */
    protected static void registerStreams() {
        for (Map<String, Object> song : server.songs()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) song.get("stream")),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /** Launches MainActivity and waits until its carousel shows the first card. */
    protected static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        card(activity, 0);
        return activity;
    }

    protected static View card(MainActivity activity, int position) {
        RecyclerView carousel = activity.findViewById(R.id.recyclerView);
        carousel.scrollToPosition(position);
        await(() -> carousel.findViewHolderForAdapterPosition(position) != null);
        return carousel.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static int imageOf(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Answers the storage permission prompt that RxPermissions put up in the activity. */
    protected static void answerStoragePermission(Activity activity, boolean granted) {
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        activity.getFragmentManager().findFragmentByTag(RxPermissions.FRAGMENT_TAG).onRequestPermissionsResult(42,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    protected static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The playback callbacks that the player holds now. */
    protected static List<?> callbacks() throws ReflectiveOperationException {
        return (List<?>) field(field(App.getInstance().playbackService(), "player"), "callbacks");
    }

    protected static int downloadsEnqueued() {
        return shadowOf((DownloadManager) App.getInstance().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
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
