/*
 * Keeps terminal-related configuration in a singleton object and answers every payment, refund,
 * lookup and action request by passing a new ICException to the given Callback's onError. The one
 * exception is reset, which reports success with null. Every capability flag returns false, and
 * start, stop and the notification methods do nothing. The terminalId setter and addTerminalId
 * keep terminalIdValue and terminalIdsValue consistent, each filling in the other. The nested
 * enums turn string values into states, and their fromValue methods fall back to Unknown for null
 * or unmatched input.
 */
package com.velmeren.Syncronization.Specific.Sumup

import android.content.Context
import com.velmeren.DB.Models.DBOrder
import com.velmeren.DB.Models.DBPayment
import com.velmeren.isskit.Helpers.Callback
import com.velmeren.isskit.Helpers.ICException
import kotlin.jvm.JvmStatic

object SumUpManager {
    const val LOG_PREFIX = "SumUp"

    const val SUMUP_SDK_STATE_KEY = "SUMUP_SDK_STATE_KEY"
    const val SUMUP_CHANGED_SDK_STATE = "SUMUP_CHANGED_SDK_STATE"
    const val SUMUP_TRANSACTION_STATE_KEY = "TRANSACTION_STATE_KEY"
    const val SUMUP_DEVICE_STATE_KEY = "DEVICE_STATE_KEY"
    const val SUMUP_TERMINAL_ID_KEY = "SUMUP_TERMINAL_ID_KEY"
    const val SUMUP_POS_ID_KEY = "POS_ID_KEY"
    const val SUMUP_SHOUD_REQUEST_FISCALIZATION_INFO_KEY = "SUMUP_SHOUD_REQUEST_FISCALIZATION_INFO_KEY"
    const val SUMUP_SOFTWARE_ID_KEY = "SUMUP_SOFTWARE_ID_KEY"
    const val SUMUP_SKIP_SIGNIN_KEY = "SUMUP_SKIP_SIGNIN_KEY"
    const val SUMUP_SKIP_REWARD_NOTIFICATION_KEY = "SUMUP_SKIP_REWARD_NOTIFICATION_KEY"
    const val SUMUP_CHANGED_TRANSACTION_STATE = "SUMUP_CHANGED_TRANSACTION_STATE"
    const val SUMUP_CHANGED_DEVICE_STATE = "SUMUP_CHANGED_DEVICE_STATE"
    const val SUMUP_TERMINAL_IDS_KEY = "SUMUP_TERMINAL_IDS_KEY"
    const val SUMUP_CHANGED_TERMINAL_IDS = "SUMUP_CHANGED_TERMINAL_IDS"
    const val SUMUP_GETTING_CHECKOUT_NOT_SUPPORTED = "SUMUP_GETTING_CHECKOUT_NOT_SUPPORTED"
    const val SUMUP_CHECKOUT_FOUND_NOT_SUCCESSFUL = "SUMUP_CHECKOUT_FOUND_NOT_SUCCESSFUL"
    /**
     * Unlike the other constants, this value is a lowercase literal rather than the constant's own
     * name.
     */
    const val SUMUP_CHECKOUT_NOT_FOUND = "not_found"
    const val SUMUP_AVAILABLE_UNMATCHED_DISCOUNTS = "SUMUP_AVAILABLE_UNMATCHED_DISCOUNTS"
    const val SUMUP_SELECTED_DISCOUNT_DID_ARRIVE = "SUMUP_SELECTED_DISCOUNT_DID_ARRIVE"
    const val SUMUP_SELECTED_UNMATCHED_DISCOUNT_NAME = "SUMUP_SELECTED_UNMATCHED_DISCOUNT_NAME"
    const val SUMUP_SELECTED_UNMATCHED_DISCOUNT_ID = "SUMUP_SELECTED_UNMATCHED_DISCOUNT_ID"
    const val SUMUP_SELECTED_UNMATCHED_DISCOUNT_DID_ARRIVE =
        "SUMUP_SELECTED_UNMATCHED_DISCOUNT_DID_ARRIVE"
    const val SUMUP_CUSTOMER_INFO_DID_ARRIVE = "SUMUP_CUSTOMER_INFO_DID_ARRIVE"
    /**
     * Backing field for terminalId, written by both the terminalId setter and addTerminalId.
     */
    private var terminalIdValue: String? = null
    private var posIdValue: String? = null
    private var softwareIdValue: String? = null
    @JvmStatic
    var deviceState: DeviceState = DeviceState.Unknown
    /**
     * Only getsTransactionState reads this, and nothing here assigns it, so it stays Unknown.
     */
    private var transactionState: TransactionState = TransactionState.Unknown
    private var skipSignIn = false
    private var skipRewardNotification = false
    private var shouldRequestFiscalizationInfo = false
    /**
     * Holds terminal ids in first-insertion order with no duplicates and no empty strings, because
     * both writers check for those cases; only clearTerminalIds removes entries.
     */
    private var terminalIdsValue: MutableList<String> = ArrayList()
    private var lastSelectedDiscountNameValue: String? = null

