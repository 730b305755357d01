/*
 * Bottom editing bar for a text layer, with a tab that shows the font list and a tab that shows
 * the colour list, plus a button that cycles four text/background styles. Colour and style changes
 * reach the TextBarListener through dispatchTextStyle, and font taps go through onItemClick. A
 * built-in or installed font applies at once, a downloaded zip is unzipped first, and any other
 * font is downloaded, copied, unzipped and then applied. showTextInput adds a reused full-screen
 * popup with an edit field to the window manager; confirm or cancel reports to the listener and
 * removes it 200 ms later. init must run before reset, restoreSelection or any list tap, because
 * it creates the adapters these use.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.absbase.utils.ToastUtils;
import com.kooky.R;
import com.syneno.function.effect.BaseEffect;
import com.syneno.function.effect.ColorItemGroup;
import com.syneno.function.store.EffectBean;
import com.syneno.function.store.StoreManager;
import com.syneno.ui.ItemClickHelper;
import com.syneno.ui.font.ColorAdapter;
import com.syneno.ui.font.FontAdapter;
import com.syneno.ui.font.FontListItem;
import com.syneno.ui.view.BottomTabView;
import com.syneno.ui.view.BottomTabView.TabItem;
import com.syneno.ui.view.HorizontalRecyclerView;
import com.syneno.ui.view.MultiToggleImageButton;
import com.syneno.utils.LocalFileUtils;
import com.syneno.utils.InputMethodUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import unnamed.AppHelper;
import unnamed.DownloadCallback;
import unnamed.DownloadManager;
import unnamed.DownloadResult;
import unnamed.DownloadTask;
import unnamed.FontManager;
import unnamed.ItemSpacingDecoration;
import unnamed.StorageDirs;

public class TextBarView extends RelativeLayout implements ItemClickHelper.OnItemClickListener, View.OnClickListener {

    private static final String TAG = TextBarView.class.getSimpleName();
    public CustomEditText editText;
    private HorizontalRecyclerView colorList;
    private HorizontalRecyclerView fontList;
    private BottomTabView tabLayout;

    private View confirmButton;
    private View cancelButton;
    private TabItem textTab, backgroundTab;
    private ArrayList<TabItem> tabItems;
    private int accentColor;
    private MultiToggleImageButton styleButton;
    /**
     * Current style, 0 to 3, matching the four state colours given to styleButton in initViews.
     */
    private int styleState = 0;

    private WindowManager windowManager;
    private RelativeLayout popupView;
    private WindowManager.LayoutParams layoutParams;
    private TextBarListener listener;
    private ColorAdapter colorAdapter;
    private FontAdapter fontAdapter;
    /**
     * Colour picked from the colour list; dispatchTextStyle derives text and background colours
     * from it.
     */
    private int selectedColor = Color.WHITE;
    /**
     * Downloads land in fontDownloadUrlDir, zips are kept in fontDir, and they are unzipped into
     * fontFileName.
     */
    private String fontDownloadUrlDir = StorageDirs.fontDownloadDir;
    private String fontDir = StorageDirs.fontZipDir;
    private String fontFileName = StorageDirs.fontUnzipDir;

    private Context context;

    public TextBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Copies the finished download from its own directory into destFilePath; a null result copies
     * nothing.
     */
    private void saveFontFile(DownloadResult downloadResult, String destFilePath) throws IOException {
        if (downloadResult == null) return;
        String filePath = downloadResult.getDirectory() + File.separator + downloadResult.getFileName();
        LocalFileUtils.copyToDir(filePath, destFilePath);
    }

    private void initViews() {
        accentColor = getResources().getColor(R.color.accent_color);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setItemLayoutId(R.layout.item_bottom_tab);
        tabLayout.setImageViewHighlight(true);
        tabLayout.setDividerVisibility(View.GONE);
        // Index 0 is the text tab, which shows fonts, and index 1 the background tab, which shows
        // colours; selectBackgroundTab and selectTextTab rely on this order.
        tabLayout.setOnItemClickListener(new BottomTabView.TabSelectListener() {
            @Override
            public void onTabSelected(int index, TabItem tab) {
                switchTab(tab);
            }
        });
        tabItems = new ArrayList<>();
        textTab = new TabItem(R.drawable.icon_edit_text);
        tabItems.add(textTab);

        backgroundTab = new TabItem(R.drawable.icon_edit_background);
        tabItems.add(backgroundTab);

        tabLayout.setData(tabItems);
        tabLayout.setChecked(0);

        colorList = findViewById(R.id.graffito_popup_brushes_colors);
        colorAdapter = new ColorAdapter();
        int[] colors = getResources().getIntArray(R.array.colors);
        ArrayList<BaseEffect> tempColors = new ArrayList<>();
        // Each colour int from the resource array is kept as the item's colour index, which the
        // rest of the class reads back as the colour itself.
        for (int color : colors) {
            ColorItemGroup colorItem = new ColorItemGroup();
            colorItem.setColorIndex(color);
            tempColors.add(colorItem);
        }
        colorAdapter.setData(tempColors);
        colorList.setAdapter(colorAdapter);
        ItemClickHelper colorHelper = new ItemClickHelper(colorList, colorAdapter);
        // Both lists share this view as click listener; onItemClick tells them apart by parent.
        colorHelper.setOnItemClickListener(this);
        colorAdapter.setItemClickHelper(colorHelper);

        fontList = findViewById(R.id.fontlistview);
        fontAdapter = new FontAdapter();
        fontAdapter.setFonts(FontManager.getInstance().getEffects());
        fontList.setAdapter(fontAdapter);
        fontList.addItemDecoration(new ItemSpacingDecoration());
        ItemClickHelper helper = new ItemClickHelper(fontList, fontAdapter);
        helper.setOnItemClickListener(this);
        fontAdapter.setItemClickHelper(helper);

        styleButton = findViewById(R.id.text_style);
        styleButton.setStateColors(new int[]{
                R.color.edit_font_bg_color_1, R.color.edit_font_bg_color_2,
                R.color.edit_font_bg_color_3, R.color.edit_font_bg_color_4});
        styleButton.setOnClickListener(this);
        // Shows the font list so that the visible list matches the tab checked above.
        switchTab(tabItems.get(0));
    }

    /**
     * position is the tapped colour's index, or -1 when the style button caused the change.
     */
    private void dispatchTextStyle(int position) {
        int textColor = 0;
        int bgColor = 0;
        switch (styleState) {
            case 0:
                textColor = selectedColor;
                bgColor = Color.TRANSPARENT;
                break;
            // Example: a red selection gives white text on a red background, and a white selection
            // gives black text on white.
            case 1:
                textColor = selectedColor == Color.WHITE ? Color.BLACK : Color.WHITE;
                bgColor = selectedColor;
                break;
            case 2:
                textColor = selectedColor;
                bgColor = AppHelper.getContext().getResources().getColor(R.color.text_bg_color_gray);
                break;
            case 3:
                textColor = selectedColor;
                bgColor = AppHelper.getContext().getResources().getColor(R.color.text_bg_color_black);
                break;
        }
        // With no listener the computed colours are dropped; styleState and selectedColor still
        // hold the choice.
        if (listener != null) {
            listener.onStyleChanged(textColor, bgColor, position, styleState);
        }
    }

    /**
     * A tab that is neither of the two known items leaves both lists unchanged.
     */
    private void switchTab(TabItem t) {
        if (t == backgroundTab) {
            colorList.setVisibility(View.VISIBLE);
            fontList.setVisibility(View.GONE);
        } else if (t == textTab) {
            colorList.setVisibility(View.GONE);
            fontList.setVisibility(View.VISIBLE);
        }
    }

    private void dismissPopupDelayed() {
        // Any exception from removeView is swallowed, and isPopupShowing stays true until this
        // runs.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (windowManager != null) {
                        windowManager.removeView(popupView);
                    }
                } catch (Exception e) {
                }
            }
        }, 200);
    }

    /**
     * Notifies the listener first, then marks the item as selected in the adapter.
     */
    private void applyFont(int position, View view, EffectBean effect) {
        Typeface typeface = FontManager.createTypeface(effect);
        if (listener != null) {
            listener.onFontChanged(typeface, effect.getPkgName());
        }
        fontAdapter.selectFont(position, view);
    }

    /**
     * Unlike selectTextTab, this also moves the tab highlight.
     */
    public void selectBackgroundTab() {
        tabLayout.setChecked(1);
        switchTab(tabItems.get(1));
    }

    /**
     * Restores a saved state without calling the listener; an out-of-range colour position keeps
     * the current colour, and an empty font name leaves the font selection alone.
     */
    public void restoreSelection(int colorPosition, int styleMode, String fontPkgName) {
        styleState = styleMode;
        if (styleButton != null) {
            styleButton.setState(styleMode);
        }

        if (colorPosition >= 0 && colorPosition < colorAdapter.getItems().size()) {
            colorAdapter.setSelectedPosition(colorPosition);
            selectedColor = ((ColorItemGroup) colorAdapter.getItem(colorPosition)).getColorIndex();
        }

        if (!TextUtils.isEmpty(fontPkgName)) {
            // A package name that matches no font falls back to the first font.
            int targetPosition = 0;
            List<EffectBean> fonts = fontAdapter.getFonts();
            for (int i = 0; i < fonts.size(); i++) {
                EffectBean effect = fonts.get(i);
                if (fontPkgName.equals(effect.getPkgName())) {
                    targetPosition = i;
                    break;
                }
            }
            fontList.setSelectionNoAni(targetPosition);
            fontAdapter.selectFont(targetPosition, null);
        }
    }

    public void selectTextTab() {
        switchTab(tabItems.get(0));
    }

    public boolean isPopupShowing() {
        // Having a parent means addView attached the popup and it has not yet been removed.
        return popupView != null && popupView.getParent() != null;
    }

    public void init() {
        initViews();
    }

    /**
     * Returns to style 0, the first colour and the first font without notifying the listener; it
     * needs at least one colour item.
     */
    public void reset() {
        styleState = 0;
        if (styleButton != null) {
            styleButton.setState(0);
        }
        colorAdapter.setSelectedPosition(0);
        selectedColor = ((ColorItemGroup) colorAdapter.getItem(0)).getColorIndex();
        findViewById(R.id.graffito_popup_brushes_colors).setScrollX(0);
        fontList.setSelectionNoAni(0);
        fontAdapter.selectFont(0, null);
    }

    @Override
    public void onItemClick(RecyclerView parent, final View view, final int position, long id) {
        if (parent == fontList) {
            // A null entry is ignored. Otherwise the font applies at once when it is built in or
            // its ttf is installed, after unzipping when only the zip is present, or after a
            // download.
            final EffectBean effect = fontAdapter.getFonts().get(position);
            if (effect == null) return;
            if (effect.isBuildin()) {
                applyFont(position, view, effect);
                return;
            }
            if (FontManager.isTtfInstalled(effect)) { // 如果字体文件已安装, 则直接使用
                applyFont(position, view, effect);
            } else {
                String fileName = StoreManager.getInstance().getFileNameFromUrl(effect.getDownloadUrl());
                if (FontManager.isZipDownloaded(effect)) { // zip已经下载, 解压后直接使用
                    try {
                        // If unzipping fails the error is only logged and the font is not applied.
                        LocalFileUtils.unzip(fontDir + File.separator + fileName, fontFileName);
                        applyFont(position, view, effect);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else { // 否则下载后再安装
                    String downloadUrl = effect.getDownloadUrl();
                    DownloadTask task = new DownloadTask(fileName, fontDownloadUrlDir, downloadUrl, new DownloadCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onPaused(DownloadResult downloadResult) {
                        }

                        @Override
                        public void onFileSize(long fileSize) {
                        }

                        @Override
                        public void onProgress(long downloaded, long fileSize) {
                            // Example: 512 of 2048 bytes gives 25. With fileSize 0 the float
                            // division gives infinity or NaN, which the int cast turns into
                            // Integer.MAX_VALUE or 0.
                            float progress = downloaded * 100f / fileSize;
                            FontListItem item = (FontListItem) view;
                            if (item != null) {
                                item.setProgress((int) progress);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            FontListItem item = (FontListItem) view;
                            if (item != null) {
                                // A progress of -1 is what this class sets on the item when a
                                // download or install fails.
                                item.setProgress(-1);
                            }
                            // Only timeouts show a toast; other errors only reset the item's
                            // progress.
                            if (e instanceof TimeoutException) {
                                ToastUtils.INSTANCE.showToast(AppHelper.getContext().getString(R.string.tips_network_error));
                            }
                        }

                        @Override
                        public void onComplete(DownloadResult downloadResult) {
                            if (downloadResult == null) return;
                            try {
                                // The download is copied into fontDir and then unzipped from
                                // there, the same path the already-downloaded branch uses.
                                saveFontFile(downloadResult, fontDir);
                                String filePath = fontDir + File.separator + downloadResult.getFileName();
                                LocalFileUtils.unzip(filePath, fontFileName);
                                applyFont(position, view, effect);
                            } catch (Exception e) {
                                e.printStackTrace();
                                FontListItem item = (FontListItem) view;
                                if (item != null) {
                                    item.setProgress(-1);
                                }
                            }
                        }
                    });
                    DownloadManager.getInstance().enqueue(task);
                }
            }
        } else if (parent == colorList) {
            // Colour taps keep the current style and recompute colours for the new selection.
            selectedColor = ((ColorItemGroup) colorAdapter.getItem(position)).getColorIndex();
            colorAdapter.updateSelection(position, view);
            dispatchTextStyle(position);
        }
    }

    public void setEditFocus(boolean is) {
        // editText exists only after showTextInput has inflated the popup.
        if (editText == null) {
            return;
        }
        editText.requestFocus();

        if (is) {
            InputMethodUtils.showKeyboard(AppHelper.getContext(), editText);
        } else {
            InputMethodUtils.hideKeyboard(AppHelper.getContext(), editText);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == styleButton) {
            // Cycles 0 to 3; for example 3 becomes 4, and 4 % 4 wraps it to 0.
            styleState = ++styleState % 4;
            styleButton.setState(styleState);
            dispatchTextStyle(-1);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setTextBarListener(TextBarListener listener) {
        this.listener = listener;
    }

    public void showTextInput(String text) {
        if (windowManager == null) {
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }

        if (popupView == null) {
            popupView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.picture_text_shade_layout, null, false);
            cancelButton = popupView.findViewById(R.id.cancel);
            confirmButton = popupView.findViewById(R.id.confirm);
            editText = popupView.findViewById(R.id.edit_text);
            editText.requestFocus();
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            // Shared by both buttons and the popup root; a click from a view whose id is neither
            // cancel nor confirm does nothing.
            View.OnClickListener buttonListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.cancel) {
                        if (listener != null) {
                            listener.onTextCancelled();
                        }
                        // Cancel hides the keyboard only while the popup is attached, whereas
                        // confirm always hides it.
                        if (popupView.getParent() != null) {
                            setEditFocus(false);
                            dismissPopupDelayed();
                        }
                    } else if (v.getId() == R.id.confirm) {
                        if (listener != null) {
                            listener.onTextConfirmed(editText.getText().toString());
                        }
                        setEditFocus(false);
                        if (popupView.getParent() != null) {
                            dismissPopupDelayed();
                        }
                    }
                }
            };

            cancelButton.setOnClickListener(buttonListener);
            confirmButton.setOnClickListener(buttonListener);
            popupView.setOnClickListener(buttonListener);
        }

        // Built once and reused: a full-screen application window that starts with the soft
        // keyboard hidden and resizes for it.
        if(layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.format = 1;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.alpha = 1.0F;
            layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        }

        // A null text is shown as empty, and the cursor goes to the end of the text.
        if (text == null) {
            text = "";
        }

        editText.setText(text);
        editText.setSelection(text.length());

        // Adds the popup only when detached, so repeated calls just replace the text.
        if (popupView.getParent() == null) {
            windowManager.addView(popupView, layoutParams);
        }

        setEditFocus(true);
    }

    /**
     * onStyleChanged receives -1 as position when the style button triggered it, and a colour
     * index otherwise.
     */
    public interface TextBarListener {
        void onTextConfirmed(String text);

        void onTextCancelled();

        void onFontChanged(Typeface typeface, String pkgName);

        void onStyleChanged(int color, int bgColor, int position, int state);
    }
}
