/*
 * Checks the song detail screen, opened for result from a main-screen card or for an id the
 * catalogue lacks: what it shows, what its buttons do to playback, the database and the download
 * queue, and what it returns.
 */
package ooo.oxo.early;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ooo.oxo.early.model.Favorites;
import ooo.oxo.early.model.Song;
import ooo.oxo.early.playback.PlaybackService;

public class MusicDetailActivityTest extends EarlyTestBase {

    @Test
    public void detailFromCardShowsPlaysSavesAndReturnsPlayMusic() {
        registerStreams();
        MainActivity main = startMain();
        card(main, 1).findViewById(R.id.card_view).performClick();
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        // The detail screen is built from the intent the card click started, so it receives the
        // songId the card put in.
        MusicDetailActivity detail = Robolectric.buildActivity(MusicDetailActivity.class, opened).setup().get();
        android.view.View screen = detail.getWindow().getDecorView();
        // Details load off the main thread, so the title is awaited before the other fields are
        // read.
        await(() -> text(screen, R.id.music_title).equals("Paper Lanterns"));
        assertEquals("03:18", text(screen, R.id.music_duration));
        assertEquals("A quiet piano walk through an evening fair.", text(screen, R.id.music_desc));
        assertEquals("piano night ", text(screen, R.id.music_tag));
        // The cover loads in the background, so its drawable is awaited too.
        await(() -> ((ImageView) detail.findViewById(R.id.music_cover)).getDrawable() != null);

        PlaybackService service = App.getInstance().playbackService();
        detail.findViewById(R.id.play).performClick();
        assertTrue(service.isPlay());
        assertEquals("Paper Lanterns", service.getCurrentSong().name);
        assertEquals(R.drawable.ic_pause_black_24dp, imageOf(screen, R.id.play));
        // A second press on the same button pauses.
        detail.findViewById(R.id.play).performClick();
        assertFalse(service.isPlay());

        detail.findViewById(R.id.favorites).performClick();
        assertEquals("2", App.getInstance().liteOrm().query(Favorites.class).get(0).id);
        detail.findViewById(R.id.addToList).performClick();
        assertEquals("piano night ", App.getInstance().liteOrm().query(Song.class).get(0).tag);
        detail.findViewById(R.id.download).performClick();
        assertEquals(1, downloadsEnqueued());

        detail.findViewById(R.id.music_tag).performClick();
        Intent search = shadowOf(detail).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("piano night ", search.getStringExtra("musicTag"));

        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("playMusic", false));
        // Feeding the detail screen's result back to the main screen makes it play the song, which
        // then shows in the play bar.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals("Paper Lanterns", text(main.findViewById(R.id.music_bar_container), R.id.music_title));
    }

    @Test
    public void aSongThatNeverLoadsLeavesTheButtonsIdleAndTheDestroyedScreenHearsNoMore() throws Exception {
        registerStreams();
        MainActivity main = startMain();
        PlaybackService service = App.getInstance().playbackService();
        card(main, 0).findViewById(R.id.action_play).performClick();
        await(service::isPlay);
        int before = callbacks().size();
        ActivityController<MusicDetailActivity> controller = Robolectric.buildActivity(MusicDetailActivity.class,
                new Intent(main, MusicDetailActivity.class).putExtra("songId", "99")).setup();
        MusicDetailActivity detail = controller.get();
        for (int button : new int[]{R.id.play, R.id.favorites, R.id.addToList, R.id.download}) {
            // Each button is pressed while there is no song; none may save, enqueue or throw.
            detail.findViewById(button).performClick();
        }
        // Pausing the service gives the screen a playback change to react to while it has no song.
        service.pause();
        // The sleep lets io-thread work finish before the main looper runs what it posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(detail.getWindow().getDecorView(), R.id.music_title));
        assertTrue(App.getInstance().liteOrm().query(Favorites.class).isEmpty());
        assertTrue(App.getInstance().liteOrm().query(Song.class).isEmpty());
        assertEquals(0, downloadsEnqueued());

        controller.pause().stop().destroy();
        // Destroying the screen returns the callback count to what it was before the screen
        // opened.
        assertEquals(before, callbacks().size());
    }
}
