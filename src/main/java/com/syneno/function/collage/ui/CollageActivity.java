package com.syneno.function.collage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.absbase.utils.ToastUtils;
import com.kooky.R;
import com.syneno.app.Base2Activity;
import com.syneno.bean.BitmapBean;
import com.syneno.db.bean.FilterBean;
import com.syneno.function.PicEditType;
import com.syneno.function.di.openglutil.VideoEncoder;
import com.syneno.function.edit.ui.DoodleBarView;
import com.syneno.function.edit.ui.EmojiBarView;
import com.syneno.function.effect.BaseEffect;
import com.syneno.function.effect.ImageEffectBean;
import com.syneno.function.sticker.StickerConfig;
import com.syneno.function.sticker.emoji.ui.StickerViewListener;
import com.syneno.function.edit.ui.MediaContainerView;
import com.syneno.function.edit.ui.TextBarView;
import com.syneno.function.graffiti.GraffitoView;
import com.syneno.media.MediaBitmapDecoder;
import com.syneno.utils.MediaStoreHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BackgroundExecutor;
import unnamed.BeanItem;
import unnamed.CollageHelper;
import unnamed.CollageLayout;
import unnamed.ContourSet;
import unnamed.CropFormat;
import unnamed.ExportBean;
import unnamed.ExportSize;
import unnamed.FilterPackageIds;
import unnamed.ShareContinueEvent;
import unnamed.StickerLoader;
import unnamed.StickerManager;
import unnamed.TemplateChangeListener;
import unnamed.TextStickerItem;

/**
 * The photo editor and collage screen. One picture is edited (filters, text, stickers, doodle,
 * frame, background, ratio, adjustments); several are laid out in a template grid, freely, or
 * stitched into one long image; Format puts pictures on a canvas of a chosen ratio. Save writes
 * the result into the gallery and opens the share screen.
 */
public class CollageActivity extends Base2Activity implements CollageEditListener, View.OnClickListener {

    private static final String EXTRA_IMAGES = "images";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_ENTRANCE = "entrance";
    private static final String EXTRA_FUN_TYPE = "fun_type";
    private static final String EXTRA_COLLAGE_PATH = "collage_path";
    private static final String EXTRA_BACKGROUND_PATH = "background_path";
    private static final String EXTRA_IMAGE_SCALE = "image_scale";

    /** Longest side a picture is loaded at. */
    private static final int MAX_SOURCE_SIZE = 1600;
    /** Frames a second of a saved video collage. */
    private static final int VIDEO_FPS = 30;

    // Read by the save chain (CollageSaveTask, CollageSaveRunnable, CollageShareRunnable).
    boolean isSaving;
    boolean hasVideoInput;
    boolean isEditing;
    int collageType;
    Bitmap previewBitmap;
    CollageRelativeLayout collageLayout;
    String mediaPath;
    String entrance;

    private int type;
    private PicEditType picEditType = PicEditType.EDIT;
    private ArrayList<BitmapBean> beans = new ArrayList<>();
    private final ArrayList<Bitmap> sourceBitmaps = new ArrayList<>();
    private ArrayList<ContourSet> templates = new ArrayList<>();
    private MediaContainerView mediaContainer;
    private GraffitoView graffitoView;
    private View progressView;
    private ViewGroup barContainer;
    private View currentBar;
    private String backgroundPath;
    private int textColor = Color.WHITE;
    private int textBgColor = Color.TRANSPARENT;
    private int textStyle;
    private Typeface textFont;
    private String textFontName;

