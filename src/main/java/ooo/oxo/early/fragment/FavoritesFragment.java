/*
 * Shows the songs stored as Favorites records and lets the user play them, view details, download
 * them or remove them from the favorites. Loading reads the stored records at start and on
 * pull-to-refresh and fills two parallel lists: favoritesList for the adapter, and songList, the
 * same records as Song objects, for playback and the detail screen. A row tap needs a network
 * connection and hands songList and the index to the shared App state and the playback service.
 * The overflow button stores the chosen record, its Song and its position, then opens a bottom
 * sheet whose choice is handled in onItemSelect.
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

public class FavoritesFragment extends FeedFragment implements CategoryAdapter.OnItemSelectListener,
        FavoritesAdapter.OnItemClickListener {

    /**
     * Backs favoritesAdapter and is cleared and refilled in place; kept index-aligned with
     * songList.
     */
    private ArrayList<Favorites> favoritesList = new ArrayList<>();
    /**
     * Reassigned to a new list by setSongs on each load; App and the detail screen receive
     * whichever list is current when they are called.
     */
    private ArrayList<Song> songList = new ArrayList<>();
    private FavoritesAdapter favoritesAdapter;
    /**
     * The record picked by the overflow button; deleteMusic removes it from storage and from
     * favoritesList.
     */
    private Favorites favorites;
    private PlayList playList = new PlayList();
    /**
     * Position of that record, used to remove the matching entry of songList by index.
     */
    private int currentPosition;

    private BottomSheetDialog sheetDialog;
    private Song currentSong;
    private boolean playMusic;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        favoritesAdapter = new FavoritesAdapter(context, favoritesList);
        list.setItemAnimator(new NoItemAnimator());
        list.setAdapter(favoritesAdapter);
        favoritesAdapter.setOnItemClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                loadMusicFromDB();
            }
        });

        loadMusicFromDB();
    }

    private void loadMusicFromDB() {

        // The query is evaluated when Observable.just is built, on the calling thread;
        // subscribeOn(io) only moves the emission.
        Observable.just(App.getInstance().liteOrm().query(Favorites.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ArrayList<Favorites>>() {
                    @Override
                    public void call(ArrayList<Favorites> favorites) {
                        // Both lists are cleared on the main thread just before the subscriber
                        // refills them.
                        songList.clear();
                        favoritesList.clear();
                    }
                }).subscribe(new Action1<ArrayList<Favorites>>() {
                    @Override
                    public void call(ArrayList<Favorites> favorites) {
                        // setSongs and addAll both use favorites, so songList and favoritesList have
                        // the same order and size. An adapter position then picks the same song in
                        // either list.
                        setSongs(favorites);
                        refreshLayout.setRefreshing(false);
                        favoritesList.addAll(favorites);
                        favoritesAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        refreshLayout.setRefreshing(false);
                        throwable.printStackTrace();
                    }
                });

    }

    private void setSongs(List<Favorites> list) {

        // Builds a fresh list rather than refilling the old one; each Favorites becomes a Song
        // with the same fields, in the same order.
        songList = new ArrayList<>();
        for (Favorites favorites : list) {
            Song song = new Song();
            song.id = favorites.id;
            song.name = favorites.name;
            song.stream = favorites.stream;
            song.cover = favorites.cover;
            song.description = favorites.description;
            song.tag = favorites.tag;
            song.audioLength = favorites.audioLength;
            songList.add(song);
        }
    }

    @Override
    public void onItemClick(Favorites favorites, int position) {
        // Without a connection, a toast is shown and no playback state is changed.
        if (!NetUtils.checkNet(context)) {
            Toast.makeText(context, "无网络", Toast.LENGTH_SHORT).show();
        } else {
            playMusic = true;
            App.getInstance().setPlayList(playList);
            App.getInstance().setSongs(songList);
            App.getInstance().setPlayIndex(position);
            playbackService().play(position);
            // The listener gets a Song built from the tapped record, while the service plays
            // songList at the same index.
            Song song = new Song(favorites.id, favorites.name, favorites.stream, favorites.cover, favorites.description,
                    favorites.tag, favorites.audioLength);
            onPlayingMusicListener.onPlayingMusic(song, playMusic);
        }
    }

    @Override
    public void onItemMoreClick(Favorites favorites, final int currentPosition) {
        // Kept for the download and the detail screen, which both work on a Song rather than on
        // the record.
        currentSong = new Song(favorites.id, favorites.name, favorites.stream, favorites.cover, favorites.description,
                favorites.tag, favorites.audioLength);
        this.favorites = favorites;
        this.currentPosition = currentPosition;
        sheetDialog = new BottomSheetDialog(context);
        sheetDialog.setContentView(R.layout.more_layout);
        sheetDialog.show();
        TextView musicTitle = sheetDialog.findViewById(R.id.music_title);
        musicTitle.setText(String.format("歌曲: %s", favorites.name));
        RecyclerView list = sheetDialog.findViewById(R.id.list);
        assert list != null;
        list.addItemDecoration(new InsetDividerDecoration(
                CategoryAdapter.Holder.class,
                getResources().getDimensionPixelSize(R.dimen.divider_height),
                getResources().getDimensionPixelSize(R.dimen.keyline_1),
                ContextCompat.getColor(context, R.color.line_bg)));

        CategoryAdapter adapter = new CategoryAdapter(context, createSelector());
        list.setAdapter(adapter);
        adapter.setOnItemSelectListener(this);
    }

    /**
     * The icon ids are the action keys matched in onItemSelect.
     */
    private List<Selector> createSelector() {
        List<Selector> selectors = new ArrayList<>();
        selectors.add(new Selector(R.drawable.ic_detail, "查看歌曲信息"));
        selectors.add(new Selector(R.drawable.ic_download, "下载"));
        selectors.add(new Selector(R.drawable.ic_delete, "从\"喜欢列表\"中移除"));
        return selectors;
    }

    private void downloadMusic() {
        RxPermissions.getInstance(context).request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    // The "Early" folder is created if needed; the download starts only when that
                    // call returns true.
                    boolean hasFile = FileUtils.createFileIfNotExist("Early");
                    if (hasFile) {
                        App.getInstance().downloader().download(context, currentSong);
                    }
                } else {
                    Toast.makeText(context, "下载并保存音乐需要读写权限", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onItemSelect(int resId) {
        // Closes the sheet first; an id that matches no branch only closes it.
        sheetDialog.dismiss();
        if (resId == R.drawable.ic_download) {
            downloadMusic();
        } else if (resId == R.drawable.ic_delete) {
            showDeleteDialog();
        } else if (resId == R.drawable.ic_detail) {
            Intent intent = new Intent(context, MusicDetailActivity.class);
            intent.putExtra("position", currentPosition);
            intent.putExtra("songId", currentSong.id);
            intent.putExtra("tag", currentSong.tag);
            intent.putExtra("isMusicPlay", isMusicPlay);
            // The detail screen receives the whole songList and the position, so the two lists
            // must stay aligned.
            intent.putParcelableArrayListExtra("songList", songList);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(context)
                .setMessage("是否将所选音乐从播放列表中删除?")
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

    /**
     * Removes the stored Favorites record picked in onItemMoreClick, its row and its song. No
     * downloaded file is touched.
     */
    private void deleteMusic() {

        // The record goes by object, the Song by index; both removals rely on the two lists
        // sharing order, so currentPosition must still point at this record.
        App.getInstance().liteOrm().delete(favorites);
        songList.remove(currentPosition);
        favoritesList.remove(favorites);
        favoritesAdapter.notifyDataSetChanged();
    }

    /**
     * Only results for REQUEST_CODE are handled; the "playMusic" extra updates the stored state
     * and the listener's play indicator.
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
