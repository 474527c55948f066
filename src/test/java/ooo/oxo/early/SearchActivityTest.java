/*
 * Drives SearchActivity under Robolectric by typing a keyword into its edit field and pressing
 * Enter, then reading the result list row by row and checking toasts, the play list and activity
 * results. The first test follows a hit into MusicDetailActivity, plays it there and hands the
 * detail's result back to search. The second checks that results for several words are joined word
 * by word, and that a later keyword containing a double quote leaves the list and toasts as they
 * were. The third covers an empty keyword, a word with no results and the clear button.
 */
package ooo.oxo.early;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ooo.oxo.early.model.Song;

public class SearchActivityTest extends EarlyTestBase {

    /**
     * Only an ACTION_DOWN Enter event is dispatched, with no ACTION_UP, so each call delivers
     * exactly one key event.
     */
    private static void enter(SearchActivity search, String keyword) {
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText(keyword);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Reads the result text of each child the RecyclerView has laid out, in child order, so only
     * attached rows are seen, not every item of the adapter.
     */
    private static List<String> hits(SearchActivity search) {
        RecyclerView list = search.findViewById(R.id.search_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.result_text));
        }
        return names;
    }

    @Test
    public void enterListsHitsWhoseDetailPlaysThatSongAloneAndClosesSearch() {
        registerStreams();
        startMain();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        enter(search, "night");
        List<String> night = Arrays.asList("Paper Lanterns", "Quiet Harbour", "Northern Lights");
        await(() -> hits(search).equals(night));

        ((RecyclerView) search.findViewById(R.id.search_list)).getChildAt(1).performClick();
        // The detail screen is started for a result with a "search" extra set to true, and that
        // same intent builds MusicDetailActivity.
        Intent opened = shadowOf(search).getNextStartedActivityForResult().intent;
        assertTrue(opened.getBooleanExtra("search", false));
        MusicDetailActivity detail = Robolectric.buildActivity(MusicDetailActivity.class, opened).setup().get();
        await(() -> text(detail.getWindow().getDecorView(), R.id.music_title).equals("Quiet Harbour"));
        detail.findViewById(R.id.play).performClick();
        // After play the play list holds only the one song, id 3.
        List<Song> songs = App.getInstance().getPlayList().songs();
        assertEquals(1, songs.size());
        assertEquals("3", songs.get(0).id);
        assertEquals("Quiet Harbour", App.getInstance().playbackService().getCurrentSong().name);
        assertTrue(App.getInstance().playbackService().isPlay());

        detail.onBackPressed();
        // Robolectric does not pass results between activities by itself, so the detail's result
        // intent is handed to search by hand; search then finishes with playMusic set to true.
        shadowOf(search).receiveResult(opened, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertTrue(search.isFinishing());
        assertTrue(shadowOf(search).getResultIntent().getBooleanExtra("playMusic", false));
    }

    @Test
    public void everyWordsHitsAreFlattenedInOrderAndAFailedRequestChangesNothing() throws InterruptedException {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        enter(search, "night folk");
        // Two words give two groups, joined word by word: three hits for "night", then two for
        // "folk", so Quiet Harbour appears twice because it matches both words.
        List<String> hits = Arrays.asList("Paper Lanterns", "Quiet Harbour", "Northern Lights", "Morning Tide", "Quiet Harbour");
        await(() -> hits(search).equals(hits));

        enter(search, "folk\"");
        // Half a second of real time passes, then the main looper is drained, so work posted to it
        // in that time runs before the list and toast are checked.
        Thread.sleep(500);
        shadowOf(search.getMainLooper()).idle();
        assertEquals(hits, hits(search));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyKeywordAndNoHitsToastAndClearCloses() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        enter(search, "");
        // The empty-keyword toast is checked at once, without await.
        assertEquals("Keyword must not empty!", ShadowToast.getTextOfLatestToast());
        enter(search, "polka");
        // A word with no match gives a toast with a count of 0 and an empty list.
        await(() -> "0个搜索结果".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(hits(search).isEmpty());

        search.findViewById(R.id.clear).performClick();
        assertTrue(search.isFinishing());
    }
}
