/*
 * Binds picker themes as rows with a thumbnail and a title. A tap either starts a download through
 * ThemeListFragment, passing the title, the row's current position and the whole list, or makes
 * the title the fragment's selected theme. The choice is made from needsDownload at tap time, on
 * the item captured at bind.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import best.free.apps.studio.videomaker.lovevideomacker.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Themes of the picker. A theme on disk is chosen; any other is downloaded first. The title
 * ("Love_rose") is also the name both fragment calls expect: they lowercase it and add the prefix.
 */
public class ThemeAdapter2 extends RecyclerView.Adapter<ThemeAdapter2.Holder> {
    ThemeListFragment fragment;
    Context context;
    ArrayList<ThemeItem2> themes;
    ImageLoader imageLoader;

    public ThemeAdapter2(ThemeListFragment fragment, Context context, ArrayList<ThemeItem2> themes, ImageLoader imageLoader) {
        this.fragment = fragment;
        this.context = context;
        this.themes = themes;
        this.imageLoader = imageLoader;
    }

    /**
     * Replaces the list reference without a copy and rebinds all rows; the list handed to
     * downloadTheme is whichever one was set last.
     */
    public void updateThemes(ArrayList<ThemeItem2> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_theme2, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final ThemeItem2 item = themes.get(position);
        holder.title.setText(item.title);
        // The thumbnail is passed as it is, so it must be a full URI that the loader accepts,
        // scheme included.
        imageLoader.displayImage(item.thumbnail, holder.thumb);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // needsDownload is read at tap time from the captured item, so changing it on that
                // object changes what the next tap does without a rebind.
                if (item.needsDownload) {
                    fragment.downloadTheme(item.title, holder.getAdapterPosition(), themes);
                } else {
                    fragment.setSelectedTheme(item.title);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView title;

        Holder(View v) {
            super(v);
            thumb = (ImageView) v.findViewById(R.id.ivThemeThumb);
            title = (TextView) v.findViewById(R.id.tvThemeTitle);
        }
    }
}
