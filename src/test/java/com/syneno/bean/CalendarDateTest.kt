package com.syneno.bean

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

class CalendarDateTest {
    private fun at(year: Int, month: Int, day: Int, hour: Int = 0): Long =
        Calendar.getInstance().apply { clear(); set(year, month - 1, day, hour, 0) }.timeInMillis

    @Test
    fun galleryDateSectionsGroupByDayAndWeek() {
        val photo = CalendarDate(at(2024, 3, 7, 22))
        assertEquals("03-07", photo.formatMonthDay())
        assertEquals("2024-03", photo.formatYearMonth())
        assertTrue(photo.isSameDay(CalendarDate(at(2024, 3, 7, 1))))
        // One to seven days after the photo's midnight counts as the last week.
        assertTrue(photo.isWithinNextWeek(CalendarDate(at(2024, 3, 8, 12)), 7))
        assertFalse(photo.isWithinNextWeek(CalendarDate(at(2024, 3, 15, 1)), 7))
        assertFalse(photo.isWithinNextWeek(CalendarDate(at(2024, 3, 7)), 7))
    }

    @Test
    fun sameDayCountsAsOnOrAfterEvenWhenEarlier() {
        val evening = CalendarDate(at(2024, 12, 31, 20))
        assertTrue(CalendarDate(at(2024, 12, 31, 8)).isOnOrAfter(evening))
        assertFalse(CalendarDate(at(2024, 12, 30, 23)).isOnOrAfter(evening))
        assertTrue(CalendarDate(at(2024, 12, 30, 23)).isFromPreviousDay(evening))
    }
}
