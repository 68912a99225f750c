/*
 * Shows video file paths as 100 dp square, centre-cropped thumbnails in a RecyclerView. A tap
 * opens PlayVideoSavedActivity with the path under "link_video". The adapter keeps its own copy of
 * the paths, so setItems is the only way to change what is shown. Each bind makes the thumbnail
 * anew from the file.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import filter.makerpicapp.com.imagefilterapp.activity.PlayVideoSavedActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved videos, each shown by a thumbnail of its first frame; a tap plays it in
 * PlayVideoSavedActivity.
 */
public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.VideoHolder> {
    private final Context context;
    /**
     * A private copy, so later changes to a list passed in have no effect.
     */
    private final List<String> videos = new ArrayList<>();

    public VideoGridAdapter(Context context, List<String> videos) {
        this.context = context;
        setItems(videos);
    }

    public void setItems(List<String> items) {
        videos.clear();
        // Null is treated as an empty list.
        if (items != null) {
            videos.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        int size = DimensionUtils.dpToPx(context, 100);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // This dark grey shows wherever no thumbnail could be made.
        view.setBackgroundColor(0xFF424242);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        // createVideoThumbnail returns null for an unreadable file, and setImageBitmap(null) then
        // leaves only the grey background.
        String path = videos.get(position);
        ((ImageView) holder.itemView).setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
        // The path is captured when the cell is bound, and rebinding a reused holder replaces this
        // listener.
        holder.itemView.setOnClickListener(v -> context.startActivity(
                new Intent(context, PlayVideoSavedActivity.class).putExtra("link_video", path)));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public static class VideoHolder extends RecyclerView.ViewHolder {
        VideoHolder(ImageView view) {
            super(view);
        }
    }
}
