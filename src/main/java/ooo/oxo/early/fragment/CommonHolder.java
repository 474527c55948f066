/*
 * Caches the views of one song row (container, overflow button, title, voice icon and album art),
 * looked up by id once at creation; the fields are package-private so adapters in this package
 * bind them directly.
 */
package ooo.oxo.early.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ooo.oxo.early.R;

public class CommonHolder extends RecyclerView.ViewHolder {

    RelativeLayout container;
    ImageButton more;
    TextView musicTitle;
    ImageView ivVoice;
    ImageView album;

    public CommonHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.container);
        more = itemView.findViewById(R.id.more);
        musicTitle = itemView.findViewById(R.id.music_title);
        ivVoice = itemView.findViewById(R.id.iv_voice);
        album = itemView.findViewById(R.id.album);
    }
}
