/*
 * Contract that Player fulfils against the media player and PlaybackService fulfils by delegating
 * to Player; Callback lets listeners hear of track switches, play status, buffering percent and
 * info codes.
 */
package ooo.oxo.early.playback;

import ooo.oxo.early.model.Song;

public interface IPlayback {

    boolean play();

    boolean play(int index);

    void playNext();

    void playLast();

    boolean pause();

    boolean isPlay();

    void setPlayList(PlayList playList);

    PlayList playList();

    Song getCurrentSong();

    int getCurrentProgress();

    void registerCallback(Callback callback);

    void unregisterCallback(Callback callback);

    interface Callback{
        /**
         * on play task switched
         */
        void onSwitchLast(Song last);

        void onSwitchNext(Song next);

        void onPlayStatusChanged(boolean isPlaying);

        void onBufferCache(int percent);

        void onLoading(int what);

    }
}
