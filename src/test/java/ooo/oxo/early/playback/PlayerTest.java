/*
 * Exercises PlayList and PlaybackService over a three-song list: one local path and two http
 * streams, each registered with ShadowMediaPlayer as 1000 ms long with no preparation delay, so
 * Robolectric's player can prepare them. App's private cacheServer is swapped by reflection for a
 * subclass that records every URL it is asked to proxy, letting the tests see which streams went
 * through it. The tests cover next and last wrapping around, resuming after a pause, playing with
 * no network, and every registered callback receiving each event in order.
 */
package ooo.oxo.early.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.danikula.videocache.HttpProxyCacheServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ooo.oxo.early.App;
import ooo.oxo.early.EarlyTestBase;
import ooo.oxo.early.model.Song;

public class PlayerTest extends EarlyTestBase {

    private static final String LOCAL = "/storage/emulated/0/Early/Morning Tide.mp3";
    /**
     * Nothing needs to listen on this port; the URL only has to match the media info registered
     * for it.
     */
    private static final String REMOTE = "http://127.0.0.1:1/streams/2.mp3";

    private PlaybackService service;
    private final List<String> proxied = new ArrayList<>();

    @Before
    public void playList() throws Exception {
        // Appending "?3" gives the third song its own data source while keeping it an http stream.
        for (String stream : new String[]{LOCAL, REMOTE, REMOTE + "?3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        Field cacheServer = App.class.getDeclaredField("cacheServer");
        cacheServer.setAccessible(true);
        cacheServer.set(App.getInstance(), new HttpProxyCacheServer() {
            @Override
            public String getProxyUrl(String url) {
                proxied.add(url);
                // In this build's cache-server class getProxyUrl returns the URL unchanged, so
                // proxied streams still match their registered media info.
                return super.getProxyUrl(url);
            }
        });
        App.getInstance().setPlayList(new PlayList());
        App.getInstance().setSongs(Arrays.asList(song("1", LOCAL), song("2", REMOTE), song("3", REMOTE + "?3")));
        service = App.getInstance().playbackService();
    }

    private static Song song(String id, String stream) {
        return new Song(id, "song " + id, stream, null, null, null, 60);
    }

    @Test
    public void nextAndLastWrapAroundBothWays() {
        PlayList playList = App.getInstance().getPlayList();
        // From the last index, 2, next wraps to index 0 (song 1), and last from 0 wraps back to 2
        // (song 3).
        App.getInstance().setPlayIndex(2);
        assertEquals("1", playList.next().id);
        assertEquals(0, App.getInstance().getPlayIndex());
        assertEquals("3", playList.last().id);
        assertEquals(2, App.getInstance().getPlayIndex());
    }

    @Test
    public void playAfterPauseResumesRatherThanReloads() {
        service.play(1);
        // Advances the main looper's clock by 400 ms, so the shadow player's position is at least
        // 400 when paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        service.pause();
        int paused = service.getCurrentProgress();
        assertTrue(paused >= 400);

        // play() with no index resumes: the position equals the paused one and the list of proxied
        // URLs still holds REMOTE once, so the stream was not loaded again.
        assertTrue(service.play());
        assertTrue(service.isPlay());
        assertEquals(paused, service.getCurrentProgress());
        assertEquals(Arrays.asList(REMOTE), proxied);
    }

    @Test
    public void localStreamPlaysAsItIsAndAnotherGoesThroughTheCacheServer() {
        // The local path is never handed to the cache server; the http stream is.
        service.play(0);
        assertEquals(new ArrayList<String>(), proxied);
        service.play(1);
        assertEquals(Arrays.asList(REMOTE), proxied);
    }

    @Test
    public void withoutNetworkOnlyALocalSongPlays() {
        ConnectivityManager manager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, remote song 1 refuses to play and returns false, while local
        // song 0 still plays; a bare play() afterwards also returns true.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(service.play(1));
        assertTrue(service.play(0));
        assertTrue(service.isPlay());
        assertTrue(service.play());
    }

    @Test
    public void everyRegisteredCallbackHearsEachEvent() {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        service.registerCallback(recorder(first));
        service.registerCallback(recorder(second));

        service.play(0);
        service.playNext();
        service.playLast();
        // Buffering and info events are fed to the Player singleton by hand with a null player;
        // 701 is MEDIA_INFO_BUFFERING_START and arrives as onLoading(701).
        Player.getInstance().onBufferingUpdate(null, 40);
        Player.getInstance().onInfo(null, 701, 0);
        service.pause();

        // Traced: play(0) gives playing true; playNext gives next 2 then playing true; playLast
        // gives last 1 then playing true; then buffer 40, loading 701, and pause gives playing
        // false.
        List<String> expected = Arrays.asList("playing true", "next 2", "playing true", "last 1", "playing true",
                "buffer 40", "loading 701", "playing false");
        assertEquals(expected, first);
        assertEquals(expected, second);
    }

    /**
     * Turns each callback into a short string, so a whole sequence of events can be compared in
     * one assertion.
     */
    private static IPlayback.Callback recorder(final List<String> events) {
        return new IPlayback.Callback() {
            @Override
            public void onSwitchLast(Song last) {
                events.add("last " + last.id);
            }

            @Override
            public void onSwitchNext(Song next) {
                events.add("next " + next.id);
            }

            @Override
            public void onPlayStatusChanged(boolean isPlaying) {
                events.add("playing " + isPlaying);
            }

            @Override
            public void onBufferCache(int percent) {
                events.add("buffer " + percent);
            }

            @Override
            public void onLoading(int what) {
                events.add("loading " + what);
            }
        };
    }
}
