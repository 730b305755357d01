package com.syneno.function.location

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sign the horoscope report is fetched for, from the stored birthday. */
@RunWith(RobolectricTestRunner::class)
class HoroscopeHelperTest {

    @Test
    fun theBirthdayPicksItsSignWithBothBoundaryDaysIncluded() {
        assertEquals(2, HoroscopeHelper.findConstellation("1990/05/17").type)
        assertEquals(2, HoroscopeHelper.findConstellation("1990/04/21").type)
        assertEquals(3, HoroscopeHelper.findConstellation("1990/05/21").type)
        // Capricorn crosses the new year on either side.
        assertEquals(10, HoroscopeHelper.findConstellation("1990/12/25").type)
        assertEquals(10, HoroscopeHelper.findConstellation("1990/01/19").type)
        assertEquals(11, HoroscopeHelper.findConstellation("1990/01/20").type)
    }

    @Test
    fun anUnreadableBirthdayFallsBackToTheFirstSign() {
        assertEquals(10, HoroscopeHelper.findConstellation("17.05.1990").type)
    }

    @Test
    fun theMonthPickersOfferTheMonthsUpToTheGivenOne() {
        assertEquals(3, PredictManager.getMonthNamesUntil(3).size)
        assertEquals(PredictManager.getMonthNames().subList(0, 3), PredictManager.getMonthsUpTo(3))
        assertEquals("05", PredictManager.monthDataString1[4])
        assertEquals(29, PredictManager.monthData[1])
    }
}
