/*
 * Shows a photo together with aged or child versions of its face, chosen from a horizontal list,
 * and lets the user save and share the result. Each list choice maps to an ageType and a cache
 * key. Positions 2 and 3 run FaceMakeup.warpFace on a background thread for ages 50 and 70.
 * Position 1 blends a bundled face asset with the photo through the native AgeFaceDetector, and
 * position 0 reloads the original. Results are kept unblurred in bitmapCache under soft
 * references, while the displayed resultBitmap gets a Gaussian blur and a lock overlay when
 * isPurchased() returns false. Worker threads hand results back through runOnUiThread, and
 * setLoading and setLoadingState switch the progress view on and off, suppressing
 * updateLockVisibility while loading is true.
 */
package com.syneno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.absbase.utils.AdaptiveRunnable;
import com.android.absbase.utils.ResourceUtils;
import com.android.account.LoginActivity;
import com.kooky.R;
import com.syneno.app.AppApplication;
import com.syneno.app.AppSettings;
import com.syneno.app.Base2Activity;
import com.syneno.function.billing.Billing;
import com.syneno.function.camera.PhotoCaptureHelper;
import com.syneno.function.edit.ui.DetectFaceAnimationView;
import com.syneno.function.edit.ui.FilterCoverView;
import com.syneno.function.face.FaceDetectManager;
import com.syneno.function.face.FaceDetectSdk;
import com.syneno.function.share.ui.ShareActivity;
import com.syneno.media.BitmapSaver;
import com.syneno.ui.view.HorizontalListView;
import com.syneno.utils.AccountLauncher;
import com.syneno.utils.EventTracker;
import com.syneno.utils.LocalFileUtils;
import com.syneno.utils.MediaStoreHelper;
import com.syneno.utils.NotchHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.opencv.android.Utils;
import org.opencv.core.Mat;

import open.cv.ageface.AgeFaceDetector;

import unnamed.AppHelper;
import unnamed.Analytics;
import unnamed.BitmapUtils;
import unnamed.AgingFaceHolder;
import unnamed.FaceMakeup;
import unnamed.FilterAdapter;
import unnamed.ItemSpec;
import unnamed.Result;
import unnamed.ShareContinueEvent;

/**
 * Registered on the default EventBus between onCreate and onDestroy, and acts as the click
 * listener for the exit, save, get and camera views.
 */
public class AgeResultActivity extends Base2Activity implements View.OnClickListener {

    private HorizontalListView listView;
    private ImageView resultImage;
    private ImageView exitButton;
    private TextView saveText;
    private ImageView lockIcon;
    /**
     * Set once by startFirstLoad; onResume does nothing until it is true.
     */
    private boolean loaded = false;
    /**
     * Current choice: 0 original, 1 child face, 2 age 50, 3 age 70. It starts at 3 to match the
     * first load of age 70 and selectedIndex 3.
     */
    private int ageType = 3;
    private String bitmapPath;
    private Bitmap resultBitmap;
    private GPUImage gpuImage;
    private FilterAdapter adapter;
    private DetectFaceAnimationView faceProcessView;
    private RelativeLayout loadingLayout;
    private FrameLayout filterLayout;
    private String shareName;
    private FilterCoverView coverView;
    private TextView getText;
    private String sceneType;
    /**
     * Private app directory named stasm, which Context.getDir creates if absent when the activity
     * object is built.
     */
    File stasmDir = AppHelper.getContext().getDir("stasm", Context.MODE_PRIVATE);
    private AgeFaceDetector ageFaceNative = AgeFaceDetector.getInstance();
    private int gender = 0;
    private int faceIndex = 0;
    private RelativeLayout topBar;
    private LinearLayout switchLayout;
    private ViewGroup lockContainer;
    /**
     * Bundled face assets picked by loadAgeResult, indexed by the race value of the detected face;
     * that value must be 0 to 2 to stay in bounds.
     */
    private String[] maleFaces = new String[]{"face/face03.jpg", "face/face05.jpg", "face/face01.jpg"};
    private String[] femaleFaces = new String[]{"face/face04.jpg", "face/face06.jpg", "face/face02.jpg"};
    /**
     * Unblurred results by cache key: "1" child, "2" age 50, "3" age 70, and "0" for other ages.
     * Soft references let the system reclaim them under memory pressure, and onResume and the
     * loaders then rebuild them.
     */
    private HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<>();

