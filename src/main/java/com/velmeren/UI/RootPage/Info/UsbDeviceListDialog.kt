/*
 * Shows the attached USB devices as a table inside a popup dialog, with one row for each device:
 * name, serial number, vendor id, product id and a type label. invalidateView rebuilds the whole
 * table each time it runs. It runs when the refresh button is pressed, when a USB broadcast
 * arrives, on resume, and every 5 seconds from a runnable on the main looper. onPause stops both
 * the receiver and the timer. Every view field resolves against rootView, so nothing may touch
 * them before onCreateView inflates the layout.
 */
package com.velmeren.UI.RootPage.Info

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.velmeren.R
import com.velmeren.Helpers.DeviceManager
import com.velmeren.Helpers.ICAppearanceManager
import com.velmeren.UI.Shared.Components.PopupFragment
import com.velmeren.isskit.Helpers.BroadcastManager
import com.velmeren.isskit.Helpers.LocalizationManager
import com.velmeren.isskit.Helpers.LogManager
import java.util.Date

class UsbDeviceListDialog : PopupFragment() {
    private lateinit var rootView: View

    /**
     * Each lookup happens on first access against rootView; reading one before onCreateView
     * assigns rootView throws because rootView is lateinit.
     */
    private val tableLayout: TableLayout by lazy { rootView.findViewById(R.id.tableLayout) }
    private val refreshButton: Button by lazy { rootView.findViewById(R.id.btnRefresh) }
    private val lastRefreshTextView: TextView by lazy { rootView.findViewById(R.id.txtLastRefresh) }
    private val noDevicesTextView: TextView by lazy { rootView.findViewById(R.id.txtNoDevices) }

    /**
     * These colours are read once, when the fragment instance is constructed, so a theme change
     * after that is not reflected in rows built later.
     */
    private val headerColor = ICAppearanceManager.colorFromCurrentTheme(com.velmeren.isskit.R.attr.ic_theme_secondary_color)
    private val headerTextColor = ICAppearanceManager.colorFromCurrentTheme(com.velmeren.isskit.R.attr.ic_theme_highlighted_text_color)
    private val diverseBackgroundColor = ICAppearanceManager.colorFromCurrentTheme(com.velmeren.isskit.R.attr.ic_theme_disabled_color)
    /**
     * Resolved on first use. If no context is attached, the cast of null fails with an exception,
     * which the catch in invalidateView logs.
     */
    private val usbManager: UsbManager by lazy { context?.getSystemService(Context.USB_SERVICE) as UsbManager }

