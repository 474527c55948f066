package ooo.oxo.early;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

/**
 * Starts the app in its host (Robolectric) against the music API stand-in on 127.0.0.1 and prints
 * what the main screen shows. Not a test: run it with mvn -B -q test -Dtest=Start
 */
public class Start extends EarlyTestBase {

    @Test
    public void start() {
        MainActivity activity = startMain();
        RecyclerView carousel = activity.findViewById(R.id.recyclerView);
        System.out.println("Early: the carousel shows");
        for (int i = 0; i < carousel.getAdapter().getItemCount(); i++) {
            View card = card(activity, i);
            System.out.println("  " + text(card, R.id.music_title) + "  " + text(card, R.id.music_duration)
                    + "  [" + text(card, R.id.music_tag).trim() + "]");
        }
        View bar = activity.findViewById(R.id.music_bar_container);
        boolean play = imageOf(bar, R.id.action_toggle) == R.drawable.ic_play_arrow_white_24dp;
        System.out.println("Play bar: \"" + text(bar, R.id.music_title) + "\"  " + text(bar, R.id.start_time) + " / "
                + text(bar, R.id.end_time) + "  " + (play ? "[play]" : "[pause]"));
    }
}
