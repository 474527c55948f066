/*
 * All five Callback methods have empty bodies, so any event a subclass does not override is
 * received and ignored.
 */
package ooo.oxo.early.playback;

import ooo.oxo.early.model.Song;

/**
 * Callback 默认适配器，用户可只覆盖特定方法
 */
public abstract class CallbackAdapter implements IPlayback.Callback {

    @Override
    public void onSwitchLast(Song last) {

    }

    @Override
    public void onSwitchNext(Song next) {

    }

    @Override
    public void onPlayStatusChanged(boolean isPlaying) {

    }

    @Override
    public void onBufferCache(int percent) {

    }

    @Override
    public void onLoading(int what) {

    }


}
