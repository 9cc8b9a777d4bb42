/*
 * Binds gift themes to rows with a thumbnail, a name and a download button whose label and enabled
 * state follow the item: locked, missing, or any other state. Only the missing case wires a click,
 * which hands the theme name and the row's position to Activity_GiftThemeList.downloadTheme.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import best.free.apps.studio.videomaker.lovevideomacker.R;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_GiftThemeList;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Gift themes by server name ("n_thumb_love_rose"); the thumbnail is Themes/<name>.png once
 * downloaded (state 99). A missing one (state 1) offers the download; a locked one does nothing.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.Holder> {
    Context context;
    ArrayList<ThemeItem> themes;
    ImageLoader imageLoader;

    public ThemeAdapter(Context context, ArrayList<ThemeItem> themes, ImageLoader imageLoader) {
        this.context = context;
        this.themes = themes;
        this.imageLoader = imageLoader;
    }

    /**
     * Keeps the caller's list itself and redraws every row.
     */
    public void setThemes(ArrayList<ThemeItem> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final ThemeItem item = themes.get(position);
        holder.name.setText(item.themeName);
        // Stays null unless the theme is on disk, and a null URI goes to the loader, which treats
        // it as an empty one.
        String thumb = null;
        if (item.state == 99) {
            thumb = "file://" + Environment.getExternalStorageDirectory().getPath() + "/"
                    + context.getResources().getString(R.string.app_folder_name) + "/Themes/" + item.themeName + ".png";
        }
        imageLoader.displayImage(thumb, holder.thumb);
        // Rows are recycled, so a listener left over from a Download row must be cleared before
        // the branches below decide again.
        holder.download.setOnClickListener(null);
        // Locked is tested first, so a locked theme shows "Locked" even when its state is 1 or 99.
        if (item.locked) {
            holder.download.setText("Locked");
            holder.download.setEnabled(false);
        } else if (item.state == 1) {
            holder.download.setText("Download");
            holder.download.setEnabled(true);
            // The context is cast to Activity_GiftThemeList, so a download only works when the
            // adapter was built with that activity; getAdapterPosition gives the row's index at
            // tap time.
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity_GiftThemeList) context).downloadTheme(item.themeName, holder.getAdapterPosition());
                }
            });
        } else {
            // Any unlocked state other than 1 lands here, not only 99.
            holder.download.setText("Downloaded");
            holder.download.setEnabled(false);
        }
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView name;
        Button download;

        Holder(View v) {
            super(v);
            thumb = (ImageView) v.findViewById(R.id.ivThemeThumb);
            name = (TextView) v.findViewById(R.id.tvThemeName);
            download = (Button) v.findViewById(R.id.btnThemeDownload);
        }
    }
}
