/*
 * Gives VideoMakerActivity's preview pager one ImageView per selected image, each showing the
 * frame file named after its page index, and opens the photo editor for that index on a tap. The
 * page count follows AppData.selectedImages, so frame files are expected for indices 0 to size-1.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import best.free.apps.studio.videomaker.lovevideomacker.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.veltefen.maker.VideoMakerActivity;

/** Preview pages of VideoMakerActivity, one per slide frame QyzxcTmp/<i>.jpg; a tap edits that slide. */
public class PreviewPagerAdapter extends PagerAdapter {
    VideoMakerActivity activity;
    ImageLoader imageLoader;
    String framesPath;
    // Frames are rewritten after an edit, so each page drops what the loader cached of its file
    // (the preview loads the same files with caching) and reads it afresh.
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();

    public PreviewPagerAdapter(VideoMakerActivity activity, ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        // Read once at construction; every page of this adapter uses this folder.
        framesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + activity.getString(R.string.app_folder_name) + "/QyzxcTmp";
    }

    @Override
    public int getCount() {
        return AppData.selectedImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is its own key object, because instantiateItem returns it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView page = new ImageView(activity);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String frame = "file://" + framesPath + "/" + position + ".jpg";
        MemoryCacheUtils.removeFromCache(frame, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(frame, imageLoader.getDiskCache());
        imageLoader.displayImage(frame, page, options);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the page index captured when the page was created; it matches
                // both the slide and its frame file name.
                activity.openPhotoEditor(position);
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added, so the container holds only live pages.
        container.removeView((View) object);
    }
}
