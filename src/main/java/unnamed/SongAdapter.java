/*
 * Lists MusicInfo songs as padded text rows, recycling rows and forwarding taps to a single
 * listener. The song list is held by reference, so a caller that changes it must call
 * notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of device songs by title; a tap hands on the song.
 */
public class SongAdapter extends BaseAdapter {
    private final Context context;
    private final List<MusicInfo> songs;
    private SongSelectListener listener;

    public SongAdapter(Context context, List<MusicInfo> songs) {
        this.context = context;
        this.songs = songs;
    }

    public void setOnSongSelectListener(SongSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public MusicInfo getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only if it is a TextView. Text, colour, padding and listener
        // are all reset below, so nothing from the previous song remains.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // These 24 are pixels, not dp.
        row.setPadding(24, 24, 24, 24);
        row.setTextColor(Color.rgb(33, 33, 33));
        MusicInfo song = songs.get(position);
        row.setText(song.getName());
        // The lambda captures this row's song. Reusing the row for another position replaces this
        // listener.
        row.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSongSelected(song);
            }
        });
        return row;
    }

    public interface SongSelectListener {
        void onSongSelected(MusicInfo songItem);
    }
}
