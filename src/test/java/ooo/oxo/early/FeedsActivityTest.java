/*
 * Drives the feeds screen as a user would, through the main screen's list button, and checks its
 * three tabs against the database, the Early folder on external storage and the playback service.
 * Each test seeds records with liteOrm, or files in the folder, before opening the screen, then
 * reads rows back through tab and titles. Row actions go through sheet, and the removing ones also
 * need confirm because they ask first. Most steps block on await, so rows loaded on io threads are
 * in place before they are read.
 */
package ooo.oxo.early;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import ooo.oxo.early.model.Download;
import ooo.oxo.early.model.Favorites;
import ooo.oxo.early.model.Song;

public class FeedsActivityTest extends EarlyTestBase {

    /**
     * Held so a test can run the screen's teardown and count the playback callbacks it lets go of.
     */
    private ActivityController<FeedsActivity> controller;
    private FeedsActivity feeds;

    /** The external Early folder, made afresh for each test. */
    private static File early() {
        File early = new File(Environment.getExternalStorageDirectory(), "Early");
        early.mkdirs();
        return early;
    }

    /** Opens the feeds screen from the main one and answers its storage permission prompt. */
    private void openFeeds(boolean allowStorage) {
        MainActivity main = startMain();
        main.findViewById(R.id.music_list).performClick();
        // The feeds screen is built from the intent the main screen started, so it gets whatever
        // extras that click put in.
        controller = Robolectric.buildActivity(FeedsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        feeds = controller.get();
        // The screen asks for storage as it starts, so the prompt is answered before any tab is
        // read.
        answerStoragePermission(feeds, allowStorage);
    }

    /** The rows that tab shows, by title, once it has loaded them. */
    private RecyclerView tab(int index, int rows) {
        ViewPager pager = feeds.findViewById(R.id.pager);
        // The pager's adapter hands back the fragment for that tab, and the list is found inside
        // the fragment's view.
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.list);
        // Waiting on the row count, not just the first row, also lets a test see a list shrink
        // after a removal.
        await(() -> titles(list).size() == rows);
        return list;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.music_title));
        }
        return titles;
    }

    /** Opens the row's bottom sheet and picks the entry of that name. */
    private static void sheet(RecyclerView list, int row, String entry) {
        list.getChildAt(row).findViewById(R.id.more).performClick();
        RecyclerView entries = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The sheet's entries fill in after the dialog shows, so the search waits until there is
        // at least one.
        await(() -> entries.getChildCount() > 0);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (text(entries.getChildAt(i), R.id.name).equals(entry)) {
                entries.getChildAt(i).performClick();
                return;
            }
        }
        // A missing entry fails the test here, with the entry's name, rather than at some later
        // assertion.
        throw new AssertionError("no entry " + entry);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posts, so the removal is done before the test
        // checks rows, records or files.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Song song(String id, String name) {
        // The stream and cover URLs point at the shared test server, so playing or downloading
        // these songs goes to it.
        return new Song(id, name, server.url() + "streams/" + id + ".mp3", server.url() + "covers/" + id + ".jpg", "d", "folk ", 200);
    }

    @Test
    public void tabsShowOnceStorageIsAllowedAndNoneWhenRefused() {
        openFeeds(false);
        assertEquals("扫描下载音乐需要读写权限", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((TabLayout) feeds.findViewById(R.id.tab_layout)).getTabCount());

        // A second, fresh pair of screens with storage allowed shows the three tabs and opens on
        // the middle one, index 1.
        openFeeds(true);
        TabLayout tabs = feeds.findViewById(R.id.tab_layout);
        assertEquals("已下载 播放列表 你喜欢的", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void playListTabPlaysFromARowActsFromItsSheetAndCloseReturnsTheSong() throws Exception {
        registerStreams();
        for (String[] song : new String[][]{{"1", "Morning Tide"}, {"2", "Paper Lanterns"}, {"3", "Quiet Harbour"}}) {
            App.getInstance().liteOrm().save(song(song[0], song[1]));
        }
        openFeeds(true);
        RecyclerView list = tab(1, 3);

        list.getChildAt(1).performClick();
        assertEquals("Paper Lanterns", App.getInstance().playbackService().getCurrentSong().name);
        assertTrue(App.getInstance().playbackService().isPlay());

        sheet(list, 2, "查看歌曲信息");
        // Song info opens the detail screen for result with that row's id and the whole three-song
        // list.
        Intent detail = shadowOf(feeds).getNextStartedActivityForResult().intent;
        assertEquals("3", detail.getStringExtra("songId"));
        assertEquals(3, detail.getParcelableArrayListExtra("songList").size());
        sheet(list, 2, "喜欢");
        assertEquals("Quiet Harbour", App.getInstance().liteOrm().query(Favorites.class).get(0).name);
        sheet(list, 2, "下载");
        assertEquals(1, downloadsEnqueued());
        // Removal asks first; after confirm the list reloads to two rows and one Song record is
        // gone, 3 - 1 = 2.
        sheet(list, 0, "从\"播放列表\"中移除");
        confirm();
        assertEquals(List.of("Paper Lanterns", "Quiet Harbour"), titles(tab(1, 2)));
        assertEquals(2, App.getInstance().liteOrm().query(Song.class).size());

        App.getInstance().liteOrm().save(song("5", "Slow River"));
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        refresh.setRefreshing(true);
        // mListener is the refresh layout's private listener; calling it directly, with the
        // spinner already set on, acts as a pull-down gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The refresh picks up the record saved after the screen opened, and turns the spinner off
        // once done.
        assertEquals(List.of("Paper Lanterns", "Quiet Harbour", "Slow River"), titles(tab(1, 3)));
        assertFalse(refresh.isRefreshing());

        feeds.findViewById(R.id.close).performClick();
        // Close hands the current song's title and the playMusic flag back to the screen that
        // opened this one.
        assertEquals("Paper Lanterns", shadowOf(feeds).getResultIntent().getStringExtra("title"));
        assertTrue(shadowOf(feeds).getResultIntent().getBooleanExtra("playMusic", false));
        int open = callbacks().size();
        controller.pause().stop().destroy();
        // Tearing the screen down drops exactly three callbacks from the player.
        assertEquals(open - 3, callbacks().size());
    }

    @Test
    public void favoritesTabPlaysFromARowAndRemovesOnlyTheRecord() throws IOException {
        registerStreams();
        for (String[] song : new String[][]{{"1", "Morning Tide"}, {"4", "Northern Lights"}}) {
            Song s = song(song[0], song[1]);
            App.getInstance().liteOrm().save(new Favorites(s.id, s.name, s.stream, s.cover, s.description, s.tag, s.audioLength));
        }
        // Morning Tide also gets a file in the Early folder, so the test can show that removing a
        // favourite leaves files alone.
        File file = new File(early(), "Morning Tide.mp3");
        file.createNewFile();
        openFeeds(true);
        RecyclerView list = tab(2, 2);

        list.getChildAt(1).performClick();
        assertEquals("Northern Lights", App.getInstance().playbackService().getCurrentSong().name);
        assertTrue(App.getInstance().playbackService().isPlay());

        sheet(list, 0, "查看歌曲信息");
        assertEquals("1", shadowOf(feeds).getNextStartedActivityForResult().intent.getStringExtra("songId"));
        sheet(list, 0, "下载");
        assertEquals(1, downloadsEnqueued());
        sheet(list, 0, "从\"喜欢列表\"中移除");
        confirm();
        assertEquals(List.of("Northern Lights"), titles(tab(2, 1)));
        assertEquals(1, App.getInstance().liteOrm().query(Favorites.class).size());
        // Removing a favourite deletes only its record; the file on disk stays.
        assertTrue(file.exists());
        // The list has shifted, so row 0 is now Northern Lights and must play that song.
        list.getChildAt(0).performClick();
        assertEquals("Northern Lights", App.getInstance().playbackService().getCurrentSong().name);
    }

    @Test
    public void downloadedTabMatchesFilesPlaysOneAndDeletesFileRecordAndRow() throws IOException {
        // Two files share the Quiet Harbour name, one with a suffix, and each is given a
        // one-second length so it can be played from its path.
        for (String name : new String[]{"Quiet Harbour.mp3", "Quiet Harbour (live).mp3", "Slow River.mp3"}) {
            File file = new File(early(), name);
            file.createNewFile();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        for (String[] song : new String[][]{{"3", "Quiet Harbour"}, {"5", "Slow River"}, {"1", "Morning Tide"}}) {
            Song s = song(song[0], song[1]);
            App.getInstance().liteOrm().save(new Download(s.id, s.name, s.stream, s.cover, s.description, s.tag, s.audioLength));
        }
        openFeeds(true);
        RecyclerView list = tab(0, 3);
        // Both Quiet Harbour files match record 3 and show as two rows, then Slow River; Morning
        // Tide has a record but no file, so it gets no row.
        assertEquals(List.of("Quiet Harbour", "Quiet Harbour", "Slow River"), titles(list));

        list.getChildAt(2).performClick();
        // A downloaded row plays from its local file, so the stream is the file's path rather than
        // the server URL.
        assertEquals(new File(early(), "Slow River.mp3").getPath(), App.getInstance().playbackService().getCurrentSong().stream);
        assertTrue(App.getInstance().playbackService().isPlay());

        sheet(list, 2, "查看歌曲信息");
        assertEquals("5", shadowOf(feeds).getNextStartedActivityForResult().intent.getStringExtra("songId"));
        sheet(list, 2, "喜欢");
        assertEquals("5", App.getInstance().liteOrm().query(Favorites.class).get(0).id);
        sheet(list, 2, "删除");
        confirm();
        assertFalse(new File(early(), "Slow River.mp3").exists());
        assertEquals(List.of("Quiet Harbour", "Quiet Harbour"), titles(tab(0, 2)));
        // Three records, minus Morning Tide dropped for lacking a file when the tab loaded, minus
        // Slow River deleted here, leaves 1.
        assertEquals(1, App.getInstance().liteOrm().query(Download.class).size());
        sheet(list, 0, "删除");
        confirm();
        // Of the three files, Slow River and one Quiet Harbour are gone, so one remains.
        assertEquals(1, early().listFiles().length);
    }

    @Test
    public void anEmptyEarlyFolderMatchesNoRecord() {
        // The folder exists but holds no file, so the saved record can match nothing.
        early();
        Song s = song("3", "Quiet Harbour");
        App.getInstance().liteOrm().save(new Download(s.id, s.name, s.stream, s.cover, s.description, s.tag, s.audioLength));
        openFeeds(true);
        tab(0, 0);
        // Loading the tab drops the unmatched record from the database as well as showing no row.
        assertEquals(0, App.getInstance().liteOrm().query(Download.class).size());
    }

    /** The host's DownloadManager hands out ids from 0. */
    @Test
    public void finishedDownloadSavesItsRecordAndAnUnknownIdSavesNothing() {
        // This is the first request enqueued in the test, so it gets id 0.
        App.getInstance().downloader().download(App.getInstance(), song("2", "Paper Lanterns"));
        Intent unknown = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L);
        App.getInstance().sendBroadcast(unknown);
        // Idling delivers the broadcast to the receiver, which hands the id to the downloader.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Id 99 matches no enqueued request, so no Download record is saved.
        assertEquals(0, App.getInstance().liteOrm().query(Download.class).size());

        Intent finished = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
        App.getInstance().sendBroadcast(finished);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Id 0 matches the request above, and that song is saved as a Download record under its
        // name.
        assertEquals("Paper Lanterns", App.getInstance().liteOrm().query(Download.class).get(0).name);
    }
}
