/*
 * Shows a photo that the user can pan and zoom, with face markers placed on it, before moving on
 * to the age result screen. A photo path in the intent (KEY_SYSTEM_PHOTO) is fitted to the screen,
 * saved to a cache file and run through face detection, with ActivityDetectCallback receiving the
 * result. Without that path, a FaceDetectBean taken from ExpiringCache under KEY_FACE_EXTRA
 * supplies the image and face. Each change to the image matrix reprojects faceInfo, held in bitmap
 * coordinates, into displayFace in screen coordinates for signLayout, and dragged markers are
 * mapped back into faceInfo. Next hands the face, faceScale and a fresh detection result to
 * AgingFaceHolder and starts AgeResultActivity.
 */
package com.syneno.function.edit.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.absbase.utils.AdaptiveRunnable;
import com.android.absbase.utils.DeviceUtils;
import com.kooky.R;
import com.syneno.app.Base2Activity;
import com.syneno.function.ExpiringCache;
import com.syneno.media.BitmapSaver;
import com.syneno.ui.activity.AgeResultActivity;
import com.syneno.ui.fragment.FaceDetectBean;
import com.syneno.ui.view.FaceDetectView;
import com.syneno.utils.LocalFileUtils;
import com.syneno.utils.NotchHelper;

import java.io.File;
import java.util.UUID;

import unnamed.AppHelper;
import com.syneno.function.face.FaceDetectManager;
import com.syneno.function.face.FaceDetectSdk;
import unnamed.FaceDetectTask;
import unnamed.AgingFaceHolder;
import unnamed.FaceInfo;
import unnamed.SharedPrefsManager;
import unnamed.StateCallback;

public class PlaceSignsActivity extends Base2Activity implements View.OnClickListener {

    private final String tag = PlaceSignsActivity.class.getName();
    public FaceSignLayout signLayout;
    /**
     * Face points in bitmap coordinates; marker drags write into this object, and displayFace is
     * derived from it.
     */
    protected FaceInfo faceInfo;
    /**
     * faceInfo mapped through the current image matrix; it is the same object as faceInfo until
     * the first pan, zoom or settle animation.
     */
    FaceInfo displayFace;
    TextView nextButton;
    ImageView imageView;
    /**
     * Taken from the bean; above zero means photoPath is the bean's temp copy, which onDestroy
     * deletes.
     */
    private float faceScale = 0F;
    private String photoPath;
    private String sceneName;
    private String faceKey;
    /**
     * Clears scaling when its delayed message arrives, 500 ms after a pinch ends.
     */
    private Handler resetScalingHandler = new Handler(this::resetScaling);
    FaceDetectView loadingView = null;
    Bitmap bitmap;
    private boolean fromSystemPhoto = false;
    /**
     * While true, even one-finger touches go to the scale detector, so a finger left down after a
     * pinch is not taken as a scroll.
     */
    private boolean scaling = false;

