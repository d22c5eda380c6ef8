/*
 * Mutable address record whose fields all have defaults, so it can be built empty and filled in
 * later.
 */
package net.prilevel.app.entry.commerce

import java.io.Serializable

/**
 * Implements Serializable for Java serialization; the billing and default flags are Int values,
 * not Boolean.
 */
data class AddressInfoEntity(
    var addressId: String = "",
    var zipCode: String = "",
    var state: String = "",
    var city: String = "",
    var streetAddress: String = "",
    var houseNumber: String = "",
    var pointReference: String = "",
    var complement: String = "",
    var district: String = "",
    var consigneeEmail: String = "",
    var consigneePhone: String = "",
    var isBillingAddress: Int = 1,
    var isDefault: Int = 0
) : Serializable
