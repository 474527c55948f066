/*
 * Hosts three tab pages (downloaded songs, play list, favorites) and reports the chosen song back
 * to the activity that started it. The tabs are built only after the write-storage permission is
 * granted. Each page reports playback changes through the OnPlayingMusicListener methods, which
 * update currentSong and playMusic. Both the close button and Back finish through
 * setResultAndReturn, so the caller always receives RESULT_OK with at least the playMusic flag.
 */
package ooo.oxo.early;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import ooo.oxo.early.fragment.DownloadFragment;
import ooo.oxo.early.fragment.FavoritesFragment;
import ooo.oxo.early.fragment.FeedFragment;
import ooo.oxo.early.fragment.PlayListFragment;
import ooo.oxo.early.model.Song;

import rx.functions.Action1;

public class FeedsActivity extends AppCompatActivity implements View.OnClickListener, FeedFragment.OnPlayingMusicListener {
    private ViewPager viewPager;
    private boolean playMusic;
    private Song currentSong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeds_activity);
        ImageButton close = findViewById(R.id.close);
        close.setOnClickListener(this);
        // If the permission is refused, only a toast is shown and viewPager is never set up.
        requestWritePermission();
    }

    private void requestWritePermission() {
        RxPermissions.getInstance(this)
                .request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            setupTab();
                        } else {
                            Toast.makeText(FeedsActivity.this, "扫描下载音乐需要读写权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void setupTab() {
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.pager);
        setupViewPager();
        // The adapter has to be attached before setupWithViewPager, which takes the tab titles
        // from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

    }

    private void setupViewPager() {
        Adapter adapter = new Adapter(getSupportFragmentManager());
        DownloadFragment downloadFragment = new DownloadFragment();
        downloadFragment.setOnPlayingMusicListener(this);
        // Tabs follow the order of addFragment calls: index 0 downloaded, 1 play list, 2
        // favorites.
        adapter.addFragment(downloadFragment, "已下载");
        PlayListFragment playListFragment = new PlayListFragment();
        playListFragment.setOnPlayingMusicListener(this);
        adapter.addFragment(playListFragment, "播放列表");
        FavoritesFragment favoritesFragment = new FavoritesFragment();
        favoritesFragment.setOnPlayingMusicListener(this);
        adapter.addFragment(favoritesFragment, "你喜欢的");

        viewPager.setAdapter(adapter);
        // The limit counts pages on each side of the current one, so with three pages all of them
        // stay alive.
        viewPager.setOffscreenPageLimit(3);
        // Opens on index 1, the play-list page.
        viewPager.setCurrentItem(1);
    }



    @Override
    public void onPlayingMusic(Song song, boolean isMusicPlay) {
        playMusic = isMusicPlay;
        currentSong = song;
    }

    @Override
    public void updatePlayState(boolean playState) {
        playMusic = playState;
    }

    @Override
    public void onClick(View v) {
        setResultAndReturn();
    }

    /**
     * With a current song, its id, stream, description, title and length are added beside
     * playMusic; otherwise only playMusic is sent. Both branches finish with RESULT_OK.
     */
    private void setResultAndReturn() {
        if (currentSong != null){
            Intent intent = new Intent();
            intent.putExtra("id", currentSong.id);
            intent.putExtra("stream", currentSong.stream);
            intent.putExtra("desc", currentSong.description);
            intent.putExtra("title", currentSong.name);
            intent.putExtra("length", currentSong.audioLength);
            intent.putExtra("playMusic", playMusic);
            setResult(RESULT_OK, intent);
            finish();
        }else {
            Intent intent = new Intent();
            intent.putExtra("playMusic", playMusic);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path as close, so the caller never gets RESULT_CANCELED from
        // Back.
        setResultAndReturn();
    }

    /**
     * Pager adapter backed by two parallel lists. addFragment appends to both, so index n of
     * fragments always matches index n of fragmentTitles.
     */
    private static class Adapter extends FragmentPagerAdapter {
        List<Fragment> fragments = new ArrayList<>();
        List<String> fragmentTitles = new ArrayList<>();

        private Adapter(FragmentManager fm) {
            super(fm);
        }

        private void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            fragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitles.get(position);
        }
    }
}