    /**
     * List position currently shown; onAgeItemSelected ignores a tap on it.
     */
    private int selectedIndex;
    private int lastSelectedIndex;
    /**
     * Output paths from warpFace per age, reused so that a repeated choice skips the warp and only
     * decodes the file.
     */
    private String path50;
    private String path70;
    private String path80;
    /**
     * True between setLoadingState(true) and setLoadingState(false); updateLockVisibility returns
     * early while it holds.
     */
    private boolean loading;

    /**
     * Keeps the lock and the get button unchanged while loading, so they do not appear over the
     * progress view. Afterwards it shows both when isPurchased() is false and hides both when it
     * is true.
     */
    private void updateLockVisibility() {
        if (loading) {
            return;
        }
        if (isPurchased()) {
            lockContainer.setVisibility(View.GONE);
            getText.setVisibility(View.GONE);
        } else {
            lockContainer.setVisibility(View.VISIBLE);
            getText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used on a cache hit in loadAgeImage; unlike showResult it does not end loading, since no
     * loading was started on that path.
     */
    private void showResultBitmap() {
        resultImage.setImageBitmap(resultBitmap);
        updateLockVisibility();
    }

    /**
     * Cache-hit display for the child face in loadAgeResult.
     */
    private void showCachedResultBitmap() {
        resultImage.setImageBitmap(resultBitmap);
        updateLockVisibility();
    }

    /** A copy of bitmap with the filter applied; GPUImage applies its current filter. */
    private static Bitmap withFilter(GPUImage gpuImage, Bitmap bitmap, GPUImageFilter filter) {
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied(bitmap);
    }

    /**
     * Copies the bitmap's pixels into a new OpenCV Mat, so the bitmap can be recycled afterwards
     * without affecting the Mat.
     */
    private Mat toMat(Bitmap bitmap) {
        Mat mat = new Mat();
        Utils.bitmapToMat(bitmap, mat);
        return mat;
    }

    /**
     * Shows the face for the given age, first from bitmapCache, otherwise on a new thread by
     * reusing or generating a warped file. With shouldUpdateResult false, only the file path is
     * produced. Example: age 50 uses cache key "2" and path50; if path50 is empty, warpFace runs
     * and its path is stored in path50 for next time.
     */
    private void loadAgeImage(final int age, final boolean shouldUpdateResult, boolean shouldCacheBitmap) {
        // Key mapping: 50 gives "2", 70 gives "3", and any other age keeps "0".
        String faceKey = "0";
        if (age == 50) {
            faceKey = "2";
        } else if (age == 70) {
            faceKey = "3";
        }
        Bitmap cachedBitmap = null;
        SoftReference<Bitmap> bitmapSoftReference = bitmapCache.get(faceKey);
        if (bitmapSoftReference != null) {
            cachedBitmap = bitmapSoftReference.get();
            // A reclaimed or recycled bitmap falls through to a reload.
            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                resultBitmap = cachedBitmap;
                if (!isPurchased()) {
                    // GPUImage returns the blur as a new bitmap, so the cached copy stays
                    // unblurred.
                    resultBitmap = withFilter(gpuImage, resultBitmap, new GPUImageGaussianBlurFilter(7));
                }
                runOnUiThread(() -> showResultBitmap());
                return;
            }
        }
        final String finalKey = faceKey;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loading is turned on only inside the thread, so the progress view appears
                    // only when a reload is needed.
                    runOnUiThread(() -> startLoading());
                    String path = null;
                    if (age == 50 && !TextUtils.isEmpty(path50)) {
                        path = path50;
                    }
                    if (age == 70 && !TextUtils.isEmpty(path70)) {
                        path = path70;
                    }
                    if (age == 80 && !TextUtils.isEmpty(path80)) {
                        path = path80;
                    }
                    // The slow warp runs only when no earlier path exists for this age. Success
                    // and failure are both logged, and a failure's reason defaults to unknown.
                    if (TextUtils.isEmpty(path)) {
                        Result<String, String> result = FaceMakeup.warpFace(AppApplication.getInstance(), bitmapPath, age);
                        if (!TextUtils.isEmpty(result.getFirst())) {
                            path = result.getFirst();
                            Analytics.INSTANCE.logEvent("age_fix", "state","success" , "ageBannerStyle", AppSettings.INSTANCE.getSubscriptBannerStyle() + "");
                        } else {
                            String reason = result.getSecond();
                            if (TextUtils.isEmpty(reason)) {
                                reason = "unknown";
                            }
                            Analytics.INSTANCE.logEvent("age_fix", "state","failed" , "reason" ,reason, AppSettings.INSTANCE.getSubscriptBannerStyle() + "");
                        }
                        // A null path from a failed warp is stored too, so the next call for that
                        // age tries the warp again.
                        if (age == 50) {
                            path50 = path;
                        } else if (age == 70) {
                            path70 = path;
                        } else if (age == 80) {
                            path80 = path;
                        }
                    }
                    // Without a path there is nothing to decode, so loading just ends and the
                    // previous image stays.
                    if (!shouldUpdateResult || TextUtils.isEmpty(path)) {
                        runOnUiThread(() -> finishLoading());
                    } else {
                        resultBitmap = BitmapSaver.decodeBitmap(path, -1, -1);
                        // The unblurred decode is cached before any blur is applied.
                        bitmapCache.put(finalKey, new SoftReference<Bitmap>(resultBitmap));
                        if (!isPurchased()) {
                            resultBitmap = withFilter(gpuImage, resultBitmap, new GPUImageGaussianBlurFilter(7));
                        }
                        runOnUiThread(() -> showResult());
                    }
                } catch (Exception e) {
                    // Any exception, such as a decode failure, ends loading without changing the
                    // image.
                    runOnUiThread(() -> onLoadFailed());
                    e.printStackTrace();
                }
            }

