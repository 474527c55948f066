/*
 * Shows a song gallery loaded from the music API in a scaling horizontal list and controls
 * playback through the service bound by App. loadData fills songLists off the main thread and
 * hands the shared playList and songs to App. Item and bar clicks call the service, and
 * setCallback registers a listener whose events update the title, play icon, loading spinner and
 * progress bar. progressCallback is a one-second loop on the main handler that starts and stops
 * with the play state. FeedsActivity, SearchActivity and MusicDetailActivity are all started with
 * REQUEST_CODE, and onActivityResult refreshes the bar from App's play index when one of them
 * reports playMusic.
 */
package ooo.oxo.early;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

import ooo.oxo.early.api.MusicApi;
import ooo.oxo.early.model.Base;
import ooo.oxo.early.model.Song;
import ooo.oxo.early.playback.IPlayback;
import ooo.oxo.early.playback.PlayList;
import ooo.oxo.early.playback.PlaybackService;
import ooo.oxo.early.utils.NetUtils;
import ooo.oxo.early.utils.NoItemAnimator;
import ooo.oxo.early.utils.TimeUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 使用DiscreteScrollView库
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, MusicListAdapter.OnItemClickListener {
    private TextView startTime, musicTitle, endTime;
    private ImageButton actionToggle;
    private ProgressBar musicProgress, loadingProgress;
    private boolean isMusicPlaying;
    /**
     * This same list object is given to the adapter and to App, so appending to it changes what
     * both see.
     */
    private List<Song> songLists = new ArrayList<>();
    private MusicListAdapter musicAdapter;
    /**
     * One code for all three launched activities, so onActivityResult cannot tell them apart and
     * relies on the playMusic extra.
     */
    private static final int REQUEST_CODE = 10007;
    private MusicApi api;
    private int playIndex;
    /**
     * This instance is handed to App on each load and on each play action, so the service and App
     * both work on it.
     */
    private PlayList playList = new PlayList();
    private Song currentSong;
    /**
     * Created on the main thread with the activity, so posted runnables run on the main thread and
     * may touch views.
     */
    private Handler handler = new Handler();
    /**
     * The listener currently registered with the service; null until setCallback first runs.
     */
    private IPlayback.Callback callback;
    /**
     * Re-posts itself every 1000 ms until removeCallbacks clears it. Each run first drops any other
     * pending post, so extra posts do not start another chain.
     */
    private Runnable progressCallback = new Runnable() {
        @Override
        public void run() {
            // The progress bar's max is the song length in seconds, so the service's millisecond
            // position is converted to seconds before use.
            int seconds = TimeUtils.millsToSec(playbackService().getCurrentProgress());
            musicProgress.setProgress(seconds);
            startTime.setText(TimeUtils.secToTime(seconds));
            handler.removeCallbacks(this);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        RelativeLayout musicBar = findViewById(R.id.music_bar_container);
        musicBar.setOnClickListener(this);
        musicTitle = findViewById(R.id.music_title);
        actionToggle = findViewById(R.id.action_toggle);
        actionToggle.setOnClickListener(this);
        ImageButton playNext = findViewById(R.id.play_next);
        playNext.setOnClickListener(this);
        ImageButton search = findViewById(R.id.search);
        search.setOnClickListener(this);
        startTime = findViewById(R.id.start_time);
        endTime = findViewById(R.id.end_time);
        musicProgress = findViewById(R.id.song_progress_normal);
        loadingProgress = findViewById(R.id.loading_progress);
        DiscreteScrollView recyclerView = findViewById(R.id.recyclerView);
        ImageButton musicList = findViewById(R.id.music_list);
        musicList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registers the listener before leaving, so playback started in FeedsActivity
                // still updates this screen's bar.
                setCallback();
                Intent intent = new Intent(MainActivity.this, FeedsActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        api = WorkerFactory.worker().createApi(MusicApi.class);
        setupRecyclerView(recyclerView);
        loadData();
    }

    private void setupRecyclerView(DiscreteScrollView recyclerView) {
        musicAdapter = new MusicListAdapter(this, songLists);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(musicAdapter);
        musicAdapter.setOnItemClickListener(this);
        // The centered item is drawn at 1.0 and its neighbors at 0.9.
        recyclerView.setItemTransformer(new ScaleTransformer.Builder()
                .minScale(0.9f)
                .build());
    }

    private void loadData() {
        api.query(getString(R.string.gallery_ql))
                .filter(new Func1<Base, Boolean>() {
                    @Override
                    public Boolean call(Base base) {
                        // Drops responses without data, so map never dereferences a null data
                        // field.
                        return base.data != null;
                    }
                })
                .map(new Func1<Base, List<Song>>() {
                    @Override
                    public List<Song> call(Base base) {
                        return base.data.songs;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<Song>>() {
                    @Override
                    public void call(List<Song> songs) {
                        // Appends, on the main thread, to the same list the adapter holds. The
                        // adapter is told only in the final callback.
                        songLists.addAll(songs);
                    }
                })
                .subscribe(new Action1<List<Song>>() {
                    @Override
                    public void call(List<Song> songs) {
                        // Re-registers the shared list with App and the bound service each time
                        // results arrive.
                        App.getInstance().setPlayList(playList);
                        App.getInstance().setSongs(songLists);
                        musicAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private PlaybackService playbackService() {
        return App.getInstance().playbackService();
    }

    /**
     * Each call registers a new callback object in place of the previous one. It needs the service
     * to be bound, since playbackService() can return null before that.
     */
    private void setCallback() {
        // Drops the previous listener (null on the first call) so that at most one from this
        // activity stays registered.
        playbackService().unregisterCallback(callback);
        // The assignment inside the argument keeps the field pointing at the listener that was
        // just registered, for the next unregister and for onDestroy.
        playbackService().registerCallback(callback = new IPlayback.Callback() {

            @Override
            public void onSwitchLast(Song song) {
                isMusicPlaying = true;
                musicTitle.setText(song.name);
                musicProgress.setMax(song.audioLength);
                endTime.setText(TimeUtils.secToTime(song.audioLength));
                actionToggle.setImageResource(R.drawable.ic_pause_white_24px);
            }

            @Override
            public void onSwitchNext(Song song) {
                isMusicPlaying = true;
                musicTitle.setText(song.name);
                musicProgress.setMax(song.audioLength);
                endTime.setText(TimeUtils.secToTime(song.audioLength));
                actionToggle.setImageResource(R.drawable.ic_pause_white_24px);
            }

            @Override
            public void onPlayStatusChanged(boolean playing) {
                Log.d("MainActivity", "on play status changed");
                isMusicPlaying = playing;
                // Playing starts the progress loop and pausing stops it, so the progress bar
                // advances only while sound plays.
                if (playing) {
                    actionToggle.setImageResource(R.drawable.ic_pause_white_24px);
                    handler.post(progressCallback);
                } else {
                    handler.removeCallbacks(progressCallback);
                    actionToggle.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                }
            }

            @Override
            public void onBufferCache(int progress) {
                // Reads the song at App's play index, so this needs App's play list and index to
                // be set.
                int totalDuration = App.getInstance().getPlayList()
                        .getCurrentSong(App.getInstance().getPlayIndex()).audioLength;
                // Converts a buffered percentage into seconds on the bar's scale; for example, a
                // 240 s song at 50 gives 240 * 50 / 100 = 120. The multiplication comes first so
                // that integer division does not round small values down to 0.
                int percent = totalDuration * progress / 100;
                musicProgress.setSecondaryProgress(percent);

            }

            @Override
            public void onLoading(int state) {
                switch (state) {
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        // playback has started or buffering has ended
                        loadingProgress.setVisibility(View.GONE);
                        musicProgress.setVisibility(View.VISIBLE);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        // buffering has started
                        loadingProgress.setVisibility(View.VISIBLE);
                        musicProgress.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the one-second loop so it does not keep firing after the activity is gone.
        handler.removeCallbacks(progressCallback);
        // A callback is only ever set once the service is bound.
        if (callback != null) {
            playbackService().unregisterCallback(callback);
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so this activity and its
        // registered listener are kept.
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View v) {
        // Search is handled on its own; its id matches none of the branches below, so nothing else
        // runs for it.
        if (v.getId() == R.id.search) {
            Intent searchIntent = new Intent(this, SearchActivity.class);
            startActivityForResult(searchIntent, REQUEST_CODE);
        }
        int currentIndex = App.getInstance().getPlayIndex();
        // Toggle, next and the music bar do nothing until a song has been chosen and App's index
        // is no longer -1.
        if (currentIndex != -1) {
            if (v.getId() == R.id.action_toggle) {
                if (!NetUtils.checkNet(this)) {
                    Toast.makeText(this, "无网络", Toast.LENGTH_SHORT).show();
                } else {
                    if (App.getInstance().getPlayList().getCurrentSong(currentIndex) != null) {
                        // The icon is switched before the service call, and updateSeek then starts
                        // or stops the progress loop to match.
                        if (playbackService().isPlay()) {
                            actionToggle.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                            playbackService().pause();
                            updateSeek(false);
                        } else {
                            actionToggle.setImageResource(R.drawable.ic_pause_white_24px);
                            playbackService().play();
                            updateSeek(true);
                        }


                    }
                }
            } else if (v.getId() == R.id.play_next) {   // 下一首
                if (!NetUtils.checkNet(this)) {
                    Toast.makeText(this, "无网络", Toast.LENGTH_SHORT).show();
                } else {
                    if (App.getInstance().getPlayList().getCurrentSong(currentIndex) != null) {
                        playbackService().playNext();
                        // After playNext the song is read from the play list's own current
                        // position rather than from App's index.
                        Song next = App.getInstance().getPlayList().getCurrentSong();
                        updateSeek(true);
                        actionToggle.setImageResource(R.drawable.ic_pause_white_24px);
                        musicTitle.setText(next.name);
                    }
                }
            } else if (v.getId() == R.id.music_bar_container) {
                // Opens the detail screen for the song at App's play index, passing that index and
                // the current play state.
                Song currentSong = App.getInstance().getPlayList().getCurrentSong(currentIndex);
                Intent intent = new Intent(this, MusicDetailActivity.class);
                intent.putExtra("songId", currentSong.id);
                intent.putExtra("position", currentIndex);
                intent.putExtra("isMusicPlay", isMusicPlaying);
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    @Override
    public void onItemClick(Song song, int position) {
        // Registers the listener and shares the list before opening details, so playback started
        // there updates this screen.
        setCallback();
        App.getInstance().setPlayList(playList);    // 保存list
        App.getInstance().setSongs(songLists);
        Intent intent = new Intent(this, MusicDetailActivity.class);
        intent.putExtra("songId", song.id);
        intent.putExtra("position", position);
        intent.putExtra("isMusicPlay", isMusicPlaying);
        intent.putExtra("tag", song.tag);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int currentIndex = App.getInstance().getPlayIndex();
        // Runs only for this activity's request code, a known play index and a result that reports
        // playMusic true.
        if (currentIndex >= 0 && requestCode == REQUEST_CODE
                && data != null && data.getExtras().getBoolean("playMusic")) {
            Song song = App.getInstance().getPlayList().getCurrentSong(currentIndex);
            currentSong = song;
            musicTitle.setText(song.name);
            musicProgress.setMax(song.audioLength);
            endTime.setText(TimeUtils.secToTime(song.audioLength));
            // Shows pause if either the local flag or the service reports playback.
            if (isMusicPlaying || playbackService().isPlay()) {
                actionToggle.setImageResource(R.drawable.ic_pause_white_24px);
            } else {
                actionToggle.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            }
            // Restarts the progress loop; duplicate posts do not double it, because each run first
            // removes pending posts.
            handler.post(progressCallback);
        }
    }

    @Override
    public void onActionToggle(Song song, int position) {
        if (!NetUtils.checkNet(this)) {
            Toast.makeText(this, "无网络", Toast.LENGTH_SHORT).show();
        } else {
            setCallback();
            App.getInstance().setPlayList(playList);
            App.getInstance().setSongs(songLists);
            playIndex = position;
            musicTitle.setText(song.name);
            // Shows the spinner until onLoading reports that rendering has started or buffering
            // has ended.
            loadingProgress.setVisibility(View.VISIBLE);
            musicProgress.setVisibility(View.GONE);
            actionToggle.setImageResource(R.drawable.ic_pause_white_24px);
            // The list position is used directly as the play index, so the gallery order has to
            // match the shared list.
            playbackService().play(position);
            updateSeek(true);
        }
    }

    private void updateSeek(boolean isNeedStart) {
        // Needs a valid App play index, since the song at that index provides the length and
        // title.
        Song currentSong = App.getInstance().getPlayList().getCurrentSong(App.getInstance().getPlayIndex());
        musicProgress.setMax(currentSong.audioLength);
        musicTitle.setText(currentSong.name);
        endTime.setText(TimeUtils.secToTime(currentSong.audioLength));
        if (isNeedStart) {
            handler.post(progressCallback);
        } else {
            handler.removeCallbacks(progressCallback);
        }
    }

    @Override
    public void onAddToList(Song song, int position) {
        // The flag is set before saving, so the stored record carries it.
        song.isAddToList = true;
        App.getInstance().liteOrm().save(song);
    }

    @Override
    public void onDownload(Song song) {
        // Asks for the permission on every download and starts the download only if it is granted.
        RxPermissions.getInstance(this).request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    App.getInstance().downloader().download(MainActivity.this, song);
                } else {
                    Toast.makeText(MainActivity.this, "下载并保存音乐需要读写权限", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
