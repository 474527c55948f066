package ooo.oxo.early;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends EarlyTestBase {

    @Test
    public void startBindsServiceAndLoadsGalleryIntoCarousel() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DiscreteScrollView carousel = activity.findViewById(R.id.recyclerView);
        await(() -> carousel.findViewHolderForAdapterPosition(0) != null);

        assertNotNull(App.getInstance().playbackService());
        assertEquals(server.songs().size(), carousel.getAdapter().getItemCount());
        View card = carousel.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Morning Tide", ((TextView) card.findViewById(R.id.music_title)).getText().toString());
        assertEquals("04:05", ((TextView) card.findViewById(R.id.music_duration)).getText().toString());
        assertEquals("folk acoustic ", ((TextView) card.findViewById(R.id.music_tag)).getText().toString());
    }
}
