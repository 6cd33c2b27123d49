/*
 * Binds each Resolution to one row, showing its name and a background picked from isChoose, and
 * forwards row taps to the listener. The adapter never changes isChoose itself; the highlight only
 * moves when the list's items change and the adapter is notified.
 */
package bsk.video.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows the resolution list in item_layout rows. It reads the very list it is given, so changes
 * the player makes to that list show after notifyDataSetChanged; the chosen row is highlighted.
 */
public class ResolutionAdapter extends RecyclerView.Adapter<ResolutionAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Resolution item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv;

        ViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
        }
    }

    private final List<Resolution> resolutions;
    private OnItemClickListener onItemClickListener;

    public ResolutionAdapter(List<Resolution> resolutions) {
        this.resolutions = resolutions;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The item is captured by the click lambda at bind time, so taps report the new items only
        // after notifyDataSetChanged rebinds the rows.
        Resolution item = resolutions.get(position);
        holder.tv.setText(item.getName());
        holder.tv.setBackgroundResource(item.isChoose() ? R.drawable.bg_item2 : R.drawable.bg_item);
        holder.itemView.setOnClickListener(v -> {
            // The listener is read when the tap happens, so one set after binding still receives
            // taps; with none set, taps do nothing.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return resolutions.size();
    }
}
