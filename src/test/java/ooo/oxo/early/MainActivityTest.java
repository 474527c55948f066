/*
 * Launches the main screen against the shared music server and checks that the carousel, the cards
 * and the play bar follow the playback service. Tests that play anything register the catalogue
 * streams first, each one second long, so the player can prepare and finish them. They then wait
 * with await for io-thread results before reading views.
 */
package ooo.oxo.early;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ooo.oxo.early.model.Song;
import ooo.oxo.early.playback.PlaybackService;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

public class MainActivityTest extends EarlyTestBase {

    @Test
    public void startBindsServiceAndLoadsGalleryIntoCarousel() {
        TestScheduler io = new TestScheduler();
        // A TestScheduler for io holds back any io work the screen schedules while it is created;
        // the hooks are reset right after so later io work runs on real threads.
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RxJavaHooks.reset();
        DiscreteScrollView carousel = activity.findViewById(R.id.recyclerView);
        // Running the held io work is not enough: the carousel stays empty until the main looper
        // runs again, which card does.
        io.triggerActions();
        assertEquals(0, carousel.getAdapter().getItemCount());

        View card = card(activity, 0);
        assertNotNull(App.getInstance().playbackService());
        // Once delivered, there is one card per catalogue song.
        assertEquals(server.songs().size(), carousel.getAdapter().getItemCount());
        // The expected texts come from the first song in the server's catalogue.
        assertEquals("Morning Tide", text(card, R.id.music_title));
        assertEquals("04:05", text(card, R.id.music_duration));
        assertEquals("folk acoustic ", text(card, R.id.music_tag));
    }

    @Test
    public void playFromCardFillsThePlayBar() {
        registerStreams();
        MainActivity activity = startMain();
        View bar = activity.findViewById(R.id.music_bar_container);
        ProgressBar progress = activity.findViewById(R.id.song_progress_normal);

        card(activity, 1).findViewById(R.id.action_play).performClick();
        assertEquals("Paper Lanterns", text(bar, R.id.music_title));
        // Right after the click the song is only loading, yet the bar already shows its title and
        // a pause icon.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_progress).getVisibility());
        assertEquals(R.drawable.ic_pause_white_24px, imageOf(bar, R.id.action_toggle));

        await(() -> progress.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_progress).getVisibility());
        // 198 seconds is 3 minutes 18 seconds, so the end time reads 03:18 and the progress bar's
        // maximum is 198.
        assertEquals("03:18", text(bar, R.id.end_time));
        assertEquals(198, progress.getMax());
        assertTrue(App.getInstance().playbackService().isPlay());
    }

    @Test
    public void onlyThePlayingCardShowsPause() {
        MainActivity activity = startMain();
        MusicListAdapter adapter = (MusicListAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
        List<Song> songs = App.getInstance().getSongLists();
        // updatePlayState is called directly, so the adapter's icons are checked without real
        // playback.
        adapter.updatePlayState(songs.get(0), 0, true);
        await(() -> imageOf(card(activity, 0), R.id.action_play) == R.drawable.ic_pause_black_24dp);
        adapter.updatePlayState(songs.get(1), 1, true);
        await(() -> imageOf(card(activity, 1), R.id.action_play) == R.drawable.ic_pause_black_24dp);
        // Marking card 1 as playing must turn card 0 back to the play icon.
        assertEquals(R.drawable.ic_play_arrow_black_24dp, imageOf(card(activity, 0), R.id.action_play));
        adapter.updatePlayState(songs.get(1), 1, false);
        await(() -> imageOf(card(activity, 1), R.id.action_play) == R.drawable.ic_play_arrow_black_24dp);
    }

    @Test
    public void withoutNetworkPlayToastsAndNothingPlays() {
        MainActivity activity = startMain();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what a device with no connection reports.
        shadowOf(manager).setActiveNetworkInfo(null);

        card(activity, 0).findViewById(R.id.action_play).performClick();
        assertEquals("无网络", ShadowToast.getTextOfLatestToast());
        // The play index stays -1, so no song was picked.
        assertEquals(-1, App.getInstance().getPlayIndex());
        assertFalse(App.getInstance().playbackService().isPlay());
    }

    @Test
    public void playBarTogglesSkipsWithWrapAndOpensDetail() {
        registerStreams();
        MainActivity activity = startMain();
        View bar = activity.findViewById(R.id.music_bar_container);
        PlaybackService service = App.getInstance().playbackService();
        // Card 4 is the last song, so the next button has to wrap around to index 0.
        card(activity, 4).findViewById(R.id.action_play).performClick();
        await(service::isPlay);

        bar.findViewById(R.id.action_toggle).performClick();
        assertFalse(service.isPlay());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, imageOf(bar, R.id.action_toggle));
        bar.findViewById(R.id.action_toggle).performClick();
        assertTrue(service.isPlay());
        assertEquals(R.drawable.ic_pause_white_24px, imageOf(bar, R.id.action_toggle));

        bar.findViewById(R.id.play_next).performClick();
        assertEquals(0, App.getInstance().getPlayIndex());
        assertEquals("Morning Tide", text(bar, R.id.music_title));

        bar.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The bar opens the detail screen for the song now playing, Morning Tide with id 1.
        assertEquals("1", detail.getStringExtra("songId"));
    }

    @Test
    public void theScreenKeepsOneCallbackAndLetsGoOfItAndItsProgressWhenDestroyed() throws Exception {
        registerStreams();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The count before any click includes callbacks held by others, so the checks compare
        // against it rather than a fixed number.
        int service = callbacks().size();
        card(activity, 0).findViewById(R.id.action_play).performClick();
        card(activity, 1).findViewById(R.id.action_play).performClick();
        activity.findViewById(R.id.music_list).performClick();
        // Two plays and opening the list still leave one extra callback, so the screen does not
        // register again each time.
        assertEquals(service + 1, callbacks().size());

        controller.pause().stop().destroy();
        assertEquals(service, callbacks().size());
        // After destroy the handler no longer has the progress runnable queued, so no update
        // reaches the destroyed views.
        assertFalse(((Handler) field(activity, "handler")).hasCallbacks((Runnable) field(activity, "progressCallback")));
    }

    @Test
    public void completedSongMovesOnToTheNext() {
        registerStreams();
        MainActivity activity = startMain();
        card(activity, 0).findViewById(R.id.action_play).performClick();
        await(App.getInstance().playbackService()::isPlay);

        // Each stream lasts 1000 ms, so idling 1500 ms passes the end of the first song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, App.getInstance().getPlayIndex());
        assertEquals("Paper Lanterns", text(activity.findViewById(R.id.music_bar_container), R.id.music_title));
    }

    @Test
    public void cardAddsToListAndDownloadsOnceStorageIsAllowed() {
        MainActivity activity = startMain();
        View card = card(activity, 2);
        card.findViewById(R.id.action_addToList).performClick();
        await(() -> imageOf(card(activity, 2), R.id.action_addToList) == R.drawable.ic_playlist_add_check_white_24px);
        assertEquals("3", App.getInstance().liteOrm().query(Song.class).get(0).id);

        card(activity, 2).findViewById(R.id.action_download).performClick();
        // Download asks for storage first, so nothing is enqueued until the prompt is answered.
        assertEquals(0, downloadsEnqueued());
        answerStoragePermission(activity, true);
        assertEquals(1, downloadsEnqueued());
    }
}
