/*
 * Shows filter or icon items as 48 dp square thumbnails in a RecyclerView and tells a single
 * listener which item was tapped. setItems swaps the whole list and redraws. A tap passes the
 * position, the path to use, the item's name, and its keepRatio flag as fullImage.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Horizontal strip of filter or icon thumbnails (assets). A tap hands on the item's downloaded
 * file when it has one, else its link.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ThumbHolder> {
    private final Context context;
    /**
     * Replaced whole by setItems and never copied, so later changes to the caller's list appear on
     * the next bind.
     */
    private List<FilterItem> items;
    private OnItemSelectedListener listener;

    public FilterAdapter(Context context, List<FilterItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<FilterItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        // Sized in dp so thumbnails look the same on screens of any density.
        int size = DimensionUtils.dpToPx(context, 48);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ThumbHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, int position) {
        FilterItem item = items.get(position);
        // A thumb asset that cannot be opened clears the cell rather than leaving a recycled
        // picture.
        FileUtils.showAsset(context, (ImageView) holder.itemView, item.getThumb());
        holder.itemView.setOnClickListener(v -> {
            // Read on tap, so after setItems or a move the item currently under the finger is the
            // one reported.
            int at = holder.getAdapterPosition();
            FilterItem picked = items.get(at);
            // A null or empty local path falls back to the link, so an item never downloaded hands
            // on its asset path or https address.
            String path = TextUtils.isEmpty(picked.getLocalPath()) ? picked.getLink() : picked.getLocalPath();
            if (listener != null) {
                // keepRatio goes to the listener's fullImage parameter.
                listener.onItemSelected(at, path, picked.getName(), picked.isKeepRatio());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ThumbHolder extends RecyclerView.ViewHolder {
        ThumbHolder(ImageView view) {
            super(view);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String filterPath, String fileName, boolean fullImage);
    }
}
