package ooo.oxo.early;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app in its host (Robolectric) against the music API stand-in on 127.0.0.1 and prints
 * what the main screen shows. Not a test: run it with mvn -B -q test -Dtest=Start
 */
public class Start extends EarlyTestBase {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DiscreteScrollView carousel = activity.findViewById(R.id.recyclerView);
        await(() -> carousel.findViewHolderForAdapterPosition(0) != null);
        System.out.println("Early: the carousel shows");
        for (int i = 0; i < carousel.getAdapter().getItemCount(); i++) {
            final int position = i;
            carousel.scrollToPosition(position);
            await(() -> carousel.findViewHolderForAdapterPosition(position) != null);
            View card = carousel.findViewHolderForAdapterPosition(position).itemView;
            System.out.println("  " + text(card, R.id.music_title) + "  " + text(card, R.id.music_duration)
                    + "  [" + text(card, R.id.music_tag).trim() + "]");
        }
        ImageButton toggle = activity.findViewById(R.id.action_toggle);
        boolean play = shadowOf(toggle.getDrawable()).getCreatedFromResId() == R.drawable.ic_play_arrow_white_24dp;
        View bar = activity.findViewById(R.id.music_bar_container);
        System.out.println("Play bar: \"" + text(bar, R.id.music_title) + "\"  " + text(bar, R.id.start_time) + " / "
                + text(bar, R.id.end_time) + "  " + (play ? "[play]" : "[pause]"));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
