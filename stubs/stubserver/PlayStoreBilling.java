// Stand-in for the Play Store's billing service, which this machine does not have: the service
// that Play Billing 4.0.0 binds to (action com.android.vending.billing.InAppBillingService.BIND in
// the package com.android.vending). It lists the products of its own catalogue file
// (stubs/stubserver/playstore.json, SkuDetails JSON), owns nothing for anyone and takes no payment:
// every purchase ends unpaid. A device that has it makes it resolvable and bindable for that
// intent (under Robolectric: ShadowPackageManager.addResolveInfoForIntent and
// ShadowApplication.setComponentNameAndServiceForBindServiceForIntent).
package stubserver;

import android.os.Binder;
import android.os.Bundle;

import com.google.android.gms.internal.play_billing.zzd;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The billing service's calls as the library's interface names them: zzb/zzc isBillingSupported,
 * zzk/zzl getSkuDetails, zzi/zzj getPurchases, zzh getPurchaseHistory, zzf/zzg getBuyIntent,
 * zzd acknowledge, zza/zze consume, zzm the remaining extra-params call.
 */
public class PlayStoreBilling extends Binder implements zzd {
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    private final File catalogue;

    public PlayStoreBilling(File catalogue) {
        this.catalogue = catalogue;
        attachInterface(this, "com.android.vending.billing.IInAppBillingService");
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    private static Bundle response(int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        bundle.putString("DEBUG_MESSAGE", message);
        return bundle;
    }

    /** The catalogue entries of the asked type whose ids are in the request's ITEM_ID_LIST. */
    private Bundle skuDetails(String type, Bundle request) {
        ArrayList<String> ids = request.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> details = new ArrayList<>();
        try {
            JSONArray products = new JSONArray(new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                if (type.equals(product.optString("type")) && ids != null && ids.contains(product.optString("productId"))) {
                    details.add(product.toString());
                }
            }
        } catch (IOException | JSONException e) {
            return response(6, "catalogue unreadable: " + e.getMessage());
        }
        Bundle bundle = response(OK, "");
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    /** Nobody owns anything here. */
    private static Bundle noPurchases() {
        Bundle bundle = response(OK, "");
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return bundle;
    }

    private static Bundle unpaid() {
        return response(BILLING_UNAVAILABLE, "This store takes no payment: the purchase ends unpaid");
    }

    @Override
    public int zza(int version, String packageName, String purchaseToken) {
        return ITEM_NOT_OWNED;
    }

    @Override
    public int zzb(int version, String packageName, String type) {
        return OK;
    }

    @Override
    public int zzc(int version, String packageName, String type, Bundle extraParams) {
        return OK;
    }

    @Override
    public Bundle zzd(int version, String packageName, String purchaseToken, Bundle extraParams) {
        return response(ITEM_NOT_OWNED, "nothing is owned");
    }

    @Override
    public Bundle zze(int version, String packageName, String purchaseToken, Bundle extraParams) {
        return response(ITEM_NOT_OWNED, "nothing is owned");
    }

    @Override
    public Bundle zzf(int version, String packageName, String sku, String type, String developerPayload) {
        return unpaid();
    }

    @Override
    public Bundle zzg(int version, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return unpaid();
    }

    @Override
    public Bundle zzh(int version, String packageName, String type, String continuationToken, Bundle extraParams) {
        return noPurchases();
    }

    @Override
    public Bundle zzi(int version, String packageName, String type, String continuationToken) {
        return noPurchases();
    }

    @Override
    public Bundle zzj(int version, String packageName, String type, String continuationToken, Bundle extraParams) {
        return noPurchases();
    }

    @Override
    public Bundle zzk(int version, String packageName, String type, Bundle skus) {
        return skuDetails(type, skus);
    }

    @Override
    public Bundle zzl(int version, String packageName, String type, Bundle skus, Bundle extraParams) {
        return skuDetails(type, skus);
    }

    @Override
    public Bundle zzm(int version, String packageName, String type, String sku, Bundle extraParams) {
        return unpaid();
    }
}
