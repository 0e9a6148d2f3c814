/*
 * Declares an empty class with no members and no behavior.
 */
package com.velmeren.Syncronization.Specific.Shipping

class ShippingDetailsExternalSyntheticBackport0
