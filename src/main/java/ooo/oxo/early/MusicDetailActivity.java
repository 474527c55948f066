/*
 * Shows one song's detail, fetched by id from the music API, and lets the user play or pause it,
 * save it as a favorite, add it to a list, download it, or search by its tags. onCreate reads the
 * intent extras, registers a playback callback and then starts the async load; most click actions
 * wait until that load sets currentSong. The play icon is chosen by comparing, by name, the song
 * at the app-wide play index with the loaded song. Leaving by either back path returns RESULT_OK
 * with the song's fields and whether music was played, and onDestroy unregisters the callback.
 */
package ooo.oxo.early;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import ooo.oxo.early.api.MusicApi;
import ooo.oxo.early.model.Base;
import ooo.oxo.early.model.Favorites;
import ooo.oxo.early.model.Song;
import ooo.oxo.early.model.Tags;
import ooo.oxo.early.playback.CallbackAdapter;
import ooo.oxo.early.playback.PlayList;
import ooo.oxo.early.playback.PlaybackService;
import ooo.oxo.early.utils.NetUtils;
import ooo.oxo.early.utils.TimeUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MusicDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView cover;
    private TextView musicTitle;
    private TextView musicDuration;
    private TextView musicDesc;
    private ImageButton play;
    private ImageButton favorites;
    private ImageButton addToList;
    private MusicApi musicApi;
    private TextView tvMusicTag;
    private Song currentSong;
    private boolean fromSearch;
    private String musicTag;
    private PlayList playList = new PlayList();
    private boolean isMusicPlay;
    private ArrayList<Song> songList;
    private int position;
    private boolean playMusic;
    private CallbackAdapter callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend under the status bar, which the next line makes transparent.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.music_detail_activity);
        tvMusicTag = findViewById(R.id.music_tag);
        tvMusicTag.setOnClickListener(this);
        ImageButton back = findViewById(R.id.back);
        back.setOnClickListener(this);
        cover = findViewById(R.id.music_cover);
        musicTitle = findViewById(R.id.music_title);
        musicDuration = findViewById(R.id.music_duration);
        musicDesc = findViewById(R.id.music_desc);
        play = findViewById(R.id.play);
        play.setOnClickListener(this);
        favorites = findViewById(R.id.favorites);
        favorites.setOnClickListener(this);
        addToList = findViewById(R.id.addToList);
        addToList.setOnClickListener(this);
        ImageButton download = findViewById(R.id.download);
        download.setOnClickListener(this);

        // The API comes from the single shared worker that WorkerFactory creates lazily.
        musicApi = WorkerFactory.worker().createApi(MusicApi.class);

        String songId = getIntent().getStringExtra("songId");
        // Needs extras on the intent, since getExtras() is dereferenced directly; a missing key
        // reads as 0 or false.
        position = getIntent().getExtras().getInt("position");
        musicTag = getIntent().getStringExtra("tag");
        fromSearch = getIntent().getExtras().getBoolean("search");
        isMusicPlay = getIntent().getExtras().getBoolean("isMusicPlay");
        // Stays null when the caller sends no list, as SearchActivity does; the play handler then
        // keeps the current app playlist.
        songList = getIntent().getParcelableArrayListExtra("songList");


        // Registered before the load starts, so callbacks can fire early; updateUI returns until
        // currentSong is set.
        setCallback();

        loadMusicDetail(songId);
    }

    /**
     * Formats the song_detail string with the id as the query, drops null responses and unwraps
     * data.song. The network call runs on the io scheduler and the result is handled on the main
     * thread. Errors are only printed, so currentSong stays null and the buttons that need it do
     * nothing.
     */
    private void loadMusicDetail(String songId) {
        musicApi.query(getString(R.string.song_detail, songId))
                .filter(new Func1<Base, Boolean>() {
                    @Override public Boolean call(Base base) {
                        return base != null;
                    }
                })
                .map(new Func1<Base, Song>() {
                    @Override public Song call(Base base) {
                        return base.data.song;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Song>() {
                    @Override public void call(Song song) {
                        currentSong = song;
                        // The caller's play flag or the service's own state counts as playing; the
                        // pause icon still needs the playlist's song to match by name.
                        updateUI(isMusicPlay || playbackService().isPlay());
                        setupUI(song);
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }


    /**
     * For a search result, replaces the app playlist with this screen's PlayList and a one-song
     * list, so index 0 is this song.
     */
    private void setSongs(Song song) {
        if (fromSearch) {
            List<Song> songList = new ArrayList<>();
            songList.add(song);
            App.getInstance().setPlayList(playList);
            App.getInstance().setSongs(songList);
        }

    }

    /**
     * Keeps the adapter in a field so onDestroy can unregister the same instance; switching to the
     * previous or next song always shows pause.
     */
    private void setCallback() {
        playbackService().registerCallback(callback = new CallbackAdapter() {
            @Override public void onSwitchLast(Song last) {
                updateUI(true);
            }

            @Override public void onSwitchNext(Song next) {
                updateUI(true);
            }

            @Override public void onPlayStatusChanged(boolean isPlaying) {
                updateUI(isPlaying);
            }
        });
    }

    /**
     * Same match as updateUI(boolean), but takes the playing state from the service itself.
     */
    private void updateUI() {

        int playIndex = App.getInstance().getPlayIndex();
        // A negative app index means nothing has been picked yet, so the position this screen was
        // opened with is used instead.
        playIndex = playIndex < 0 ? position : playIndex;

        if (App.getInstance().getPlayList().getCurrentSong(playIndex).name.equals(currentSong.name) && playbackService().isPlay()) {
            play.setImageResource(R.drawable.ic_pause_black_24dp);
        } else {
            play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        }
    }

    /**
     * Songs are matched by name, not id, so any song with the same name counts as the playing one.
     * Does nothing until the detail has loaded.
     */
    private void updateUI(boolean isPlaying) {
        if (currentSong == null) {
            return;
        }

        int playIndex = App.getInstance().getPlayIndex();
        // Example: app index -1 and position 3 look up song 3 of the app playlist.
        playIndex = playIndex < 0 ? position : playIndex;

        Song song = App.getInstance().getPlayList().getCurrentSong(playIndex);
        Log.d("MusicDetailActivity", "song size: " + App.getInstance().getSongLists().size());
        Log.d("MusicDetailActivity", "play index: " + playIndex);
        Log.d("MusicDetailActivity", "play song: " + song.name);
        Log.d("MusicDetailActivity", "current song: " + currentSong.name);

        if (song.name.equals(currentSong.name)
                && isPlaying) {
            play.setImageResource(R.drawable.ic_pause_black_24dp);
        } else {
            play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        }
    }

    /**
     * Glide caches the source image on disk; the duration is formatted from seconds by TimeUtils.
     */
    private void setupUI(Song song) {
        Glide.with(this)
                .load(song.cover)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(cover);

        musicTitle.setText(song.name);
        musicDuration.setText(TimeUtils.secToTime(song.audioLength));
        musicDesc.setText(song.description);

        // Joins tag names with a trailing space, for example tags rock and live give "rock live ".
        // This overwrites the tag from the intent, so the tag search and both saves use the shown
        // text.
        StringBuilder tags = new StringBuilder();
        for (Tags tag : song.tags) {
            tags.append(tag.name).append(" ");
        }
        musicTag = tags.toString();
        tvMusicTag.setText(tags.toString());
    }

    public PlaybackService playbackService() {
        return App.getInstance().playbackService();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_tag:
                // SearchActivity runs a search at once with this joined tag text as the keyword.
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("musicTag", musicTag);
                startActivity(intent);
                break;
            case R.id.back:
                setResultAndReturn();
                break;
            case R.id.play:
                if (!NetUtils.checkNet(this)) {
                    Toast.makeText(this, "无网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                // This and the actions below need the detail to have loaded.
                if (currentSong == null) {
                    return;
                }
                if (fromSearch) {
                    // Must run before the index is set to 0 below, so that index 0 refers to this
                    // song.
                    setSongs(this.currentSong);
                }
                // Reported back as playMusic when the screen closes.
                playMusic = true;

                int playIndex = App.getInstance().getPlayIndex();
                // Example: app index -1 and position 3 store and use 3; a search result with a set
                // index uses 0 instead.
                if (playIndex < 0) {
                    App.getInstance().setPlayIndex(position);
                    playIndex = position;
                } else if (fromSearch) {
                    App.getInstance().setPlayIndex(0);
                    playIndex = 0;
                }
                Song song = App.getInstance().getPlayList().getCurrentSong(playIndex);
                Log.d("MusicDetailActivity", "play song: " + song.name);
                // Same song by name: toggles playback. Otherwise the app playlist is switched,
                // when a list was passed in, and playback starts at position.
                if (song.name.equals(currentSong.name)) {
                    if (playbackService().isPlay()) {
                        this.play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                        // The first tap after a search, with a one-song list, restarts at
                        // playIndex and clears fromSearch, so the next tap pauses.
                        if (fromSearch && App.getInstance().getSongLists().size() == 1) {
                            playbackService().play(playIndex);
                            this.play.setImageResource(R.drawable.ic_pause_black_24dp);
                            fromSearch = false;
                        } else {
                            playbackService().pause();
                        }
                    } else {
                        // Resumes without an index.
                        playbackService().play();
                        this.play.setImageResource(R.drawable.ic_pause_black_24dp);
                    }
                } else {
                    if (songList != null) {
                        // Replaces the app playlist with the list this screen was opened from and
                        // points the index at position before playing.
                        App.getInstance().setPlayList(playList);
                        App.getInstance().setSongs(songList);
                        App.getInstance().setPlayIndex(position);
                        this.play.setImageResource(R.drawable.ic_pause_black_24dp);
                    }
                    playbackService().play(position);
                }
                break;
            case R.id.favorites:
                if (currentSong == null) {
                    break;
                }
                // The heart turns pink before the save; the record also stores the joined tag
                // text.
                favorites.setImageResource(R.drawable.ic_heart_full_24dp_pink);
                Favorites favorites = new Favorites(currentSong.id,
                        currentSong.name,
                        currentSong.stream,
                        currentSong.cover,
                        currentSong.description,
                        musicTag,
                        currentSong.audioLength);
                App.getInstance().liteOrm().save(favorites);
                break;
            case R.id.addToList:
                if (currentSong == null) {
                    break;
                }
                addToList.setImageResource(R.drawable.ic_playlist_add_check_white_24px);
                // Stamps the joined tags onto the song before LiteOrm saves it.
                currentSong.tag = musicTag;
                App.getInstance().liteOrm().save(currentSong);
                break;
            case R.id.download:
                if (currentSong == null) {
                    break;
                }
                App.getInstance().downloader().download(this, currentSong);
                break;
            default:
                break;
        }
    }

    /**
     * Both branches finish with RESULT_OK. playMusic is true if play was tapped here or the
     * service is playing now; SearchActivity forwards it to its own caller.
     */
    private void setResultAndReturn() {
        if (currentSong != null) {
            Intent intent = new Intent();
            intent.putExtra("id", currentSong.id);
            intent.putExtra("stream", currentSong.stream);
            intent.putExtra("desc", currentSong.description);
            intent.putExtra("title", currentSong.name);
            intent.putExtra("length", currentSong.audioLength);
            intent.putExtra("playMusic", playMusic || playbackService().isPlay());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("playMusic", playMusic || playbackService().isPlay());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override public void onBackPressed() {
        setResultAndReturn();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Removes the exact adapter stored by setCallback.
        playbackService().unregisterCallback(callback);
    }

}
