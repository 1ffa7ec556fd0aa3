/*
 * Lets the user attach a text remark and up to nine photos to the current exercise, then saves and
 * moves on to the result screen. The photo grid is built only after the first layout pass, once
 * the cell size can be measured, from the exercise's stored photos plus an add button that opens
 * the system picker. A long press enters an edit mode where photos are selected and deleted; a tap
 * outside edit mode opens a full-size preview. On the next step the remaining photo paths are
 * matched against the stored photos, new ones are copied into the photo folder, and the exercise
 * is updated, uploaded in the background for non-visitors, and passed to the result activity.
 */
package com.belrevex.lepaoplus.module.exercise;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCDialog;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.MCToast;
import com.belrevex.lepaoplus.mediator.ExerciseMediator;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.model.sport.ExercisePhoto;
import com.belrevex.lepaoplus.util.BitmapUtil;
import com.belrevex.lepaoplus.util.Constant;
import com.belrevex.lepaoplus.util.FileUtil;
import com.belrevex.lepaoplus.util.TimeUtil;
import com.belrevex.lepaoplus.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExerciseRemarkActivity extends Activity {
	private static final String TAG = "ExerciseRemarkActivity";
	private static final int REQ_CODE_PICK_PHOTO = 42;
	private static final int MAX_COL_COUNT = 4;
	private static final int MAX_ROW_COUNT = 3;
	private static final int DEFAULT_MARGIN = 10; // margin around each cell
	private static final int DEFAULT_PADDING = 3;
	private static final int MAX_PHOTO_COUNT = 9;
	/**
	 * Used where an outer Context is needed inside anonymous listeners.
	 */
	private Activity context = this;
	private RelativeLayout previewLayout;
	private ImageView previewImg;
	/**
	 * Kept so the preview bitmap can be recycled when the preview is closed.
	 */
	private Bitmap previewBmp;
	private GridLayout gridLayout;
	/**
	 * Photo cells in the same order as they sit in the grid; each view's tag holds its full file
	 * path, which preview and saving both read.
	 */
	private List<ImageView> imageViews = new ArrayList<>();
	/**
	 * Reused buffer for one delete action; cleared at the start of every onClickDelete.
	 */
	private List<ImageView> toDeleteList = new ArrayList<>();
	private int ivSize; // width of each image's view
	/**
	 * Gates every handler: clicks toggle selection while true and open a preview while false.
	 */
	private boolean isEditMode;
	private TranslateAnimation transInDown, transOutUp, transInUp, transOutDown;
	private AlphaAnimation fadeIn, fadeOut;
	private Button btnAdd;
	private ExerciseMediator exerciseMediator;
	private UserMediator userMediator;
	private Exercise exercise;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_remark);
		// The exercise mediator is looked up under the key "SportMediator"; the exercise it
		// returns is the one edited and saved here.
		userMediator = (UserMediator) (MediatorManager.getInstance(this).get("UserMediator"));
		exerciseMediator = (ExerciseMediator) (MediatorManager.getInstance(this).get("SportMediator"));
		this.exercise = exerciseMediator.getExercise();
		initAnim();
		initView();
	}
	
	private void initAnim() {
		// Slides the edit-mode header in from one full height above its place; transOutUp reverses
		// it.
		transInDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		transInDown.setDuration(200);
		transInDown.setInterpolator(new AccelerateDecelerateInterpolator());
		
		transOutUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		transOutUp.setDuration(200);
		transOutUp.setInterpolator(new AccelerateDecelerateInterpolator());
		
		// Slides the cancel button up from one full height below; transOutDown reverses it.
		transInUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		transInUp.setDuration(200);
		transInUp.setInterpolator(new AccelerateDecelerateInterpolator());
		
		transOutDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		transOutDown.setDuration(200);
		transOutDown.setInterpolator(new AccelerateDecelerateInterpolator());
		
		fadeIn = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeOut = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.fade_out);
	}

	private void initView() {
		gridLayout = (GridLayout) findViewById(R.id.grid_layout);
		ViewTreeObserver vto = gridLayout.getViewTreeObserver();
		// Width and height are zero until layout, so cell size and the grid are computed in the
		// first global-layout callback.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed first so the grid is built only once, not on every later layout pass.
				gridLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				ivSize = getSize();
				// Must follow getSize, because every cell and the add button take their size from
				// ivSize.
				initGridLayout();
			}
		});
		Exercise exercise = exerciseMediator.getExercise();
		TextView distanceView = (TextView) findViewById(R.id.distance);
		TextView durationView = (TextView) findViewById(R.id.duration);
		// Distance is divided by 1000 before formatting, for the kilometre label.
		distanceView.setText(Utils.formatDecimal2(exercise.getDistance() / 1000) + "公里");
		durationView.setText(TimeUtil.formatTimeFromMillisecond(exercise.getDuration()));
		previewLayout = (RelativeLayout) findViewById(R.id.preview_layout);
		previewImg = (ImageView) findViewById(R.id.preview_img);
	}
	
	View.OnClickListener photoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isEditMode) {
				// The selected state and the overlay image are switched together, so the overlay
				// always shows what onClickDelete will remove.
				if(v.isSelected()) {
					ImageView ivEdit = (ImageView) v;
					ivEdit.setImageResource(R.drawable.remark_photo_cover_border);
					ivEdit.setSelected(false);
				} else {
					ImageView ivNormal = (ImageView) v;
					ivNormal.setImageResource(R.drawable.remark_photo_cover_selected);
					ivNormal.setSelected(true);
				}
			} else {	// preview
				final String photoPath = (String) v.getTag();
				if (null != photoPath && !photoPath.equals("")) {
					// A new bitmap is decoded on each open; onClickPreviewLayout recycles it on
					// close.
					previewBmp = BitmapUtil.decodeSampledBitmap(photoPath);
					previewImg.setImageBitmap(previewBmp);
					previewLayout.startAnimation(fadeIn);
					previewLayout.setVisibility(View.VISIBLE);
				} else {
					Log.e(TAG, "Tag data not found!");
				}
			}
		}
	};
	
	View.OnLongClickListener photoLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Long press enters edit mode with the pressed photo already selected; while in edit
			// mode long clicks are disabled on the cells.
			if(!isEditMode) {
				((ImageView) v).setImageResource(R.drawable.remark_photo_cover_selected);
				v.setSelected(true);
				showEditMode();
			}
			// Returning true consumes the long press, so the normal click (which would toggle or
			// preview) is not also delivered.
			return true;
		}
	};
	
	public void onClickNextStep(View v) {
		final EditText contentView = (EditText) findViewById(R.id.remark_content);
		final String content = contentView.getText().toString();
		// An empty remark needs confirmation; cancel just closes the dialog and keeps the user
		// here.
		if (content.equals("")) {
			MCDialog.Builder builder = new MCDialog.Builder(this);
			builder.setTitle(R.string.common_warm_tip);
			builder.setMessage("备注内容为空，是否继续下一步？");
			builder.setLeftButton(R.string.common_cancel, null);
			builder.setRightButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gotoResult("");
				}
			});
			builder.show();
		} else {
			gotoResult(content);
		}
	}
	
	private void gotoResult(String content) {
		List<String> photoList = new ArrayList<String>();
		// Paths are read from the view tags, so photos deleted in edit mode are already gone from
		// this list.
		for (int i = 0; i < imageViews.size(); i++) {
			String photoPath = (String) imageViews.get(i).getTag();
			if (photoPath != null) {
				photoList.add(photoPath);
			}
		}
		ArrayList<ExercisePhoto> finalPhotos = getFinalPhotos(exercise.getExercisePhotos(), photoList);
		exercise.setExercisePhotos(finalPhotos);
		exercise.setRemark(content);
		
		// The mediator update runs before the upload thread starts and the result screen opens,
		// both of which use the same exercise object.
		exerciseMediator.updateExercise(content, finalPhotos);
		
		// Visitors are saved locally only; others also upload on a background thread, where a
		// failure is only printed.
		if (!userMediator.isVisitor()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						exerciseMediator.uploadExercise(exercise);
					} catch (MCException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		Intent intent = new Intent(context, ExerciseResultActivity.class);
		intent.putExtra("exercise", exercise);
		startActivity(intent);
		// Finishing removes this screen, so returning from the result does not come back here.
		finish();
	}
	
	/*
	 * @param allPhotos all photos of current exercise that displayed before this page.
	 * @param selectedPhotos photos that currently left after delete ops.
	 * 
	 * if selectedPhoto is not contained in allPhotos, copy that photo file into internal storage.
	 * 
	 * @return selectedPhotos that are contained in allPhotos and newly added photos that are copied into internal storage.
	 */
	private ArrayList<ExercisePhoto> getFinalPhotos(List<ExercisePhoto> allPhotos, List<String> selectedPhotos) {
		// Output keeps the order of selectedPhotos: stored photos keep their original objects, new
		// ones get a fresh ExercisePhoto holding only a path.
		ArrayList<ExercisePhoto> finalPhotos = new ArrayList<ExercisePhoto>();
		for (int i = 0; i < selectedPhotos.size(); i++) {
			String photoAbsolutePath = selectedPhotos.get(i);
			// Only the file name after the last separator is kept. Stored photos are matched by
			// their path in the photo folder, so a picked file of the same name is a new photo.
			String photoRelativePath = photoAbsolutePath.substring(photoAbsolutePath.lastIndexOf(File.separator) + 1);
			boolean isThisExercise = false;
			for (int j = 0; j < allPhotos.size(); j++) {
				if ((Constant.PATH_EXERCISE_PHOTO_DIR + File.separator + allPhotos.get(j).getPath()).equals(photoAbsolutePath)) {
					finalPhotos.add(allPhotos.get(j));
					isThisExercise = true;
					break;
				}
			}
			if (!isThisExercise) {	// newly added photo
				// A name already taken in the photo folder gets a time prefix, so no photo there
				// is overwritten.
				while (new File(Constant.PATH_EXERCISE_PHOTO_DIR, photoRelativePath).exists()) {
					// Prefixes stack while the name is still taken, e.g. "a.jpg" becomes
					// "<millis>_a.jpg" and, if that exists too, gets another prefix.
					photoRelativePath = System.currentTimeMillis() + "_" + photoRelativePath;
				}
				ExercisePhoto newPhoto = new ExercisePhoto();
				newPhoto.setPath(photoRelativePath);
				finalPhotos.add(newPhoto);
				// A new photo is copied into the exercise photo directory under that file name.
				// This is the same place initGridLayout looks for it.
				FileUtil.CopyFile(photoAbsolutePath, Constant.PATH_EXERCISE_PHOTO_DIR + File.separator + photoRelativePath);
			}
		}
		return finalPhotos;
	}

	/**
	 * Selects every photo but leaves edit mode unchanged; deletion still needs onClickDelete.
	 */
	public void onClickSelectAll(View v) {
		for (int i = 0; i < imageViews.size(); i++) {
			ImageView iv = imageViews.get(i);
			iv.setImageResource(R.drawable.remark_photo_cover_selected);
			iv.setSelected(true);
		}
	}
	
	public void onClickCancel(View v) {
		hideEditMode();
	}

	public void onClickDelete(View v) {
		// Selection is read from each view's selected flag, set by the click and long-click
		// listeners.
		toDeleteList.clear();
		for (int i = 0; i < imageViews.size(); i++) {
			if (imageViews.get(i).isSelected()) {
				toDeleteList.add(imageViews.get(i));
			}
		}
		
		if (toDeleteList.size() != 0) {
			if (imageViews.size() == MAX_PHOTO_COUNT) { // add button must be there
				// With nine photos the button is out of the grid; adding it before removing cells
				// puts it after all remaining photos. In edit mode it is GONE, and hideEditMode
				// below makes it visible again.
				gridLayout.addView(btnAdd);
			}
			imageViews.removeAll(toDeleteList);
			for (int i = 0; i < toDeleteList.size(); i++) {
				gridLayout.removeView(toDeleteList.get(i));
			}
			hideEditMode();
		} else {
			MCToast.show("请选择要删除的照片", context);
		}
	}
	
	public void onClickPreviewLayout(View v) {
		if (previewLayout.getVisibility() == View.VISIBLE) {
			previewLayout.startAnimation(fadeOut);
			previewLayout.setVisibility(View.GONE);
			// The image is cleared from the view before the bitmap is recycled, so the view no
			// longer draws a recycled bitmap.
			previewImg.setImageResource(0);
			if(previewBmp != null) previewBmp.recycle();
		}
	}

	/**
	 * Returns the square cell side that fits four columns and three rows, less the margins on both
	 * sides. Example: 1080x600 with no padding gives 270 by width and 200 by height; the smaller,
	 * 200, minus 2*10 yields 180.
	 */
	private int getSize() {
		int w = gridLayout.getWidth();
		int h = gridLayout.getHeight();
		int paddingTop = gridLayout.getPaddingTop();
		int paddingBottom = gridLayout.getPaddingBottom();
		int paddingLeft = gridLayout.getPaddingLeft();
		int paddingRight = gridLayout.getPaddingRight();
		int sizeByW = (w - paddingLeft - paddingRight) / MAX_COL_COUNT;
		int sizeByH = (h - paddingTop - paddingBottom) / MAX_ROW_COUNT;
		return (sizeByW < sizeByH ? sizeByW : sizeByH) - DEFAULT_MARGIN * 2;
	}

	private void initGridLayout() {
		ArrayList<ExercisePhoto> photos = exercise.getExercisePhotos();
		/*
		 * Attention: if photo count > MAX_PHOTO_COUNT, keep the last 9 and discard others,
		 * though it has no effect in normal operation for that the upper limit of photo count is 9.
		 */
		if (photos.size() > MAX_PHOTO_COUNT) {
			ArrayList<ExercisePhoto> showPhotos = new ArrayList<ExercisePhoto>();
			for (int i = 0; i < MAX_PHOTO_COUNT; i++) {
				showPhotos.add(0, photos.remove(photos.size()-1));
			}
			exercise.setExercisePhotos(showPhotos);
		}
		
		ArrayList<ExercisePhoto> showPhotos = exercise.getExercisePhotos();
		for (int i = 0; i < showPhotos.size(); i++) {
			final ExercisePhoto photo = showPhotos.get(i);
			// Photos with a null or empty path get no cell.
			if (null != photo.getPath() && !photo.getPath().equals("")) {
				String photoPath = Constant.PATH_EXERCISE_PHOTO_DIR + File.separator + photo.getPath();
				addImageViewOfPhoto(photoPath);
			}
		}
		
		// The button is created after the photos so it is the last child of the grid; it is kept
		// in a field so later adds and deletes can move it.
		btnAdd = new Button(this);
		btnAdd.setBackgroundResource(R.drawable.btn_remark_add_photo);
		GridLayout.LayoutParams params = createLayoutParams();
		btnAdd.setLayoutParams(params);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "clickUsePicture");
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				// The result comes back in onActivityResult under REQ_CODE_PICK_PHOTO.
				startActivityForResult(intent, REQ_CODE_PICK_PHOTO);
			}
		});
		// At the limit the button is left out of the grid; onClickDelete and addViews add it back
		// when space frees up.
		if (imageViews.size() < MAX_PHOTO_COUNT) {
			gridLayout.addView(btnAdd);
		}
	}

	/**
	 * setBackground needs API level 16.
	 */
	@TargetApi(16)
	private void addImageViewOfPhoto(String photoPath) {
		// If decoding fails no cell is added and imageViews is unchanged, so callers recheck the
		// count afterwards.
		Bitmap bmp = BitmapUtil.decodeSampledBitmap(photoPath);
		if (bmp != null) {
			ImageView iv = new ImageView(context);
			iv.setTag(photoPath);
			iv.setSelected(false);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// The photo is shown as a square thumbnail of ivSize in the background, with the
			// border or selected overlay as the foreground image.
			iv.setBackground(new BitmapDrawable(ThumbnailUtils.extractThumbnail(bmp, ivSize, ivSize)));
			iv.setImageResource(R.drawable.remark_photo_cover_border);
			
			GridLayout.LayoutParams params = createLayoutParams();
			iv.setLayoutParams(params);
			iv.setOnClickListener(photoClickListener);
			
			iv.setLongClickable(true);
			iv.setOnLongClickListener(photoLongClickListener);
			
			imageViews.add(iv);
			gridLayout.addView(iv);
			
			// The decoded bitmap is only needed to make the thumbnail, so it is recycled right
			// after.
			bmp.recycle();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_CODE_PICK_PHOTO) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				if (null != uri) {
					try {
						String[] proj = { MediaStore.Images.Media.DATA };
						// The picked content URI is resolved to a file path through the media DATA
						// column; any failure here ends in the error toast.
						Cursor cursor = managedQuery(uri, proj, null, null, null);
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String photoPath = cursor.getString(column_index);
						MCLog.d(TAG, "photoPath = " + photoPath);
						// This second lookup is only logged; addViews uses the path from the
						// managed query.
						String photoPathTest = getPhotoPathByLocalUri(context, data);
						MCLog.d(TAG, "photoPathTest = " + photoPathTest);
						addViews(photoPath);
					} catch (Exception e) {
						e.printStackTrace();
						MCToast.show("貌似出状况了~", context);
					}
				}
			}
		}
	}
	
	public String getPhotoPathByLocalUri(Context context, Intent data) {
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		// Same DATA-column lookup through the content resolver; the cursor is closed here.
		Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = cursor.getString(columnIndex);
		cursor.close();
		return picturePath;
	}

	@TargetApi(16)
	private void addViews(String photoPath) {
		// Example: with 8 photos one more is added, the count becomes 9 and the button is not put
		// back.
		if (imageViews.size() < MAX_PHOTO_COUNT) {
			if (photoPath != null && !photoPath.equals("")) {
				gridLayout.removeView(btnAdd); // must precede 'addImageViewOfPhoto' so the add button stays last
				addImageViewOfPhoto(photoPath);
				if (imageViews.size() < MAX_PHOTO_COUNT) {
					gridLayout.addView(btnAdd);
				}
			}
		}
	}
	
	private GridLayout.LayoutParams createLayoutParams() {
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = ivSize;
		params.height = ivSize;
		params.setMargins(DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN);
		return params;
	}

	private void showEditMode() {
		// The flag makes repeated calls harmless; hideEditMode keeps the same guard.
		if (!isEditMode) {
			isEditMode = true;
			View normalModeLayout = findViewById(R.id.normal_mode_layout);
			View btnNextStep = findViewById(R.id.next_step);
			View contentView = findViewById(R.id.remark_content);
			View editModeHeadLayout = findViewById(R.id.edit_mode_head);
			View cancelButton = findViewById(R.id.cancel);
			
			// Dims the normal layout and disables the next-step button and remark input, so only
			// the edit controls act.
			normalModeLayout.setBackgroundColor(getResources().getColor(R.color.gray_b37e8289));
			btnNextStep.setClickable(false);
			contentView.setEnabled(false);
			editModeHeadLayout.startAnimation(transInDown);
			editModeHeadLayout.setVisibility(View.VISIBLE);
			cancelButton.startAnimation(transInUp);
			cancelButton.setVisibility(View.VISIBLE);
			
			for (int i = 0; i < imageViews.size(); i++) {
				ImageView iv = imageViews.get(i);
				iv.setLongClickable(false);
			}
			// btnAdd is null until the first layout pass has built the grid.
			if (null != btnAdd) {
				btnAdd.setClickable(false);
				btnAdd.startAnimation(fadeOut);
				btnAdd.setVisibility(View.GONE);
			}
		}
	}

	private void hideEditMode() {
		if (isEditMode) {
			isEditMode = false;
			View normalModeLayout = findViewById(R.id.normal_mode_layout);
			View btnNextStep = findViewById(R.id.next_step);
			View contentView = findViewById(R.id.remark_content);
			View editModeHeadLayout = findViewById(R.id.edit_mode_head);
			View cancelButton = findViewById(R.id.cancel);
			
			normalModeLayout.setBackgroundColor(Color.TRANSPARENT);
			btnNextStep.setClickable(true);
			contentView.setEnabled(true);
			editModeHeadLayout.startAnimation(transOutUp);
			editModeHeadLayout.setVisibility(View.GONE);
			cancelButton.startAnimation(transOutDown);
			cancelButton.setVisibility(View.GONE);
			
			for (int i = 0; i < imageViews.size(); i++) {
				ImageView iv = imageViews.get(i);
				iv.setImageResource(R.drawable.remark_photo_cover_border);	// back to normal state
				// Every selection is cleared on leaving edit mode, whether by cancel or after a
				// delete.
				iv.setSelected(false);
				iv.setLongClickable(true);
			}
			if (null != btnAdd) {
				btnAdd.setClickable(true);
				btnAdd.startAnimation(fadeIn);
				btnAdd.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Back presses are ignored, so this screen is left only through the next-step path.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is started here and ended in onPause, so each visible span is counted
		// once.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
