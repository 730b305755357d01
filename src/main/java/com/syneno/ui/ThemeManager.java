/*
 * A single shared instance holds the current theme index, saves it in the "theme.pref"
 * preferences, and maps an index to a resource id through typed-array resources whose i-th entry
 * serves theme i. init must run first, because it supplies the context, listener and theme count
 * that the preference, cache and listener calls use. setTheme saves a new index and forwards it to
 * the listener. The default listener keeps observers by weak reference and hands each one a
 * ThemeChangeEvent. Resolved arrays are cached per array resource id.
 */
package com.syneno.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.kooky.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ThemeManager {

    private Context context;
    /**
     * Keyed by typed-array resource id; entries are only ever added, never removed.
     */
    private SparseArray<int[]> themeIdCache = new SparseArray<>();
    private int currentTheme;
    private int themeCount;

    private volatile static ThemeManager instance;

    private ThemeListener listener;

    /**
     * Double-checked locking, which relies on instance being volatile.
     */
    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Copies each entry's resource id; an entry that is not a resource becomes 0.
     */
    private int[] resolveThemeIds(Context context, int resId) {
        TypedArray array = context.getResources().obtainTypedArray(resId);
        int length = array.length();
        int[] resIds = new int[length];
        for (int i = 0; i < length; ++i) {
            resIds[i] = array.getResourceId(i, 0);
        }

        // Recycled only after every id has been copied into resIds.
        array.recycle();
        return resIds;
    }

    private int[] getCachedThemeIds(int resId) {
        int[] ids = themeIdCache.get(resId);

        if (ids == null) {
            ids = resolveThemeIds(context, resId);
            themeIdCache.put(resId, ids);
        }

        return ids;
    }

    private SharedPreferences getPreferences() {
        // Mode 0 is MODE_PRIVATE.
        return context.getSharedPreferences("theme.pref", 0);
    }

    private void notifyThemeChanged(int theme) {
        listener.onThemeChanged(theme);
    }

    /**
     * Reads the first attribute of the ThemableView styleable from attrs, defStyleAttr or
     * defStyleRes, and returns 0 when none of them sets it.
     */
    public static int resolveThemeAttr(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ThemableView, defStyleAttr, defStyleRes);

        int styleId = array.getResourceId(0, 0);
        array.recycle();
        return styleId;
    }

    public static void init(Context context, int themeCount, int defaultTheme, @Nullable ThemeListener listener) {
        getInstance().initialize(context, themeCount, defaultTheme, listener);
    }

    public void addObserver(ThemeObserver observer) {
        listener.addObserver(observer);
    }

    public boolean setTheme(int theme) {
        // this should only invoke on main thread
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            // Calls from other threads change nothing and return false.
            return false;
        }

        if (currentTheme != theme) {
            currentTheme = theme;
            // commit writes synchronously, before observers hear of the change.
            getPreferences().edit().putInt("theme", currentTheme).commit();
            notifyThemeChanged(currentTheme);
            return true;
        }
        // Same theme: no write and no notification.
        return false;
    }

    protected void initialize(Context context, int themeCount, int defaultTheme, @Nullable ThemeListener listener) {
        this.context = context;
        this.listener = listener == null ? new DefaultThemeListener() : listener;
        this.themeCount = themeCount;
        // The stored index, or defaultTheme when nothing has been saved yet.
        currentTheme = getPreferences().getInt("theme", defaultTheme);
        if (currentTheme >= this.themeCount) {
            // stored theme is out of range, fall back to the default
            setTheme(defaultTheme);
        }
    }

    public int getCurrentThemeResId(int themeResIdArrayRes) {
        return getThemeResourceId(themeResIdArrayRes, currentTheme);
    }

    public void removeObserver(ThemeObserver observer) {
        listener.removeObserver(observer);
    }

    public int getThemeResourceId(int resId, int theme) {
        // theme indexes the array directly, so it must lie in 0..length-1; with a 3-entry array,
        // theme 3 throws ArrayIndexOutOfBoundsException.
        return getCachedThemeIds(resId)[theme];
    }

    public static class ThemeChangeEvent {
        public final int themeId;

        public ThemeChangeEvent(int themeId) {
            this.themeId = themeId;
        }
    }

    public interface ThemeObserver {
        void onThemeChanged(ThemeChangeEvent event);
    }

    public interface ThemeListener {
        void onThemeChanged(int themeId);

        void removeObserver(ThemeObserver observer);

        void addObserver(ThemeObserver observer);
    }

    public static class DefaultThemeListener implements ThemeListener {

        /**
         * Weak references let observers be collected without removing themselves. Cleared entries
         * are pruned during notify, add and remove.
         */
        ArrayList<WeakReference<ThemeObserver>> observers = new ArrayList<>();

        @Override
        public void onThemeChanged(int themeId) {
            ThemeChangeEvent event = new ThemeChangeEvent(themeId);
            boolean valid;
            // Iterating backwards means removing index i never shifts an entry that has not been
            // visited yet.
            for (int i = observers.size() - 1; i >= 0; --i) {
                WeakReference<ThemeObserver> ref = observers.get(i);
                ThemeObserver observer = ref.get();
                valid = observer != null;
                if (valid) {
                    observer.onThemeChanged(event);
                } else {
                    observers.remove(i);
                }
            }
        }

        @Override
        public void removeObserver(ThemeObserver observer) {
            for (int i = observers.size() - 1; i >= 0; --i) {
                WeakReference ref = observers.get(i);
                // Matches by identity, and also drops any collected references it passes.
                if (ref.get() == null || ref.get() == observer) {
                    observers.remove(i);
                }
            }
        }

        @Override
        public void addObserver(ThemeObserver observer) {
            // A repeat add of the same instance is ignored; the scan still runs to the end to
            // prune cleared references.
            boolean newObs = true;
            WeakReference<ThemeObserver> ref;
            for (int i = observers.size() - 1; i >= 0; --i) {
                ref = observers.get(i);
                if (ref.get() == null) {
                    observers.remove(i);
                } else if (ref.get() == observer) {
                    newObs = false;
                }
            }

            if (newObs) {
                observers.add(new WeakReference<>(observer));
            }
        }
    }
}
