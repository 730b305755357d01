package com.syneno.function.location

import com.kooky.R
import com.syneno.utils.ZodiacHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.AppHelper

/** The sign the horoscope report is fetched for, from the stored birthday; the future report; the person report. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HoroscopeHelperTest {

    @Before
    fun setUp() {
        AppHelper.init(RuntimeEnvironment.getApplication())
    }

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
    fun theSamePhotoAndBirthdayGiveTheSameFutureReportAndAnotherDayANewOne() {
        val report = PredictManager.getPredictResult("/sdcard/face.jpg", "17", "05")
        assertEquals(report, PredictManager.getPredictResult("/sdcard/face.jpg", "17", "05"))
        assertNotEquals(report.md5, PredictManager.getPredictResult("/sdcard/face.jpg", "18", "05").md5)
    }

    @Test
    fun anAriesPersonReportShowsOnlyAriesTraits() {
        val app = RuntimeEnvironment.getApplication()
        val aries = app.getString(R.string.horoscope_constellation_4)
        val aquarius = app.getString(R.string.person_report_aquarius_eccentric)
        // The trait is picked at random from three, so enough reports to see each of them.
        repeat(60) { assertFalse(ZodiacHelper.instance.getPersonReport(aries).startsWith(aquarius)) }
    }
}