    /**
     * Bound to the main looper so the timer's table rebuilds run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        this.isCancelable = true
    }

    /** Receiver for USB connection broadcasts to trigger UI refresh */
    private val usbReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            invalidateView()
        }
    }

    /** Auto-refresh timer */
    private val autoRefreshRunnable: Runnable = object : Runnable {
        override fun run() {
            // If the runnable fires after the fragment stops being resumed, it neither refreshes
            // nor reposts itself, which ends the chain.
            if (isResumed) {
                invalidateView()
                handler.postDelayed(this, AUTO_REFRESH_INTERVAL_MS.toLong())
            }
        }
    }

    override fun setSpecificSize(dialogWindow: Window): Boolean {
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_usb_devices_list, container, false)
        // This is safe only because rootView was assigned on the line above; the lazy button
        // lookup depends on it.
        refreshButton.setOnClickListener { invalidateView() }
        return rootView
    }

    override fun observeBroadcasts(isObserving: Boolean) {
        super.observeBroadcasts(isObserving)
        // The flag from the base class is passed through. Any of these actions, the two standard
        // attach and detach constants or the string actions, triggers a full rebuild.
        BroadcastManager.observeBroadcasts(isObserving, usbReceiver,
            UsbManager.ACTION_USB_DEVICE_ATTACHED,
            UsbManager.ACTION_USB_DEVICE_DETACHED,
            "android.hardware.usb.action.USB_DEVICE_CONNECTED",
            "android.hardware.usb.action.USB_DEVICE_DISCONNECTED",
            "android.hardware.usb.action.USB_DEVICE_READY",
            "android.hardware.usb.action.USB_DEVICE_NOT_READY",
            "android.hardware.usb.action.USB_DEVICE_NOT_FOUND")
    }

    override fun onResume() {
        super.onResume()
        // The table is refreshed at once; the first timer tick follows 5000 ms later, and each
        // tick schedules the next.
        invalidateView()
        // Start auto-refresh
        handler.postDelayed(autoRefreshRunnable, AUTO_REFRESH_INTERVAL_MS.toLong())
    }

    override fun onPause() {
        super.onPause()
        // The receiver is unsubscribed here so broadcasts that arrive while paused do not rebuild
        // the table.
        BroadcastManager.observeBroadcasts(false, usbReceiver)
        // Stop auto-refresh
        handler.removeCallbacks(autoRefreshRunnable)
    }

    private fun invalidateView() {
        try {
            // The device map is read before anything is cleared, so if this call throws, the table
            // keeps its previous rows.
            val deviceList = usbManager.deviceList

            // Clear existing rows
            tableLayout.removeAllViews()
            // The header is always child 0, so device rows start at index 1, which the striping in
            // addDeviceRow relies on.
            addHeaderRow()

            // Update last refresh time
            updateRefreshTime()

            // On an empty list the header is still built, but the whole table is hidden behind the
            // no-devices text.
            if (deviceList.isEmpty()) {
                noDevicesTextView.visibility = View.VISIBLE
                tableLayout.visibility = View.GONE
            } else {
                noDevicesTextView.visibility = View.GONE
                tableLayout.visibility = View.VISIBLE

                // Add device rows
                for ((_, device) in deviceList) {
                    addDeviceRow(device)
                }
            }
        } catch (e: Exception) {
            // Any failure is only logged; rows added before the failure stay on screen.
            LogManager.log("Error refreshing USB device list: " + e.message)
        }
    }

    private fun addHeaderRow() {
        val headerRow = TableRow(activity)
        headerRow.setBackgroundColor(headerColor)

        val headers = arrayOf(
            LocalizationManager.getString(R.string.usb_id_header),
            LocalizationManager.getString(R.string.usb_serial_number_header),
            LocalizationManager.getString(R.string.usb_vendor_id_header),
            LocalizationManager.getString(R.string.usb_product_id_header),
            LocalizationManager.getString(R.string.usb_additional_info_header))

        for (header in headers) {
            // A null localized string throws here, and that exception is caught by invalidateView.
            val textView = createTableCell(header!!)
            textView.setTextColor(headerTextColor)
            textView.setTypeface(null, Typeface.BOLD)
            headerRow.addView(textView)
        }

        tableLayout.addView(headerRow)
    }

    @SuppressLint("HardwareIds")
    private fun addDeviceRow(device: UsbDevice) {
        val row = TableRow(activity)

        // Striped row background for every second row
        if (tableLayout.childCount % 2 == 1){
            row.setBackgroundColor(diverseBackgroundColor)
        }

        // The serial number has two fallbacks: null becomes the localized unknown text, and a
        // SecurityException becomes the not-available text.
        var serialNumber: String?
        // NOTE: Since Android 11 reading the serial number may throw a SecurityException
        try {
            serialNumber = device.serialNumber
            if (serialNumber == null) {
                serialNumber = LocalizationManager.getString(R.string.app_general_unknown)
            }
        } catch (e: SecurityException) {
            serialNumber = LocalizationManager.getString(R.string.not_available_on_android_11)
        }

        val vendorIdHex = DeviceManager.UsbDeviceType.formatDeviceId(device.vendorId)
        val productIdHex = DeviceManager.UsbDeviceType.formatDeviceId(device.productId)
        var deviceType = identifyDeviceType(device)
        // For example, a type label T and product name P become "T - P"; without a product name
        // only the type label is shown.
        if (device.productName != null) {
            deviceType += " - " + device.productName
        }
        
        // The column order must match the header order in addHeaderRow, or values end up under the
        // wrong headings.
        val values = arrayOf(
            device.deviceName!!,
            serialNumber!!,
            vendorIdHex,
            productIdHex,
            deviceType
        )

        for (value in values) {
            row.addView(createTableCell(value!!))
        }

        tableLayout.addView(row)
    }

    private fun createTableCell(textToSet: String): TextView {
        val textView = TextView(activity)
        textView.text = textToSet
        // setPadding takes pixels, so the padding does not scale with screen density; textSize 14f
        // is in scaled pixels.
        textView.setPadding(16, 16, 16, 16)
        textView.textSize = 14f
        return textView
    }

    private fun identifyDeviceType(device: UsbDevice): String {
        val type = DeviceManager.UsbDeviceType.identifyDevice(device.vendorId, device.productId)
        return type.displayName
    }

    private fun updateRefreshTime() {
        val currentTime = DateFormat.format(DATE_FORMAT, Date()).toString()
        // The resource text promises a 5 second refresh, so it must be kept in step with
        // AUTO_REFRESH_INTERVAL_MS.
        val updateTime = LocalizationManager.getString(R.string.last_updated_auto_refreshes_every_5_seconds, currentTime)
        lastRefreshTextView.text = updateTime
    }

    companion object {
        /**
         * 24-hour time with seconds, for example 14:03:07.
         */
        private const val DATE_FORMAT = "HH:mm:ss"
        private const val AUTO_REFRESH_INTERVAL_MS = 5000 // 5 seconds
    }
}
