/*
 * Lists the drafts named in ImageFolderFragment.folderNames, each shown with the first frame image
 * from its folder as a thumbnail. A tap passes the draft's name to the fragment's
 * startPrepareTask. The delete button removes the name from the shared list and has the fragment
 * delete that folder.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import best.free.apps.studio.videomaker.lovevideomacker.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/** Draft rows of ImageFolderFragment: thumbnail and name; a tap reopens the draft. */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.Holder> {
    Context context;
    ImageLoader imageLoader;
    ImageFolderFragment fragment;
    String appFolder;
    // A draft saved again under the same name rewrites its thumbnail, so it is never cached.
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();

    public FolderAdapter(Context context, ImageLoader imageLoader, ImageFolderFragment fragment) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.fragment = fragment;
        // Each draft is a subfolder of this folder on external storage.
        appFolder = Environment.getExternalStorageDirectory().getPath() + "/" + context.getString(R.string.app_folder_name);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // ImageFolderFragment's static folderNames list is the only data source, so rows always
        // mirror that list.
        String name = ImageFolderFragment.folderNames.get(position);
        holder.name.setText(name);
        imageLoader.displayImage("file://" + appFolder + "/" + name + "/frame_00000.jpg", holder.thumb, options);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so the name stays right after earlier rows
                // have been deleted.
                fragment.startPrepareTask(ImageFolderFragment.folderNames.get(holder.getAdapterPosition()));
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int row = holder.getAdapterPosition();
                // The name is removed from the list before the folder is deleted and the row
                // removal is reported. Only that row is rebound, and the rows below it shift up.
                fragment.deleteFolder(ImageFolderFragment.folderNames.remove(row));
                notifyItemRemoved(row);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ImageFolderFragment.folderNames.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView name;
        ImageButton delete;

        Holder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.ivFolderThumb);
            name = (TextView) view.findViewById(R.id.tvFolderName);
            delete = (ImageButton) view.findViewById(R.id.ivBtnDeleteFolder);
        }
    }
}