    public static void startWithEntrance(Context context, ArrayList<BitmapBean> beans, int type, String entrance, int funType) {
        Intent intent = new Intent(context, CollageActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_IMAGES, beans);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_ENTRANCE, entrance);
        intent.putExtra(EXTRA_FUN_TYPE, funType);
        context.startActivity(intent);
    }

    /**
     * A collage on the template stored at collagePath.
     */
    public static void launch(Activity activity, ArrayList<BitmapBean> beans, String collagePath, int type, String entrance, int funType) {
        Intent intent = new Intent(activity, CollageActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_IMAGES, beans);
        intent.putExtra(EXTRA_COLLAGE_PATH, collagePath);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_ENTRANCE, entrance);
        intent.putExtra(EXTRA_FUN_TYPE, funType);
        activity.startActivity(intent);
    }

    /**
     * The pictures on the background picture at backgroundPath.
     */
    public static void launchWithBackground(Activity activity, ArrayList<BitmapBean> beans, String backgroundPath, String imageScale, int type, int funType) {
        Intent intent = new Intent(activity, CollageActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_IMAGES, beans);
        intent.putExtra(EXTRA_BACKGROUND_PATH, backgroundPath);
        intent.putExtra(EXTRA_IMAGE_SCALE, imageScale);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_FUN_TYPE, funType);
        activity.startActivity(intent);
    }

    /**
     * Gallery function types: 13 stitch, 4 format, 2 freestyle, 5 collage; any other (edit, the
     * camera) edits one picture, or lays several out as a collage.
     */
    static PicEditType editTypeFor(int funType, int count) {
        switch (funType) {
            case 13:
                return PicEditType.STITCH;
            case 4:
                return PicEditType.FORMAT;
            case 2:
                return PicEditType.FREESTYLE;
            case 5:
                return PicEditType.COLLAGE;
            default:
                return count > 1 ? PicEditType.COLLAGE : PicEditType.EDIT;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        ArrayList<BitmapBean> list = intent.getParcelableArrayListExtra(EXTRA_IMAGES);
        if (list != null) {
            beans = list;
        }
        type = intent.getIntExtra(EXTRA_TYPE, 106);
        entrance = intent.getStringExtra(EXTRA_ENTRANCE);
        collageType = intent.getIntExtra(EXTRA_FUN_TYPE, 0);
        backgroundPath = intent.getStringExtra(EXTRA_BACKGROUND_PATH);
        picEditType = editTypeFor(collageType, beans.size());
        isEditing = picEditType == PicEditType.EDIT;
        for (BitmapBean bean : beans) {
            if (bean.mediaType == 4) {
                hasVideoInput = true;
            }
        }

        collageLayout = findViewById(R.id.collage_layout);
        mediaContainer = findViewById(R.id.collage_container_view);
        graffitoView = findViewById(R.id.collage_graffito_view);
        progressView = findViewById(R.id.progress_bar_layout);
        barContainer = findViewById(R.id.collage_bar_container);
        collageLayout.setPicEditType(picEditType);
        collageLayout.setMediaContainerView(mediaContainer);

        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.top_save).setOnClickListener(this);
        int[] tabs = {R.id.collage_tab_template, R.id.collage_tab_filter, R.id.collage_tab_text, R.id.collage_tab_sticker,
                R.id.collage_tab_doodle, R.id.collage_tab_frame, R.id.collage_tab_background, R.id.collage_tab_ratio,
                R.id.collage_tab_adjust};
        for (int id : tabs) {
            findViewById(id).setOnClickListener(this);
        }
        // Templates only for grid collages; frames where cells have borders and round the edited picture.
        boolean grid = picEditType == PicEditType.COLLAGE;
        findViewById(R.id.collage_tab_template).setVisibility(grid ? View.VISIBLE : View.GONE);
        findViewById(R.id.collage_tab_frame).setVisibility(grid || picEditType == PicEditType.STITCH || isEditing ? View.VISIBLE : View.GONE);

        if (beans.isEmpty()) {
            ToastUtils.INSTANCE.showToast(getString(R.string.at_least_one_photo));
            finish();
            return;
        }
        showProgress();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Bitmap> loaded = new ArrayList<>();
                final ArrayList<BitmapBean> loadedBeans = new ArrayList<>();
                for (BitmapBean bean : beans) {
                    Bitmap bitmap = loadSource(bean);
                    if (bitmap != null) {
                        loaded.add(bitmap);
                        loadedBeans.add(bean);
                    }
                }
                final Bitmap background = TextUtils.isEmpty(backgroundPath) ? null : decodeFile(backgroundPath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cells' items are the pictures that loaded, in the order of their bitmaps.
                        beans = loadedBeans;
                        onSourcesLoaded(loaded, background);
                    }
                });
            }
        });
    }

    private void onSourcesLoaded(ArrayList<Bitmap> loaded, Bitmap background) {
        hideProgress();
        if (isFinishing()) {
            return;
        }
        if (loaded.isEmpty()) {
            ToastUtils.INSTANCE.showToast(getString(R.string.at_least_one_photo));
            finish();
            return;
        }
        sourceBitmaps.clear();
        sourceBitmaps.addAll(loaded);
        int count = sourceBitmaps.size();
        ContourSet template;
        switch (picEditType) {
            case STITCH:
                collageLayout.setRatio(CropFormat.CUSTOM);
                float[] heights = new float[count];
                for (int i = 0; i < count; i++) {
                    heights[i] = (float) sourceBitmaps.get(i).getHeight() / sourceBitmaps.get(i).getWidth();
                }
                template = CollageHelper.getStitchTemplate(heights);
                break;
            case COLLAGE:
                templates = CollageHelper.getTemplates(count);
                template = templates.get(0);
                collageLayout.setRatio(CropFormat.SQUARE_1_1);
                break;
            case FREESTYLE:
                // No cells: the empty template gives the canvas of the ratio, drawn in the background.
                template = new CollageHelper.Collage(0);
                collageLayout.setRatio(CropFormat.SQUARE_1_1);
                break;
            case FORMAT:
                collageLayout.setRatio(CropFormat.SQUARE_1_1);
                collageLayout.setBgColor(Color.WHITE);
                template = formatTemplate(CropFormat.SQUARE_1_1);
                break;
            default:
                Bitmap first = sourceBitmaps.get(0);
                CropFormat.ORIGINAL.setRatio((float) first.getWidth() / first.getHeight());
                collageLayout.setRatio(CropFormat.ORIGINAL);
                template = CollageHelper.getTemplates(1).get(0);
                break;
        }
        ArrayList<BitmapBean> cellBeans = new ArrayList<>(beans.subList(0, Math.min(beans.size(), count)));
        if (template != null) {
            collageLayout.setSourceBitmapBeans(cellBeans);
            collageLayout.setSourceBitmaps(sourceBitmaps);
            collageLayout.setTemplet(template);
        }
        if (background != null) {
            collageLayout.setBackgroundBitmap(background, null, true);
        }
        if (picEditType == PicEditType.FREESTYLE) {
            mediaContainer.post(new Runnable() {
                @Override
                public void run() {
                    placeFreely();
                }
            });
        }
        if (hasVideoInput) {
            // Once the cells are laid out, the first video cell plays.
            collageLayout.post(new Runnable() {
                @Override
                public void run() {
                    collageLayout.resumeOrPauseChildren();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasVideoInput) {
            collageLayout.resumeOrPauseChildren();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        collageLayout.onPause();
    }

    /**
     * Format: the picture whole and centred on a canvas of the format's ratio, the rest of the
     * canvas showing the background.
     */
    private ContourSet formatTemplate(CropFormat format) {
        Bitmap picture = sourceBitmaps.get(0);
        float pictureRatio = (float) picture.getWidth() / picture.getHeight();
        float canvasRatio = format.getRatio();
        ContourSet template = new CollageHelper.Collage(0);
        if (pictureRatio > canvasRatio) {
            float h = canvasRatio / pictureRatio;
            template.add(new CollageLayout(0f, (1f - h) / 2f, 1f, (1f + h) / 2f));
        } else {
            float w = pictureRatio / canvasRatio;
            template.add(new CollageLayout((1f - w) / 2f, 0f, (1f + w) / 2f, 1f));
        }
        return template;
    }

    /**
     * Free layout: each picture a third of the canvas wide, in rows, a little turned.
     */
    private void placeFreely() {
        RectF canvas = collageLayout.getContentRectOfScreen();
        float w = canvas.width();
        float h = canvas.height();
        int count = sourceBitmaps.size();
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = (int) Math.ceil(count / (double) columns);
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = sourceBitmaps.get(i);
            float cx = canvas.left + w * ((i % columns) + 0.5f) / columns;
            float cy = canvas.top + h * ((i / columns) + 0.5f) / rows;
            float size = Math.min(w / columns, h / rows) * 0.9f;
            float scale = size / Math.max(bitmap.getWidth(), bitmap.getHeight());
            RectF bounds = new RectF(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
            mediaContainer.addImageBean(bitmap, bounds, (i % 2 == 0 ? -6f : 6f), scale, 6);
        }
        mediaContainer.clearSelection();
    }

    /**
     * Freestyle: the items move and scale with the canvas from one ratio to another, so each
     * stays whole and in its place on the new canvas.
     */
    private void fitItems(RectF from, RectF to) {
        float scale = Math.min(to.width() / from.width(), to.height() / from.height());
        for (BeanItem bean : mediaContainer.getBeans()) {
            RectF bounds = bean.getContentRect();
            float x = to.centerX() + (bounds.centerX() - from.centerX()) * scale;
            float y = to.centerY() + (bounds.centerY() - from.centerY()) * scale;
            bean.translate(x - bounds.centerX(), y - bounds.centerY());
            bean.scaleByPoints(x + 1f, y, x + scale, y);
        }
        mediaContainer.invalidate();
    }

    private Bitmap loadSource(BitmapBean bean) {
        // A video's cell shows its first frame until the cell's player runs it.
        if (bean.mediaType == 4) {
            MediaBitmapDecoder.fillVideoInfo(bean);
            Bitmap frame = MediaBitmapDecoder.getVideoThumbnail(bean.displayName, MAX_SOURCE_SIZE);
            // The cell fits the video by its size; where the player could not tell it, the frame does.
            if (frame != null && bean.width == 0) {
                bean.width = frame.getWidth();
                bean.height = frame.getHeight();
            }
            return frame;
        }
        try {
            if (bean.uri != null) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                InputStream in = getContentResolver().openInputStream(bean.uri);
                BitmapFactory.decodeStream(in, null, bounds);
                in.close();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
                in = getContentResolver().openInputStream(bean.uri);
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
                if (bitmap != null) {
                    return bitmap;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(bean.displayName) ? null : decodeFile(bean.displayName);
    }

    private static Bitmap decodeFile(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
        return BitmapFactory.decodeFile(path, options);
    }

    private static int sampleSize(int width, int height) {
        int sample = 1;
        while (Math.max(width, height) / sample > MAX_SOURCE_SIZE) {
            sample *= 2;
        }
        return sample;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_back) {
            finish();
        } else if (id == R.id.top_save) {
            save();
        } else if (id == R.id.collage_tab_template) {
            showTemplateBar();
        } else if (id == R.id.collage_tab_filter) {
            showFilterBar();
        } else if (id == R.id.collage_tab_text) {
            showTextBar();
        } else if (id == R.id.collage_tab_sticker) {
            showStickerBar();
        } else if (id == R.id.collage_tab_doodle) {
            showDoodle();
        } else if (id == R.id.collage_tab_frame) {
            showFrameBar();
        } else if (id == R.id.collage_tab_background) {
            showBackgroundBar();
        } else if (id == R.id.collage_tab_ratio) {
            showRatioBar();
        } else if (id == R.id.collage_tab_adjust) {
            showAdjustBar();
        }
    }

    /**
     * Inflates the bar behind stubId on first use and shows it alone in the bar area.
     */
    private View showBar(int stubId) {
        View bar = barContainer.findViewById(stubId);
        if (bar instanceof ViewStub) {
            bar = ((ViewStub) bar).inflate();
            bar.setId(stubId);
        }
        for (int i = 0; i < barContainer.getChildCount(); i++) {
            barContainer.getChildAt(i).setVisibility(View.GONE);
        }
        bar.setVisibility(View.VISIBLE);
        currentBar = bar;
        // The doodle layer takes the touches while its bar is shown; otherwise the item layer does.
        boolean doodle = stubId == R.id.collage_doodle_stub;
        // Once shown, the doodle stays visible under the other layers.
        if (doodle) {
            graffitoView.setVisibility(View.VISIBLE);
        }
        (doodle ? graffitoView : mediaContainer).bringToFront();
        progressView.bringToFront();
        return bar;
    }

    private void showTemplateBar() {
        boolean first = barContainer.findViewById(R.id.collage_template_stub) instanceof ViewStub;
        CollageTemplateBarView bar = (CollageTemplateBarView) showBar(R.id.collage_template_stub);
        if (first) {
            bar.bindData(templates, collageLayout.getRatio(), new TemplateChangeListener() {
                @Override
                public void onTemplateChanged(ContourSet template) {
                    collageLayout.setTemplet(template);
                }
            });
        }
    }

    private void showFilterBar() {
        boolean first = barContainer.findViewById(R.id.collage_filter_stub) instanceof ViewStub;
        final CollageFilterBarView2 bar = (CollageFilterBarView2) showBar(R.id.collage_filter_stub);
        if (first) {
            bar.setCollageFilterBarOperationListener(new CollageFilterBarView2.FilterBarListener() {
                @Override
                public void onFilterItemSelected(AdapterView<?> parent, View view, int position, long id, FilterBean item) {
                    // The bar's strength slider adjusts and renders the picked filter.
                    bar.filter = FilterPackageIds.createFilter(CollageActivity.this, item);
                    applyFilter(item);
                }

                @Override
                public void onFilterReset() {
                    // The bar's render of the first picture through the adjusted filter.
                    collageLayout.setFilterBitmaps(Collections.singletonList(bar.getCurrentBitmap()));
                }

                @Override
                public void onFilterNameChanged(String name) {
                }

                @Override
                public void onFilterRendered(final GPUImageFilter filter) {
                    // Rendered on the bar's worker thread; cells take the filter on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            collageLayout.setFilter(filter);
                        }
                    });
                }
            });
        }
        bar.updateVisibility(View.VISIBLE, sourceBitmaps.get(0));
    }

    /**
     * Renders every picture through the filter (GPUImage, on the GL of a background thread) and
     * shows the results in the cells; the original bean shows the pictures as they are.
     */
    private void applyFilter(final FilterBean item) {
        final ArrayList<Bitmap> sources = new ArrayList<>(sourceBitmaps);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Bitmap> filtered = new ArrayList<>();
                for (Bitmap source : sources) {
                    GPUImage gpuImage = new GPUImage(CollageActivity.this);
                    gpuImage.setFilter(FilterPackageIds.createFilter(CollageActivity.this, item));
                    filtered.add(gpuImage.getBitmapWithFilterApplied(source));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        collageLayout.setFilterBitmaps(filtered);
                    }
                });
            }
        });
    }

    private void showTextBar() {
        boolean first = barContainer.findViewById(R.id.collage_text_stub) instanceof ViewStub;
        final TextBarView bar = (TextBarView) showBar(R.id.collage_text_stub);
        if (first) {
            bar.init();
            bar.setTextBarListener(new TextBarView.TextBarListener() {
                @Override
                public void onTextConfirmed(String text) {
                    if (!TextUtils.isEmpty(text)) {
                        styleText(mediaContainer.addTextBean(text, textColor));
                    }
                }

                @Override
                public void onTextCancelled() {
                }

                @Override
                public void onFontChanged(Typeface typeface, String pkgName) {
                    textFont = typeface;
                    textFontName = pkgName;
                    styleText(mediaContainer.getSelectedBean());
                }

                @Override
                public void onStyleChanged(int color, int bgColor, int position, int state) {
                    textColor = color;
                    textBgColor = bgColor;
                    textStyle = state;
                    styleText(mediaContainer.getSelectedBean());
                }
            });
        }
        bar.showTextInput("");
    }

    /**
     * Gives a text item the colour, style and font last picked in the text bar.
     */
    private void styleText(BeanItem bean) {
        if (bean instanceof TextStickerItem) {
            TextStickerItem item = (TextStickerItem) bean;
            item.setMode(textStyle);
            item.setColors(textColor, textBgColor);
            if (textFont != null) {
                item.setFont(textFont, textFontName);
            }
            mediaContainer.invalidate();
        }
    }

    /**
     * The built-in sticker packs, loaded off the main thread; a tapped sticker goes onto the item
     * layer in the middle of the picture.
     */
    private void showStickerBar() {
        boolean first = barContainer.findViewById(R.id.collage_emoji_stub) instanceof ViewStub;
        final EmojiBarView bar = (EmojiBarView) showBar(R.id.collage_emoji_stub);
        if (first) {
            StickerConfig.defaultMode = 1;
            StickerLoader loader = new StickerLoader(this);
            bar.setManager(loader);
            bar.setStickerViewListener(new StickerViewListener() {
                @Override
                public void onStickerClick(BaseEffect bean) {
                    Bitmap bitmap = bean instanceof ImageEffectBean ? StickerManager.getInstance().getEffectBitmap((ImageEffectBean) bean) : null;
                    if (bitmap != null) {
                        float size = Math.min(mediaContainer.getWidth(), mediaContainer.getHeight()) / 3f;
                        float cx = mediaContainer.getWidth() / 2f;
                        float cy = mediaContainer.getHeight() / 2f;
                        mediaContainer.addImageBean(bitmap, new RectF(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2), 0f,
                                size / Math.max(bitmap.getWidth(), bitmap.getHeight()), 0);
                    }
                }

                @Override
                public void onCollapse() {
                }

                @Override
                public void onExpand() {
                }
            });
            loader.load(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    bar.reload();
                    return Unit.INSTANCE;
                }
            });
        }
    }

    private void showDoodle() {
        boolean first = barContainer.findViewById(R.id.collage_doodle_stub) instanceof ViewStub;
        DoodleBarView bar = (DoodleBarView) showBar(R.id.collage_doodle_stub);
        if (first) {
            // A clear canvas the size of the doodle layer to paint on, made when the layer gets its
            // size; the bar area has one height for every bar, so the picture keeps its size and
            // place, and strokes are saved where they were drawn.
            graffitoView.setOnSizeChangedListener(new GraffitoView.OnSizeChangedListener() {
                @Override
                public void onSizeChanged(View view, int w, int h) {
                    graffitoView.setSourceBitmap(Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888));
                    // Painting is kept to the picture, and saved relative to it.
                    graffitoView.setBoundRect(collageLayout.getContentRectOfScreen());
                }
            });
            bar.setGraffitoView(graffitoView);
            bar.initTabs();
        }
    }

    private void showFrameBar() {
        boolean first = barContainer.findViewById(R.id.collage_frame_stub) instanceof ViewStub;
        FrameBarView bar = (FrameBarView) showBar(R.id.collage_frame_stub);
        if (first) {
            bar.setOnProgressListener(new FrameBarView.OnProgressListener() {
                @Override
                public void onFrameProgress(int progress) {
                    collageLayout.setDistanceProgress(progress);
                }

                @Override
                public void onFilletProgress(int progress) {
                    collageLayout.setRoundProgress(progress);
                }
            });
        }
    }

    private void showBackgroundBar() {
        View bar = showBar(R.id.collage_background_stub);
        ViewGroup colors = (ViewGroup) bar;
        for (int i = 0; i < colors.getChildCount(); i++) {
            final View swatch = colors.getChildAt(i);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag != null) {
                        collageLayout.setBgColor(Color.parseColor(tag.toString()));
                    }
                }
            });
        }
    }

    private void showRatioBar() {
        View bar = showBar(R.id.collage_ratio_stub);
        final CropFormat[] formats = {CropFormat.SQUARE_1_1, CropFormat.PORTRAIT_4_5, CropFormat.PORTRAIT_3_4,
                CropFormat.PORTRAIT_9_16, CropFormat.LANDSCAPE_4_3, CropFormat.LANDSCAPE_16_9};
        ViewGroup group = (ViewGroup) bar;
        for (int i = 0; i < group.getChildCount() && i < formats.length; i++) {
            final CropFormat format = formats[i];
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setText(format.getLabel());
            }
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RectF before = collageLayout.getContentRectOfScreen();
                    collageLayout.setRatio(format);
                    if (picEditType == PicEditType.FORMAT) {
                        collageLayout.setTemplet(formatTemplate(format));
                    } else if (picEditType == PicEditType.FREESTYLE) {
                        fitItems(before, collageLayout.getContentRectOfScreen());
                    }
                }
            });
        }
    }

    private void showAdjustBar() {
        boolean first = barContainer.findViewById(R.id.collage_adjust_stub) instanceof ViewStub;
        AdjustBarView bar = (AdjustBarView) showBar(R.id.collage_adjust_stub);
        if (first) {
            bar.setOnProgressListener(new AdjustBarView.OnProgressListener() {
                @Override
                public void onValueChanged(int progress) {
                    collageLayout.setFilterValue(progress);
                }
            });
        }
    }

    void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the picture as a JPEG into the save folder, or with a video cell the collage as an
     * MP4, then hands on to CollageSaveTask, which registers it and opens the share screen.
     * Refused while saving or with no picture.
     */
    void save() {
        if (isSaving) {
            return;
        }
        if (sourceBitmaps.isEmpty()) {
            ToastUtils.INSTANCE.showToast(getString(R.string.at_least_one_photo));
            return;
        }
        isSaving = true;
        showProgress();
        mediaContainer.hideSelection();
        final Bitmap result = renderCollageBitmap();
        // Handed to CollageSaveRunnable, which uses it instead of rendering again, then recycles it.
        previewBitmap = result;
        // The video cells, described for export; none, and the save is a picture.
        final ArrayList<ExportBean> videos = hasVideoInput ? collageLayout.buildExportBeans(false, null) : new ArrayList<ExportBean>();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = MediaStoreHelper.createMediaFile(CollageActivity.this, videos.isEmpty() ? 1 : 2, false);
                boolean written = false;
                if (result != null && file != null) {
                    try {
                        if (!videos.isEmpty()) {
                            written = writeVideo(file, videos);
                        } else try (OutputStream out = new FileOutputStream(file)) {
                            written = result.compress(Bitmap.CompressFormat.JPEG, 95, out);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!written) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isSaving = false;
                            hideProgress();
                        }
                    });
                    return;
                }
                new CollageSaveTask(CollageActivity.this, 1, file.getAbsolutePath(), null, videos.isEmpty() ? type : 4).start();
            }
        });
    }

    /**
     * The collage as an MP4 through the app's VideoEncoder, as long as its longest video: each
     * frame is the collage without its video cells, each video's frame at that time drawn where
     * its cell lies, and the items and doodle over them.
     */
    private boolean writeVideo(File file, ArrayList<ExportBean> videos) throws IOException {
        Rect output = collageLayout.getOutputSize();
        int[] size = ExportSize.adjustSize(output.width(), output.height());
        int duration = collageLayout.getVideoDuration();
        VideoEncoder encoder = new VideoEncoder(file, size[0], size[1], VIDEO_FPS, duration);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int frames = Math.max(1, duration * VIDEO_FPS / 1000);
        for (int i = 0; i < frames; i++) {
            long time = i * 1000L / VIDEO_FPS;
            Bitmap frame = collageLayout.renderBitmap(time, true);
            Canvas canvas = new Canvas(frame);
            for (ExportBean video : videos) {
                Bitmap picture = MediaBitmapDecoder.getVideoFrameAtTime(video.path, 2, (time - video.offset) * 1000L);
                if (picture == null) {
                    continue;
                }
                // clipRect is the shown part of the video scaled to the output; center is where its corner lies.
                int save = canvas.save();
                canvas.clipRect(video.center.x, video.center.y, video.center.x + video.clipRect.width(), video.center.y + video.clipRect.height());
                canvas.translate(video.center.x - video.clipRect.left, video.center.y - video.clipRect.top);
                canvas.scale(video.scale * video.width / picture.getWidth(), video.scale * video.height / picture.getHeight());
                canvas.drawBitmap(picture, 0, 0, paint);
                canvas.restoreToCount(save);
                picture.recycle();
            }
            encoder.addFrame(drawOverlays(frame));
        }
        encoder.finish();
        return true;
    }

    /**
     * Registers the saved file in the media store; the result goes on to the share screen.
     */
    public void loadImageFromFile(Uri uri, String path, int type) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (uri != null) {
            MediaStoreHelper.notifyFileSaved(file, new CollageResultCallback(this, type));
            return;
        }
        if (type == 4) {
            MediaStoreHelper.insertVideoToMediaStore(this, file, null, new CollageResultCallback(this, type));
            return;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        MediaStoreHelper.insertImageInBackground(this, file.getName(), "image/jpeg", System.currentTimeMillis(), null, 0,
                (int) file.length(), path, bounds.outWidth, bounds.outHeight, new CollageResultCallback(this, type));
    }

    /**
     * The finished picture: the cells, or the freestyle canvas, at output size, with the
     * free-layout items, texts, stickers and doodle drawn over them. A stitch keeps the width of
     * its widest picture.
     */
    Bitmap renderCollageBitmap() {
        Bitmap base;
        if (collageLayout.getChildCount() == 0) {
            base = Bitmap.createBitmap(Math.max(1, collageLayout.getWidth()), Math.max(1, collageLayout.getHeight()), Bitmap.Config.ARGB_8888);
            new Canvas(base).drawColor(Color.WHITE);
        } else {
            // A video cell shows its frame here; save writes a collage with a video through writeVideo.
            base = collageLayout.renderCollage(false);
        }
        if (base == null) {
            return null;
        }
        if (picEditType == PicEditType.STITCH) {
            int width = 0;
            for (Bitmap bitmap : sourceBitmaps) {
                width = Math.max(width, bitmap.getWidth());
            }
            if (width > 0 && width != base.getWidth()) {
                int height = Math.round(base.getHeight() * (float) width / base.getWidth());
                base = Bitmap.createScaledBitmap(base, width, height, true);
            }
        }
        return drawOverlays(base);
    }

    /**
     * The free-layout items, texts, stickers and doodle drawn over the picture.
     */
    private Bitmap drawOverlays(Bitmap base) {
        Bitmap output = base.isMutable() ? base : base.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(output);
        // Overlays are laid over the content rect the cells fill on screen.
        RectF content = collageLayout.getContentRectOfScreen();
        if (content == null || content.isEmpty()) {
            content = new RectF(0, 0, collageLayout.getWidth(), collageLayout.getHeight());
        }
        float scale = output.getWidth() / Math.max(1f, content.width());
        int save = canvas.save();
        canvas.scale(scale, scale);
        canvas.translate(-content.left, -content.top);
        if (!mediaContainer.isEmpty()) {
            mediaContainer.drawBeans(canvas);
        }
        canvas.restoreToCount(save);
        if (graffitoView.getVisibility() == View.VISIBLE) {
            graffitoView.drawPaintedContent(canvas, scale);
        }
        return output;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The share screen's continue for this screen's save (its key is mediaPath) closes the editor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareContinueEvent(ShareContinueEvent event) {
        if (TextUtils.equals(mediaPath, event.getKey())) {
            finish();
        }
    }

    /**
     * Runs the share step; the ad step of the gallery is not taken here.
     */
    void exportWithAd(CollageShareRunnable runnable) {
        runnable.start();
    }

    @Override
    public void onItemSelected(CollageItem collageItem) {
    }

    @Override
    public void onScroll(float distanceX, float distanceY) {
    }

    @Override
    public void onItemMoved(CollageItem collageItem, float translateX, float translateY) {
    }

    @Override
    public void onItemTransformed(CollageItem item, float activeTranslateX, float activeTranslateY, float scale, float rotation) {
    }

    @Override
    public void onEditStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onBitmapsChanged(ArrayList<Bitmap> oldBitmaps) {
    }

    @Override
    public void onDeleteClick() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onRebuildStart() {
    }

    @Override
    public void onRebuildLayout() {
    }

    @Override
    public void onSwapFinished() {
    }

    @Override
    public void onChangeEnd() {
    }

    /**
     * A bottom tab made of an icon and a title inside the container with the given id.
     */
    public static class BottomTab {
        private final ViewGroup container;
        private final ImageView iconView;
        private final TextView titleView;

        BottomTab(ViewGroup container) {
            this.container = container;
            this.iconView = container.findViewById(R.id.bottom_tab_icon);
            this.titleView = container.findViewById(R.id.bottom_tab_title);
        }

        public static BottomTab create(Activity activity, int id) {
            return new BottomTab((ViewGroup) activity.findViewById(id));
        }

        public void setTitle(int resId) {
            titleView.setText(resId);
        }

        public void setIcon(int resId) {
            iconView.setImageResource(resId);
        }

        public void setClickListener(View.OnClickListener listener) {
            container.setOnClickListener(listener);
        }

        public ViewGroup getContainer() {
            return container;
        }

        public TextView getTitleView() {
            return titleView;
        }
    }

    /**
     * A bottom tab with an icon, a title and a crown for paid tools; it shows pressed while held.
     */
    public static class BottomTabItem {
        private final ViewGroup container;
        private final ImageView iconView;
        private final TextView textView;
        private final ImageView crownView;
        private boolean crownShown;
        private boolean selectedState;

        BottomTabItem(ViewGroup container) {
            this.container = container;
            this.iconView = container.findViewById(R.id.bottom_tab_icon);
            this.textView = container.findViewById(R.id.bottom_tab_title);
            this.crownView = container.findViewById(R.id.bottom_tab_crown);
        }

        public static BottomTabItem create(Activity activity, int id) {
            return new BottomTabItem((ViewGroup) activity.findViewById(id));
        }

        public ViewGroup container() {
            return container;
        }

        public TextView textView() {
            return textView;
        }

        public ImageView crownView() {
            return crownView;
        }

        public int tabId() {
            return container.getId();
        }

        public void setText(int resId) {
            textView.setText(resId);
        }

        public void setIcon(int resId) {
            iconView.setImageResource(resId);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            container.setOnClickListener(listener);
        }

        public void showCrown(boolean show) {
            crownShown = show;
            refresh();
        }

        public void setSelectedState(boolean selected) {
            selectedState = selected;
            refresh();
        }

        /**
         * Shows the crown and the pressed state as last set.
         */
        public void refresh() {
            if (crownView != null) {
                crownView.setVisibility(crownShown ? View.VISIBLE : View.GONE);
            }
            container.setSelected(selectedState);
            iconView.setSelected(selectedState);
            textView.setSelected(selectedState);
        }
    }
}
