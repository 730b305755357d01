/*
 * Loads country data from the app resources once, the first time the object is touched.
 * countryNames holds the comma-separated names from the first entry of the country array, sorted
 * by first letter. countryCodeMap maps each region code in CountryCodes to its country.
 */
package com.syneno.utils

import com.kooky.R
import unnamed.AppHelper as App

object CountryList {
    private val countryCodes = App.getContext()
        .resources
        .getStringArray(R.array.CountryCodes)

    private val countryCodeMap =
        HashMap<String?, String?>() // Map structure: <Region code, country>
    val countryNames = ArrayList<String>()

    init {
        val countries = App.getContext()
            .resources
            .getStringArray(R.array.country)
        // Only index 0 of the array is read, and an empty array leaves countryNames empty.
        val countryNameArr = countries.getOrNull(0)?.split(",")
        countryNameArr?.forEach { countryNames.add(it) }
        countryNames.sortWith(FirstLetterComparator)
        for (each in countryCodes) {
            val temp: Array<String> =
                each.split(",").toTypedArray()
            // Each entry is read as "country,regionCode", trimmed of spaces and control
            // characters. An entry with no comma stores its whole trimmed text under a null key.
            val regionCode = temp.getOrNull(1)?.trim { it <= ' ' }
            val country = temp.getOrNull(0)?.trim { it <= ' ' }
            countryCodeMap[regionCode] = country
        }
    }
}
