/*
 * Lists downloaded songs by joining the stored Download records with the files in the "Early"
 * folder on external storage, and lets the user play, inspect, favorite or delete them. Loading
 * runs at start and on each pull-to-refresh; each matched record becomes a Song whose stream is
 * the local file path, and records with no file are removed. A row tap hands songList and the
 * index to the shared App state and the playback service, while the row's overflow button opens a
 * bottom sheet whose choice arrives in onItemSelect. The currentSong and currentPosition set by
 * that button are what the detail, favorite and delete actions act on.
 */
package ooo.oxo.early.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ooo.oxo.early.App;
import ooo.oxo.early.MusicDetailActivity;
import ooo.oxo.early.R;
import ooo.oxo.early.model.Download;
import ooo.oxo.early.model.Favorites;
import ooo.oxo.early.model.Selector;
import ooo.oxo.early.model.Song;
import ooo.oxo.early.playback.PlayList;
import ooo.oxo.early.utils.InsetDividerDecoration;
import ooo.oxo.early.utils.NoItemAnimator;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.Observable;
import rx.schedulers.Schedulers;

public class DownloadFragment extends FeedFragment implements CategoryAdapter.OnItemSelectListener,
        FeedAdapter.OnItemClickListener {

    /**
     * Set by onItemMoreClick and read by the sheet actions; null until the first overflow click.
     */
    private Song currentSong;
    private int currentPosition;
    private BottomSheetDialog sheetDialog;
    private FeedAdapter feedAdapter;
    /**
     * Backs feedAdapter and is handed to App and to the detail screen, so it is cleared and
     * refilled in place rather than replaced.
     */
    private ArrayList<Song> songList = new ArrayList<>();
    private PlayList playList = new PlayList();
    /**
     * Last known play state: set true on a row tap and overwritten by the detail screen's result.
     */
    private boolean playMusic;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        feedAdapter = new FeedAdapter(context, songList);
        list.setItemAnimator(new NoItemAnimator());
        list.setAdapter(feedAdapter);
        feedAdapter.setOnItemClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                loadMusicFromDB();
            }
        });

        // Initial load; the refresh listener above repeats it on demand.
        loadMusicFromDB();
    }

    private void loadMusicFromDB() {

        // Zips the two sources into one Song list. Both Observable.just arguments are evaluated
        // when this method runs, on the calling thread; subscribeOn(io) moves the emission and the
        // zip function, including the record deletes, onto the io scheduler.
        Observable.zip(searchDownloadDb(), searchLocalFile(), new Func2<ArrayList<Download>, File[], List<Song>>() {
            @Override
            public List<Song> call(ArrayList<Download> downloads, File[] files) {
                List<Song> songs = new ArrayList<>();
                // listFiles returns null when the folder is missing or unreadable; an empty array
                // then lets every record fall through to deletion below.
                if (files == null) {
                    files = new File[0];
                }
                for (Download download : downloads) {
                    // Remembers the list size before scanning files: if no file name contains the
                    // record's name, the size is unchanged and the record is deleted. Example:
                    // with 3 songs so far and no file containing "Foo", the size stays 3 and the
                    // "Foo" record goes; a record whose name appears in two file names adds two
                    // songs.
                    int matched = songs.size();
                    for (File file : files) {
                        if (file.getName().contains(download.name)) {
                            Song song = new Song();
                            song.id = download.id;
                            song.name = download.name;
                            song.cover = download.cover;
                            song.description = download.description;
                            // The stream points at the local file, which deleteFile later matches
                            // by full path.
                            song.stream = file.getPath();
                            song.tag = download.tag;
                            song.audioLength = download.audioLength;
                            songs.add(song);
                        }
                    }
                    //本地没有文件时删除db记录
                    if (songs.size() == matched) {
                        App.getInstance().liteOrm().delete(download);
                    }
                }
                return songs;
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<Song>>() {
                    @Override
                    public void call(List<Song> songs) {
                        // Clearing here, on the main thread right before the addAll below, keeps
                        // the adapter's list filled until the new rows are ready.
                        songList.clear();
                    }
                }).subscribe(new Action1<List<Song>>() {
                    @Override
                    public void call(List<Song> songs) {
                        refreshLayout.setRefreshing(false);
                        songList.addAll(songs);
                        feedAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error only stops the refresh spinner; since doOnNext never ran, the
                        // list keeps its earlier contents.
                        refreshLayout.setRefreshing(false);
                        throwable.printStackTrace();
                    }
                });

    }

    private Observable<ArrayList<Download>> searchDownloadDb() {
        return Observable.just(App.getInstance().liteOrm().query(Download.class));
    }

    private Observable<File[]> searchLocalFile() {

        return Observable.just(new File(Environment.getExternalStorageDirectory(), "Early").listFiles());
    }

    @Override
    public void onItemClick(Song song, int position) {
        // Publishes the playlist, this list and the index to App before play(position) is called,
        // then reports the song as playing to the listener.
        playMusic = true;
        App.getInstance().setPlayList(playList);
        App.getInstance().setSongs(songList);
        App.getInstance().setPlayIndex(position);
        playbackService().play(position);
        onPlayingMusicListener.onPlayingMusic(song, playMusic);
    }

    @Override
    public void onItemMoreClick(final Song currentSong, final int currentPosition) {
        // Stored for onItemSelect, which runs after the sheet closes and receives only the chosen
        // icon id.
        this.currentSong = currentSong;
        this.currentPosition = currentPosition;
        sheetDialog = new BottomSheetDialog(context);
        sheetDialog.setContentView(R.layout.more_layout);
        sheetDialog.show();
        TextView musicTitle = sheetDialog.findViewById(R.id.music_title);
        musicTitle.setText(String.format("歌曲: %s", currentSong.name));
        RecyclerView list = sheetDialog.findViewById(R.id.list);

        assert list != null;
        list.addItemDecoration(new InsetDividerDecoration(
                CategoryAdapter.Holder.class,
                getResources().getDimensionPixelSize(R.dimen.divider_height),
                getResources().getDimensionPixelSize(R.dimen.keyline_1),
                ContextCompat.getColor(context, R.color.line_bg)));

        CategoryAdapter adapter = new CategoryAdapter(context, createSelector());
        list.setAdapter(adapter);
        // This fragment receives the chosen icon id in onItemSelect.
        adapter.setOnItemSelectListener(this);
    }

    /**
     * The drawable ids here are the action keys matched in onItemSelect, so changing an icon means
     * changing the match there too.
     */
    private List<Selector> createSelector() {
        List<Selector> selectors = new ArrayList<>();
        selectors.add(new Selector(R.drawable.ic_detail, "查看歌曲信息"));
        selectors.add(new Selector(R.drawable.ic_un_favorites, "喜欢"));
        selectors.add(new Selector(R.drawable.ic_delete, "删除"));
        return selectors;
    }

    @Override
    public void onItemSelect(int resId) {
        // The sheet is closed first for every choice; an id matching none of the branches only
        // closes it.
        sheetDialog.dismiss();
        if (resId == R.drawable.ic_delete) {
            showDeleteDialog();
        } else if (resId == R.drawable.ic_detail) {
            Intent intent = new Intent(context, MusicDetailActivity.class);
            // The detail screen gets the full list plus the position. Its result, under
            // REQUEST_CODE, is read in onActivityResult.
            intent.putExtra("position", currentPosition);
            intent.putExtra("songId", currentSong.id);
            intent.putExtra("tag", currentSong.tag);
            intent.putExtra("isMusicPlay", isMusicPlay);
            intent.putParcelableArrayListExtra("songList", songList);
            startActivityForResult(intent, REQUEST_CODE);
        } else if (resId == R.drawable.ic_un_favorites) {
            // Copies the song's fields into a new Favorites record; stream is the local file path
            // set during loading.
            App.getInstance().liteOrm().save(new Favorites(currentSong.id, currentSong.name, currentSong.stream, currentSong.cover,
                    currentSong.description, currentSong.tag, currentSong.audioLength));
            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
        }
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(context)
                .setMessage("是否删除下载文件?")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteMusic();
            }
        }).show();
    }

    private void deleteMusic() {
        // Deletion needs write access to external storage; the file is removed only if the
        // permission is granted, otherwise a toast is shown.
        RxPermissions.getInstance(context).request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    deleteFile();
                } else {
                    Toast.makeText(context, "下载并保存音乐需要读写权限", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Deletes the row's own file in "Early": loading set the song's stream to its path. Then it
     * drops the record and the list entry.
     */
    private void deleteFile() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Early");
        // Built from currentSong's fields, including the id taken from the stored record, and
        // passed to liteOrm to delete.
        Download download = new Download(currentSong.id, currentSong.name, currentSong.stream, currentSong.cover, currentSong.description,
                currentSong.tag, currentSong.audioLength);
        // Compares full paths with the stream set at load time; a match removes the file, its
        // Download record and the row, while no match changes nothing.
        for (File file : folder.listFiles()) {
            if (file.getPath().equals(currentSong.stream)) {
                file.delete();
                App.getInstance().liteOrm().delete(download);
                songList.remove(currentSong);
                feedAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only REQUEST_CODE (the detail screen) is handled. Its "playMusic" extra syncs the play
     * state shown by the listener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            playMusic = data.getExtras().getBoolean("playMusic");
            onPlayingMusicListener.updatePlayState(playMusic);
        }
    }

}
