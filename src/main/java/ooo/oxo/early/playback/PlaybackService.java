/*
 * Runs playback as an Android Service that delegates each IPlayback call to the shared Player and
 * registers itself as a Player callback. Each switch or status callback rebuilds a foreground
 * notification with custom small and big views, whose buttons send action intents back to
 * onStartCommand. isActionClose, set only by the close action, stops later callbacks and cover
 * loads from posting the notification again until a play or switch clears it. Activities in the
 * same process bind through LocalBinder to reach the service object.
 */
package ooo.oxo.early.playback;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;

import ooo.oxo.early.MainActivity;
import ooo.oxo.early.R;
import ooo.oxo.early.model.Song;
import ooo.oxo.early.utils.RxGlide;

import rx.functions.Action1;

public class PlaybackService extends Service implements IPlayback, IPlayback.Callback {

    private static final String TAG = "PlaybackService";

    /**
     * One id for every post, so each startForeground call replaces the earlier notification
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Action strings carried by the notification's PendingIntents and matched again in
     * onStartCommand.
     */
    private static final String ACTION_PLAY = "ooo.oxo.early.service.ACTION.PLAY";
    private static final String ACTION_PLAY_LAST = "ooo.oxo.early.service.ACTION.PLAY_LAST";
    private static final String ACTION_PLAY_NEXT = "ooo.oxo.early.service.ACTION.PLAY_NEXT";
    private static final String ACTION_CLOSE = "ooo.oxo.early.service.ACTION.CLOSE";

    /**
     * Taken from the singleton in onCreate; every IPlayback call and callback registration goes
     * through it.
     */
    private Player player;

    /**
     * Kept so the asynchronous cover callbacks can post this same notification again once a bitmap
     * arrives; the two RemoteViews below are likewise built once and reused.
     */
    private Notification musicNotification;

    private RemoteViews currentRemoteViews;

    private RemoteViews smallRemoteViews;

    /**
     * Last status reported through onPlayStatusChanged; selects the play or pause icon in both
     * views.
     */
    private boolean isPlaying;


    @Override
    public void onCreate() {
        super.onCreate();
        player = Player.getInstance();
        // Registering itself means switch and status changes made by any caller of the Player
        // refresh the notification.
        registerCallback(this);
    }

    @Override
    public void onDestroy() {
        // The Player outlives the service, so it must stop calling it.
        unregisterCallback(this);
        super.onDestroy();
    }

