/*
 * Wraps one IjkMediaPlayer behind a lazily created singleton and implements IPlayback for it. Play
 * requests read the current song from App's shared play list, pick a local path or a caching proxy
 * URL for its stream, and report to registered callbacks as status, switch, buffering and info
 * events. Completion calls playNext, so playback wraps around the list. isPause decides whether
 * play() resumes the loaded track or loads the current song afresh.
 */
package ooo.oxo.early.playback;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ooo.oxo.early.App;
import ooo.oxo.early.model.Song;
import ooo.oxo.early.utils.NetUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class Player implements IPlayback, IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener{

    /**
     * Substring marker: any stream containing it counts as local.
     */
    private static final String MUSIC_LOCAL_PATH = "storage/emulated/0/Early";
    private IjkMediaPlayer player;

    private PlayList playList;
    /**
     * Set only by a successful pause, so that play() resumes instead of reloading; play(int),
     * playNext and playLast clear it.
     */
    private boolean isPause;

    /**
     * Plain ArrayList: duplicates are allowed and callbacks are notified in registration order.
     */
    private List<Callback> callbacks;

    /**
     * volatile so the double-checked locking in getInstance never exposes a half-built Player.
     */
    private static volatile Player sInstance;

    private Player() {
        player = new IjkMediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnInfoListener(this);
        callbacks = new ArrayList<>();
    }

    static Player getInstance() {
        // Checked again inside the lock so two threads racing past the first check still create
        // only one Player.
        if (sInstance == null) {
            synchronized (Player.class) {
                if (sInstance == null) {
                    sInstance = new Player();
                }
            }
        }

        return sInstance;
    }


    private HttpProxyCacheServer cacheServer() {
        return App.cacheServer(App.getInstance());
    }

    /**
     * A song stored under MUSIC_LOCAL_PATH plays from its file, even without network.
     */
    private boolean isLocal(Song song) {
        return song != null && song.stream.contains(MUSIC_LOCAL_PATH);
    }



    /**
     * Auto-advance on track end; playNext wraps past the last song, so the list repeats.
     */
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        playNext();
    }

    @Override
    public boolean play() {

        // Without network only a local song passes. On failure, false is returned with no status
        // callback.
        if (!NetUtils.checkNet(App.getInstance()) && !isLocal(App.getInstance().getPlayList().getCurrentSong())){
          return false;
        }else {
            // After a pause, resumes the loaded track instead of loading it again, once.
            if (isPause) {
                isPause = false;
                player.start();
                updatePlayStatus(true);
                return true;
            } else {
                Song current = App.getInstance().getPlayList().getCurrentSong();
                if (current == null) {
                    updatePlayStatus(false);
                    return false;
                } else {

                    try {
                        // reset returns the player to idle, which setDataSource needs after a
                        // previous track.
                        player.reset();
                        // Local songs use their stored path directly; remote ones go through the
                        // proxy, which caches the stream as it plays.
                        String url = isLocal(current)?current.stream:cacheServer().getProxyUrl(current.stream);
                        player.setDataSource(url);
                        player.prepareAsync();
                        player.start();
                        updatePlayStatus(true);
                        return true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }
        }

    }

    @Override
    public boolean play(int position) {
        // Needs network or a local file at that position; otherwise false with no callback.
        if (NetUtils.checkNet(App.getInstance()) || isLocal(App.getInstance().getPlayList().songs().get(position))){
            // Clearing isPause keeps a later play() from resuming instead of loading.
            isPause = false;
            // Also stores position as App's shared play index before loading.
            Song current = App.getInstance().getPlayList().getCurrentSong(position);
            if (current == null) {
                updatePlayStatus(false);
                return false;
            } else {
                try {
                    player.reset();
                    String url = isLocal(current)?current.stream:cacheServer().getProxyUrl(current.stream);
                    player.setDataSource(url);
                    player.prepareAsync();
                    player.start();
                    updatePlayStatus(true);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }
        }

        return false;

    }

    @Override
    public void playNext() {
        // Emptiness is checked on the list given to setPlayList, while the move itself uses App's
        // list.
        if (playList.hasNext()) {
            // The index moves and onSwitchNext fires before loading, so listeners hear of the
            // switch even if play then returns false.
            notifyPlayNext(App.getInstance().getPlayList().next());
            isPause = false;
            play(App.getInstance().getPlayList().getPlayIndex());
        } else {
            updatePlayStatus(false);
        }

    }

    @Override
    public void playLast() {
        // hasLast also tolerates a null song list.
        if (App.getInstance().getPlayList().hasLast()) {
            notifyPlayLast(App.getInstance().getPlayList().last());
            isPause = false;
            play(App.getInstance().getPlayList().getPlayIndex());
        } else {
            updatePlayStatus(false);
        }
    }

    @Override
    public boolean pause() {
        // Only a track that is actually playing is paused; otherwise false, with no callback and
        // isPause unchanged.
        if (player.isPlaying()) {
            player.pause();
            updatePlayStatus(false);
            isPause = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean isPlay() {
        return player.isPlaying();
    }

    @Override
    public void setPlayList(PlayList playList) {
        this.playList = playList;
    }

    @Override
    public PlayList playList() {
        return playList;
    }


    @Override
    public Song getCurrentSong() {
        return App.getInstance().getPlayList().getCurrentSong();
    }

    @Override
    public int getCurrentProgress() {
        return (int) player.getCurrentPosition();
    }


    private void updatePlayStatus(boolean isPlaying) {
        for (Callback callback : callbacks) {
            callback.onPlayStatusChanged(isPlaying);
        }
    }

    private void notifyPlayLast(Song last) {
        for (Callback callback : callbacks) {
            callback.onSwitchLast(last);
        }
    }

    private void notifyPlayNext(Song next) {
        for (Callback callback : callbacks) {
            callback.onSwitchNext(next);
        }
    }

    @Override
    public void registerCallback(Callback callback) {
        // No duplicate check: a callback added twice is notified twice.
        callbacks.add(callback);
    }

    @Override
    public void unregisterCallback(Callback callback) {
        // Removes one occurrence, the first one added.
        callbacks.remove(callback);
    }




    /**
     * @param percent 缓冲进度
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        for (Callback callback : callbacks) {
            callback.onBufferCache(percent);
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        // Every info event is forwarded to onLoading with its what code; extra is dropped.
        for (Callback callback:callbacks){
            callback.onLoading(what);
        }
        return true;
    }
}