            private void showResult() {
                resultImage.setImageBitmap(resultBitmap);
                setLoading(false);
                updateLockVisibility();
            }

            private void onLoadFailed() {
                setLoading(false);
            }

            private void finishLoading() {
                setLoading(false);
                updateLockVisibility();
            }

            private void startLoading() {
                setLoading(true);
            }
        }).start();
    }

    /**
     * Binds views and listeners and reads the launch extras. It then starts decoding the original
     * photo and builds the age list, which triggers the first age-70 load.
     */
    private void initViews() {
        gpuImage = new GPUImage(this);
        resultImage = (ImageView) findViewById(R.id.iv_result);
        exitButton = (ImageView) findViewById(R.id.iv_exit);
        saveText = (TextView) findViewById(R.id.tv_save);
        lockIcon = (ImageView) findViewById(R.id.iv_lock);
        filterLayout = (FrameLayout) findViewById(R.id.none_item_filter);
        coverView = (FilterCoverView) findViewById(R.id.back);
        getText = (TextView) findViewById(R.id.tv_get);
        topBar = (RelativeLayout) findViewById(R.id.rl_top);
        lockContainer = (ViewGroup) findViewById(R.id.ll_lock);
        switchLayout = (LinearLayout) findViewById(R.id.ll_switch);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        faceProcessView = (DetectFaceAnimationView) findViewById(R.id.face_process);
        faceProcessView.setTextColor(Color.WHITE);
        loadingLayout.setVisibility(View.GONE);
        saveText.setOnClickListener(this);
        getText.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        listView = (HorizontalListView) findViewById(R.id.age_listview);
        // Tapping the cover view opens the camera through openCamera.
        coverView.setMDefaultClickListener(() -> openCamera());
        coverView.setClearColorFilter(ResourceUtils.getColor(R.color.new_camera_age_result_back_bg));
        coverView.setLayoutColorFilter(ResourceUtils.getColor(R.color.new_camera_age_result_back_bg));
        coverView.setSettingVisibility(View.GONE);
        coverView.setIconResource(R.drawable.icon_camera_aging_camera, 3);
        coverView.setIconResource(R.drawable.icon_camera_aging_camera, 0);
        coverView.applyState(3);
        Intent intent = getIntent();
        if (intent != null) {
            // These keys match the ones written by start2.
            bitmapPath = intent.getStringExtra("extra_bitmap_path");
            sceneType = intent.getStringExtra("extra_is_system_scene");

        }
        // A system path hides filterLayout, the item whose click opens the camera.
        boolean isSystemPath = intent.getBooleanExtra("extra_is_system_path", false);
        if (isSystemPath) {
            filterLayout.setVisibility(View.GONE);
        }
        // The original photo decodes on its own thread and is set on the image view when ready.
        loadOriginalAsync();
        setupAgeList();
        updateLockVisibility();
    }

    /**
     * UI-thread end of detectAndAge when its result should replace the shown image.
     */
    private void applyResultImage() {
        resultImage.setImageBitmap(resultBitmap);
        setLoading(false);
        updateLockVisibility();
    }

    private void setResultImage(Bitmap resultBitmap) {
        resultImage.setImageBitmap(resultBitmap);
    }

    /**
     * Runs once, because the loaded flag stops repeats. Without a source path no load starts, but
     * the save button still appears.
     */
    private void startFirstLoad() {
        if (loaded) {
            return;
        }
        loaded = true;
        if (!TextUtils.isEmpty(bitmapPath)) {
            setLoading(true);
            // Age 70 matches the default ageType 3 and selectedIndex 3.
            loadAgeImage(70, true, true);
        }
        saveText.setVisibility(View.VISIBLE);
    }

    /**
     * The blur, lock and save decisions here go through this check, which returns
     * Billing.INSTANCE.shouldShowBilling().
     */
    private boolean isPurchased() {
        return Billing.INSTANCE.shouldShowBilling();
    }


    /**
     * Caches a cropped copy of the saved image in the application, builds a share name, and opens
     * ShareActivity with the saved path.
     */
    private void shareImage(String path) {
        Bitmap bitmap = BitmapSaver.decodeBitmap(path, -1, -1);
        if (bitmap != null) {
            bitmap = BitmapUtils.cropBitmap(bitmap, 0, bitmap.getWidth(), bitmap.getHeight(), true);
            AppApplication.getInstance().setCachedBitmap(bitmap);
        }
        Uri uri = Uri.parse(path);
        if (uri != null) {
            // The current time in milliseconds is appended so that repeated shares of one path get
            // different names; a path a.jpg at time 123 gives a.jpg123.
            shareName = uri.toString() + System.currentTimeMillis();
        }
        ShareActivity.launch(this, uri, 1, null, shareName, "age_share", path);
    }

    /**
     * Launches this screen with the extras that initViews reads; FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context start it.
     */
    public static void start2(Context context, String bitmapPath, boolean isSystemPath, String isSystemScene) {
        Intent intent = new Intent(context, AgeResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_bitmap_path", bitmapPath);
        intent.putExtra("extra_is_system_path", isSystemPath);
        intent.putExtra("extra_is_system_scene", isSystemScene);
        context.startActivity(intent);
    }

    /**
     * Turning loading on shows the progress view, sets it to 1 and starts its animation with a
     * duration of 2 * 1000 before switching layouts. Turning it off hands the layout switch to
     * completeProgress as its callback.
     */
    private void setLoading(boolean loading) {
        Runnable run = () -> setLoadingState(loading);
        if (loading) {
            faceProcessView.setVisibility(View.VISIBLE);
            faceProcessView.show();
            faceProcessView.setProgress(1);
            faceProcessView.startProgressAnimation(2 * 1000);
            run.run();
        } else {
            faceProcessView.completeProgress(run);
        }
    }


    /**
     * Picks the bitmap for the current ageType, writes it as a JPEG into the MediaStore save
     * directory, and on success scans the file and opens sharing. Types 0 and 1 use the shown
     * resultBitmap; types 2 and 3 decode the full warped file again.
     */
    private void saveImage() {
        try {
            setLoading(true);
            Bitmap saveBitmap = null;
            switch (ageType) {
                case 0:
                    saveBitmap = resultBitmap;
                    break;
                case 1:
                    saveBitmap = resultBitmap;
                    break;
                case 2:
                    saveBitmap = BitmapSaver.decodeBitmap(path50, -1, -1);
                    break;
                case 3:
                    saveBitmap = BitmapSaver.decodeBitmap(path70, -1, -1);
                    break;
            }
            // Nothing to save, for example when the path is still null, so loading ends and the
            // method returns.
            if (saveBitmap == null) {
                setLoading(false);
                return;
            }
            // File name is LocalFileUtils.pathPrefix plus a formatted timestamp plus ".jpg".
            BitmapUtils.saveBitmap(this, saveBitmap, MediaStoreHelper.getSaveDirPath(), LocalFileUtils.pathPrefix + BitmapUtils.formatTimestamp(System.currentTimeMillis()) + ".jpg", new MediaStoreHelper.MediaSaveCallback() {
                @Override
                public void onMediaSaved(String path, Uri uri, int position) {
                    LocalFileUtils.scanFile(AppApplication.getInstance(), path);
                    // The follow-up runs on the UI thread because it changes views and starts an
                    // activity.
                    runOnUiThread(() -> onSaveFinished(path));
                }

                private void onSaveFinished(String path) {
                    setLoading(false);
                    shareImage(path);
                }
            });
        } catch (Exception e) {
            // A failed save call ends loading so the progress view does not stay up.
            setLoading(false);
            e.printStackTrace();
        }
    }

    /**
     * Decodes the source photo on a new thread; with no source path nothing happens.
     */
    private void loadOriginalAsync() {
        try {
            if (!TextUtils.isEmpty(bitmapPath)) {
                new Thread(() -> loadOriginalBitmap()).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blends the bundled faceAsset with the user's face. Both faces need landmarks, and then
     * AgeFaceDetector.ageFace fills a new Mat using the given ageType. Runs off the UI thread and
     * reports back through runOnUiThread. Only when updateResult is true is the result cached
     * under "1" and shown.
     */
    private void detectAndAge(String faceAsset, FaceDetectSdk.FaceResult sourceFaceInfo, int ageType, boolean updateResult) {
        Bitmap faceBitmap = decodeAsset(faceAsset);
        Bitmap sourceBitmap = BitmapSaver.decodeBitmap(bitmapPath, -1, -1);
        Mat srcFaceMat = toMat(sourceBitmap);
        // A missing source face ends loading and frees both decoded bitmaps.
        boolean faceExists = sourceFaceInfo != null;
        if (!faceExists) {
            runOnUiThread(() -> onSourceFaceMissing());
            faceBitmap.recycle();
            sourceBitmap.recycle();
            return;
        }
        FaceDetectSdk.DetectRequest request = new FaceDetectSdk.DetectRequest();
        request.setBitmap(faceBitmap);
        FaceDetectSdk.DetectConfig config = new FaceDetectSdk.DetectConfig.Builder()
                .setDetectFeature(false).build();
        FaceDetectSdk.FaceResult targetFaceInfo = FaceDetectManager.detectFace(request, config);
        Mat faceMat = toMat(faceBitmap);
        faceExists = targetFaceInfo != null;
        if (!faceExists) {
            runOnUiThread(() -> onTargetFaceMissing());
            faceBitmap.recycle();
            sourceBitmap.recycle();
            return;
        }
        Mat mat = new Mat();
        // Native call working on Mat addresses: the asset face and its landmarks, the user's photo
        // and its landmarks, and the empty output Mat it fills.
        ageFaceNative.ageFace(faceMat.getNativeObjAddr(), targetFaceInfo.getLandmarkFloats(), srcFaceMat.getNativeObjAddr(), sourceFaceInfo.getLandmarkFloats(), mat.getNativeObjAddr(), ageType);
        // The output takes the asset bitmap's config, and its size comes from the Mat.
        Bitmap resultBitmap = createBitmap(mat, faceBitmap.getConfig());
        if (updateResult) {
            // Cached unblurred, as in loadAgeImage, so onResume can show it without the blur.
            bitmapCache.put("1", new SoftReference<Bitmap>(resultBitmap));
            this.resultBitmap = resultBitmap;
            if (!isPurchased()) {
                this.resultBitmap = withFilter(gpuImage, this.resultBitmap, new GPUImageGaussianBlurFilter(7));
            }
            runOnUiThread(() -> applyResultImage());
        } else {
            runOnUiThread(() -> onAgeResultReady());
        }
        // The Mats hold their own pixel copies, so both decoded bitmaps can be freed here.
        faceBitmap.recycle();
        sourceBitmap.recycle();
    }

    private void onTargetFaceMissing() {
        setLoading(false);
        updateLockVisibility();
    }

    /**
     * While loading, it hides the lock, top bar and age switch and shows the loading layout.
     * Afterwards it restores the top bar and switch, shows the lock only when isPurchased() is
     * false, and then refreshes the lock through updateLockVisibility.
     */
    private void setLoadingState(boolean loading) {
        this.loading = loading;
        lockContainer.setVisibility(loading ? View.GONE : (isPurchased() ? View.GONE : View.VISIBLE));
        topBar.setVisibility(loading ? View.GONE : View.VISIBLE);
        switchLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
        loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        updateLockVisibility();
    }

    /**
     * Allocates a bitmap with the Mat's width and height, which matToBitmap needs, and then copies
     * the pixels in.
     */
    private Bitmap createBitmap(Mat mat, Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), config);
        Utils.matToBitmap(mat, bitmap);
        return bitmap;
    }

    private void onSourceFaceMissing() {
        setLoading(false);
        updateLockVisibility();
    }

    /**
     * Handles a tap on the age list, ignoring repeats and empty items. When isPurchased() is false
     * it opens billing, with a different source for the age scene, and returns without loading.
     * Otherwise position 0 shows the original, 1 the child face with age type 5, 2 age 50, 3 age
     * 70, and any other position age 80 without changing ageType.
     */
    private void onAgeItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (selectedIndex == position) {
            return;
        }

        if (adapter.getItem(position) == null) {
            return;
        }

        if (!isPurchased()) {
            if ("age".equals(sceneType)) {
                EventTracker.INSTANCE.trackEvent("age_notification_buy_show", null);
                Billing.launchBillingWithFlag(AgeResultActivity.this, "age_camera_result_notification", true);
            } else {
                EventTracker.INSTANCE.trackEventWithAttribute("age_buy_show", null, "buyShow",String.valueOf(Billing.INSTANCE.getCurrentStyle()));
                Billing.launchBillingWithFlag(AgeResultActivity.this, "age_camera_result", true);
            }
            // Resets the remembered selection to the age-70 item.
            selectedIndex = 3;
            return;
        }

        // The save button is hidden for the original photo.
        if (position == 0) {
            saveText.setVisibility(View.GONE);
        } else {
            saveText.setVisibility(View.VISIBLE);
        }
        if (position == 0) {
            loadOriginalAsync();
            ageType = 0;
        } else if (position == 1) {
            loadAgeResult(true, 5);
            ageType = 1;
        } else if (position == 2) {
            loadAgeImage(50, true, false);
            ageType = 2;
        } else if (position == 3) {
            loadAgeImage(70, true, false);
            ageType = 3;
        } else {
            loadAgeImage(80, true, false);
        }
        // The selection is recorded only after its load has started, and the adapter marks the
        // tapped view.
        lastSelectedIndex = selectedIndex;
        selectedIndex = position;
        adapter.select(position, view);
    }

    private void openCamera() {
        PhotoCaptureHelper.INSTANCE.startCamera(this, 1, true, false, "ageResult");
    }

    /**
     * Reads a bitmap from the APK assets and returns null if the asset cannot be opened or
     * decoded; the stream closes in both cases.
     */
    private Bitmap decodeAsset(String name) {
        Bitmap bitmap = null;
        try (InputStream in = getResources().getAssets().open(name)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    private void onAgeResultReady() {
        setLoading(false);
        updateLockVisibility();
    }

    /**
     * Shows the child face. It picks an asset by the gender and race of the face stored in
     * AgingFaceHolder and returns early on a cache hit under "1". Otherwise it starts loading and
     * queues detectAndAge through AdaptiveRunnable. Example: gender 1 and race 2 pick
     * femaleFaces[2]. With no stored face, the last gender and faceIndex values are reused, and
     * both start at 0.
     */
    private void loadAgeResult(final boolean shouldUpdateResult, final int ageType) {
        final String pickedFace;
        FaceDetectSdk.FaceResult sourceFaceInfo = AgingFaceHolder.getInstance(this).getFaceResult();
        if (sourceFaceInfo != null) {
            gender = sourceFaceInfo.getFaceFeature().getMale();
            faceIndex = sourceFaceInfo.getFaceFeature().getRace();
        }
        if (gender == 0) {
            pickedFace = maleFaces[faceIndex];
        } else {
            pickedFace = femaleFaces[faceIndex];
        }
        SoftReference<Bitmap> softReference = bitmapCache.get("1");
        Bitmap bitmap = null;
        if (softReference != null) {
            bitmap = softReference.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                resultBitmap = bitmap;
                if (!isPurchased()) {
                    resultBitmap = withFilter(gpuImage, resultBitmap, new GPUImageGaussianBlurFilter(7));
                }
                runOnUiThread(() -> showCachedResultBitmap());
                return;
            }
        }
        setLoading(true);
        AdaptiveRunnable.post(() -> detectAndAge(pickedFace, sourceFaceInfo, ageType, shouldUpdateResult), 0,
                3);
    }

    /**
     * Runs on a worker thread; the decoded original replaces the shown image on the UI thread.
     */
    private void loadOriginalBitmap() {
        Bitmap bitmap = BitmapSaver.decodeBitmap(bitmapPath, -1, -1);
        runOnUiThread(() -> setResultImage(bitmap));
    }

    /**
     * Builds four items, now, child, 50 and 70, whose IDs 0 to 3 match the list positions and the
     * ageType values. Selection starts at 70, and then the first load runs.
     */
    private void setupAgeList() {
        ArrayList<ItemSpec> filterItems = new ArrayList<>();
        ItemSpec nouse = ItemSpec.create(ResourceUtils.getString(R.string.age_result_now), 0, R.drawable.agecamera_icon_now);
        ItemSpec hand = ItemSpec.create(ResourceUtils.getString(R.string.age_result_child), 1, R.drawable.agecamera_icon_child);
        ItemSpec age50 = ItemSpec.create("50", 2, R.drawable.agecamera_icon_old1);
        ItemSpec age70 = ItemSpec.create("70", 3, R.drawable.agecamera_icon_old2);
        age70.setEnabled(true);
        selectedIndex = 3;
        filterItems.add(nouse);
        filterItems.add(hand);
        filterItems.add(age50);
        filterItems.add(age70);
        adapter = new FilterAdapter(this, filterItems, 4);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, i, id) -> onAgeItemSelected(adapterView, view, i, id));
        if (!loaded) {
            startFirstLoad();
        }
    }

    /**
     * Exit closes the screen. Save works only when isPurchased() is true and otherwise opens
     * billing. Get opens billing only when the user is not subscribed and splash billing is
     * enabled. The camera item opens the camera.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_exit) {
            finish();
        } else if (v.getId() == R.id.tv_save) {
            if (isPurchased()) {
                saveImage();
            } else {
                EventTracker.INSTANCE.trackEventWithAttribute("age_buy_show", null, "buyShow", String.valueOf(Billing.INSTANCE.getCurrentStyle()));
                Billing.launchBillingWithFlag(this, "age_camera_result", true);
            }
        } else if (v.getId() == R.id.tv_get) {
            Billing billing = Billing.INSTANCE;
            if (!billing.isSubscribedNow() && billing.isSplashEnabled()) {
                EventTracker.INSTANCE.trackEventWithAttribute("age_buy_show", null, "buyShow", String.valueOf(billing.getCurrentStyle()));
                Billing.launchBillingWithFlag(this, "age_camera_result", true);
            }
        } else if (v.getId() == R.id.none_item_filter) {
            PhotoCaptureHelper.INSTANCE.openCamera(this, 1, true, false, false, 0, "ageResult", true);
        }
    }


    /**
     * Sets translucent bars before the layout, builds the views, and then registers for EventBus
     * events.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotchHelper.INSTANCE.setTranslucentBars(this.getWindow());
        setContentView(R.layout.activity_age_result);
        initViews();
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters from EventBus to match onCreate and drops the cached results.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        bitmapCache.clear();
    }


    /**
     * On return, for example from billing, refreshes the lock. When isPurchased() is true, it
     * swaps in the unblurred cached bitmap for the current ageType, or rebuilds it if it was
     * reclaimed. Nothing happens before the first load.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!loaded) {
            return;
        }
        updateLockVisibility();
        if (!isPurchased()) {
            return;
        }
        SoftReference<Bitmap> softReference = bitmapCache.get(currentCacheKey());
        if (softReference == null) {
            return;
        }
        Bitmap bitmap = softReference.get();
        if (bitmap != null && !bitmap.isRecycled()) {
            resultBitmap = bitmap;
            resultImage.setImageBitmap(resultBitmap);
            return;
        }
        // The cached bitmap was reclaimed, so rebuild it for the current age.
        switch (ageType) {
            case 0:
                loadOriginalAsync();
                break;
            case 1:
                loadAgeResult(true, 5);
                break;
            case 2:
                loadAgeImage(50, true, false);
                break;
            case 3:
                loadAgeImage(70, true, false);
                break;
        }
    }

    /**
     * Maps ageType to the bitmapCache key the loaders use; any other value falls back to "0".
     */
    private String currentCacheKey() {
        switch (ageType) {
            case 0:
                return "0";
            case 1:
                return "1";
            case 2:
                return "2";
            case 3:
                return "3";
        }
        return "0";
    }

    /**
     * Delivered on the main thread and queued again through post. It then returns to MainActivity
     * with CLEAR_TOP and, when the event targets LoginActivity, starts account login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareContinueEvent(ShareContinueEvent event) {
        post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(AgeResultActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                if (event.getTargetClass() == LoginActivity.class) {
                    AccountLauncher.INSTANCE.launchAccountLogin(AgeResultActivity.this);
                }
            }
        });
    }
}
