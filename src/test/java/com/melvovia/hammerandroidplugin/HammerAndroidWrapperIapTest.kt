/*
 * Checks how the purchase plug-in turns billing results into engine messages, each logged as an
 * object name, a method name and a JSON payload and read back from Robolectric's log. Purchases
 * are built from the billing library's own purchase JSON. Product details are either never
 * answered, which gives "unknown" prices, or supplied by a mocked BillingClient set into the
 * plug-in's private field by reflection, which answers queries in order. The cases cover
 * purchased, pending, multi-product and unspecified purchases, failure codes, and prices from
 * one-time and subscription offers.
 */
package com.melvovia.hammerandroidplugin

import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentMatchers.any
import org.mockito.Mockito.doAnswer
import org.mockito.Mockito.mock
import org.mockito.Mockito.`when`
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class HammerAndroidWrapperIapTest {
    /**
     * Reflection lets the tests compare the client instance and replace it with a double.
     */
    private val clientField = HammerAndroidWrapperIap::class.java.getDeclaredField("billingClient")
        .apply { isAccessible = true }

    /** The engine's messages, each as [object, method, JSON]. */
    private fun engineMessages(): List<List<String>> {
        // Messages are posted to the main looper, so it is idled first; limit 3 keeps any spaces
        // inside the JSON in the third part.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowLog.getLogsForTag("UnityPlayer").map { it.msg.split(" ", limit = 3) }
    }

    /**
     * The debug message carries the code, e.g. "debug 1" for USER_CANCELED, so failure tests can
     * check errorDescription.
     */
    private fun result(code: Int) =
        BillingResult.newBuilder().setResponseCode(code).setDebugMessage("debug $code").build()

    /** Play Billing's purchase JSON: purchaseState 0 is PURCHASED, 4 PENDING. */
    private fun purchase(state: Int, vararg products: String) = Purchase(
        JSONObject().put("orderId", "GPA.1").put("productIds", JSONArray(products.toList()))
            .put("purchaseTime", 0).put("purchaseState", state).put("purchaseToken", "token-1")
            .put("quantity", 1).toString(),
        "signature-1"
    )

    /** The plug-in with its billing client already connected, as initializePlugin leaves it. */
    private fun connectedPlugin(): HammerAndroidWrapperIap =
        HammerAndroidWrapperIap.getInstance().apply { initializePlugin(RuntimeEnvironment.getApplication()) }

    @Test
    fun initializePluginKeepsOneClientAndTheUnpaidAnswerSendsNothing() {
        val plugin = HammerAndroidWrapperIap.getInstance()
        plugin.initializePlugin(RuntimeEnvironment.getApplication())
        val client = clientField.get(plugin)
        // A second initialization must reuse the first client rather than build another.
        plugin.initializePlugin(RuntimeEnvironment.getApplication())

        assertNotNull(client)
        assertSame(client, clientField.get(HammerAndroidWrapperIap.getInstance()))
        // Initialization alone leaves no message for the engine.
        assertTrue(engineMessages().isEmpty())
    }

    @Test
    fun purchasedAndPendingAreReportedWithUnknownPricesWhenDetailsAreMissing() {
        // The connected client gives no product details here, so both purchases are still
        // reported, with prices "unknown".
        connectedPlugin().onPurchasesUpdated(
            result(BillingResponseCode.OK), listOf(purchase(0, "gems"), purchase(4, "coins"))
        )

        val messages = engineMessages()
        assertEquals(listOf("OnPurchaseSuccess", "OnPurchasePending"), messages.map { it[1] })
        assertTrue(messages.all { it[0] == "HammerPurchaseListener" })
        val success = JSONObject(messages[0][2])
        assertEquals("gems", success.getString("productId"))
        assertEquals("GPA.1", success.getString("transactionId"))
        assertEquals("token-1", success.getString("purchaseToken"))
        // purchaseTime 0 is the epoch, written in UTC with an explicit +0000 offset.
        assertEquals("1970-01-01 00:00:00 +0000", success.getString("transactionDate"))
        assertEquals(1, success.getInt("quantity"))
        assertEquals("PURCHASED", success.getString("purchaseState"))
        assertEquals("signature-1", success.getString("signature"))
        // originalJson holds the purchase's JSON as received, product list included.
        assertEquals("gems", JSONObject(success.getString("originalJson")).getJSONArray("productIds")[0])
        for (key in listOf("price", "currency", "priceMicros")) {
            assertEquals("unknown", success.getString(key))
        }
        // _reason says why the price fields are "unknown".
        assertEquals("missingProductDetails", success.getString("_reason"))
        assertEquals("PENDING", JSONObject(messages[1][2]).getString("purchaseState"))
    }

    @Test
    fun aPurchaseOfSeveralProductsIsReportedOncePerProductWithOneToken() {
        // One purchase of two products gives two messages in product order, both carrying the same
        // purchase token.
        connectedPlugin().onPurchasesUpdated(result(BillingResponseCode.OK), listOf(purchase(0, "gems", "coins")))

        val reports = engineMessages().map { JSONObject(it[2]) }
        assertEquals(listOf("gems", "coins"), reports.map { it.getString("productId") })
        assertEquals(listOf("token-1", "token-1"), reports.map { it.getString("purchaseToken") })
    }

    @Test
    fun anotherPurchaseStateSendsNothing() {
        // The library's own JSON parsing yields only PURCHASED or PENDING, so a double plays it.
        val unspecified = mock(Purchase::class.java)
        `when`(unspecified.purchaseState).thenReturn(Purchase.PurchaseState.UNSPECIFIED_STATE)
        `when`(unspecified.products).thenReturn(listOf("gems"))
        connectedPlugin().onPurchasesUpdated(result(BillingResponseCode.OK), listOf(unspecified))

        // Only PURCHASED and PENDING purchases produce a message.
        assertTrue(engineMessages().isEmpty())
    }

    @Test
    fun failuresReportCodeExplanationAndFirstProduct() {
        val plugin = connectedPlugin()
        // Three failure shapes: a non-OK code with purchases, OK with a null list, and the
        // unlisted code 99 with an empty list.
        plugin.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), listOf(purchase(0, "gems", "coins")))
        plugin.onPurchasesUpdated(result(BillingResponseCode.OK), null)
        plugin.onPurchasesUpdated(result(99), emptyList())

        val messages = engineMessages()
        assertEquals(listOf("OnPurchaseFailure", "OnPurchaseFailure", "OnPurchaseFailure"), messages.map { it[1] })
        val (canceled, okWithoutList, unlisted) = messages.map { JSONObject(it[2]) }
        assertEquals(BillingResponseCode.USER_CANCELED, canceled.getInt("errorCode"))
        assertEquals("debug 1", canceled.getString("errorDescription"))
        assertEquals("User canceled the purchase.", canceled.getString("errorCodeExplanation"))
        // productId is the first product of the first purchase; with no purchases it is "unknown".
        assertEquals("gems", canceled.getString("productId"))
        // OK without a purchase list is still a failure, explained by the OK code's own text.
        assertEquals("Success.", okWithoutList.getString("errorCodeExplanation"))
        assertEquals("unknown", okWithoutList.getString("productId"))
        // A code the plug-in has no text for is explained as "Unknown error.".
        assertEquals("Unknown error.", unlisted.getString("errorCodeExplanation"))
    }

    /** Product details in Play Billing's JSON, built as the billing library builds them. */
    private fun details(json: JSONObject): ProductDetails =
        ProductDetails::class.java.getDeclaredConstructor(String::class.java)
            .apply { isAccessible = true }
            .newInstance(json.put("productId", "gems").put("title", "Gems").toString())

    /**
     * The plug-in on a billing-service double that answers its product detail queries in order
     * (the INAPP query first, then SUBS), and reports one purchase of "gems".
     */
    private fun reportWithDetails(vararg answers: List<ProductDetails>): JSONObject {
        val client = mock(BillingClient::class.java)
        // Each query takes the next answer; an extra query would find the deque empty and throw.
        val pending = ArrayDeque(answers.toList())
        doAnswer {
            it.getArgument<ProductDetailsResponseListener>(1)
                .onProductDetailsResponse(result(BillingResponseCode.OK), pending.removeFirst())
        }.`when`(client).queryProductDetailsAsync(any(), any())
        // A fresh instance keeps the double away from the shared instance that other tests use.
        val plugin = HammerAndroidWrapperIap()
        clientField.set(plugin, client)
        // Earlier tests leave messages in the log, so it is reset for single() to see only this
        // report.
        ShadowLog.reset()

        plugin.onPurchasesUpdated(result(BillingResponseCode.OK), listOf(purchase(0, "gems")))

        // An answer left over means the plug-in made fewer queries than expected.
        assertTrue(pending.isEmpty())
        return JSONObject(engineMessages().single()[2])
    }

    @Test
    fun pricesComeFromOneTimeOrFirstSubscriptionPhaseElseMissingOffer() {
        // One answer only: the INAPP query finds the product, so no SUBS query is made.
        val oneTime = reportWithDetails(listOf(details(JSONObject().put("type", "inapp")
            .put("oneTimePurchaseOfferDetails", JSONObject().put("priceAmountMicros", 1990000)
                .put("priceCurrencyCode", "USD").put("formattedPrice", "$1.99")))))
        assertEquals("Gems", oneTime.getString("productName"))
        assertEquals("$1.99", oneTime.getString("price"))
        assertEquals("USD", oneTime.getString("currency"))
        assertEquals(1990000L, oneTime.getLong("priceMicros"))
        // _type records which offer the price came from.
        assertEquals("oneTime", oneTime.getString("_type"))

        val phase = { micros: Int, price: String ->
            JSONObject().put("priceAmountMicros", micros).put("priceCurrencyCode", "EUR")
                .put("formattedPrice", price).put("billingPeriod", "P1M").put("recurrenceMode", 1)
        }
        // The empty INAPP answer makes the plug-in ask SUBS; the price then comes from the first
        // pricing phase, 990000 micros (€0.99), not the second (€4.99).
        val subscription = reportWithDetails(emptyList(), listOf(details(JSONObject().put("type", "subs")
            .put("subscriptionOfferDetails", JSONArray().put(JSONObject().put("offerIdToken", "offer")
                .put("basePlanId", "monthly").put("offerTags", JSONArray())
                .put("pricingPhases", JSONArray().put(phase(990000, "€0.99")).put(phase(4990000, "€4.99"))))))))
        assertEquals("€0.99", subscription.getString("price"))
        assertEquals("EUR", subscription.getString("currency"))
        assertEquals(990000L, subscription.getLong("priceMicros"))
        assertEquals("subs", subscription.getString("_type"))

        // Details with no offer of either kind give "unknown" prices, _reason
        // "missingOfferDetails" and no _type.
        val offerless = reportWithDetails(listOf(details(JSONObject().put("type", "inapp"))))
        assertEquals("unknown", offerless.getString("price"))
        assertEquals("missingOfferDetails", offerless.getString("_reason"))
        assertFalse(offerless.has("_type"))
    }
}
