/*
 * Base fragment for song lists that inflates a RecyclerView inside a SwipeRefreshLayout and tracks
 * whether the app-wide playback service is playing. onAttach stores the Activity and registers a
 * callback that keeps isMusicPlay current, and onDetach unregisters that same instance. Subclasses
 * use list, refreshLayout and context from lifecycle steps after onCreateView. They report
 * playback to the host through OnPlayingMusicListener, which has to be set before they call it.
 */
package ooo.oxo.early.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ooo.oxo.early.App;
import ooo.oxo.early.R;
import ooo.oxo.early.model.Song;
import ooo.oxo.early.playback.CallbackAdapter;
import ooo.oxo.early.playback.PlaybackService;

/**
 * 播放列表基类
 */
public abstract class FeedFragment extends Fragment {
    private static final String TAG = "FeedFragment";
    /**
     * Subclasses pass this code to startActivityForResult and match it in onActivityResult.
     */
    public static final int REQUEST_CODE = 10007;

    /**
     * Written only by the playback callback: set to true when switching to the last or next song,
     * otherwise set to the reported play status.
     */
    boolean isMusicPlay;
    RecyclerView list;
    SwipeRefreshLayout refreshLayout;
    Activity context;
    OnPlayingMusicListener onPlayingMusicListener;
    /**
     * Kept so onDetach can unregister exactly the instance that onAttach registered.
     */
    private CallbackAdapter callback;

    public void setOnPlayingMusicListener(OnPlayingMusicListener onPlayingMusicListener) {
        this.onPlayingMusicListener = onPlayingMusicListener;
    }

    public interface OnPlayingMusicListener {

        void onPlayingMusic(Song song, boolean playMusic);

        void updatePlayState(boolean play);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to a Context that is not
        // an Activity.
        this.context = (Activity) context;
        // The callback is registered on every attach, and the matching unregister in onDetach
        // stops the service from holding this fragment after it detaches.
        playbackService().registerCallback(callback = new CallbackAdapter() {
            @Override
            public void onSwitchLast(Song last) {
                isMusicPlay = true;
            }

            @Override
            public void onSwitchNext(Song next) {
                isMusicPlay = true;
            }

            @Override
            public void onPlayStatusChanged(boolean isPlaying) {
                isMusicPlay = isPlaying;
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        playbackService().unregisterCallback(callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feed_fragment, container, false);
        // These fields stay null until onCreateView runs, so subclasses use them in later
        // callbacks such as onActivityCreated.
        list = view.findViewById(R.id.list);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        return view;
    }

    /**
     * Looked up through App on every call instead of being cached in a field.
     */
    public PlaybackService playbackService() {
        return App.getInstance().playbackService();
    }
}
