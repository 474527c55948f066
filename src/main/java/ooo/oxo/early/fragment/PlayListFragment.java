/*
 * Shows the songs stored through LiteOrm as a refreshable playlist and reacts to taps on it. A
 * load clears songList, refills it from the query and notifies the FeedAdapter that shares the
 * list. A row tap gives App the playlist, the songs and the index, then starts playback. The more
 * button stores the song and its position and opens a bottom sheet; the chosen option, keyed by
 * its drawable id, downloads, favorites or deletes that stored song or opens its detail screen.
 * The detail screen's result then updates the host's play state.
 */
package ooo.oxo.early.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import ooo.oxo.early.App;
import ooo.oxo.early.MusicDetailActivity;
import ooo.oxo.early.R;
import ooo.oxo.early.model.Favorites;
import ooo.oxo.early.model.Selector;
import ooo.oxo.early.model.Song;
import ooo.oxo.early.playback.PlayList;
import ooo.oxo.early.utils.FileUtils;
import ooo.oxo.early.utils.InsetDividerDecoration;
import ooo.oxo.early.utils.NetUtils;
import ooo.oxo.early.utils.NoItemAnimator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 播放列表
 */
public class PlayListFragment extends FeedFragment implements CategoryAdapter.OnItemSelectListener, FeedAdapter.OnItemClickListener {

    /**
     * The same list object is used by feedAdapter and handed to App and the detail screen, so
     * every change here must be followed by a notify call.
     */
    private ArrayList<Song> songList = new ArrayList<>();
    private FeedAdapter feedAdapter;
    //被点击的position和歌曲
    private int currentPosition;
    /**
     * The sheet actions, the download, the delete and the detail intent all read these two fields,
     * so they act on the song whose more button was tapped last.
     */
    private Song currentSong;
    /**
     * 更多dialog
     */
    private BottomSheetDialog sheetDialog;
    /**
     * One instance is reused for every row tap and handed to App before playback starts.
     */
    private PlayList playList = new PlayList();

    /**
     * Set to true on a row tap and replaced by the value the detail screen returns.
     */
    private boolean playMusic;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs here because it needs list and refreshLayout from the base onCreateView and
        // context from onAttach, and both are done before onActivityCreated.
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
        // The first load, which reuses the same path as a swipe refresh.
        loadMusicFromDB();
    }

    /**
     * 从数据库中加载音乐
     */
    private void loadMusicFromDB() {
        Observable.just(App.getInstance().liteOrm().query(Song.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ArrayList<Song>>() {
                    @Override
                    public void call(ArrayList<Song> songs) {
                        // The clear runs on the main thread right before the addAll in subscribe,
                        // so the adapter never binds against a half-replaced list.
                        songList.clear();
                    }
                })
                .subscribe(new Action1<ArrayList<Song>>() {
                    @Override
                    public void call(ArrayList<Song> songs) {
                        songList.addAll(songs);
                        // The spinner stops on both success and error, so a failed query does not
                        // leave it spinning.
                        refreshLayout.setRefreshing(false);
                        feedAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        refreshLayout.setRefreshing(false);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 点击更多
     */
    @Override
    public void onItemMoreClick(Song currentSong, int currentPosition) {
        this.currentPosition = currentPosition;
        this.currentSong = currentSong;
        // A new dialog is built on every tap; the field keeps the latest one so onItemSelect can
        // dismiss it.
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

        // onItemSelect compares the value it receives against the drawable ids set up in
        // createSelector.
        CategoryAdapter adapter = new CategoryAdapter(context, createSelector());

        list.setAdapter(adapter);
        adapter.setOnItemSelectListener(this);
    }

    @Override
    public void onItemClick(Song currentSong, int currentPosition) {
        // With no network, nothing is played and no state changes.
        if (!NetUtils.checkNet(context)) {
            Toast.makeText(context, "无网络", Toast.LENGTH_SHORT).show();
        } else {
            playMusic = true;
            // App gets the playlist, the full list and the index before play() is called with that
            // same index.
            App.getInstance().setPlayList(playList);
            App.getInstance().setSongs(songList);
            App.getInstance().setPlayIndex(currentPosition);
            playbackService().play(currentPosition);
            // onPlayingMusicListener is called without a null check, so the host has to set it
            // before any row can be tapped.
            onPlayingMusicListener.onPlayingMusic(currentSong, playMusic);
        }
    }

    /**
     * 弹出框选项
     */
    private List<Selector> createSelector() {
        // The drawable ids also serve as action keys: onItemSelect branches on them, so each entry
        // needs a distinct drawable and a matching branch there.
        List<Selector> list = new ArrayList<>();
        list.add(new Selector(R.drawable.ic_detail, "查看歌曲信息"));
        list.add(new Selector(R.drawable.ic_un_favorites, "喜欢"));
        list.add(new Selector(R.drawable.ic_download, "下载"));
        list.add(new Selector(R.drawable.ic_delete, "从\"播放列表\"中移除"));
        return list;
    }

    private void downloadMusic() {
        // Asks for storage write permission on every download; without it, only a toast is shown.
        RxPermissions.getInstance(context).request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    boolean fileCreate = FileUtils.createFileIfNotExist("Early");
                    Log.d("PlayListFragment", "is File create: " + fileCreate);
                    // The download goes ahead only when the folder check returns true, and it uses
                    // currentSong as it is when the permission result arrives.
                    if (fileCreate) {
                        App.getInstance().downloader().download(context, currentSong);
                    }
                } else {
                    Toast.makeText(context, "下载并保存音乐需要读写权限", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 点击了选择
     */
    @Override
    public void onItemSelect(int drawableResId) {
        // The sheet is dismissed first for every choice, including an id that no branch matches.
        sheetDialog.dismiss();
        if (drawableResId == R.drawable.ic_download) {
            downloadMusic();
        } else if (drawableResId == R.drawable.ic_delete) {
            showDeleteDialog();
        } else if (drawableResId == R.drawable.ic_detail) {
            Intent intent = new Intent(context, MusicDetailActivity.class);
            intent.putExtra("position", currentPosition);
            intent.putExtra("isMusicPlay", isMusicPlay);
            intent.putExtra("tag", currentSong.tag);
            intent.putExtra("songId", currentSong.id);
            // The detail screen receives the whole current songList as parcelables, together with
            // the position and song identifiers.
            intent.putParcelableArrayListExtra("songList", songList);
            startActivityForResult(intent, REQUEST_CODE);
        } else if (drawableResId == R.drawable.ic_un_favorites) {
            // Copies the current song's fields into a new Favorites record and saves it through
            // LiteOrm.
            App.getInstance().liteOrm()
                    .save(new Favorites(currentSong.id, currentSong.name, currentSong.stream, currentSong.cover, currentSong.description, currentSong.tag, currentSong.audioLength));
            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
        }
    }

    private void showDeleteDialog() {
        // Only the positive button deletes; the negative button just closes the dialog.
        new AlertDialog.Builder(context).setMessage("是否将所选音乐从播放列表中删除?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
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
        // The row is deleted from the database first; remove(Object) then drops the first element
        // of songList equal to currentSong, and the full notify redraws the list.
        App.getInstance().liteOrm().delete(currentSong);
        songList.remove(currentSong);
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * 从详情页回来
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // Only results for REQUEST_CODE are handled, and data is read without a null check, so
            // the detail screen has to return an intent with a playMusic extra.
            playMusic = data.getExtras().getBoolean("playMusic");
            onPlayingMusicListener.updatePlayState(playMusic);
        }
    }
}