    /**
     * Pinching post-scales the image matrix about the focus point, clamps the scale to 1..2,
     * switches the view to MATRIX and reprojects the face.
     */
    private ScaleGestureDetector createScaleDetector() {
        return new ScaleGestureDetector(this,
                new ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        Matrix matrix = imageView.getImageMatrix();
                        float[] values = new float[9];
                        matrix.getValues(values);
                        final float scaleFactor = detector.getScaleFactor();

                        final float x = detector.getFocusX();
                        final float y = detector.getFocusY();

                        // Scale is limited to the range 1..2
                        if ((values[Matrix.MSCALE_X] == 1F) && (scaleFactor < 1F)
                                || ((values[Matrix.MSCALE_X] == 2F) && (scaleFactor > 1F))) {
                            // At exactly 1 while shrinking, or exactly 2 while growing, the event
                            // is consumed and the matrix is left unchanged.
                            return true;
                        }

                        // Scaling about the focus point keeps the spot under the fingers in place;
                        // for example, scale 1.5 with factor 1.5 gives 2.25, which clampScale cuts
                        // to 2.
                        matrix.postScale(scaleFactor, scaleFactor, x, y);
                        matrix.getValues(values);
                        clampScale(matrix, values);
                        // ImageView applies the image matrix only with the MATRIX scale type.
                        imageView.setScaleType(ImageView.ScaleType.MATRIX);
                        imageView.setImageMatrix(matrix);
                        updateFaceMatrix(matrix);
                        return true;
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        // Cancels a pending reset, so a pinch that starts within 500 ms of the
                        // last one keeps scaling true.
                        resetScalingHandler.removeMessages(0);
                        scaling = true;
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        resetScalingHandler.sendEmptyMessageDelayed(0, 500);
                    }

                });
    }

    private StateCallback detectCallback = new ActivityDetectCallback(this);

    /**
     * Opens this screen for a photo file; onCreate then takes the photo branch. A null context
     * does nothing.
     */
    public static void startFromPhoto(Context context, String locationOnDisk) {
        if (context == null) return;
        Intent intent = new Intent(context, PlaceSignsActivity.class);
        intent.putExtra("KEY_SYSTEM_PHOTO", locationOnDisk);
        context.startActivity(intent);
    }

    /**
     * Loads the image and face from a cached FaceDetectBean. A positive bean scale selects its
     * temp path, otherwise its original path. Any exception, including a failed cast, finishes the
     * activity.
     */
    private void loadFaceFromIntent() {
        try {
            faceKey = getIntent().getStringExtra("KEY_FACE_EXTRA");
            // With no key nothing is loaded, and the screen stays without an image.
            if (TextUtils.isEmpty(faceKey)) return;
            FaceDetectBean detectBeanParcelable = (FaceDetectBean) ExpiringCache.INSTANCE.take(faceKey);
            if (detectBeanParcelable != null) {
                faceScale = detectBeanParcelable.getScaleFactor();
                if (faceScale > 0.0F)
                    photoPath = detectBeanParcelable.getTempPath();
                else photoPath = detectBeanParcelable.getOriginalPath();
            }

            if (!TextUtils.isEmpty(photoPath)) {
                bitmap = BitmapSaver.decodeSampled(photoPath, -1, -1);
                // faceInfo is set only from a bean; without one it keeps its current value.
                if (detectBeanParcelable != null) faceInfo = detectBeanParcelable.getFacePoints();
                displayFace = faceInfo;
                // This waits for a layout pass so signLayout has a real size before centering. The
                // listener removes itself, so it runs only on the first pass.
                signLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        signLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        layoutFaceImage();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
    }

    /**
     * Inflates the ViewStub on the first call only, since loadingView is non-null afterwards.
     * Until then loadingView is null, which is why callers check it.
     */
    final void showLoading(boolean show) {
        if (loadingView == null) {
            ViewStub stub = findViewById(R.id.loading_view);
            loadingView = (FaceDetectView) stub.inflate();
        }
        if (show) loadingView.setVisibility(View.VISIBLE);
        else loadingView.setVisibility(View.GONE);
    }

    /**
     * Resets only the two scale entries, for example 0.8 to 1 or 2.3 to 2; a scale already in
     * range returns without touching the matrix.
     */
    private void clampScale(Matrix matrix, float[] values) {
        if (values[Matrix.MSCALE_X] < 1F) {
            values[Matrix.MSCALE_X] = 1F;
            values[Matrix.MSCALE_Y] = 1F;
        } else if (values[Matrix.MSCALE_X] > 2.F) {
            values[Matrix.MSCALE_X] = 2F;
            values[Matrix.MSCALE_Y] = 2F;
        } else return;
        matrix.setValues(values);
    }

    /**
     * Casting truncates toward zero, so 10.7 becomes 10 and -3.6 becomes -3.
     */
    private Point mapPoint(Matrix matrix, Point point) {
        float[] marked = {point.x, point.y};
        matrix.mapPoints(marked);
        return new Point((int) marked[0], (int) marked[1]);
    }

    /**
     * Handler callback; it handles every message the same way and always reports it handled.
     */
    private boolean resetScaling(Message msg) {
        scaling = false;
        return true;
    }

    /**
     * Detection runs on the current bitmap, and its outcome goes to ActivityDetectCallback.
     */
    private void detectFaceAsync() {
        new FaceDetectTask(detectCallback).execute(bitmap);
    }

    /**
     * Centres the image view inside signLayout at the bitmap's pixel size. For example, a
     * 1080x1920 layout and a 1080x1440 bitmap give a left margin of 0 and a top margin of 240; a
     * bitmap larger than the layout gives negative margins. Returns early with no bitmap.
     */
    private void layoutFaceImage() {
        if (bitmap == null) return;
        int deviceBitmapHeight = (int) bitmap.getHeight();
        int deviceBitmapWidth = (int) bitmap.getWidth();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        signLayout.measure(widthSpec, heightSpec);
        // getHeight and getWidth give the last laid-out size, not the result of the measure above;
        // the caller waits for a layout pass for this reason.
        int deviceEditViewHeight = signLayout.getHeight();
        int deviceRealWidth = signLayout.getWidth();
        int leftMargin;
        int topMargin;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(deviceBitmapWidth, deviceBitmapHeight);

        topMargin = (deviceEditViewHeight - deviceBitmapHeight) / 2;
        leftMargin = (deviceRealWidth - deviceBitmapWidth) / 2;
        String tip = "Padding left, top: " + leftMargin + "," + topMargin;

        layoutParams.setMargins(leftMargin, topMargin, 0, 0);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(bitmap);
        signLayout.setup(bitmap, imageView, displayFace);
        new AdaptiveRunnable(100, 1) {
            @Override
            public void run() {
                signLayout.requestLayout();
            }
        }.start();
    }

    /**
     * Each frame rereads the current matrix and overwrites only one translation entry (X when
     * enableRow is true, else Y). This lets the X and Y animators run together without undoing
     * each other's work. Duration is 300 ms.
     */
    private ValueAnimator animateMatrix(float current, float target, boolean enableRow) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(current, target).setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                Matrix matrix = imageView.getImageMatrix();
                float matrixData[] = new float[9];
                matrix.getValues(matrixData);
                int index = enableRow ? Matrix.MTRANS_X : Matrix.MTRANS_Y;
                matrixData[index] = value;
                matrix.setValues(matrixData);
                imageView.setImageMatrix(matrix);
                updateFaceMatrix(matrix);
            }
        });
        return valueAnimator;
    }

    /**
     * Builds a new FaceInfo from the four mapped points and gives it to signLayout. signLayout
     * re-lays its signs even when no face exists.
     */
    private void updateFaceMatrix(Matrix matrix) {
        if (faceInfo != null) {
            FaceInfo current = this.faceInfo;
            displayFace = new FaceInfo(
                    mapPoint(matrix, current.getLeftEye()),
                    mapPoint(matrix, current.getRightEye()),
                    mapPoint(matrix, current.getMouth()),
                    mapPoint(matrix, current.getChin()));
            signLayout.transform = displayFace;
        }
        signLayout.layoutSigns();
    }

    /**
     * With a non-Activity context no result can come back, and Android requires
     * FLAG_ACTIVITY_NEW_TASK to start an activity from outside an activity.
     */
    public static void startForResult(Context activity, String faceName, int requestCode, String sceneName) {
        if (activity != null) {
            Intent intent = new Intent(activity, PlaceSignsActivity.class);
            intent.putExtra("KEY_FACE_EXTRA", faceName);
            intent.putExtra("KEY_SYSTEM_SCENE", sceneName);
            if (activity instanceof Activity) {
                ((Activity) activity).startActivityForResult(intent, requestCode);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        }
    }

    // Animates the image back so that it does not leave an empty gap inside the view
    private void settleImageBounds() {
        Matrix m = imageView.getImageMatrix();
        float[] values = new float[9];
        m.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];
        float maxH = 0f;
        float maxW = 0f;
        Drawable d = imageView.getDrawable();
        if (d != null) {
            // Size of the drawable at the current scale.
            maxW = d.getIntrinsicWidth() * scale;
            maxH = d.getIntrinsicHeight() * scale;
        }
        float currentW = imageView.getWidth();
        float currentH = imageView.getHeight();
        float targetX = 0f;
        float targetY = 0f;
        // For each axis: an image shifted past the left or top edge (positive translation)
        // animates back to 0. An image whose far edge is inside the view animates so that edge
        // meets the view's edge; for example, maxW 2160, width 1080 and transX -1500 give 660 <
        // 1080, so the target is -1080. Otherwise the start is set to 0, and with a target of 0 no
        // animation runs.
        if (transX > 0) {
            targetX = 0f;
        } else if (maxW - Math.abs(transX) < currentW) {
            targetX = -(maxW - currentW);
        } else {
            transX = 0F;
        }
        if (transY > 0) {
            targetY = 0f;
        } else if (maxH - Math.abs(transY) < currentH) {
            targetY = -(maxH - currentH);
        } else {
            transY = 0f;
        }

        if (transX != 0f || targetX != 0f)
            animateMatrix(transX, targetX, true).start();
        if (transY != 0f || targetY != 0f)
            animateMatrix(transY, targetY, false).start();
    }

    /**
     * Maps the dragged marker from screen coordinates back to bitmap coordinates through the
     * inverse image matrix, so later pans and zooms reproject it correctly. Type indices 0..3 are
     * left eye, right eye, chin and mouth. Any other index is ignored.
     */
    private void applyTouchPoint(SignView.MarkerType type) {
        Matrix current = imageView.getImageMatrix();
        Matrix inverse = new Matrix();
        current.invert(inverse);
        Point point = type.getPoint(signLayout.transform);
        Point mapped = mapPoint(inverse, point);

        if (faceInfo != null) {
            switch (type.typeIndex) {
                case 0:
                    faceInfo.setLeftEye(mapped);
                    break;
                case 1:
                    faceInfo.setRightEye(mapped);
                    break;
                case 2:
                    faceInfo.setChin(mapped);
                    break;
                case 3:
                    faceInfo.setMouth(mapped);
                    break;
            }
        }
    }

    /**
     * Single-finger drags pan the image by post-translating its matrix and reprojecting the face.
     */
    private GestureDetector createGestureDetector() {
        return new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps the detector receiving the rest of the gesture,
                // which it needs in order to report scrolls.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Matrix current = imageView.getImageMatrix();
                // GestureDetector reports distance as previous minus current position, so it is
                // negated to move the image with the finger.
                current.postTranslate(-distanceX, -distanceY);
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                imageView.setImageMatrix(current);
                updateFaceMatrix(current);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    /**
     * Shows the loading view and writes the bitmap to a new randomly named file in the cache
     * directory, replacing photoPath. It then schedules detection through AdaptiveRunnable.
     */
    final void saveBitmapAndDetect() {
        showLoading(true);
        if (loadingView != null) loadingView.showDetecting();

        photoPath = AppHelper.getContext().getCacheDir().getAbsolutePath() + File.separator + UUID.randomUUID().toString();
        BitmapSaver.saveToFile(bitmap, photoPath, 100);
        AdaptiveRunnable.post(this::detectFaceAsync, 1000, 1);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvNext) {
            // The aging warp reads the placed marks, their scale and the detector's result from
            // here.
            AgingFaceHolder detector = AgingFaceHolder.getInstance(this);
            // The detection call below returns its result directly, inside the click, on the
            // current bitmap.
            detector.setFaceInfo(faceInfo);
            detector.getDisplayInfo().setScale(faceScale);
            FaceDetectSdk.DetectRequest request = new FaceDetectSdk.DetectRequest();
            request.setBitmap(bitmap);
            detector.setFaceResult(FaceDetectManager.detectFace(request, new FaceDetectSdk.DetectConfig.Builder().build()));
            AgeResultActivity.start2(this, photoPath, fromSystemPhoto, sceneName);
        } else if (id == R.id.ivPlaceBack) {
            finish();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPrefsManager.INSTANCE.saveBoolean("openAge",true);
        NotchHelper.INSTANCE.setTranslucentBars(getWindow());
        setContentView(R.layout.activity_placemarkers);
        nextButton = findViewById(R.id.tvNext);
        imageView = findViewById(R.id.marker_iv);
        GestureDetector gestureDetector = createGestureDetector();
        ScaleGestureDetector scaleGestureDetector = createScaleDetector();
        signLayout = findViewById(R.id.marker_fml);

        signLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An up event is consumed here for the settle animation, so neither detector ever
                // receives it.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    settleImageBounds();
                    return true;
                } else if (scaling || event.getPointerCount() >= 2) {
                    return scaleGestureDetector.onTouchEvent(event);
                } else
                    return gestureDetector.onTouchEvent(event);
            }
        });
        // Each marker type emitted by signLayout is mapped back into faceInfo through the inverse
        // matrix.
        signLayout.signTypes.observe(this, PlaceSignsActivity.this::applyTouchPoint);

        findViewById(R.id.tvNext).setOnClickListener(this);
        findViewById(R.id.ivPlaceBack).setOnClickListener(this);

        Intent intent = getIntent();
        photoPath = intent.getStringExtra("KEY_SYSTEM_PHOTO");
        sceneName = intent.getStringExtra("KEY_SYSTEM_SCENE");
        if (!TextUtils.isEmpty(photoPath)) {
            fromSystemPhoto = true;
            // Next stays hidden until onFaceDetected shows it.
            nextButton.setVisibility(View.GONE);
            int deviceMaxHeight = (int) DeviceUtils.getScreenHeight2();
            int deviceMaxWidth = (int) DeviceUtils.getScreenWidth();
            Bitmap scaledBitmap = BitmapSaver.decodeSampled(photoPath, deviceMaxWidth, deviceMaxHeight);
            int originalHeight = scaledBitmap.getHeight();
            int originalWidth = scaledBitmap.getWidth();
            // Fit the photo into the screen keeping its aspect ratio
            float needHeight = (float) deviceMaxWidth * originalHeight / originalWidth;
            float needWidth = deviceMaxWidth;
            // Example: a 1080x1920 screen and a 1000x2000 photo give needHeight 2160, which
            // exceeds 1920, so the height becomes 1920 and the width 960. The margins are then 60
            // on the left and 0 at the top.
            if (needHeight > deviceMaxHeight) {
                needHeight = deviceMaxHeight;
                needWidth = (float) deviceMaxHeight * originalWidth / originalHeight;
            }
            // The factor is needWidth over the decoded width, 0.96 in the example above.
            bitmap = BitmapSaver.scaleBitmap(scaledBitmap, needWidth / (float) originalWidth);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) needWidth, (int) needHeight);
            int leftPadding, topPadding;
            leftPadding = (int) ((deviceMaxWidth - needWidth) / 2);
            topPadding = (int) ((deviceMaxHeight - needHeight) / 2);
            layoutParams.setMargins(leftPadding, topPadding, 0, 0);

            imageView.setLayoutParams(layoutParams);
            imageView.setImageBitmap(bitmap);
            saveBitmapAndDetect();
        } else loadFaceFromIntent();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingView != null) loadingView.showPlaceState();
        if (bitmap != null) bitmap.recycle();
        bitmap = null;
        // Only a bean's temp copy is deleted; files written by saveBitmapAndDetect stay while
        // faceScale is 0.
        if (faceScale > 0F) LocalFileUtils.deleteFile(photoPath);
    }
}