    @JvmStatic
    val fullSecretKey: String
        get() = ""
    @JvmStatic
    val baseUrl: String
        get() = ""

    @JvmStatic
    var terminalId: String?
        get() = terminalIdValue
        set(value) {
            terminalIdValue = value

            // A null or empty value clears the current id but leaves the list alone. For example,
            // setting "A" and then "B" gives the list [A, B] with current id B, and setting "A"
            // again adds no duplicate.
            if (!value.isNullOrEmpty() && !terminalIdsValue.contains(value)) {
                terminalIdsValue.add(value)
            }
        }

    @JvmStatic
    var posId: String?
        get() = posIdValue
        set(value) {
            posIdValue = value
        }

    @JvmStatic
    var softwareId: String?
        get() = softwareIdValue
        set(value) {
            softwareIdValue = value
        }

    @JvmStatic
    val terminalIds: List<String>
        get() = terminalIdsValue.toList()

    @JvmStatic
    val lastSelectedDiscountName: String?
        get() = lastSelectedDiscountNameValue

    @JvmStatic
    val isPaymentProvider: Boolean
        get() = false

    @JvmStatic
    val isDeviceAvailable: Boolean
        get() = false

    @JvmStatic
    val isManualPaymentAvailable: Boolean
        get() = false

    @JvmStatic
    val isLoyaltyProvider: Boolean
        get() = false

    @JvmStatic
    val isSumUpConfiguration: Boolean
        get() = false

    @JvmStatic
    val isAvailable: Boolean
        get() = false

    @JvmStatic
    val isSumupDevice: Boolean
        get() = false

    @JvmStatic
    val isCustomerTerminalConnected: Boolean
        get() = false

    @JvmStatic
    fun start(context: Context) {
        // no-op for kitchen display
    }

    @JvmStatic
    fun stop() {
        // no-op for kitchen display
    }

    @JvmStatic
    fun clearTerminalIds() {
        // The current terminalIdValue is kept, so afterwards terminalId can name an id that is no
        // longer in terminalIds.
        terminalIdsValue.clear()
    }

    @JvmStatic
    fun addTerminalId(terminalId: String) {
        if (terminalId.isNotEmpty() && !terminalIdsValue.contains(terminalId)) {
            terminalIdsValue.add(terminalId)
            // Only a new id added while no current id is set becomes current. Starting empty,
            // adding "A" makes A current, and then adding "B" leaves A current.
            if (terminalIdValue.isNullOrEmpty()) {
                terminalIdValue = terminalId
            }
        }
    }

    @JvmStatic
    fun shouldSkipSignIn(): Boolean {
        return skipSignIn
    }

    @JvmStatic
    fun setShouldSkipSignIn(skipSighIn: Boolean) {
        skipSignIn = skipSighIn
    }

    @JvmStatic
    fun shouldSkipRewardNotification(): Boolean {
        return skipRewardNotification
    }

    @JvmStatic
    fun setShouldSkipRewardNotification(skipRewardNotification: Boolean) {
        this.skipRewardNotification = skipRewardNotification
    }

    @JvmStatic
    fun shouldRequestFiscalizationInfo(): Boolean {
        return false
    }

    @JvmStatic
    fun setShouldRequestFiscalizationInfo(shouldRequestFiscalizationInfo: Boolean) {
        this.shouldRequestFiscalizationInfo = shouldRequestFiscalizationInfo
    }

    @JvmStatic
    fun getsTransactionState(): TransactionState {
        return transactionState
    }

    @JvmStatic
    fun setLastSelectedDiscountName(discountName: String?) {
        lastSelectedDiscountNameValue = discountName
    }

    @JvmStatic
    fun broadcastDiscountIfMatched(externalId: String) {
        // no-op for kitchen display
    }

    @JvmStatic
    fun startTransaction(transactionData: ObjectsMap, callback: Callback<Map<String, Any?>>) {
        // The error is delivered synchronously, before this method returns, on the caller's
        // thread.
        callback.onError(unsupportedException())
    }

    @JvmStatic
    fun findTransaction(posCheckoutId: String, callback: Callback<Map<String, Any?>>) {
        callback.onError(unsupportedException())
    }

    @JvmStatic
    @JvmOverloads
    fun refund(
        payments: List<DBPayment>,
        callback: Callback<Map<DBPayment, Any?>>,
        paymentResultMap: Map<DBPayment, Any?> = HashMap()
    ) {
        callback.onError(unsupportedException())
    }

    @JvmStatic
    fun refund(amountInCents: Long, originalCheckoutId: String, callback: Callback<ObjectsMap>) {
        callback.onError(unsupportedException())
    }

    @JvmStatic
    fun cancelTransaction(checkoutId: Any, callback: Callback<Any>) {
        callback.onError(unsupportedException())
    }

    @JvmStatic
    fun cancelCurrentTransaction() {
        // no-op for kitchen display
    }

    @JvmStatic
    fun skipWaitingForUserAction(callback: Callback<Any>) {
        callback.onError(unsupportedException())
    }

    @JvmStatic
    fun runAction(action: ActionRequest, callback: Callback<Any>) {
        callback.onError(unsupportedException())
    }

