/*
 * Wraps Google Play Billing and reports each purchase to Unity as a JSON string. getInstance
 * returns one shared object. Its initializePlugin builds the BillingClient once and connects; on
 * success it looks up already-owned one-time and subscription purchases and caches their
 * ProductDetails in productDetailsMap. Purchase updates arrive in onPurchasesUpdated, which
 * fetches details for each product, trying one-time first and then subscription. processPurchase
 * then builds the payload, and sendPurchaseResultToUnity delivers it by reflection. A failed
 * update goes through handlePurchaseError with a readable description of the response code.
 */
package com.melvovia.hammerandroidplugin;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class HammerAndroidWrapperIap implements PurchasesUpdatedListener {

    private static final String TAG = "HammerAndroidWrapperIap";

    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static HammerAndroidWrapperIap instance;
    private BillingClient billingClient;
    /**
     * Keyed by product ID alone, not by type. Filled only by queryProductDetails and read by
     * onPurchasesUpdated and processPurchase; a later fetch for the same ID replaces the earlier
     * entry.
     */
    private final Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    /**
     * Gates logDebug. It starts false, so the debug messages below are written only once it is set
     * true.
     */
    private boolean IsDebug = false;

    public static HammerAndroidWrapperIap getInstance(){
        if (instance == null)
        {
            instance = new HammerAndroidWrapperIap();
        }
        return instance;
    }

    /**
     * The client is built only on the first call, but startConnection runs on every call, so
     * calling again reconnects the existing client. Pending purchases are enabled for one-time
     * products, which is why processPurchase also handles the PENDING state.
     */
    public void initializePlugin(Context context) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
            logDebug("initializePlugin: BillingClient initialized.");
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful setup goes on to query owned purchases, once per product type.
                // A failed setup does nothing further here.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    logDebug("BillingClient setup finished.");
                    queryAvailableProducts(BillingClient.ProductType.INAPP);
                    queryAvailableProducts(BillingClient.ProductType.SUBS);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing reconnects here; a new connection needs another initializePlugin call.
                logDebug("Billing service disconnected.");
            }
        });
    }

    /**
     * Lists the user's current purchases of the given type, not the store catalogue, and fetches
     * details only for the products in those purchases. An empty purchase list fetches nothing.
     */
    private void queryAvailableProducts(String productType) {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();

        billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : purchases) {
                    // The completion is empty because this fetch only fills productDetailsMap. A
                    // purchase holding several products sends one request covering all of them.
                    queryProductDetails(purchase.getProducts(), productType, () -> {
                    });
                }
            } else {
                logDebug("Failed to query purchases: " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Sends one request for all the given IDs under a single type and stores each returned entry
     * in productDetailsMap. onComplete runs once the answer arrives, whether it succeeded or
     * failed, which lets callers chain a fallback lookup; pass null for none.
     */
    private void queryProductDetails(List<String> productIds, String productType, Runnable onComplete) {
        logDebug("Requesting ProductDetails for productType: " + productType + ", IDs: " + productIds);

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : productIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // An OK result with an empty list means none of the IDs exists under this type,
                // for example a subscription ID asked for as INAPP.
                if (productDetailsList.isEmpty()) {
                    logDebug("No productDetails returned for productType: " + productType + " with IDs: " + productIds);
                }

                for (ProductDetails productDetails : productDetailsList) {
                    productDetailsMap.put(productDetails.getProductId(), productDetails);
                    logDebug("Product details fetched successfully for type : " + productType + ", product : " + productDetails.getProductId() + "." );
                    logDebug("queryProductDetails: " + productDetails);
                }
            } else {
                logDebug("Failed to fetch product details for " + productType+ ": " + billingResult.getDebugMessage());
            }
            if (onComplete != null) {
                onComplete.run();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        logDebug("onPurchasesUpdated: BillingResult received with response code: " + billingResult.getResponseCode());

        // A null purchase list counts as a failure even when the code is OK, and goes to
        // handlePurchaseError.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Each product in a purchase is handled on its own, so a purchase with two
                // products gives two Unity messages carrying the same purchase token.
                for (String productId : purchase.getProducts()) {
                    // Try the product as a one-time product first, then fall back to subscriptions.
                    queryProductDetails(Collections.singletonList(productId), BillingClient.ProductType.INAPP, () -> {
                        // The map is not split by type, so an entry cached earlier under either
                        // type is found here and reported under its own type.
                        ProductDetails productDetails = productDetailsMap.get(productId);
                        if (productDetails != null) {
                            processPurchase(purchase, productId, productDetails.getProductType());
                        } else {
                            // The subscription lookup starts only after the INAPP request has
                            // answered, so the two requests for one product never overlap.
                            queryProductDetails(Collections.singletonList(productId), BillingClient.ProductType.SUBS, () -> {
                                ProductDetails productDetailsSubs = productDetailsMap.get(productId);
                                if (productDetailsSubs != null) {
                                    processPurchase(purchase, productId, BillingClient.ProductType.SUBS);
                                } else {
                                    logDebug("ProductDetails not found for productId: " + productId + " in both INAPP and SUBS");
                                    // Still reported to Unity. With no cached entry,
                                    // processPurchase fills the price fields with unknown and sets
                                    // _reason to missingProductDetails.
                                    processPurchase(purchase, productId, "unknown");
                                }
                            });
                        }
                    });
                }
            }
        } else {
            handlePurchaseError(purchases, billingResult);
        }
    }

    /**
     * Only the PURCHASED and PENDING states produce a message; any other state returns without
     * output. An exception while building the JSON is logged and that message is dropped.
     */
    private void processPurchase(Purchase purchase, String productId, String productType) {
        try {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    || purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                JSONObject jo = new JSONObject();
                ProductDetails productDetails = productDetailsMap.get(productId);

                // Example: a purchase time of 0 ms becomes "1970-01-01 00:00:00 +0000".
                String purchaseTime = formatPurchaseTime(purchase.getPurchaseTime());
                String purchaseState = (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) ? "PURCHASED" : "PENDING";

                jo.put("productId", productId);
                // A null order ID is sent as an empty string, so the key is always present.
                jo.put("transactionId", purchase.getOrderId() != null ? purchase.getOrderId() : "");
                jo.put("purchaseToken", purchase.getPurchaseToken());
                jo.put("transactionDate", purchaseTime);
                jo.put("quantity", purchase.getQuantity());
                jo.put("purchaseState", purchaseState);
                jo.put("originalJson", purchase.getOriginalJson());
                jo.put("signature", purchase.getSignature());

                if (productDetails != null) {
                    jo.put("productName", productDetails.getTitle());

                    // The subscription price comes from the first offer and its first pricing
                    // phase only; for an offer that opens with a trial, this is the trial phase.
                    if (BillingClient.ProductType.SUBS.equals(productType) && productDetails.getSubscriptionOfferDetails() != null) {
                        ProductDetails.SubscriptionOfferDetails offerDetails = productDetails.getSubscriptionOfferDetails().get(0);
                        long priceAmountMicros = offerDetails.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();

                        jo.put("price", offerDetails.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                        jo.put("currency", offerDetails.getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
                        // Micros are millionths of the currency unit, so a price of 4.99 arrives
                        // as 4990000.
                        jo.put("priceMicros", priceAmountMicros);
                        jo.put("_type", "subs");
                    } else if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                        long priceAmountMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();

                        jo.put("price", productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                        jo.put("currency", productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                        jo.put("priceMicros", priceAmountMicros);
                        jo.put("_type", "oneTime");
                    } else {
                        jo.put("price", "unknown");
                        jo.put("currency", "unknown");
                        // Here priceMicros is the string unknown rather than a number, so readers
                        // of the JSON must accept both types.
                        jo.put("priceMicros", "unknown");
                        jo.put("_reason", "missingOfferDetails");
                    }
                } else {
                    jo.put("price", "unknown");
                    jo.put("currency", "unknown");
                    jo.put("priceMicros", "unknown");
                    jo.put("_reason", "missingProductDetails");
                }

                String successMessage = jo.toString();
                logDebug("Sending purchase success to Unity: " + successMessage);
                // Both states share the same JSON; only the Unity method name differs.
                sendPurchaseResultToUnity((purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) ? "OnPurchaseSuccess" : "OnPurchasePending", successMessage);
            }
        } catch (Exception e) {
            logDebug("Error constructing purchase details JSON" + e);
        }
    }

    /**
     * Reports only the first product of the first purchase. When there are no purchases or no
     * products, productId stays unknown.
     */
    private void handlePurchaseError(List<Purchase> purchases, BillingResult billingResult) {
        JSONObject errorJo = new JSONObject();
        String productId = "unknown";

        try {
            if (purchases != null && !purchases.isEmpty()) {
                Purchase firstPurchase = purchases.get(0);
                List<String> productIds = firstPurchase.getProducts();
                if (!productIds.isEmpty()) {
                    productId = productIds.get(0);
                }
            }

            errorJo.put("errorDescription", billingResult.getDebugMessage());
            errorJo.put("errorCode", billingResult.getResponseCode());
            errorJo.put("errorCodeExplanation", GetBillingDescription(billingResult));
            errorJo.put("productId", productId);
            String errorMessage = errorJo.toString();
            logDebug("Sending purchase failure to Unity: " + errorMessage);
            sendPurchaseResultToUnity("OnPurchaseFailure", errorMessage);
        } catch (Exception errorEx) {
            logDebug("Error constructing error details JSON" + errorEx);
        }
    }

    /**
     * Resolves UnityPlayer by name at run time. If the class or method is absent, the exception is
     * caught and logged and the message is lost. UnitySendMessage is static, hence the null
     * receiver; the first argument names the Unity object that receives the call.
     */
    private void sendPurchaseResultToUnity(String method, String message) {
        try {
            // UnityPlayer.UnitySendMessage is called via reflection.
            Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Method unitySendMessageMethod = unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            unitySendMessageMethod.invoke(null, "HammerPurchaseListener", method, message);
            logDebug("Message sent to Unity: " + method + " - " + message);
        } catch (Exception e) {
            logDebug("Error sending message to Unity" + e);
        }
    }

    private String formatPurchaseTime(long timeInMillis) {
        Date date = new Date(timeInMillis);
        // A new formatter is made on each call. The Z pattern with the UTC zone always ends in
        // +0000.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(date);
    }

    /**
     * Maps each listed response code to a fixed English text; any other code yields Unknown error.
     */
    private String GetBillingDescription(BillingResult billingResult) {
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "Play Store service is not connected.";
            case BillingClient.BillingResponseCode.OK:
                return "Success.";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "User canceled the purchase.";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "The service is currently unavailable..";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "A user billing error occurred during processing.";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "Requested product is not available for purchase.";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "Invalid arguments provided to the API.";
            case BillingClient.BillingResponseCode.ERROR:
                return "Fatal error during the API action.";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "Item is already owned.";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "Requested action on the item failed since it is not owned by the user.";
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                return "A network error occurred during the operation.";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "Requested feature is not supported by the Play Store on the current device.";
            default:
                return "Unknown error.";
        }
    }

    /**
     * The tag is the class name, and every message is prefixed with " : ".
     */
    private void logDebug(String message) {
        if (IsDebug) {
            Log.d(TAG," : " + message);
        }
    }
}