    /**
     * True after the close action; showNotification and the cover callbacks post nothing while it
     * stays set.
     */
    private boolean isActionClose;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "on start command");

        // A START_STICKY restart can deliver a null intent, which this check skips.
        if (intent != null) {
            switch (intent.getAction()) {
                case ACTION_PLAY:
                    isActionClose = false;
                    // Toggles playback. Pause and play can already refresh through
                    // onPlayStatusChanged, and the explicit call below also covers a play that
                    // fails without any callback.
                    if (isPlay()) {
                        pause();
                    } else {
                        play();
                    }

                    showNotification();
                    break;
                case ACTION_PLAY_LAST:
                    isActionClose = false;
                    // No explicit refresh here: Player reports the switch through onSwitchLast or
                    // onSwitchNext, which redraw the notification.
                    playLast();
                    break;
                case ACTION_PLAY_NEXT:
                    isActionClose = false;
                    playNext();
                    break;
                case ACTION_CLOSE:
                    // Set before pause so the status callback it triggers, and any cover load
                    // still running, skip posting the notification.
                    isActionClose = true;
                    pause();
                    stopForeground(true);
                    break;
            }
        }

        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {

        // Creates a new binder per bind; each one returns this same service instance.
        return new LocalBinder();
    }

    @Override
    public boolean play() {
        // Each start path clears the close flag so the callbacks that follow can show the
        // notification again.
        isActionClose = false;
        return player.play();
    }

    @Override
    public boolean play(int index) {
        isActionClose = false;
        return player.play(index);
    }

    @Override
    public void playNext() {
        isActionClose = false;
        player.playNext();
    }

    @Override
    public void playLast() {
        isActionClose = false;
        player.playLast();
    }

    @Override
    public boolean pause() {
        // Leaves isActionClose as it is, so pausing after close keeps the notification hidden.
        return player.pause();
    }

    @Override
    public boolean isPlay() {
        return player.isPlay();
    }

    @Override
    public void setPlayList(PlayList playList) {
        player.setPlayList(playList);
    }

    @Override
    public PlayList playList() {
        return player.playList();
    }

    @Override
    public Song getCurrentSong() {
        return player.getCurrentSong();
    }

    @Override
    public int getCurrentProgress() {
        return player.getCurrentProgress();
    }

    /**
     * Player fires the switch callbacks after moving the shared index but before loading, so the
     * notification already shows the new song's title and cover.
     */
    @Override
    public void onSwitchLast(Song last) {
        isActionClose = false;
        showNotification();
    }

    @Override
    public void onSwitchNext(Song next) {
        isActionClose = false;
        showNotification();
    }

    @Override
    public void onPlayStatusChanged(boolean isPlaying) {
        // Stored before showNotification so the icon it draws matches this status.
        this.isPlaying = isPlaying;
        showNotification();
    }

    @Override
    public void onBufferCache(int percent) {

    }

    @Override
    public void onLoading(int what) {

    }

    @Override
    public void registerCallback(Callback callback) {
        player.registerCallback(callback);
    }

    @Override
    public void unregisterCallback(Callback callback) {
        player.unregisterCallback(callback);
    }

    /**
     * Builds a new Notification on each call but reuses the cached RemoteViews, which the two
     * getters refresh before the build.
     */
    private void showNotification() {
        Log.d(TAG, "show Notification");
        if (!isActionClose) {
            Intent intent = new Intent(this, MainActivity.class);
            // Needed because the activity is started from a service, outside any activity task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 and no flags, so repeated calls get back the same PendingIntent for
            // this intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            musicNotification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_notification_logo)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setCustomContentView(getNotificationSmallContentView())
                    .setCustomBigContentView(getNotificationBigContentView())
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .build();

            // Posts or replaces the notification and keeps the service in the foreground while it
            // shows.
            startForeground(NOTIFICATION_ID, musicNotification);
        }
    }

    private RemoteViews getNotificationSmallContentView() {
        // Created once with button intents for last, play and next; unlike the big view it gets no
        // close intent.
        if (smallRemoteViews == null) {
            smallRemoteViews = new RemoteViews(getPackageName(), R.layout.music_notification_small);

            smallRemoteViews.setOnClickPendingIntent(R.id.action_play_last, getClickPendingIntent(ACTION_PLAY_LAST));

            smallRemoteViews.setOnClickPendingIntent(R.id.action_play, getClickPendingIntent(ACTION_PLAY));

            smallRemoteViews.setOnClickPendingIntent(R.id.action_play_next, getClickPendingIntent(ACTION_PLAY_NEXT));
        }

        updateSmallRemoteViews(smallRemoteViews);

        return smallRemoteViews;
    }

    private void updateSmallRemoteViews(final RemoteViews remoteViews) {

        Song item = getCurrentSong();

        remoteViews.setTextViewText(R.id.music_title, item.name);

        // Shows pause while playing and play while paused, following the last status callback.
        remoteViews.setImageViewResource(R.id.action_play, (isPlaying) ?
                R.drawable.ic_pause_black_24dp :
                R.drawable.ic_play_arrow_black_24dp);

        // The cover loads at 100 by 100 here and 300 by 300 in the big view. On success, unless
        // closed meanwhile, musicNotification is posted again because it holds these same
        // RemoteViews, which makes the bitmap appear.
        RxGlide.download(Glide.with(this), item.cover, 100, 100)
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        remoteViews.setImageViewBitmap(R.id.cover, bitmap);
                        if (!isActionClose) {
                            startForeground(NOTIFICATION_ID, musicNotification);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private RemoteViews getNotificationBigContentView() {
        // Built once; setupRemoteViews attaches all four button intents, close among them.
        if (currentRemoteViews == null) {
            currentRemoteViews = new RemoteViews(getPackageName(), R.layout.music_notification);
            setupRemoteViews(currentRemoteViews);
        }

        updateRemoteViews(currentRemoteViews);

        return currentRemoteViews;
    }

    private void setupRemoteViews(RemoteViews remoteViews) {
        remoteViews.setOnClickPendingIntent(R.id.action_close, getClickPendingIntent(ACTION_CLOSE));

        remoteViews.setOnClickPendingIntent(R.id.action_play_last, getClickPendingIntent(ACTION_PLAY_LAST));

        remoteViews.setOnClickPendingIntent(R.id.action_play, getClickPendingIntent(ACTION_PLAY));

        remoteViews.setOnClickPendingIntent(R.id.action_play_next, getClickPendingIntent(ACTION_PLAY_NEXT));
    }

    private void updateRemoteViews(final RemoteViews remoteViews) {

        Song item = getCurrentSong();

        remoteViews.setTextViewText(R.id.music_title, item.name);


        remoteViews.setImageViewResource(R.id.action_play, (isPlaying) ?
                R.drawable.ic_pause_black_24dp :
                R.drawable.ic_play_arrow_black_24dp);

        // Same flow as the small view, but the 300 by 300 cover goes into music_cover.
        RxGlide.download(Glide.with(this), item.cover, 300, 300)
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        remoteViews.setImageViewBitmap(R.id.music_cover, bitmap);
                        if (!isActionClose) {
                            startForeground(NOTIFICATION_ID, musicNotification);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private PendingIntent getClickPendingIntent(String action) {
        // Carries only the action; with request code 0 each action still gets its own
        // PendingIntent, because intent equality compares actions, so the buttons stay distinct.
        Intent intent = new Intent(action);
        return PendingIntent.getService(this, 0, intent, 0);
    }


    public class LocalBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

}
