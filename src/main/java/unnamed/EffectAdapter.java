/*
 * Shows the effect list as centred text cells in a RecyclerView and reports taps to a single
 * listener. The list is held by reference, so a caller that changes it must notify the adapter.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Horizontal strip of the effects, each shown by its name; a tap hands on the effect.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectHolder> {
    private final Context context;
    private final List<EffectItem> effects;
    /**
     * May stay null, in which case taps are ignored.
     */
    private OnEffectClickListener listener;

    public EffectAdapter(Context context, List<EffectItem> effects) {
        this.context = context;
        this.effects = effects;
    }

    public void setOnEffectClickListener(OnEffectClickListener listener) {
        this.listener = listener;
    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        // These 16 are pixels, not dp.
        view.setPadding(16, 0, 16, 0);
        view.setTextColor(Color.rgb(33, 33, 33));
        return new EffectHolder(view);
    }

    /**
     * Labels each cell with its file name minus ".mp4", e.g. "effect_fire.mp4" becomes
     * "effect_fire". replace removes every ".mp4", not only a trailing one.
     */
    @Override
    public void onBindViewHolder(EffectHolder holder, int position) {
        ((TextView) holder.itemView).setText(effects.get(position).getFileName().replace(".mp4", ""));
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the cell is tapped, not when it was bound, so it reflects
            // moves made since binding.
            int at = holder.getAdapterPosition();
            if (listener != null) {
                listener.onEffectClick(at, effects.get(at));
            }
        });
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    public static class EffectHolder extends RecyclerView.ViewHolder {
        EffectHolder(TextView view) {
            super(view);
        }
    }

    public interface OnEffectClickListener {
        void onEffectClick(int position, EffectItem effect);
    }
}
