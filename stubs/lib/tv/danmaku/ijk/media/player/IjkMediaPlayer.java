/*
 * Stand-in for ijkplayer's IjkMediaPlayer (its native player is served by no registry this build
 * reaches). It hands on to android.media.MediaPlayer: a start before the stream is prepared plays
 * once it is, as ijkplayer does, and reports MEDIA_INFO_AUDIO_RENDERING_START then; completion,
 * buffering and info pass on to the listeners.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {

    private final MediaPlayer player = new MediaPlayer();
    private boolean prepared;
    private boolean startWhenPrepared;
    private OnInfoListener infoListener;

    public IjkMediaPlayer() {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (startWhenPrepared) {
                    startWhenPrepared = false;
                    mp.start();
                    if (infoListener != null) {
                        infoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_AUDIO_RENDERING_START, 0);
                    }
                }
            }
        });
    }

    /**
     * A null listener is still wrapped here and throws when the event comes, while ijkplayer skips
     * a listener that is not set.
     */
    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(IjkMediaPlayer.this);
            }
        });
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(IjkMediaPlayer.this, percent);
            }
        });
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        infoListener = listener;
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    public void reset() {
        prepared = false;
        startWhenPrepared = false;
        player.reset();
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    /**
     * Only a start given before preparation reports MEDIA_INFO_AUDIO_RENDERING_START here;
     * ijkplayer sends that code when audio first renders, whenever start was called.
     */
    public void start() {
        if (prepared) {
            player.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return startWhenPrepared || player.isPlaying();
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }
}
