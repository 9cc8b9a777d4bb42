/*
 * Lets the user review, reorder, edit and delete the images held in AppData.selectedImages, then
 * renders them into fixed-size frames for a grid preview, a saved draft or a video. Each render
 * pass is a FrameRenderer that walks the slides one at a time: loadSlide fetches the image,
 * applyBitmap draws it with the slide's stored matrix and colour filter and puts its drawings and
 * text stickers into slideLayout, and a delayed runnable snapshots slideLayout over the frame and
 * passes it to one of three outputs chosen by isSavingDraft and isCreatingVideo. Each output step
 * advances currentSlide and starts the next load, so a pass is a chain of callbacks rather than a
 * loop. AppData.selectedImages and AppData.editDataList are parallel lists that moveSlide and
 * removeSlide keep index-aligned, and each grid thumbnail's tag holds its index into them.
 */
package best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import best.free.apps.studio.videomaker.lovevideomacker.R;
import best.free.apps.studio.videomaker.lovevideomacker.animoto.android.views.GridView_Draggable;
import best.free.apps.studio.videomaker.lovevideomacker.images.editpack.PhotoEditorActivity;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.ideas.InstaMovieMakerActivity;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.imagealbumselection.MainActivity;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.utils.PreferenceManager;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.view.CustomTextView;

import com.veltefen.maker.VideoMakerActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import unnamed.OnRearrangeListener;
import unnamed.TextStickerListener;
import unnamed.StickerTextView;
import unnamed.DrawingView;
import unnamed.PhotoEditData;
import unnamed.DrawPath;
import unnamed.AlbumDatabase;
import unnamed.MessageActivity;
import unnamed.GalleryItem;
import unnamed.AppData;

/**
 * The TextStickerListener callbacks are implemented as no-ops; only the touch listener is used, to
 * catch taps on the thumbnails' corner controls.
 */
