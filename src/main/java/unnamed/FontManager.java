/*
 * Supplies font effects and turns one into a Typeface. The singleton builds a fixed list of
 * built-in fonts. Static helpers then decide, in a set order, whether a font is the platform
 * default, bundled as an asset, already unpacked as a .ttf in the font directory, or present only
 * as a downloaded zip that createTypeface unpacks before loading. A downloaded font is matched to
 * its file through the name getFontName derives from its download URL.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.ImageView;

import com.kooky.R;
import com.syneno.function.store.EffectBean;
import com.syneno.function.store.StoreManager;
import com.syneno.glide.GlideManagers;
import com.syneno.utils.LocalFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontManager {
    private static FontManager instance = new FontManager();
    /**
     * Set from StorageDirs.fontZipDir in the static block. isZipDownloaded looks here for the
     * archive.
     */
    private static final String zipDir;
    private ArrayList<EffectBean> effects;

    private FontManager() {
        this.initEffects();
    }

    /**
     * A positive icon resource id wins. Otherwise the small image is loaded by URL only when
     * StoreManager reports at least one URL for it, with a download placeholder shown until it
     * arrives.
     */
    public static void loadIcon(EffectBean effect, ImageView logo) {
        if (effect != null && logo != null) {
            if (effect.getResIconName() > 0) {
                logo.setImageResource(effect.getResIconName());
            } else {
                StoreManager manager = StoreManager.getInstance();
                List<String> versions = manager.getImageUrls(effect.getSmallImg());
                if (versions != null && versions.size() > 0) {
                    if (manager.getImageUrls(effect.getSmallImg()) != null && versions.size() > 0) {
                        String smallImgUrl = effect.getDefaultSmallImgUrl();
                        String message = "smallImgUrl = " + smallImgUrl;
                        GlideManagers.with(AppHelper.getContext()).load(smallImgUrl).placeholder(R.drawable.ic_download).into(logo);
                    }
                }
            }

        }
    }

    private void initEffects() {
        this.effects = new ArrayList<>();
        // Each row holds a package name, an icon drawable and an asset path. The DEFAULT row has
        // no asset and relies on the first branch of createTypeface.
        Object[][] fontList = new Object[][]{{"DEFAULT", R.drawable.gird_icon_fonts_roboto, null}, {"com.syneno.plugins.font.Cinzel-Bold", R.drawable.gird_icon_fonts_cinzel, "fonts/Cinzel-Bold.ttf"}, {"com.syneno.plugins.font.ConcertOne-Regular", R.drawable.gird_icon_fonts_concert_one, "fonts/ConcertOne-Regular.ttf"}, {"com.syneno.plugins.font.IndieFlower", R.drawable.gird_icon_fonts_indie_flower, "fonts/IndieFlower.ttf"}, {"com.syneno.plugins.font.Lobster-Regular", R.drawable.gird_icon_fonts_lobster, "fonts/Lobster-Regular.ttf"}, {"com.syneno.plugins.font.VT323-Regular", R.drawable.gird_icon_fonts_vt323, "fonts/VT323-Regular.ttf"}};
        Object[][] fonts = fontList;
        int count = fontList.length;

        for(int i = 0; i < count; ++i) {
            Object[] object = fonts[i];
            EffectBean bean = new EffectBean();
            bean.setPkgName((String) object[0]);
            bean.setBuildin(true);
            bean.setResIconName((Integer) object[1]);
            if (null != object[2]) {
                bean.setAssetName((String) object[2]);
            }

            this.effects.add(bean);
        }

    }

    /**
     * Scans the font directory for a file ending in .ttf or .TTF whose text before the first dot
     * equals the font name, ignoring case. A missing directory gives false. For example, the name
     * "Lobster" matches "lobster.ttf" but not "Lobster.Ttf", because the suffix test is
     * case-sensitive.
     */
    public static boolean isTtfInstalled(EffectBean effect) {
        boolean isInstalled = false;
        String dir = StorageDirs.fontDir;
        String compareName = getFontName(effect);
        File file = new File(dir);
        if (!file.exists()) {
            return isInstalled;
        } else {
            String[] names = file.list();
            String[] fileNames = names;
            int count = names.length;

            for(int i = 0; i < count; ++i) {
                String name = fileNames[i];
                if (name.endsWith(".ttf") || name.endsWith(".TTF")) {
                    if (compareName.equalsIgnoreCase(name.split("\\.")[0])) {
                        String message = "checkExistTTF: dir = " + dir + File.separator + name;
                        isInstalled = true;
                        break;
                    }
                }
            }

            return isInstalled;
        }
    }

    public static FontManager getInstance() {
        return instance;
    }

    /**
     * Returns true when the archive that StoreManager names for the download URL exists under
     * zipDir. An empty name gives false without touching the disk.
     */
    public static boolean isZipDownloaded(EffectBean effect) {
        String fontUrl = effect.getDownloadUrl();
        String name = StoreManager.getInstance().getZipName(fontUrl);
        if (TextUtils.isEmpty(name)) {
            return false;
        } else {
            File fontFile = new File(zipDir + File.separator + name);
            String message = "checkExistFontZip: zipFile path = " + fontFile.getAbsolutePath();
            return fontFile.exists();
        }
    }

    /**
     * Returns fontDir plus the first matching .ttf file name, or "" when none matches; as in
     * isTtfInstalled, the name match here ignores case.
     */
    public static String getTtfFontPath(EffectBean effect) {
        // startDir carries a trailing separator, and the matching file name is appended straight
        // onto it to form the full path.
        StringBuilder path = new StringBuilder(StorageDirs.fontDir + File.separator);
        File startDir = new File(path.toString());
        String[] ttfs = startDir.list();
        String[] fileNames = ttfs;
        int count = ttfs.length;

        for(int i = 0; i < count; ++i) {
            String fileName = fileNames[i];
            String message = "getTtfFontPath: fileName = " + fileName;
            if (fileName.endsWith(".ttf") || fileName.endsWith(".TTF")) {
                String name = fileName.split("\\.")[0];
                String message2 = "getTtfFontPath: name = " + name;
                String compareName = getFontName(effect);
                String message3 = "getTtfFontPath: compareName = " + compareName;
                if (name.equalsIgnoreCase(compareName)) {
                    path.append(fileName);
                    String ttfPath = path.toString();
                    String message4 = "getTtfFontPath: ttfPath = " + ttfPath;
                    return ttfPath;
                }
            }
        }

        return "";
    }

    public static Typeface createTypeface(EffectBean effect) {
        Typeface typeface = null;
        // DEFAULT is checked before the built-in branch because its bean is marked built-in yet
        // has no asset name to load.
        if ("DEFAULT".equals(effect.getPkgName())) {
            typeface = Typeface.DEFAULT;
        } else if (effect.isBuildin()) {
            typeface = Typeface.createFromAsset(AppHelper.getContext().getAssets(), effect.getAssetName());
        } else if (isTtfInstalled(effect)) {
            File file = new File(getTtfFontPath(effect));
            if (file.exists()) {
                typeface = Typeface.createFromFile(file);
            }
        } else if (isZipDownloaded(effect)) {
            try {
                String zipFromUrl = effect.getDownloadUrl();
                String zipName = StoreManager.getInstance().getZipName(zipFromUrl);
                String zipFile = StorageDirs.fontZipDir + File.separator + zipName;
                LocalFileUtils.unzip(zipFile, StorageDirs.fontDir);
                typeface = Typeface.createFromFile(new File(getTtfFontPath(effect)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The result is null when the effect is neither built-in, installed nor downloaded, or
        // when no installed file path can be found for it.
        return typeface;
    }

    /**
     * Takes the text before the first dot of the name LocalFileUtils.getFileName returns for the
     * URL, so "Indie.Flower.zip" would give "Indie". A null effect, an empty URL or an empty file
     * name all yield "".
     */
    public static String getFontName(EffectBean effect) {
        if (effect == null) {
            return "";
        } else {
            String url = effect.getDownloadUrl();
            if (TextUtils.isEmpty(url)) {
                return "";
            } else {
                String zipName = LocalFileUtils.getFileName(url);
                if (TextUtils.isEmpty(zipName)) {
                    return "";
                } else {
                    return zipName.contains(".") ? zipName.split("\\.")[0] : zipName;
                }
            }
        }
    }

    /**
     * Returns a new list on each call, so callers can reorder or remove entries without affecting
     * the singleton. The beans inside are shared.
     */
    public ArrayList<EffectBean> getEffects() {
        return new ArrayList<>(this.effects);
    }

    static {
        zipDir = StorageDirs.fontZipDir;
    }
}
