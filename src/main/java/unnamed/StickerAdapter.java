/*
 * Shows asset stickers in a grid and remembers the one tapped last; binding paints that row in the
 * primary colour and every other row transparent. Activity_Sticker reads the choice through
 * getSelectedSticker.
 */
package unnamed;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import best.free.apps.studio.videomaker.lovevideomacker.R;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_Sticker;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** Sticker grid of Activity_Sticker; a tap chooses the sticker and highlights it. */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.Holder> {
    Activity_Sticker activity;
    ImageLoader imageLoader;
    ArrayList<String> stickers = new ArrayList<>();
    /**
     * Starts set, so getSelectedSticker has a value before any tap.
     */
    String selectedSticker = "";

    public StickerAdapter(Activity_Sticker activity, ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    public void setStickers(ArrayList<String> stickers) {
        // Copies the list, so later changes to the caller's list do not reach the adapter until
        // setStickers is called again.
        this.stickers = new ArrayList<>(stickers);
        notifyDataSetChanged();
    }

    /** The chosen "assets://<category>/<file>", or "" when nothing was chosen. */
    public String getSelectedSticker() {
        return selectedSticker;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.row_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        String sticker = stickers.get(position);
        imageLoader.displayImage(sticker, holder.image);
        // Set on every bind, because recycled rows would otherwise keep the highlight of the
        // sticker they showed before.
        holder.itemView.setBackgroundColor(sticker.equals(selectedSticker) ? ContextCompat.getColor(activity, R.color.primary_color) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current position rather than the bound one, which can be
                // stale after the list changes.
                selectedSticker = stickers.get(holder.getAdapterPosition());
                // Every row is rebound, not just the tapped one, so the old highlight is cleared
                // and the new one is drawn.
                notifyItemRangeChanged(0, stickers.size());
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView image;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.ivSticker);
        }
    }
}
