package com.syneno.utils

/**
 * The locator of the device's place (country, city, ip) by its geo-ip lookup, started by MainActivity.
 */
typealias PlaceMen = unnamed.GeoIpLocator
