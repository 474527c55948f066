/*
 * Application subclass that holds the app-wide state that activities reach through the static
 * getInstance(). onCreate records the instance and binds PlaybackService asynchronously, so
 * playbackService() stays null until onServiceConnected runs. The play list, song list and play
 * index are kept here and are forwarded to the service. The downloader, the LiteOrm database and
 * the HTTP proxy cache are each created lazily on first request and then reused.
 */
package ooo.oxo.early;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.danikula.videocache.HttpProxyCacheServer;
import com.litesuits.orm.LiteOrm;

import java.util.List;

import ooo.oxo.early.model.Song;
import ooo.oxo.early.playback.PlayList;
import ooo.oxo.early.playback.PlaybackService;
import ooo.oxo.early.utils.Downloader;

public class App extends Application {
    private static final String TAG = "App";
    /**
     * Assigned in onCreate; getInstance() returns null before that.
     */
    private static App sInstance;
    private Downloader downloader;
    private LiteOrm liteOrm;
    private HttpProxyCacheServer cacheServer;
    private PlaybackService playbackService;
    /**
     * -1 means no song has been chosen; MainActivity ignores play-bar clicks while the index is
     * -1.
     */
    private int playIndex = -1;
    private PlayList playList;
    private List<Song> songLists;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "on Service connected");
            // The binder is cast to PlaybackService.LocalBinder, so the service must hand back
            // that type.
            playbackService = ((PlaybackService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public Downloader downloader() {
        if (downloader == null) {
            downloader = new Downloader();
        }
        return downloader;
    }

    public static App getInstance() {
        return App.sInstance;
    }

    public PlaybackService playbackService() {
        return playbackService;
    }

    public void setPlayIndex(int index) {
        this.playIndex = index;
    }

    public int getPlayIndex(){
        return playIndex;
    }

    public void setPlayList(PlayList playList) {
        this.playList = playList;
        // Forwards to the bound service, so this needs onServiceConnected to have run already.
        playbackService.setPlayList(playList);

    }

    public PlayList getPlayList() {
        return playList;
    }

    public void setSongs(List<Song> songs) {
        this.songLists = songs;
        // Writes through to playList, so setPlayList must have been called first; playList starts
        // null.
        playList.setSongs(songs);
    }

    public List<Song> getSongLists() {
        return songLists;
    }

    public LiteOrm liteOrm() {
        if (liteOrm == null) {
            liteOrm = LiteOrm.newSingleInstance(this, "early_music.db");
        }
        return liteOrm;
    }

    /**
     * Static so callers holding any Context can reach the single per-application proxy, which is
     * built on the first call.
     */
    public static HttpProxyCacheServer cacheServer(Context context) {
        App application = (App) context.getApplicationContext();
        return application.cacheServer == null ? (application.cacheServer = application.newCacheServer())
                : application.cacheServer;
    }

    private HttpProxyCacheServer newCacheServer() {
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024)
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // BIND_AUTO_CREATE starts the service if needed; the connection arrives later on
        // serviceConnection.
        bindService(new Intent(this, PlaybackService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