    @JvmStatic
    fun reconnect() {
        // no-op for kitchen display
    }

    @JvmStatic
    fun reset(callback: Callback<Any>) {
        // Unlike the other callback methods, this one takes the success path, so callers'
        // post-reset logic still runs.
        callback.onSuccess(null)
    }

    @JvmStatic
    fun requestFiscalizationInfoFor(
        checkourReference: String,
        order: DBOrder,
        callback: Callback<Any>
    ) {
        callback.onError(unsupportedException())
    }

    @JvmStatic
    fun updateLineItems(order: DBOrder) {
        // no-op for kitchen display
    }

    @JvmStatic
    fun sendPosOrderCompleteNotification(posCheckoutId: String) {
        // no-op for kitchen display
    }

    /**
     * Builds a fresh exception on every call, always with the same message.
     */
    private fun unsupportedException(): ICException {
        return ICException("SumUp is not available for kitchenDisplay")
    }

    // region Enums

    enum class SDKState {
        Online,
        Unavailable,
        Unknown;

        fun isConnected(): Boolean {
            return this == Online
        }

        companion object {
            @JvmStatic
            fun fromValue(sdkStateName: String?): SDKState {
                // Matches the constant's name exactly and with case sensitivity, so "Online" gives
                // Online but "ONLINE" or null gives Unknown.
                return values().find { it.name == sdkStateName } ?: Unknown
            }
        }
    }

    /**
     * No constant passes messageId, so it is null for all of them.
     */
    enum class DeviceState(val value: String, val messageId: Int? = null) {
        Idle("IDLE"),
        CheckingIn("CHECKING_IN"),
        SelectingDiscount("SELECTING_DISCOUNT"),
        AwaitingPayment("AWAITING_PAYMENT"),
        AwaitingCheckout(
            "AWAITING_CHECKOUT"
        ),
        Unknown("UNKNOWN");

        fun preventsCheckout(): Boolean {
            // SelectingDiscount both blocks checkout here and counts as ready in readyForUpdate.
            return this == CheckingIn || this == SelectingDiscount
        }

        fun readyForUpdate(): Boolean {
            // AwaitingPayment, CheckingIn and Unknown return false.
            return this == AwaitingCheckout || this == SelectingDiscount || this == Idle
        }

        companion object {
            @JvmStatic
            fun fromValue(value: String?): DeviceState {
                // Matches on value, not on the name, so "AWAITING_PAYMENT" gives AwaitingPayment,
                // while "AwaitingPayment" or null gives Unknown.
                return values().find { it.value == value } ?: Unknown
            }
        }
    }

    /**
     * No constant passes description, so it is null for all of them.
     */
    enum class TransactionState(val value: String, val description: Int? = null) {
        CanceledByCustomer("CANCELED_BY_CUSTOMER"),
        CanceledByPos("CANCELED_BY_POS"),
        DuplicateCheckoutId("DUPLICATE_POS_CHECKOUT_ID"),
        CustomerOrDiscountMismatch("CUSTOMER_OR_DISCOUNT_MISMATCH"),
        Started("TRANSACTION_STARTED"),
        Successful("SUCCESSFUL"),
        ScreenTips("SCREEN_TIPS"),
        Error("ERROR"),
        PendingOfflineSelection("PENDING_OFFLINE_SELECTION"),
        Deferred("DEFERRED"),
        Unknown("UNKNOWN");

        fun isCanceled(): Boolean {
            return this == CanceledByCustomer || this == CanceledByPos
        }

        fun isStarted(): Boolean {
            // A duplicate checkout id is treated as a transaction that has already started.
            return this == Started || this == DuplicateCheckoutId
        }

        companion object {
            @JvmStatic
            fun fromValue(value: String?): TransactionState {
                // Matches on value, for example "DUPLICATE_POS_CHECKOUT_ID" gives
                // DuplicateCheckoutId; anything unmatched, including null, gives Unknown.
                return values().find { it.value == value } ?: Unknown
            }
        }
    }

    /**
     * Each constant carries the action string for a request; runAction rejects every one of them
     * without reading it.
     */
    enum class ActionRequest(val action: String) {
        Skip("pay_skip_user_action"),
        GetState("get_state"),
        AcceptDeferredTransaction("accept_deferred_transaction"),
        DeclineDeferredTransaction("decline_deferred_transaction");
    }

    // endregion

    open class ObjectsMap : HashMap<String?, Any?>() {
        /**
         * Each override here only forwards to HashMap, so lookups, defaults and removal, including
         * with a null key, behave exactly like a plain HashMap.
         */
        override fun containsKey(key: String?): Boolean {
            return super.containsKey(key)
        }

        override fun get(key: String?): Any? {
            return super.get(key)
        }

        override fun getOrDefault(key: String?, defaultValue: Any?): Any? {
            return super.getOrDefault(key, defaultValue)
        }

        override fun remove(key: String?): Any? {
            return super.remove(key)
        }

        override fun remove(key: String?, value: Any?): Boolean {
            return super.remove(key, value)
        }
    }
}
