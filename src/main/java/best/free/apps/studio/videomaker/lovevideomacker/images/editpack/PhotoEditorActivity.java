/*
 * onCreate loads the slide's PhotoEditData into three seek bars, and every change recomputes
 * colorMatrix from their positions as the preview's filter. Done (saveEdit) writes the bar values
 * back into that shared PhotoEditData and, for viewsave 1, redraws the stored frame through the
 * inverse of the old matrix followed by the new one. Cancel and Back leave the data as it was. The
 * frame rewrite depends on inverseColorMatrix exactly undoing colorMatrix for the same three
 * values.
 */
package best.free.apps.studio.videomaker.lovevideomacker.images.editpack;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import best.free.apps.studio.videomaker.lovevideomacker.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.AppData;
import unnamed.GalleryItem;
import unnamed.PhotoEditData;

/**
 * Edits brightness, contrast and saturation of slide "position" (AppData.editDataList) over a
 * preview of its photo, with the colour matrix Activity_SelectImage renders slides with. Always
 * returns an Intent carrying "position". With "viewsave" 1 (opened from the video preview) Done
 * also rewrites the slide's rendered frame QyzxcTmp/<position>.jpg.
 */
public class PhotoEditorActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Seek bars cannot go negative, so brightness -100..100 is stored as progress 0..200.
     */
    static final int BRIGHTNESS_OFFSET = 100;

    int position;
    int viewSave;
    ImageView preview;
    SeekBar brightnessBar, contrastBar, saturationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        position = getIntent().getIntExtra("position", 0);
        viewSave = getIntent().getIntExtra("viewsave", 0);
        PhotoEditData data = AppData.editDataList.get(position);

        preview = (ImageView) findViewById(R.id.ivPhotoPreview);
        preview.setImageBitmap(decodePhoto(AppData.selectedImages.get(position)));
        brightnessBar = initBar(R.id.sbBrightness, 2 * BRIGHTNESS_OFFSET, data.brightness + BRIGHTNESS_OFFSET);
        contrastBar = initBar(R.id.sbContrast, 60, data.contrast);
        // Progress 256 is saturation 1, the unchanged photo; 512 doubles it and 0 is grey.
        saturationBar = initBar(R.id.sbSaturation, 512, data.saturation);
        updatePreview();

        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEdit();
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(RESULT_CANCELED);
            }
        });
    }

    private SeekBar initBar(int id, int max, int progress) {
        SeekBar bar = (SeekBar) findViewById(id);
        bar.setMax(max);
        bar.setProgress(progress);
        // Attached only after setProgress, so onProgressChanged, which reads all three bars,
        // cannot fire before the later bars are assigned; onCreate then applies the starting
        // values once through updatePreview.
        bar.setOnSeekBarChangeListener(this);
        return bar;
    }

    private Bitmap decodePhoto(GalleryItem item) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(item, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (longSide / (options.inSampleSize * 2) >= 1024) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return decode(item, options);
    }

    private Bitmap decode(GalleryItem item, BitmapFactory.Options options) {
        // A local path goes straight to decodeFile; anything else is read as a content URI through
        // the resolver, and a read failure yields null.
        if (item.isLocalFile) return BitmapFactory.decodeFile(item.path, options);
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(item.path))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void updatePreview() {
        preview.setColorFilter(new ColorMatrixColorFilter(colorMatrix(brightnessBar.getProgress() - BRIGHTNESS_OFFSET,
                contrastBar.getProgress(), saturationBar.getProgress())));
    }

    private void saveEdit() {
        PhotoEditData data = AppData.editDataList.get(position);
        // The frame was rendered with the old values: undo them, then apply the new ones.
        ColorMatrix change = inverseColorMatrix(data.brightness, data.contrast, data.saturation);
        // The inverse must be built before these fields are overwritten, since it needs the values
        // the frame was rendered with.
        data.brightness = brightnessBar.getProgress() - BRIGHTNESS_OFFSET;
        data.contrast = contrastBar.getProgress();
        data.saturation = saturationBar.getProgress();
        if (viewSave == 1) {
            // With brightness going from 10 to 30 and contrast 0 and saturation 256 unchanged, the
            // combined matrix is the identity with 20 added to each colour channel.
            change.postConcat(colorMatrix(data.brightness, data.contrast, data.saturation));
            rewriteFrame(change);
        }
        finishWithResult(RESULT_OK);
    }

    private void rewriteFrame(ColorMatrix change) {
        String framePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + getString(R.string.app_folder_name) + "/QyzxcTmp/" + position + ".jpg";
        Bitmap frame = BitmapFactory.decodeFile(framePath);
        // With no frame on disk there is nothing to rewrite; the data change still stands and the
        // activity finishes with RESULT_OK.
        if (frame == null) return;
        // Drawing onto a new bitmap applies the filter to every pixel; the result replaces the
        // file at the same path as a JPEG at quality 70.
        Bitmap edited = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(change));
        new Canvas(edited).drawBitmap(frame, 0, 0, paint);
        try (FileOutputStream os = new FileOutputStream(framePath)) {
            edited.compress(Bitmap.CompressFormat.JPEG, 70, os);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The preview and the video composer load this frame through the shared loader's caches.
        String uri = "file://" + framePath;
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Entries are keyed by the file URI, so removing both makes the next load read the
        // rewritten file.
        MemoryCacheUtils.removeFromCache(uri, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(uri, imageLoader.getDiskCache());
    }

    private void finishWithResult(int resultCode) {
        Intent intent = new Intent();
        // position goes back with both results so the caller can tell which slide was open.
        intent.putExtra("position", position);
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult(RESULT_CANCELED);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updatePreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** The matrix of Activity_SelectImage.buildColorMatrix: brightness, then contrast/20, then saturation. */
    static ColorMatrix colorMatrix(int brightness, int contrast, int saturation) {
        ColorMatrix cm = scaleMatrix(1, brightness);
        // Contrast 40 gives c = 3: each channel becomes 3x - 255, which leaves mid-grey 127.5
        // where it is.
        float c = contrast / 20 + 1f;
        cm.postConcat(scaleMatrix(c, (-.5f * c + .5f) * 255f));
        ColorMatrix s = new ColorMatrix();
        s.setSaturation(saturation / 256f);
        cm.postConcat(s);
        return cm;
    }

    /** Undoes colorMatrix; a saturation of 0 (grey) cannot be undone and is left as it is. */
    static ColorMatrix inverseColorMatrix(int brightness, int contrast, int saturation) {
        ColorMatrix cm = new ColorMatrix();
        // For s = saturation / 256, the inverse of a saturation matrix is the saturation matrix
        // for 1 / s, which setSaturation(256 / saturation) builds.
        if (saturation > 0) cm.setSaturation(256f / saturation);
        float c = contrast / 20 + 1f;
        // Reverses the contrast step as y / c + (0.5c - 0.5) * 255 / c, which for c = 3 is y / 3 +
        // 85. The steps run in the opposite order to colorMatrix: saturation, then contrast, then
        // brightness.
        cm.postConcat(scaleMatrix(1 / c, (.5f * c - .5f) * 255f / c));
        cm.postConcat(scaleMatrix(1, -brightness));
        return cm;
    }

    static ColorMatrix scaleMatrix(float scale, float offset) {
        // A 4x5 ColorMatrix that multiplies R, G and B by scale and adds offset in 0..255 units,
        // leaving alpha unchanged.
        return new ColorMatrix(new float[]{scale, 0, 0, 0, offset, 0, scale, 0, 0, offset, 0, 0, scale, 0, offset, 0, 0, 0, 1, 0});
    }
}
