package com.syneno.function.location

import com.android.absbase.utils.ResUtils
import com.kooky.R
import com.syneno.utils.ZodiacHelper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.AppHelper

/** The birthday picker's days, the future report's level words and the person report's elements. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PredictManagerTest {

    @Before
    fun setUp() {
        AppHelper.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun aMonthOutsideTheYearFallsBackToJanuaryAndFebruaryAlwaysOffersThe29th() {
        assertEquals(31, PredictManager.getDaysInMonth(-1).size)
        assertEquals(31, PredictManager.getDaysInMonth(12).size)
        assertEquals((1..29).toList(), PredictManager.getDaysInMonth(1))
        assertEquals(30, PredictManager.getDaysInMonth(10).size)
    }

    @Test
    fun wealthAndHappinessScoresMapToTheirLevelWordsAtTheBandEdges() {
        val level = { id: Int -> ResUtils.getString(id) }
        assertEquals(level(R.string.predict_future_level_1), PredictManager.richLevel(95))
        assertEquals(level(R.string.predict_future_level_3), PredictManager.richLevel(96))
        assertEquals(level(R.string.predict_future_level_2), PredictManager.richLevel(70))
        assertEquals(level(R.string.predict_future_level_3), PredictManager.richLevel(60))
        assertEquals(level(R.string.predict_future_level_1), PredictManager.happinessLevel(100))
        assertEquals(level(R.string.predict_future_level_2), PredictManager.happinessLevel(61))
        assertEquals(level(R.string.predict_future_level_3), PredictManager.happinessLevel(101))
    }

    @Test
    fun eachSignGetsItsElementAndAnUnknownNameTheFirstSignsOne() {
        val sign = { n: Int -> ResUtils.getString(R.string::class.java.getField("horoscope_constellation_$n").getInt(null)) }
        val earth = ResUtils.getString(R.string.person_report_soil_horoscope)
        val fire = ResUtils.getString(R.string.person_report_fire_horoscope)
        assertEquals(sign(1) + " " + earth, ZodiacHelper.getElementLabel(sign(1)))
        assertEquals(sign(8) + " " + fire, ZodiacHelper.getElementLabel(sign(8)))
        assertEquals(sign(1) + " " + earth, ZodiacHelper.getElementLabel("Ophiuchus"))
    }
}