public class Activity_SelectImage extends Activity implements View.OnTouchListener, TextStickerListener{
	/**
	 * Grid of slide thumbnails; a child's tag is read back as the index into the two AppData
	 * lists, so tags must follow the list order.
	 */
	public static GridView_Draggable dragView;
	/**
	 * Root folder on external storage; drafts are written to a subfolder named after the draft.
	 */
	private static String draftFolder = null;
	AlbumDatabase albumDatabase=null;
	/**
	 * pendingDeletePosition is set by confirmDelete and read by removeSlide once the user
	 * confirms; frameCounter numbers the JPEG files written during a draft or video pass.
	 */
	int pendingDeletePosition=0,frameCounter=1;
	Context context;
	ImageLoader imageLoader=null;
	ImageButton insertPhotoButton,backButton,nextButton;FrameLayout slideLayout,layoutContainer,overlayLayout;ProgressDialog progressDialog;ImageView previewImage;
	/**
	 * instaIndex comes from the "instaidx" extra: 0 makes Back offer the save-draft dialog, 2 and
	 * 11 pick where the start-again dialog returns to, and 11 also keeps AppData.modeData when
	 * Next is pressed.
	 */
	CustomTextView toolbarTitle;Toolbar toolbar;int slideCount,instaIndex=0;private InterstitialAd interstitialAd;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_edit_photo);
		context=this;
		// The ad starts loading now so that it may be ready by the time Next is pressed.
		initInterstitialAd();

		// The loader has to exist before loadImages, because loadSlide calls it directly.
		initImageLoader();
		AppData.screenMode=0;
		if(getIntent()!=null && getIntent().getExtras()!=null){
			// A non-null draftName marks this session as a saved draft; FrameRenderer builds its
			// output folder from it.
			draftName=getIntent().getStringExtra("foldername");
			instaIndex=getIntent().getIntExtra("instaidx",0);
		}
		draftFolder=Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name);
		toolbar=(Toolbar)findViewById(R.id.toolbar);
		// The insert-photo button is added in code: a 24dp square at the right end of the toolbar
		// with an 8dp right margin.
		insertPhotoButton=new ImageButton(context);
		int buttonSize=AppData.dpToPx(24);
		Toolbar.LayoutParams params=new Toolbar.LayoutParams(buttonSize,buttonSize);
		params.gravity=Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		params.setMargins(0,0,AppData.dpToPx(8),0);
		insertPhotoButton.setLayoutParams(params);
		insertPhotoButton.setBackgroundResource(R.drawable.ic_insert_photo);
		insertPhotoButton.setOnClickListener(openAlbumListener);
		toolbar.addView(insertPhotoButton);
		// Views are bound before loadImages because the FrameRenderer constructor resizes
		// slideLayout, layoutContainer and overlayLayout, and updateTitle writes to toolbarTitle.
		initViews();
		initEditData();
		showHandAnimation();
		loadImages();
	}
	@Override
	protected void onDestroy(){
		if(imageLoader!=null){
			imageLoader.stop();
			imageLoader.clearMemoryCache();
			imageLoader.stop();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
		if(albumDatabase!=null){
			try{
				albumDatabase.close();
			}
			catch(Exception e){}
		}
	}
	@Override
	protected void onResume(){
		super.onResume();
		// The database is created here, not in onCreate, so LoadCacheTask and moveSlide find it
		// after the first resume.
		if(albumDatabase==null)albumDatabase=new AlbumDatabase(getApplicationContext());
		// With nothing selected, the selection is reloaded from the database in the background;
		// LoadCacheTask then fills the grid or leaves for MainActivity.
		if(AppData.selectedImages.size()<=0){
			new LoadCacheTask().execute(new Void[0]);
		}
		if(AppData.editDataList.size()<=0){
			initEditData();
		}
		if(draftFolder==null)draftFolder=Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name);
		// Each resume deletes the loose .jpg files directly inside the app folder; the returned
		// path is unused here.
		prepareFolder();
	}
	private void initInterstitialAd(){
		interstitialAd=new InterstitialAd(this,getString(R.string.inst_placement));
		interstitialAd.loadAd();
	}
	private void initViews(){
		dragView=(GridView_Draggable)findViewById(R.id.dragView);
		// A drag in the grid reorders the lists and the stored order through moveSlide, so the
		// renderer and the editor see the new sequence.
		dragView.setOnRearrangeListener(new OnRearrangeListener(){
			@Override
			public void onRearrange(int oldIndex,int newIndex){
				moveSlide(oldIndex,newIndex);
			}
		});
		if(dragView.getChildCount()>0)dragView.removeAllViews();
		toolbarTitle=(CustomTextView)findViewById(R.id.toolbar_title);
		updateTitle();
		backButton=(ImageButton)findViewById(R.id.ivBtnBack);
		backButton.setOnClickListener(backClickListener);
		backButton.setVisibility(View.GONE);
		nextButton=(ImageButton)findViewById(R.id.ivBtnNext);
		nextButton.setOnClickListener(nextClickListener);
		slideLayout=(FrameLayout)findViewById(R.id.fl_tmanager);
		layoutContainer=(FrameLayout)findViewById(R.id.flcontainer);
		overlayLayout=(FrameLayout)findViewById(R.id.fl_view);
		previewImage=(ImageView)findViewById(R.id.iv_matrix);
	}
	/**
	 * Starts a preview pass; with isCreatingVideo cleared and isSavingDraft false, each rendered
	 * frame goes to drawSlideToPreview and becomes a grid thumbnail. The non-cancelable dialog
	 * stays up until the last slide is handled.
	 */
	private void loadImages(){
		isCreatingVideo=false;
		updateTitle();
		if(imageLoader!=null){
			imageLoader.stop();
			imageLoader.clearMemoryCache();
		}
		if(AppData.selectedImages.size()>0){
			progressDialog=new ProgressDialog(context);
			progressDialog.setMessage("Loading images...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			FrameRenderer f=new FrameRenderer();
			f.showCurrentSlide();
		}
	}
	/**
	 * Same preview pass as loadImages without the title refresh; used after the photo editor
	 * returns.
	 */
	private void reloadImages(){
		isCreatingVideo=false;
		if(imageLoader!=null){
			imageLoader.stop();
			imageLoader.clearMemoryCache();
		}
		if(AppData.selectedImages.size()>0){
			progressDialog=new ProgressDialog(context);
			progressDialog.setMessage("Loading images.. ");
			progressDialog.setCancelable(false);
			progressDialog.show();
			FrameRenderer f=new FrameRenderer();
			f.showCurrentSlide();
		}
	}
	/**
	 * Needs at least two images. Sets isSavingDraft so the pass writes numbered JPEGs into the
	 * draft folder, and the dialog is dismissed at once while rendering continues in the
	 * background.
	 */
	private void saveDraft(final Dialog dialog){
		int imageCount=AppData.selectedImages.size();
		if(imageCount==0){
			Toast.makeText(context,"Select At Least 1 Images.",Toast.LENGTH_SHORT).show();
		}
		else if(imageCount==1){
			Toast.makeText(context,"Select At Least 2 Images For Good Video Story.",Toast.LENGTH_SHORT).show();
		}
		else{
			isSavingDraft=true;
			frameCounter=1;
			imageCount=AppData.selectedImages.size();
			if(imageCount>0){
				progressDialog=new ProgressDialog(context);
				progressDialog.setMessage("Saving Draft.. ");
				progressDialog.setCancelable(false);
				progressDialog.show();
				draftFolder=Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name);
				File folder;
				// Without a draft name the folder is tmp; the FrameRenderer constructor still
				// builds its own output path from draftFolder and draftName.
				if(draftName==null){
					folder=new File(draftFolder+"/tmp");
				}
				else{
					folder=new File(draftFolder+"/"+draftName);
				}
				if(!folder.exists()){
					folder.mkdirs();
				}
				try{
					// A .nomedia file keeps the Android media scanner from listing these frames in
					// galleries.
					File noMediaFile=new File(folder,".nomedia");
					noMediaFile.createNewFile();
				}
				catch(Exception e){
					e.printStackTrace();
				}
				FrameRenderer f=new FrameRenderer();
				f.showCurrentSlide();
			}
			dialog.dismiss();
		}
	}
	/**
	 * These flags choose where frameRunnable sends each frame; isSavingDraft is tested first, then
	 * isCreatingVideo, otherwise the frame goes to the preview grid.
	 */
	boolean isCreatingVideo=false,isSavingDraft=false;
	/**
	 * Output frame size in pixels, set by each FrameRenderer from the chosen ratio; it is left as
	 * it was if the ratio is none of the three known values.
	 */
	int frameWidth=0,frameHeight=0;
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showFrameBitmap(Bitmap bitmap,int position){
		ImageView img=new ImageView(context);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setBackground(new BitmapDrawable(getResources(),bitmap));
		img.setImageResource(R.drawable.drag_image_frame);
		img.setOnTouchListener(this);
		img.setTag(position);
		dragView.addView(img);
		dragView.invalidate();
	}
	/**
	 * One instance drives one pass over all slides, reading and advancing the outer fields
	 * currentSlide and slideCount.
	 */
	public class FrameRenderer{
		Bitmap frameBitmap;Canvas frameCanvas;
		/**
		 * Created on the UI thread, so frameRunnable and the view work it triggers also run there.
		 */
		Handler handler=new Handler();
		/**
		 * Posted 120 ms after applyBitmap so the stickers just added to slideLayout can go through
		 * layout before slideLayout is drawn.
		 */
		Runnable frameRunnable=new Runnable(){
			@Override
			public void run(){
				// Paints the snapshot of slideLayout (drawing paths and text stickers) over the
				// photo already drawn on frameCanvas.
				if(frameBitmap!=null)frameCanvas.drawBitmap(renderLayout(frameWidth,frameHeight),0,0,null);
				// Drops any further pending post of this runnable so a slide is not handled twice.
				handler.removeCallbacks(frameRunnable);
				if(isSavingDraft)saveFrameSequence();
				else if(isCreatingVideo)saveFrameAndFinish();
				else drawSlideToPreview();
			}
		};
		/**
		 * Resets the cursor to slide 0 and sizes the three layouts to the frame. For example a
		 * portrait ratio with short side 720 and long side 1280 gives a 720x1280 frame, and
		 * landscape swaps them. The Next handler overwrites tempFolder after construction.
		 */
		public FrameRenderer(){
			slideCount=AppData.selectedImages.size();
			currentSlide=0;
			if(PreferenceManager.getVideoRatio().equals("square")){
				frameWidth=PreferenceManager.getSquareSize();
				frameHeight=PreferenceManager.getSquareSize();
			}
			else if(PreferenceManager.getVideoRatio().equals("portrait")){
				frameWidth=PreferenceManager.getShortSide();
				frameHeight=PreferenceManager.getLongSide();
			}
			else if(PreferenceManager.getVideoRatio().equals("landscape")){
				frameWidth=PreferenceManager.getLongSide();
				frameHeight=PreferenceManager.getShortSide();
			}
			slideLayout.setLayoutParams(new RelativeLayout.LayoutParams(frameWidth,frameHeight));
			layoutContainer.setLayoutParams(new RelativeLayout.LayoutParams(frameWidth,frameHeight));
			overlayLayout.setLayoutParams(new RelativeLayout.LayoutParams(frameWidth,frameHeight));
			tempFolder=draftFolder+"/"+draftName;
		}
		/**
		 * Draws the slideLayout view tree into a new ARGB_8888 bitmap of the given size.
		 */
		private Bitmap renderLayout(int width,int height){
			Bitmap bitmap=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
			Canvas bitmapCanvas=new Canvas(bitmap);
			slideLayout.draw(bitmapCanvas);
			return bitmap;
		}
		/**
		 * Adds a DrawingView carrying the slide's saved paths, then a full-frame FrameLayout with
		 * one StickerTextView per saved text item, restoring its text, colour, font and position.
		 * A slide with no text items gets only the drawing layer.
		 */
		private void addStickers(int position,int frameWidth,int frameHeight,ArrayList<DrawPath> pathArr){
			DrawingView drawingView=new DrawingView(context,0,frameWidth,frameHeight);
			drawingView.setDrawingCacheEnabled(true);
			slideLayout.addView(drawingView);
			drawingView.setPathArr(pathArr);
			FrameLayout parentLayout=new FrameLayout(context);
			FrameLayout.LayoutParams layerParams=new FrameLayout.LayoutParams(frameWidth,frameHeight);
			parentLayout.setLayoutParams(layerParams);
			slideLayout.addView(parentLayout);
			if(parentLayout!=null){
				parentLayout.removeAllViews();
				if(AppData.editDataList.get(position).textItems!=null){
					for(int i=0;i<AppData.editDataList.get(position).textItems.size();i++){
						StickerTextView tView=new StickerTextView(context,"Some Text Here...");
						tView.setControlIcons(R.drawable.ic_photo_tview_zoom,R.drawable.ic_photo_tview_delete,R.drawable.border_textview,AppData.dpToPx(24));
						tView.setStickerText(AppData.editDataList.get(position).textItems.get(i).text);
						tView.setStickerColor(AppData.editDataList.get(position).textItems.get(i).color);
						String typefacePath=AppData.editDataList.get(position).textItems.get(i).fontPath;
						// An empty fontPath keeps the default typeface; if the asset cannot be
						// loaded, the error is ignored and the default stays.
						if(!typefacePath.equals("")){
							try{
								Typeface type=Typeface.createFromAsset(getAssets(),typefacePath);
								tView.setStickerTypeface(type,typefacePath);
							}
							catch(Exception e){}
						}
						tView.setStickerPosition(AppData.editDataList.get(position).textItems.get(i).x,AppData.editDataList.get(position).textItems.get(i).y);
						parentLayout.addView(tView);
						tView.refreshLayout();
					}
				}
			}
		}
		/**
		 * Writes the frame as JPEG at quality 70, named with a five-digit counter: saveDraft
		 * starts frameCounter at 1, so the first frame is frame_00001.jpg, the file ThumbnailTask
		 * copies. A slide with no frame writes nothing and keeps its number free. After the last
		 * slide the thumbnail task finishes the draft.
		 */
		private void saveFrameSequence(){
			if(frameBitmap==null){
				currentSlide++;
				if(currentSlide<slideCount){
					showCurrentSlide();
				}
				else{
					(new ThumbnailTask()).execute(new Void[0]);
				}
			}
			else{
				File imageFile=new File(tempFolder,"frame_"+String.format(Locale.US,"%05d",frameCounter)+".jpg");
				// The counter moves before the write, so a failed write still uses up its number.
				frameCounter++;
				try{
					FileOutputStream os=new FileOutputStream(imageFile);
					try{
						frameBitmap.compress(Bitmap.CompressFormat.JPEG,70,os);
						os.flush();
						os.close();
					}
					catch(Exception e){
						e.printStackTrace();
						currentSlide++;
						if(currentSlide<slideCount){
							showCurrentSlide();
						}
						else{
							(new ThumbnailTask()).execute(new Void[0]);
						}
						return;
					}
				}
				catch(Exception e){
					e.printStackTrace();
					currentSlide++;
					if(currentSlide<slideCount){
						showCurrentSlide();
					}
					else{
						(new ThumbnailTask()).execute(new Void[0]);
					}
					return;
				}
				currentSlide++;
				if(currentSlide<slideCount){
					showCurrentSlide();
				}
				else{
					(new ThumbnailTask()).execute(new Void[0]);
				}
			}
		}
		/**
		 * Video variant: files are named by the bare counter, which the Next handler resets to 0,
		 * giving 0.jpg, 1.jpg and so on in the temp folder. Once the last slide is handled,
		 * success or not, the progress dialog is dismissed and VideoMakerActivity starts with the
		 * instaidx extra.
		 */
		private void saveFrameAndFinish(){
			if(frameBitmap==null){
				currentSlide++;
				if(currentSlide<slideCount){
					showCurrentSlide();
				}
				else{
					if(progressDialog!=null)progressDialog.dismiss();
					Intent videoIntent=new Intent(Activity_SelectImage.this,VideoMakerActivity.class);
					videoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
					videoIntent.putExtra("instaidx",instaIndex);
					startActivity(videoIntent);
				}
			}
			else{
				File imageFile=new File(tempFolder,String.valueOf(frameCounter)+".jpg");
				frameCounter++;
				try{
					FileOutputStream os=new FileOutputStream(imageFile);
					try{
						frameBitmap.compress(Bitmap.CompressFormat.JPEG,70,os);
						os.flush();
						os.close();
					}
					catch(Exception e){
						e.printStackTrace();
						currentSlide++;
						if(currentSlide<slideCount){
							showCurrentSlide();
						}
						else{
							if(progressDialog!=null)progressDialog.dismiss();
							Intent videoIntent=new Intent(Activity_SelectImage.this,VideoMakerActivity.class);
							videoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
							videoIntent.putExtra("instaidx",instaIndex);
							startActivity(videoIntent);
						}
						return;
					}
				}
				catch(Exception e){
					e.printStackTrace();
					currentSlide++;
					if(currentSlide<slideCount){
						showCurrentSlide();
						return;
					}
					else{
						if(progressDialog!=null)progressDialog.dismiss();
						Intent videoIntent=new Intent(Activity_SelectImage.this,VideoMakerActivity.class);
						videoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
						videoIntent.putExtra("instaidx",instaIndex);
						startActivity(videoIntent);
					}
					return;
				}
				currentSlide++;
				if(currentSlide<slideCount){
					showCurrentSlide();
				}
				else{
					if(progressDialog!=null)progressDialog.dismiss();
					Intent videoIntent=new Intent(Activity_SelectImage.this,VideoMakerActivity.class);
					videoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
					videoIntent.putExtra("instaidx",instaIndex);
					startActivity(videoIntent);
				}
			}
		}
		/**
		 * Preview variant: a slide whose image could not be decoded adds no thumbnail; the chain
		 * goes on either way, and the dialog closes after the last slide.
		 */
		private void drawSlideToPreview(){
			if(frameBitmap==null){
				currentSlide++;
				if(currentSlide<slideCount){
					showCurrentSlide();
				}
				else{
					if(progressDialog!=null)progressDialog.dismiss();
				}
			}
			else{
				showFrameBitmap(frameBitmap,currentSlide);
				currentSlide++;
				if(currentSlide<slideCount){
					showCurrentSlide();
				}
				else{
					if(progressDialog!=null)progressDialog.dismiss();
				}
			}
		}
		/**
		 * Brightness is applied first, then contrast, then saturation, since postConcat applies
		 * each new matrix after the existing one. Contrast is divided by 20 in integer arithmetic,
		 * so a stored 45 gives 2 and values from 0 to 19 change nothing.
		 */
		private ColorMatrix buildColorMatrix(int position){
			ColorMatrix cm=new ColorMatrix();
			cm.postConcat(brightnessMatrix(AppData.editDataList.get(position).brightness));
			cm.postConcat(contrastMatrix(AppData.editDataList.get(position).contrast/20));
			cm.postConcat(saturationMatrix(AppData.editDataList.get(position).saturation));
			return cm;
		}
		/**
		 * Each output step ends by calling this again or by finishing, which is what chains the
		 * slides.
		 */
		void showCurrentSlide(){
			loadSlide(currentSlide);
		}
		public void loadSlide(final int index){
			String path=AppData.selectedImages.get(index).path;
			if(AppData.selectedImages.get(index).isLocalFile){
				path="file://"+AppData.selectedImages.get(index).path;
			}
			imageLoader.loadImage(path,new ImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri,View view){
				}
				@Override
				public void onLoadingComplete(String imageUri,View view,Bitmap loadedImage){
					applyBitmap(loadedImage,index);
				}
				@Override
				public void onLoadingFailed(String imageUri,View view,FailReason failReason){
					applyBitmap(null,index);
				}
				@Override
				public void onLoadingCancelled(String imageUri,View view){
					applyBitmap(null,index);
				}
			});
		}
		/**
		 * A null image is decoded again in two passes: first bounds only, to pick inSampleSize
		 * from the frame size, then the real decode. For content URIs the stream is opened twice
		 * because the bounds pass consumes it.
		 */
		public void applyBitmap(Bitmap loadedImage,final int index){
			Bitmap bitmap;
			if(loadedImage==null){
				if(AppData.selectedImages.get(index).isLocalFile){
					String imagePath=AppData.selectedImages.get(index).path;
					BitmapFactory.Options options=new BitmapFactory.Options();
					options.inJustDecodeBounds=true;
					BitmapFactory.decodeFile(imagePath,options);
					options.inSampleSize=calculateInSampleSize(options,frameWidth,frameHeight);
					options.inJustDecodeBounds=false;
					bitmap=BitmapFactory.decodeFile(imagePath,options);
				}
				else{
					String imagePath=AppData.selectedImages.get(index).path;
					BitmapFactory.Options options=new BitmapFactory.Options();
					options.inJustDecodeBounds=true;
					try(InputStream in=getContentResolver().openInputStream(Uri.parse(imagePath))){
						BitmapFactory.decodeStream(in,null,options);
					}
					catch(IOException e){
						e.printStackTrace();
					}
					options.inSampleSize=calculateInSampleSize(options,frameWidth,frameHeight);
					options.inJustDecodeBounds=false;
					bitmap=null;
					try(InputStream in=getContentResolver().openInputStream(Uri.parse(imagePath))){
						bitmap=BitmapFactory.decodeStream(in,null,options);
					}
					catch(IOException e){
						e.printStackTrace();
					}
				}
			}
			else{
				bitmap=loadedImage;
			}
			previewImage.setImageBitmap(bitmap);
			if(bitmap!=null){
				Matrix matrix;
				// The first render of a slide builds a centre-crop matrix and stores a copy, so
				// later passes and the editor reuse it. Example: a 1000x500 image in a 720x1280
				// frame gives scales 0.72 and 2.56; the larger, 2.56, makes it 2560x1280,
				// translated by (360-1280, 640-640) = (-920, 0).
				if(AppData.editDataList.get(index).matrix==null){
					int w=bitmap.getWidth();
					int h=bitmap.getHeight();
					float wS=(float)frameWidth/w;
					float hS=(float)frameHeight/h;
					float bestS=(wS>=hS)? wS: hS;
					matrix=new Matrix();
					matrix.postScale(bestS,bestS);
					matrix.postTranslate((int)((frameWidth/2)-((w*bestS)/2)),(int)((frameHeight/2)-((h*bestS)/2)));
					AppData.editDataList.get(index).matrix=new Matrix(matrix);
				}
				else{
					// Drawing uses a copy, so the stored matrix is never changed here.
					matrix=new Matrix(AppData.editDataList.get(index).matrix);
				}
				frameBitmap=Bitmap.createBitmap(frameWidth,frameHeight,Bitmap.Config.ARGB_8888);
				frameBitmap=Bitmap.createBitmap(frameWidth,frameHeight,Bitmap.Config.ARGB_8888);
				Paint paint=new Paint();
				paint.setColorFilter(new ColorMatrixColorFilter(buildColorMatrix(index)));
				frameCanvas=new Canvas(frameBitmap);
				frameCanvas.drawBitmap(bitmap,matrix,paint);
				// Clears the previous slide's drawing and text layers before this slide's are
				// added.
				if(slideLayout!=null)slideLayout.removeAllViews();
				addStickers(index,frameWidth,frameHeight,AppData.editDataList.get(index).paths);
			}
			else frameBitmap=null;
			handler.postDelayed(frameRunnable,120);
		}
		/**
		 * Adds the same offset to red, green and blue and leaves alpha alone; 30 raises each
		 * channel by 30, with results clamped to 0-255 by the filter.
		 */
		public ColorMatrix brightnessMatrix(int brightness){
			float b=brightness*1f;
			return new ColorMatrix(new float[]{1,0,0,0,b,0,1,0,0,b,0,0,1,0,b,0,0,0,1,0});
		}
		/**
		 * Scales each channel by c = t+1 and offsets it by (0.5-0.5c)*255, which keeps mid-grey
		 * 127.5 fixed. With t=1, c=2 and the offset is -127.5, so 200 becomes 272.5, clamped to
		 * 255; t=0 is the identity.
		 */
		public ColorMatrix contrastMatrix(int t){
			float c=(t+1f);
			float o=((-.5f*(t+1f))+.5f)*255.0f;
			return new ColorMatrix(new float[]{c,0,0,0,o,0,c,0,0,o,0,0,c,0,o,0,0,0,1,0});
		}
		/**
		 * Divides by 256, so the default 256 leaves colours unchanged and 0 gives greyscale.
		 */
		public ColorMatrix saturationMatrix(int saturation){
			ColorMatrix matrix=new ColorMatrix();
			matrix.setSaturation(saturation/256f);
			return matrix;
		}
		// Copies the first saved frame to frame_00000.jpg in the output folder.
		class ThumbnailTask extends AsyncTask{
			/**
			 * If the output folder is missing, opening the stream fails and the method returns
			 * true without copying. The copy is a decode and a re-encode at quality 70, not a byte
			 * copy.
			 */
			protected Boolean copyThumbnail(Void... params){
				try{
					File folder=new File(tempFolder);
					File thumbnailFile=null;
					if(folder.exists()){
						thumbnailFile=new File(folder,"frame_"+String.format(Locale.US,"%05d",0)+".jpg");
					}
					FileOutputStream os;
					try{
						os=new FileOutputStream(thumbnailFile);
					}
					catch(Exception e){
						e.printStackTrace();
						return true;
					}
					try{
						Bitmap bitmap=BitmapFactory.decodeFile(tempFolder+"/frame_00001.jpg");
						bitmap.compress(Bitmap.CompressFormat.JPEG,70,os);
						os.flush();
						os.close();
					}
					catch(Exception e){
						e.printStackTrace();
						try{os.close();}catch(Exception x){}
					}
					return true;
				}
				catch(Exception e){}
				return false;
			}
			/**
			 * The result is not checked; onPreviewFinished runs on the UI thread whether or not
			 * the copy worked.
			 */
			protected void onThumbnailSaved(Boolean result){
				super.onPostExecute(result);
				onPreviewFinished();
			}
			@Override
			protected Object doInBackground(Object[] params){
				return copyThumbnail((Void[])params);
			}
			@Override
			protected void onPostExecute(Object result){
				onThumbnailSaved((Boolean)result);
			}
		}
	}
	/**
	 * Starts at 2 and doubles while both halved dimensions still exceed the request. A 4000x3000
	 * image for 720x720: halves 2000 and 1500 over 4 give 500 and 375, which stops at 4. An image
	 * no larger than the request still gets 2.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth,int reqHeight){
		final int height=options.outHeight;
		final int width=options.outWidth;
		int inSampleSize=2;
		if(height>reqHeight || width>reqWidth){
			final int halfHeight=height/2;
			final int halfWidth=width/2;
			while((halfHeight/inSampleSize)>reqHeight && (halfWidth/inSampleSize)>reqWidth){
				inSampleSize*=2;
			}
		}
		return inSampleSize;
	}
	/**
	 * Deletes only .jpg and .png files at the top level of the folder; subfolders and other files
	 * stay, and a missing folder is a no-op.
	 */
	private void deleteImageFiles(String imageFolder){
		File folderFile=new File(imageFolder);
		if(folderFile.exists()){
			File[] fileList=folderFile.listFiles();
			if(fileList!=null){
				for(File file:fileList){
					if(file.getName().endsWith(".jpg") || file.getName().endsWith(".png")){
						file.delete();
					}
				}
			}
		}
	}
	/**
	 * Reloads the selection from the album database off the UI thread. Any exception, or an empty
	 * selection afterwards, sends the user to MainActivity; otherwise edit data is padded and the
	 * preview pass starts.
	 */
	class LoadCacheTask extends AsyncTask{
		protected Boolean cacheImages(Void... v){
			Boolean result=false;
			try{
				albumDatabase.loadSelectedImages();
				result=true;
			}
			catch(Exception e){
				result=false;
			}
			return result;
		}
		protected void onCacheLoaded(Boolean result){
			super.onPostExecute(result);
			if(!result){
				Intent photoIntent=new Intent(Activity_SelectImage.this,MainActivity.class);
				photoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(photoIntent);
			}
			else{
				if(AppData.selectedImages.size()>0){
					if(AppData.editDataList.size()<=0){
						initEditData();
					}
					loadImages();
				}
				else{
					Intent photoIntent=new Intent(Activity_SelectImage.this,MainActivity.class);
					photoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(photoIntent);
				}
			}
		}
		@Override
		protected Object doInBackground(Object[] params){
			return cacheImages((Void[])params);
		}
		@Override
		protected void onPostExecute(Object result){
			onCacheLoaded((Boolean)result);
		}
	}
	/**
	 * Sets up the shared loader singleton once, caching in memory and on disk under hash-code file
	 * names. RGB_565 decodes take 2 bytes per pixel instead of 4.
	 */
	private void initImageLoader(){
		if(imageLoader==null){
			ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(getApplicationContext()).diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).defaultDisplayImageOptions(
					new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
			imageLoader=ImageLoader.getInstance();
			imageLoader.init(config);
		}
	}
	/**
	 * Runs only while the import tutorial state is 1. The animations chain through their end
	 * listeners: the hand zooms, the centre zooms, the four arrows shake, the centre zooms out,
	 * and the hand starts again after a 2 s offset, looping until the panel is hidden.
	 */
	private void showHandAnimation(){
		if(PreferenceManager.getImportTutorialState()==1){
			ViewStub stub=(ViewStub)findViewById(R.id.stub_import);
			stub.inflate();
			final ImageView hand=(ImageView)findViewById(R.id.ivHandImage);
			final ImageView center=(ImageView)findViewById(R.id.ivCenter);
			final ImageView left=(ImageView)findViewById(R.id.ivLeft);
			final ImageView right=(ImageView)findViewById(R.id.ivRight);
			final ImageView top=(ImageView)findViewById(R.id.ivTop);
			final ImageView bottom=(ImageView)findViewById(R.id.ivBottom);
			final Animation scaleOut=AnimationUtils.loadAnimation(this,R.anim.scale_zoom_out);
			final Animation scaleIn=AnimationUtils.loadAnimation(this,R.anim.scale_zoom);
			final Animation leftAnim=AnimationUtils.loadAnimation(this,R.anim.shake_left);
			final Animation topAnim=AnimationUtils.loadAnimation(this,R.anim.shake_top);
			final Animation done=AnimationUtils.loadAnimation(this,R.anim.scale_zoom_out);
			done.setDuration(500);
			hand.startAnimation(scaleOut);
			scaleOut.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation a){}
				@Override
				public void onAnimationRepeat(Animation a){}
				@Override
				public void onAnimationEnd(Animation a){
					center.startAnimation(scaleIn);
				}
			});
			scaleIn.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation a){}
				@Override
				public void onAnimationRepeat(Animation a){}
				@Override
				public void onAnimationEnd(Animation a){
					left.startAnimation(leftAnim);
					right.startAnimation(leftAnim);
					top.startAnimation(topAnim);
					bottom.startAnimation(topAnim);
				}
			});
			leftAnim.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation a){}
				@Override
				public void onAnimationRepeat(Animation a){}
				@Override
				public void onAnimationEnd(Animation a){
					center.startAnimation(done);
				}
			});
			done.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation a){}
				@Override
				public void onAnimationRepeat(Animation a){}
				@Override
				public void onAnimationEnd(Animation a){
					scaleOut.setStartOffset(2000);
					hand.startAnimation(scaleOut);
				}
			});
			ImageButton okButton=(ImageButton)findViewById(R.id.ivBtnOk);
			okButton.setOnClickListener(hideImportPanelListener);
		}
	}
	// A touch in the bottom-left corner opens the editor, in the bottom-right corner asks to delete.
	@Override
	public boolean onTouch(View v,MotionEvent event){
		boolean consumed=true;
		// viewSize is the width and is used for the vertical test too, so thumbnails are treated
		// as square. With a 300 px cell and a 96 px threshold, bottom-left means x<96 and y>204.
		int threshold=AppData.dpToPx(32);
		int viewSize=v.getWidth();
		int touchX=(int)event.getX();
		int touchY=(int)event.getY();
		if(touchX<threshold && touchY>(viewSize-threshold)){
			// Only ACTION_DOWN acts. Touches inside either corner are consumed; touches elsewhere
			// return false so the grid can start a drag.
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					int position=Integer.parseInt(v.getTag().toString());
					openPhotoEditor(position);
					break;
				default:
					break;
			}
		}
		else if(touchX>(viewSize-threshold) && touchY>(viewSize-threshold)){
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					int position=Integer.parseInt(v.getTag().toString());
					confirmDelete(position);
					break;
				default:
					break;
			}
		}
		else consumed=false;
		return consumed;
	}
	/**
	 * State 2 keeps the tutorial from showing again, since showHandAnimation needs state 1.
	 */
	View.OnClickListener hideImportPanelListener=new View.OnClickListener(){
		@Override
		public void onClick(View v){
			findViewById(R.id.panel_import).setVisibility(View.GONE);
			PreferenceManager.setImportTutorialState(2);
		}
	};
	/**
	 * Clears the grid so a cancelled album pick refills it in onActivityResult. The album screen
	 * gets the button's horizontal centre and top on screen, request code 98 and instaIndex, with
	 * the window transition turned off.
	 */
	View.OnClickListener openAlbumListener=new View.OnClickListener(){
		@Override
		public void onClick(View v){
			if(dragView.getChildCount()>0)dragView.removeAllViews();
			int positionXY[]=new int[2];
			insertPhotoButton.getLocationOnScreen(positionXY);
			positionXY[0]+=(insertPhotoButton.getWidth()/2);
			Activity_AlbumList.launchForResult(positionXY,Activity_SelectImage.this,98,instaIndex);
			overridePendingTransition(0,0);
		}
	};
	View.OnClickListener backClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v){
			onBackPressed();
		}
	};
	/**
	 * If an interstitial is ready it is shown and the video pass starts when it is dismissed;
	 * otherwise the same steps run at once. At least two images are required.
	 */
	View.OnClickListener nextClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v){
			if(interstitialAd.isAdLoaded()){
				interstitialAd.setAdListener(new InterstitialAdListener(){
					@Override
					public void onAdLoaded(Ad ad){}
					@Override
					public void onError(Ad ad, AdError error){}
					@Override
					public void onAdClicked(Ad ad){}
					@Override
					public void onLoggingImpression(Ad ad){}
					@Override
					public void onInterstitialDisplayed(Ad ad){}
					@Override
					public void onInterstitialDismissed(Ad ad){
						// Starts loading the next ad for the following press.
						initInterstitialAd();
						draftName=null;
						AppData.selectedIndex=-1;
						if(instaIndex!=11)AppData.modeData=null;
						if(AppData.editDataList.size()<=0){
							initEditData();
						}
						if(AppData.selectedImages.size()<=1){
							Toast.makeText(context,"Select at Least 2 images",Toast.LENGTH_SHORT).show();
						}
						else{
							progressDialog=new ProgressDialog(context);
							progressDialog.setMessage("Preparing Preview.. ");
							progressDialog.setCancelable(false);
							progressDialog.show();
							if(imageLoader!=null){
								imageLoader.stop();
								imageLoader.clearMemoryCache();
							}
							// The renderer is built before tempFolder is set, because its
							// constructor writes the draft path into tempFolder; this line
							// replaces it with the fixed temp folder.
							FrameRenderer f=new FrameRenderer();
							tempFolder=Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name)+"/QyzxcTmp";
							// Old .jpg and .png frames are removed so only this pass's numbered
							// files remain in the temp folder.
							deleteImageFiles(tempFolder);
							isCreatingVideo=true;
							frameCounter=0;
							File folder=new File(tempFolder);
							if(!folder.exists()){
								folder.mkdirs();
							}
							try{
								File noMediaFile=new File(folder,".nomedia");
								noMediaFile.createNewFile();
							}
							catch(Exception e){
								e.printStackTrace();
							}
							f.showCurrentSlide();
						}
					}
				});
				interstitialAd.show();
			}
			else{
				draftName=null;
				AppData.selectedIndex=-1;
				if(instaIndex!=11)AppData.modeData=null;
				if(AppData.editDataList.size()<=0){
					initEditData();
				}
				if(AppData.selectedImages.size()<=1){
					Toast.makeText(context,"Select at Least 2 images",Toast.LENGTH_SHORT).show();
				}
				else{
					progressDialog=new ProgressDialog(context);
					progressDialog.setMessage("Preparing Preview.. ");
					progressDialog.setCancelable(false);
					progressDialog.show();
					if(imageLoader!=null){
						imageLoader.stop();
						imageLoader.clearMemoryCache();
					}
					FrameRenderer f=new FrameRenderer();
					tempFolder=Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name)+"/QyzxcTmp";
					deleteImageFiles(tempFolder);
					isCreatingVideo=true;
					frameCounter=0;
					File folder=new File(tempFolder);
					if(!folder.exists()){
						folder.mkdirs();
					}
					try{
						File noMediaFile=new File(folder,".nomedia");
						noMediaFile.createNewFile();
					}
					catch(Exception e){
						e.printStackTrace();
					}
					f.showCurrentSlide();
				}
			}
		}
	};
	/**
	 * Request code 99; on return onActivityResult rebuilds the whole grid so edited thumbnails are
	 * redrawn.
	 */
	public void openPhotoEditor(int position){
		Intent photoIntent=new Intent(this,PhotoEditorActivity.class);
		photoIntent.putExtra("position",position);
		photoIntent.putExtra("viewsave",0);
		startActivityForResult(photoIntent,99);
	}
	/**
	 * Moves one slide and shifts the ones between, keeping the image list, edit list, stored
	 * database order and thumbnail tags in step. Moving 4 to 1 shifts the items at 1-3 to 2-4 and
	 * puts the old item 4 at 1; moving 1 to 3 shifts 2-3 down to 1-2.
	 */
	void moveSlide(int oldIndex,int newIndex){
		if(oldIndex!=newIndex){
			if(oldIndex>newIndex){
				ArrayList<GalleryItem> tempArray=new ArrayList<GalleryItem>();
				ArrayList<PhotoEditData> tempEditArray=new ArrayList<PhotoEditData>();
				tempArray.add(AppData.selectedImages.get(oldIndex));
				tempEditArray.add(AppData.editDataList.get(oldIndex));
				dragView.getChildAt(oldIndex).setTag(newIndex);
				for(int i=oldIndex;i>newIndex;i--){
					AppData.selectedImages.get(i-1).order=i;
					albumDatabase.updateOrder(AppData.selectedImages.get(i-1).id,i);
					AppData.selectedImages.set(i,AppData.selectedImages.get(i-1));
					AppData.editDataList.set(i,AppData.editDataList.get(i-1));
					dragView.getChildAt(i-1).setTag(i);
				}
				tempArray.get(0).order=newIndex;
				albumDatabase.updateOrder(tempArray.get(0).id,newIndex);
				AppData.selectedImages.set(newIndex,tempArray.get(0));
				AppData.editDataList.set(newIndex,tempEditArray.get(0));
			}
			else{
				ArrayList<GalleryItem> tempArray=new ArrayList<GalleryItem>();
				ArrayList<PhotoEditData> tempEditArray=new ArrayList<PhotoEditData>();
				tempArray.add(AppData.selectedImages.get(oldIndex));
				tempEditArray.add(AppData.editDataList.get(oldIndex));
				dragView.getChildAt(oldIndex).setTag(newIndex);
				for(int i=oldIndex;i<newIndex;i++){
					AppData.selectedImages.get(i+1).order=i;
					albumDatabase.updateOrder(AppData.selectedImages.get(i+1).id,i);
					AppData.selectedImages.set(i,AppData.selectedImages.get(i+1));
					AppData.editDataList.set(i,AppData.editDataList.get(i+1));
					dragView.getChildAt(i+1).setTag(i);
				}
				tempArray.get(0).order=newIndex;
				albumDatabase.updateOrder(tempArray.get(0).id,newIndex);
				AppData.selectedImages.set(newIndex,tempArray.get(0));
				AppData.editDataList.set(newIndex,tempEditArray.get(0));
			}
		}
	}
	/**
	 * These sticker callbacks do nothing on this screen, and onEditModeChanged always reports
	 * false.
	 */
	@Override
	public void onStickerAdded(){}
	@Override
	public void onStickerRemoved(){}
	@Override
	public void onPanelClosed(){}
	@Override
	public void onTextViewChanged(StickerTextView textView){}
	@Override
	public void onLayoutParamsChanged(FrameLayout.LayoutParams params){}
	@Override
	public boolean onEditModeChanged(boolean writable){
		return false;
	}
	@Override
	public void onTapListener(View view){}
	/**
	 * Shows the title with the current count, for example "(5)" for five selected images.
	 */
	void updateTitle(){
		toolbarTitle.setPadding(AppData.dpToPx(16),0,0,0);
		toolbarTitle.setText(getResources().getString(R.string.editphoto_title)+" ("+AppData.selectedImages.size()+")");
	}
	/**
	 * Saves the position for removeSlide. The dialog is 320dp wide on screens at least 720 px
	 * wide; otherwise it fills the width with an 8dp margin given as a fraction of the screen, so
	 * 16 px on a 480 px screen is about 0.033.
	 */
	public void confirmDelete(int position){
		pendingDeletePosition=position;
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage("Are you sure to delete this photo?");
		builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which){
				removeSlide();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which){
				dialog.dismiss();
			}
		});
		Dialog dialog=builder.create();
		dialog.show();
		
		WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams();
		layoutParams.copyFrom(dialog.getWindow().getAttributes());
		if(AppData.getScreenWidth()>=720)layoutParams.width=AppData.dpToPx(320);
		else{
			layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.horizontalMargin=(float)AppData.dpToPx(8)/AppData.getScreenWidth();
		}
		layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(layoutParams);
	}
	/**
	 * Removes the same index from both lists and from the grid, then retags the thumbnails after
	 * it so each tag again equals its index. The database is not updated here.
	 */
	public void removeSlide(){
		AppData.selectedImages.remove(pendingDeletePosition);
		AppData.editDataList.remove(pendingDeletePosition);
		updateTitle();
		dragView.removeViewAt(pendingDeletePosition);
		dragView.invalidate();
		if(AppData.selectedImages.size()>0){
			for(int i=pendingDeletePosition;i<AppData.selectedImages.size();i++){
				dragView.getChildAt(i).setTag(i);
			}
			dragView.invalidate();
		}
	}
	/**
	 * Reached when a draft pass ends. A named draft returns to MainActivity; the activity finishes
	 * in either case.
	 */
	public void onPreviewFinished(){
		if(progressDialog!=null)progressDialog.dismiss();
		if(imageLoader!=null){
			imageLoader.stop();
			imageLoader.clearMemoryCache();
		}
		if(draftName!=null){
			Intent mainIntent=new Intent(this,MainActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mainIntent);
		}
		finish();
	}
	/**
	 * Appends default entries until editDataList is as long as selectedImages and never removes
	 * extras. Defaults are brightness 0, contrast 0 and saturation 256, which the colour matrices
	 * treat as no change, plus a null matrix that makes the next render compute a centre crop.
	 */
	void initEditData(){
		if(AppData.editDataList.size()<=0){
			AppData.editDataList=new ArrayList<PhotoEditData>();
			int imageCount=AppData.selectedImages.size();
			for(int i=0;i<imageCount;i++){
				PhotoEditData edit=new PhotoEditData();
				edit.matrix=null;
				edit.paths=null;
				edit.brightness=0;
				edit.contrast=0;
				edit.saturation=256;
				AppData.editDataList.add(edit);
			}
		}
		else{
			int editIndx=AppData.editDataList.size();
			int imageCount=AppData.selectedImages.size();
			for(int i=editIndx;i<imageCount;i++){
				PhotoEditData edit=new PhotoEditData();
				edit.matrix=null;
				edit.paths=null;
				edit.brightness=0;
				edit.contrast=0;
				edit.saturation=256;
				AppData.editDataList.add(edit);
			}
		}
	}
	/**
	 * Pads editDataList with default entries for images added since it was built, leaving existing
	 * edits in place.
	 */
	void padEditData(){
		int numImages=AppData.selectedImages.size();
		int oldSize=AppData.editDataList.size();
		for(int i=oldSize;i<numImages;i++){
			PhotoEditData edit=new PhotoEditData();
			edit.matrix=null;
			edit.paths=null;
			edit.brightness=0;
			edit.contrast=0;
			edit.saturation=256;
			AppData.editDataList.add(edit);
		}
	}
	/**
	 * tempFolder is where the current pass writes its frames, currentSlide is that pass's cursor,
	 * and a null draftName means the work is not saved as a draft.
	 */
	String tempFolder;
	int currentSlide=0;
	String draftName=null;
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		// For the album request 98 only a non-OK result is handled here: the grid is reloaded if
		// openAlbumListener left it empty, and edit data is padded to the selection.
		if(resultCode!=RESULT_OK && requestCode!=99){
			if(requestCode==98){
				if(dragView.getChildCount()<=0)loadImages();
				padEditData();
			}
		}
		// After the editor (99), thumbnails are rebuilt from scratch since a slide's matrix,
		// colours or stickers may have changed.
		if(requestCode==99){
			if(AppData.selectedImages.size()>0){
				dragView.removeAllViews();
				reloadImages();
			}
		}
	}
	/**
	 * Deletes .jpg files sitting directly in the app folder, creates the folder if missing, and
	 * returns its path.
	 */
	private String prepareFolder(){
		String folderPath,fileName;
		folderPath=Environment.getExternalStorageDirectory().getPath();
		folderPath=folderPath+"/"+getResources().getString(R.string.app_folder_name);
		File imageFolder=new File(folderPath);
		if(imageFolder.exists()){
			File[] fileList=imageFolder.listFiles();
			if(fileList!=null){
				for(File file:fileList){
					fileName=file.getName();
					if(fileName.endsWith(".jpg"))file.delete();
				}
			}
		}
		if(!imageFolder.exists()){
			imageFolder.mkdirs();
		}
		return folderPath;
	}
	@Override
	public void onBackPressed(){
		// Pressing Back also ends the tutorial. instaIndex 0 offers to save a draft; other values
		// offer to start again.
		PreferenceManager.setImportTutorialState(2);
		if(instaIndex==0)showSaveDraftDialog();
		else showStartAgainDialog();
	}
	private void showSaveDraftDialog(){
		final Dialog dialog=new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_light);
		dialog.setContentView(R.layout.dialog_ask_savedrafts);
		WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams();
		Window window=dialog.getWindow();
		layoutParams.copyFrom(window.getAttributes());
		if(AppData.getScreenWidth()>=720)layoutParams.width=AppData.dpToPx(320);
		else{
			layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.horizontalMargin=(float)AppData.dpToPx(8)/AppData.getScreenWidth();
		}
		layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);

		// An existing draft keeps its name; a new one gets "Draft " plus month, day, year, hours,
		// minutes and seconds separated by spaces, in the default locale.
		final EditText draftNameField=(EditText)dialog.findViewById(R.id.edDraftName);
		if(draftName!=null)draftNameField.setText(draftName);
		else{
			long timestamp=System.currentTimeMillis();
			Calendar calendar=Calendar.getInstance();
			calendar.setTimeInMillis(timestamp);
			SimpleDateFormat formatter=new SimpleDateFormat("MMM dd yyyy HH mm ss");
			draftNameField.setText("Draft "+formatter.format(calendar.getTime()));
		}
		draftNameField.requestFocus();
		draftNameField.selectAll();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); 
		CustomTextView discard=(CustomTextView)dialog.findViewById(R.id.tvDiscard);
		CustomTextView save=(CustomTextView)dialog.findViewById(R.id.tvSave);
		CustomTextView cancel=(CustomTextView)dialog.findViewById(R.id.tvCancel);
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				dialog.dismiss();
			}
		});
		// Discard leaves for MainActivity without writing any frames.
		discard.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent mainIntent=new Intent(Activity_SelectImage.this,MainActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mainIntent);
				dialog.dismiss();
			}
		});
		save.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// An empty name or one matching an existing entry in the draft folder shows a
				// message and keeps the dialog open; only a new, non-empty name starts saveDraft.
				boolean isNameChanged=true;
				if(draftFolder==null)draftFolder=Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name);
				draftName=draftNameField.getText().toString();
				if(draftName.equals("")){
					Toast.makeText(context,"Please Enter Story Name.",Toast.LENGTH_SHORT).show();
					draftNameField.setFocusable(true);
					draftNameField.setSelected(true);
					draftName=null;
					isNameChanged=false;
				}
				else{
					File file=new File(draftFolder,draftName);
					if(file.exists()){
						Toast.makeText(context,"Story Name Already Exist.",Toast.LENGTH_SHORT).show();
						draftNameField.setFocusable(true);
						draftNameField.setSelected(true);
						draftName=null;
						isNameChanged=false;
					}
				}
				if(isNameChanged)saveDraft(dialog);
			}
		});
		dialog.show();
	}
	/**
	 * Reuses the rate-us layout with its header and buttons relabelled. YES clears the task and
	 * restarts InstaMovieMakerActivity with its type and dates for instaIndex 2, or
	 * MessageActivity with its message for 11; for other values it only closes the dialog.
	 */
	private void showStartAgainDialog(){
		final Dialog dialog=new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_light);
		dialog.setContentView(R.layout.dialog_rate_us);
		WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams();
		Window window=dialog.getWindow();
		layoutParams.copyFrom(window.getAttributes());
		if(AppData.getScreenWidth()>=720)layoutParams.width=AppData.dpToPx(320);
		else{
			layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.horizontalMargin=(float)AppData.dpToPx(8)/AppData.getScreenWidth();
		}
		layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);

		CustomTextView header=(CustomTextView)dialog.findViewById(R.id.tvHeader);
		header.setText(getResources().getString(R.string.action_startagain));
		CustomTextView cancel=(CustomTextView)dialog.findViewById(R.id.tvCancel);
		cancel.setText("NO");
		CustomTextView yesButton=(CustomTextView)dialog.findViewById(R.id.tvSave);
		yesButton.setText("YES");
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				dialog.dismiss();
			}
		});
		yesButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(instaIndex==2){
					Intent i=new Intent(Activity_SelectImage.this,InstaMovieMakerActivity.class);
					i.putExtra("type",AppData.instaType);
					i.putExtra("sdate",AppData.startDate);
					i.putExtra("edate",AppData.endDate);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
				}
				else if(instaIndex==11){
					Intent i=new Intent(Activity_SelectImage.this,MessageActivity.class);
					i.putExtra("message",AppData.message);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
