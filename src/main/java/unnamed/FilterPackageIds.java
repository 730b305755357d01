package unnamed;

import android.content.Context;

import com.syneno.db.bean.FilterBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;

/**
 * The built-in photo filters, by package name: colour-matrix looks whose strength follows the
 * intensity, and the art (toon) look. Also the maths that maps a 0..100 slider onto a range.
 */
public class FilterPackageIds {
    public static final String DEFAULT_NAME = "Original";
    public static final String ORIGINAL_PACKAGE = "com.syneno.plugins.filter.original";
    public static final String ART_PACKAGE = "com.syneno.plugins.filter.art";

    /** Package name to lookup-table resource, for filters that come as lookup images. */
    public static final Map<String, Integer> packageIdMap = new HashMap<>();

    private static final String[] NAMES = {"Mono", "Sepia", "Vivid", "Fade", "Cool", "Warm", "Art"};
    private static final String[] PACKAGES = {"com.syneno.plugins.filter.mono", "com.syneno.plugins.filter.sepia",
            "com.syneno.plugins.filter.vivid", "com.syneno.plugins.filter.fade", "com.syneno.plugins.filter.cool",
            "com.syneno.plugins.filter.warm", ART_PACKAGE};

    private static final float[][] MATRICES = {
            {0.299f, 0.587f, 0.114f, 0f, 0.299f, 0.587f, 0.114f, 0f, 0.299f, 0.587f, 0.114f, 0f, 0f, 0f, 0f, 1f},
            {0.3588f, 0.7044f, 0.1368f, 0f, 0.2990f, 0.5870f, 0.1140f, 0f, 0.2392f, 0.4696f, 0.0912f, 0f, 0f, 0f, 0f, 1f},
            {1.4f, -0.2f, -0.2f, 0f, -0.2f, 1.4f, -0.2f, 0f, -0.2f, -0.2f, 1.4f, 0f, 0f, 0f, 0f, 1f},
            {0.8f, 0.1f, 0.1f, 0f, 0.1f, 0.8f, 0.1f, 0f, 0.1f, 0.1f, 0.8f, 0f, 0f, 0f, 0f, 1f},
            {0.9f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1.2f, 0f, 0f, 0f, 0f, 1f},
            {1.2f, 0f, 0f, 0f, 0f, 1.05f, 0f, 0f, 0f, 0f, 0.85f, 0f, 0f, 0f, 0f, 1f},
    };

    public static FilterBean getOriginalBean() {
        FilterBean bean = new FilterBean();
        bean.setName(DEFAULT_NAME);
        bean.setPackageName(ORIGINAL_PACKAGE);
        bean.setType(4);
        bean.setUnLock(1);
        return bean;
    }

    /**
     * The built-in filters, the original first when withOriginal.
     */
    public static List<FilterBean> loadFilters(Context context, boolean withOriginal) {
        List<FilterBean> list = new ArrayList<>();
        if (withOriginal) {
            list.add(getOriginalBean());
        }
        for (int i = 0; i < NAMES.length; i++) {
            FilterBean bean = new FilterBean();
            bean.setName(NAMES[i]);
            bean.setPackageName(PACKAGES[i]);
            bean.setType(1);
            bean.setUnLock(1);
            bean.setLocalIndex(i);
            list.add(bean);
        }
        return list;
    }

    /**
     * The filter a bean stands for; the original, or an unknown package, draws the picture as it
     * is.
     */
    public static GPUImageFilter createFilter(Context context, FilterBean bean) {
        String pkg = bean == null ? null : bean.getPackageName();
        if (ART_PACKAGE.equals(pkg)) {
            return new GPUImageToonFilter();
        }
        for (int i = 0; i < MATRICES.length; i++) {
            if (PACKAGES[i].equals(pkg)) {
                return new GPUImageColorMatrixFilter(1f, MATRICES[i]);
            }
        }
        return new GPUImageFilter();
    }

    /**
     * Sets how strongly a filter shows (0 none, 1 full), for the filters that have a strength.
     */
    public static void setIntensity(GPUImageFilter filter, float intensity) {
        if (filter instanceof GPUImageColorMatrixFilter) {
            ((GPUImageColorMatrixFilter) filter).setIntensity(intensity);
        }
    }

    /** progress 0..100 onto min..max. */
    public static float scaleProgress(int progress, float min, float max) {
        return min + (max - min) * progress / 100f;
    }

    /** progress 0..100 onto min..max, for the slider's label. */
    public static Float mapProgress(int progress, float min, float max) {
        return scaleProgress(progress, min, max);
    }
}
