/*
 * Checks PlaybackService's foreground notification against playback: the title, the play or pause
 * icon and the cover are read by inflating the RemoteViews of the last foreground notification.
 * Intents carrying the service's play, next, last and close actions go straight to onStartCommand
 * in place of presses on the notification's buttons.
 */
package ooo.oxo.early.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import ooo.oxo.early.App;
import ooo.oxo.early.EarlyTestBase;
import ooo.oxo.early.MainActivity;
import ooo.oxo.early.R;

public class PlaybackServiceTest extends EarlyTestBase {

    private static View shown(PlaybackService service) {
        // The RemoteViews are applied into a fresh view on every call, so each check sees the
        // notification as most recently posted.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(service, null);
    }

    @Test
    public void notificationFollowsPlaybackAndItsButtonsControlIt() {
        registerStreams();
        MainActivity activity = startMain();
        PlaybackService service = App.getInstance().playbackService();
        card(activity, 0).findViewById(R.id.action_play).performClick();
        await(service::isPlay);
        assertEquals("Morning Tide", text(shown(service), R.id.music_title));
        assertEquals(R.drawable.ic_pause_black_24dp, imageOf(shown(service), R.id.action_play));
        // The cover is awaited separately because the title and icon are asserted before it is
        // checked.
        await(() -> ((ImageView) shown(service).findViewById(R.id.cover)).getDrawable() != null);

        // Sent while playing, PLAY pauses, and the icon turns to play.
        service.onStartCommand(new Intent("ooo.oxo.early.service.ACTION.PLAY"), 0, 1);
        assertFalse(service.isPlay());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, imageOf(shown(service), R.id.action_play));

        // From Morning Tide, next gives Paper Lanterns and last returns to Morning Tide, with
        // playback running again.
        service.onStartCommand(new Intent("ooo.oxo.early.service.ACTION.PLAY_NEXT"), 0, 2);
        assertEquals("Paper Lanterns", text(shown(service), R.id.music_title));
        service.onStartCommand(new Intent("ooo.oxo.early.service.ACTION.PLAY_LAST"), 0, 3);
        assertEquals("Morning Tide", text(shown(service), R.id.music_title));
        assertTrue(service.isPlay());

        // CLOSE stops playback, stops the foreground state and removes the notification, but the
        // current song is kept.
        service.onStartCommand(new Intent("ooo.oxo.early.service.ACTION.CLOSE"), 0, 4);
        assertFalse(service.isPlay());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
        assertNotNull(service.getCurrentSong());
    }
}
