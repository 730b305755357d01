package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.syneno.bean.BitmapBean;
import com.syneno.function.share.ui.ShareImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The apps that can receive photos or videos (from the system's ACTION_SEND handlers) and the
 * intents that send to one of them or, through the "more" item, to the system share sheet.
 */
public final class ShareHelper {

    /** Apps put first when installed. */
    private static final List<String> RECOMMENDED = Arrays.asList("com.instagram.android", "com.facebook.katana",
            "com.whatsapp", "com.facebook.orca", "com.twitter.android", "com.snapchat.android");

    private ShareHelper() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /**
     * Targets for a gallery selection: the send-multiple handlers when more than one item is
     * shared (hidden items included in the count), else the send handlers; images only.
     */
    public static List<ShareImageItem.ShareItemInfo> getShareItems(Context context, int selectCount, int hiddenCount) {
        String action = selectCount + hiddenCount > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND;
        return queryTargets(context, action, "image/*");
    }

    public static List<ShareImageItem.ShareItemInfo> buildShareList(Context context, int selectCount, int hiddenCount) {
        return getShareItems(context, selectCount, hiddenCount);
    }

    public static List<ShareImageItem.ShareItemInfo> getShareItems(Context context, boolean isVideo) {
        return queryTargets(context, Intent.ACTION_SEND, isVideo ? "video/*" : "image/*");
    }

    /**
     * The send targets with the recommended apps first; type 1 is video. The flags ask to keep
     * only recommended apps and to skip apps that cannot take the other media type.
     */
    public static List<ShareImageItem.ShareItemInfo> getRecommendedItems(Context context, int type, boolean recommendedFirst, boolean videoCapable) {
        List<ShareImageItem.ShareItemInfo> all = queryTargets(context, Intent.ACTION_SEND, type == 1 || videoCapable ? "video/*" : "image/*");
        if (!recommendedFirst) return all;
        List<ShareImageItem.ShareItemInfo> result = new ArrayList<>();
        for (String pkg : RECOMMENDED) {
            for (ShareImageItem.ShareItemInfo info : all) {
                if (pkg.equals(info.getId())) result.add(info);
            }
        }
        for (ShareImageItem.ShareItemInfo info : all) {
            if (!result.contains(info)) result.add(info);
        }
        return result;
    }

    /** The entry that opens the system share sheet: no package, no activity. */
    public static ShareImageItem.ShareItemInfo getMoreItem(Context context) {
        return new ShareImageItem.ShareItemInfo(null, null,
                context.getResources().getDrawable(android.R.drawable.ic_menu_share, context.getTheme()),
                context.getString(com.kooky.R.string.more));
    }

    private static List<ShareImageItem.ShareItemInfo> queryTargets(Context context, String action, String type) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(action);
        intent.setType(type);
        List<ShareImageItem.ShareItemInfo> items = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            if (info.activityInfo == null || context.getPackageName().equals(info.activityInfo.packageName)) continue;
            items.add(new ShareImageItem.ShareItemInfo(info.activityInfo.packageName, info.activityInfo.name,
                    info.loadIcon(pm), String.valueOf(info.loadLabel(pm))));
        }
        return items;
    }

    /**
     * Sends the uris to one app (its activity when known), or to the system share sheet when the
     * package is null. False when there is nothing to send or no app took it.
     */
    public static boolean shareToApp(Context context, String packageName, String activityName, ArrayList<Uri> uris, int visibleCount, int hiddenCount) {
        if (uris == null || uris.isEmpty()) return false;
        Intent intent;
        if (uris.size() > 1) {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        intent.setType(typeOf(context, uris.get(0)));
        return send(context, intent, packageName, activityName);
    }

    public static boolean shareTo(Activity activity, String packageName, String activityName, ArrayList<Uri> uris, int visibleCount, int hiddenCount) {
        return shareToApp(activity, packageName, activityName, uris, visibleCount, hiddenCount);
    }

    /** Sends one saved result (its uri) to an app. */
    public static boolean shareToApp(Context context, String packageName, String activityName, BitmapBean bean) {
        if (bean == null || bean.uri == null) return false;
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(bean.uri);
        return shareToApp(context, packageName, activityName, uris, 1, 0);
    }

    public static boolean shareToPackage(Activity activity, String packageName, String activityName, String path, boolean isVideo) {
        if (path == null) return false;
        return shareToPackage(activity, packageName, activityName, Uri.fromFile(new File(path)), isVideo);
    }

    public static boolean shareToPackage(Activity activity, String packageName, String activityName, Uri uri, boolean isVideo) {
        if (uri == null) return false;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(isVideo ? "video/*" : "image/*");
        return send(activity, intent, packageName, activityName);
    }

    private static String typeOf(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        return type != null && type.startsWith("video/") ? "video/*" : "image/*";
    }

    private static boolean send(Context context, Intent intent, String packageName, String activityName) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent launch;
        if (packageName == null) {
            launch = Intent.createChooser(intent, null);
        } else {
            if (activityName != null) {
                intent.setComponent(new ComponentName(packageName, activityName));
            } else {
                intent.setPackage(packageName);
            }
            launch = intent;
        }
        if (!(context instanceof Activity)) launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(launch);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
