/*
 * Lists suggested apps by name in a RecyclerView. setItems swaps in a new list and redraws every
 * row. A tap on a row asks the system to open the store page for that app's package name.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import best.free.apps.studio.videomaker.lovevideomacker.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** Suggested apps; a tap opens the app's store page. */
public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.Holder> {
    Context context;
    /**
     * The list starts empty, so the adapter shows no rows until setItems is called.
     */
    ArrayList<AppListModel.AppListItem> items = new ArrayList<>();

    public AppsAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
    }

    public void setItems(ArrayList<AppListModel.AppListItem> items) {
        // The caller's list is kept as is, not copied. Later changes to it show only after another
        // notify call.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final AppListModel.AppListItem item = items.get(position);
        holder.name.setText(item.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no installed app handles the market: link, the exception is swallowed and
                // the tap does nothing.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.packageName)));
                } catch (ActivityNotFoundException e) {
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name;

        Holder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.tvAppName);
        }
    }
}
