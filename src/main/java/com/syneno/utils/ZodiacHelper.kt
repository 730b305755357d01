/*
 * Maps a zodiac sign's localized name to icons, a random trait phrase, an element label, and a
 * star layer that is shown or hidden inside a caller's view. Each public lookup compares the
 * passed string with the twelve names in horoscopeList and acts on the position of the first
 * match, 0 for capricorn through 11 for sagittarius, in the order of the comment list above
 * horoscopeList. The icon, report and label lookups fall back to capricorn data for an unknown
 * name, while setHoroscopeStars ignores it. setHoroscopeStars passes the position to
 * toggleToggleStars, which inflates the sign's main and background ViewStubs, caches the inflated
 * views in two twelve-slot lists shared by all callers, and sets their visibility. The per-sign
 * star lists are also returned unchanged by the get...Frames accessors.
 */
package com.syneno.utils

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewStub
import com.android.absbase.utils.ResourceUtils
import com.kooky.R

/**
 * As a Kotlin object it has one instance per process, so the view caches and star lists are shared
 * by every caller. Its initializer runs every ResourceUtils.getString call below on the first
 * access to any member, including the frame getters.
 */
object ZodiacHelper {
    /**
     * These fields are read only once, by the initializer of mainViewStubList. They are still null
     * at that point, so the list starts as twelve nulls, and toggleToggleStars writes inflated
     * views into the list, never back into these fields.
     */
    private var zodiacMainStar0: View? = null
    private var zodiacMainStar1: View? = null
    private var zodiacMainStar2: View? = null
    private var zodiacMainStar3: View? = null
    private var zodiacMainStar4: View? = null
    private var zodiacMainStar5: View? = null
    private var zodiacMainStar6: View? = null
    private var zodiacMainStar7: View? = null
    private var zodiacMainStar8: View? = null
    private var zodiacMainStar9: View? = null
    private var zodiacMainStar10: View? = null
    private var zodiacMainStar11: View? = null

    /**
     * Background counterparts of the fields above; they feed bgViewStubList in the same way.
     * toggleToggleStars indexes both lists with one slot number, so slot n of one list always
     * pairs with slot n of the other.
     */
    private var zodiacBgStar0: View? = null
    private var zodiacBgStar1: View? = null
    private var zodiacBgStar2: View? = null
    private var zodiacBgStar3: View? = null
    private var zodiacBgStar4: View? = null
    private var zodiacBgStar5: View? = null
    private var zodiacBgStar6: View? = null
    private var zodiacBgStar7: View? = null
    private var zodiacBgStar8: View? = null
    private var zodiacBgStar9: View? = null
    private var zodiacBgStar10: View? = null
    private var zodiacBgStar11: View? = null

    // capricorn
    var capricornStarList = listOf(
        Pair(R.id.horoscope_capricorn_viewstub, floatArrayOf()),
        Pair(R.id.horoscope_capricorn_viewstub_bg, floatArrayOf()),
        Pair(R.id.horoscope_loading_line, floatArrayOf(0.0f, 1.0f)),
        Pair(R.id.horoscope_loading_star01, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star02, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star03, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star04, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star05, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star06, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star07, floatArrayOf(0.0f, 1.0f, 0.0f, 1f, 0.0f, 1f)),
        Pair(R.id.horoscope_loading_star08, floatArrayOf(0.0f, 0.0f, 0.25f, 0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star09, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star10, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star11, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star12, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)))
        /**
         * Capricorn has 15 entries, so a show makes the line and star01 to star12 visible
         * (positions 2 to 14) in each layer. Star arrays hold six values starting at 0.0. The odd
         * stars other than star07 ramp evenly to 1.0, the even stars hold 0.0 one step longer
         * before ramping, and star07 alternates between 0.0 and 1.0. The setter is private, and no
         * code in this object reassigns any of the twelve lists.
         */
        private set

    //libra
    var libraStarList = listOf(
        Pair(R.id.horoscope_libra_viewstub, floatArrayOf()),
        Pair(R.id.horoscope_libra_viewstub_bg, floatArrayOf()),
        Pair(R.id.horoscope_loading_line, floatArrayOf(0.0f, 1.0f)),
        Pair(R.id.horoscope_loading_star01, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star07, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star04, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star03, floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)),
        Pair(R.id.horoscope_loading_star05, floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)),
        Pair(R.id.horoscope_loading_star02, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star06, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)))
        /**
         * Libra has 10 entries: the line plus seven stars. Star order is not id order, and
         * toggleToggleStars only requires the two stub ids to come first, so the rest are grouped
         * by array shape: ramp (01, 07, 04), alternation (03, 05), and delayed ramp (02, 06).
         */
        private set

    //aquarius
    var aquariusStarList = listOf(
        Pair(R.id.horoscope_aquarius_viewstub, floatArrayOf()),
        Pair(R.id.horoscope_aquarius_viewstub_bg, floatArrayOf()),
        Pair(R.id.horoscope_loading_line, floatArrayOf(0.0f, 1.0f)),

        Pair(R.id.horoscope_loading_star01, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star05, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star07, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star11, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star13, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),

        Pair(R.id.horoscope_loading_star02, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star04, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star06, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star08, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star10, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star12, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),

        Pair(R.id.horoscope_loading_star03, floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)),
        Pair(R.id.horoscope_loading_star09, floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)))
        /**
         * Aquarius has 16 entries and 13 stars, in blank-line groups by array shape. Stars 01, 05,
         * 07, 11 and 13 take the even ramp, the even stars 02 to 12 the delayed ramp, and 03 and
         * 09 the alternation.
         */
        private set

    //aries
    var ariesStarList = listOf(
        Pair(R.id.horoscope_aries_viewstub, floatArrayOf()),
        Pair(R.id.horoscope_aries_viewstub_bg, floatArrayOf()),
        Pair(R.id.horoscope_loading_line, floatArrayOf(0.0f, 1.0f)),
        Pair(R.id.horoscope_loading_star01, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star03, floatArrayOf(0.0f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f)),
        Pair(R.id.horoscope_loading_star05, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star07, floatArrayOf(0.0f, 0.12f, 0.24f, 0.36f, 0.48f, 0.6f)),

        Pair(R.id.horoscope_loading_star04, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star06, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),

        Pair(R.id.horoscope_loading_star02, floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)))
        /**
         * Aries has 10 entries and seven stars. Not every ramp ends at 1.0: star03 climbs in steps
         * of 0.1 to 0.5 and star07 in steps of 0.12 to 0.6, while star01 and star05 reach 1.0.
         */
        private set

    //taurus
    var taurusStarList = listOf(
        Pair(R.id.horoscope_taurus_viewstub, floatArrayOf()),
        Pair(R.id.horoscope_taurus_viewstub_bg, floatArrayOf()),
        Pair(R.id.horoscope_loading_line, floatArrayOf(0.0f, 1.0f)),

        Pair(R.id.horoscope_loading_star03, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star05, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star07, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star09, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star11, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),

        Pair(R.id.horoscope_loading_star02, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star04, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star06, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star08, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star12, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),

        Pair(R.id.horoscope_loading_star01, floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)),
        Pair(R.id.horoscope_loading_star10, floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)))
        /**
         * Taurus has 15 entries covering star01 to star12. Here star01 and star10 take the
         * alternating array, and the odd stars 03 to 11 take the even ramp.
         */
        private set

    //gemini
    var geminiStarList = listOf(
        Pair(R.id.horoscope_gemini_viewstub, floatArrayOf()),
        Pair(R.id.horoscope_gemini_viewstub_bg, floatArrayOf()),
        Pair(R.id.horoscope_loading_line, floatArrayOf(0.0f, 1.0f)),

        Pair(R.id.horoscope_loading_star01, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star03, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star05, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star07, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star11, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star13, floatArrayOf(0.0f, 0.15f, 0.3f, 0.45f, 0.6f, 0.7f)),
        Pair(R.id.horoscope_loading_star15, floatArrayOf(0.0f, 0.15f, 0.3f, 0.45f, 0.6f, 0.7f)),

        Pair(R.id.horoscope_loading_star02, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star04, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star08, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star10, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star12, floatArrayOf(0.0f, 0.0f, 0.12f,0.24f, 0.36f, 0.5f)),
        Pair(R.id.horoscope_loading_star14, floatArrayOf(0.0f, 0.0f, 0.2f, 0.4f, 0.6f, 0.7f)),
        Pair(R.id.horoscope_loading_star16, floatArrayOf(0.0f, 0.0f, 0.12f,0.24f, 0.36f, 0.5f)),

        Pair(R.id.horoscope_loading_star06, floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)),
        Pair(R.id.horoscope_loading_star09, floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)))
        /**
         * Gemini has 19 entries, covering star01 to star16. Several arrays stop short of 1.0.
         * Star13 and star15 end at 0.7, star12 and star16 rise by 0.12 to 0.5 after the held first
         * step, and star14 rises by 0.2 to 0.7.
         */
        private set

    //cancer
    var cancerStarList = listOf(
        Pair(R.id.horoscope_cancer_viewstub, floatArrayOf()),
        Pair(R.id.horoscope_cancer_viewstub_bg, floatArrayOf()),
        Pair(R.id.horoscope_loading_line, floatArrayOf(0.0f, 1.0f)),

        Pair(R.id.horoscope_loading_star07, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star03, floatArrayOf(0.0f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f)),

        Pair(R.id.horoscope_loading_star02, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star06, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),

        Pair(R.id.horoscope_loading_star01, floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)),
        Pair(R.id.horoscope_loading_star05, floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)),
        Pair(R.id.horoscope_loading_star04, floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)))
        /**
         * Cancer has 10 entries and seven stars. Three of them (01, 05, 04) alternate, and
         * star03's ramp ends at 0.5.
         */
        private set

    //leo
    var leoStarList = listOf(
        Pair(R.id.horoscope_leo_viewstub, floatArrayOf()),
        Pair(R.id.horoscope_leo_viewstub_bg, floatArrayOf()),
        Pair(R.id.horoscope_loading_line, floatArrayOf(0.0f, 1.0f)),

        Pair(R.id.horoscope_loading_star01, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star03, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star05, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star07, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star09, floatArrayOf(0.0f, 0.15f, 0.3f, 0.45f, 0.6f, 0.7f)),

        Pair(R.id.horoscope_loading_star02, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star10, floatArrayOf(0.0f, 0.0f, 0.12f,0.24f, 0.36f, 0.5f)),

        Pair(R.id.horoscope_loading_star04, floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)),
        Pair(R.id.horoscope_loading_star06, floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)),
        Pair(R.id.horoscope_loading_star08,  floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)))
        /**
         * Leo has 13 entries and ten stars. Star09 ramps by 0.15 to 0.7, star10 rises by 0.12 to
         * 0.5 after the held step, and stars 04, 06 and 08 alternate.
         */
        private set

    //virgo
    var virgoStarList = listOf(
        Pair(R.id.horoscope_virgo_viewstub, floatArrayOf()),
        Pair(R.id.horoscope_virgo_viewstub_bg, floatArrayOf()),
        Pair(R.id.horoscope_loading_line, floatArrayOf(0.0f, 1.0f)),

        Pair(R.id.horoscope_loading_star01, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star03, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star05, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star09, floatArrayOf(0.0f, 0.15f, 0.3f, 0.45f, 0.6f, 0.8f)),
        Pair(R.id.horoscope_loading_star11, floatArrayOf(0.0f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f)),

        Pair(R.id.horoscope_loading_star02, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star04, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star08, floatArrayOf(0.0f, 0.0f, 0.12f, 0.24f, 0.36f, 0.5f)),
        Pair(R.id.horoscope_loading_star10, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),

        Pair(R.id.horoscope_loading_star06,  floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)),
        Pair(R.id.horoscope_loading_star07,  floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)))
        /**
         * Virgo has 14 entries and eleven stars. Star09's ramp ends at 0.8, star11's ends at 0.5,
         * star08's delayed ramp ends at 0.5, and stars 06 and 07 alternate.
         */
        private set

    //scorpio
    var scorpioStarList = listOf(
        Pair(R.id.horoscope_scorpio_viewstub, floatArrayOf()),
        Pair(R.id.horoscope_scorpio_viewstub_bg, floatArrayOf()),
        Pair(R.id.horoscope_loading_line, floatArrayOf(0.0f, 1.0f)),

        Pair(R.id.horoscope_loading_star01, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star03, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star05, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star09, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star11, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),

        Pair(R.id.horoscope_loading_star02, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star08, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star10, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star12, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),

        Pair(R.id.horoscope_loading_star04, floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)),
        Pair(R.id.horoscope_loading_star06, floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)),
        Pair(R.id.horoscope_loading_star07, floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)))
        /**
         * Scorpio has 15 entries and twelve stars, each in one of the three full-range shapes.
         * Stars 04, 06 and 07 alternate.
         */
        private set

    //sagittarius
    var sagittariusStarList = listOf(
        Pair(R.id.horoscope_sagittarius_viewstub, floatArrayOf()),
        Pair(R.id.horoscope_sagittarius_viewstub_bg, floatArrayOf()),
        Pair(R.id.horoscope_loading_line, floatArrayOf(0.0f, 1.0f)),

        Pair(R.id.horoscope_loading_star01, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star03, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star05, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star07, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star09, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star11, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star13, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star15, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star17, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star19, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star21, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star23, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),

        Pair(R.id.horoscope_loading_star02, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star04, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star06, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star08, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star10, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star12, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star14, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star18, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star20, floatArrayOf(0.0f, 0.0f, 0.1f,0.2f, 0.3f, 0.4f)),
        Pair(R.id.horoscope_loading_star22, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star24, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),

        Pair(R.id.horoscope_loading_star16, floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)))
        /**
         * Sagittarius has 27 entries covering star01 to star24, so a show makes 25 findViewById
         * lookups in each layer. Only star16 alternates, and star20's delayed ramp ends at 0.4.
         */
        private set

    //pisces
    var piscesStarList = listOf(
        Pair(R.id.horoscope_pisces_viewstub, floatArrayOf()),
        Pair(R.id.horoscope_pisces_viewstub_bg, floatArrayOf()),
        Pair(R.id.horoscope_loading_line, floatArrayOf(0.0f, 1.0f)),

        Pair(R.id.horoscope_loading_star01, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star03, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star05, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star07, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star09, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star11, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star13, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star15, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star17, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star19, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)),
        Pair(R.id.horoscope_loading_star21, floatArrayOf(0.0f, 0.12f, 0.24f, 0.36f, 0.48f, 0.6f)),
        Pair(R.id.horoscope_loading_star23, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 0.9f)),
        Pair(R.id.horoscope_loading_star25, floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 0.9f)),

        Pair(R.id.horoscope_loading_star02, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star04, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star08, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star10, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star12, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star14, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star16, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star20, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 1.0f)),
        Pair(R.id.horoscope_loading_star22, floatArrayOf(0.0f, 0.0f, 0.15f, 0.3f, 0.45f, 0.6f)),
        Pair(R.id.horoscope_loading_star24, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 0.9f)),
        Pair(R.id.horoscope_loading_star26, floatArrayOf(0.0f, 0.0f, 0.25f,0.5f, 0.75f, 0.9f)),

        Pair(R.id.horoscope_loading_star06, floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)),
        Pair(R.id.horoscope_loading_star18, floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f)))
        /**
         * Pisces has 29 entries covering star01 to star26, the longest list, so a show makes 27
         * lookups per layer. Star21 ramps by 0.12 to 0.6, star22 rises by 0.15 to 0.6, stars 23,
         * 24, 25 and 26 end at 0.9, and stars 06 and 18 alternate.
         */
        private set

    //capricorn, taurus, virgo -- earth: 土; aries, leo, sagittarius -- fire: 火; aquarius, gemini, libra -- wind: 风; pisces, cancer, scorpio -- water: 水;
    private var mainViewStubList = mutableListOf(zodiacMainStar0, zodiacMainStar1, zodiacMainStar3, zodiacMainStar4, zodiacMainStar5, zodiacMainStar6,
            zodiacMainStar7, zodiacMainStar8, zodiacMainStar10, zodiacMainStar2, zodiacMainStar9, zodiacMainStar11)

    /**
     * Slot n of this list and of mainViewStubList belongs to the sign at position n of
     * horoscopeList, because setHoroscopeStars passes that position as the index. The field order
     * in both initializers changes nothing, since every element is null when the lists are built.
     */
    private var bgViewStubList = mutableListOf(zodiacBgStar0, zodiacBgStar1, zodiacBgStar3, zodiacBgStar4, zodiacBgStar5, zodiacBgStar6,
            zodiacBgStar7, zodiacBgStar8, zodiacBgStar10, zodiacBgStar2, zodiacBgStar9, zodiacBgStar11)

    // Entries 0 and 1 of starList hold the main and background ViewStub ids; the rest are star and line view ids.
    /** The object itself, for callers that reach it as ZodiacHelper.instance. */
    val instance: ZodiacHelper
        get() = this

    // The loading animation plays each sign's star list as its frames.
    fun getCapricornFrames() = capricornStarList
    /**
     * Each getter returns the stored list reference, not a copy. The List is read-only, but its
     * FloatArrays are plain arrays, so writing into one changes it for every later caller.
     */
    fun getAquariusFrames() = aquariusStarList
    fun getPiscesFrames() = piscesStarList
    fun getAriesFrames() = ariesStarList
    fun getTaurusFrames() = taurusStarList
    fun getGeminiFrames() = geminiStarList
    fun getCancerFrames() = cancerStarList
    fun getLeoFrames() = leoStarList
    fun getVirgoFrames() = virgoStarList
    fun getLibraFrames() = libraStarList
    fun getScorpioFrames() = scorpioStarList
    fun getSagittariusFrames() = sagittariusStarList

    /**
     * Expects starList to be this sign's own list, with every id after the first two present in
     * both inflated layouts. The star lookups are scoped to the inflated views, so the starNN ids
     * that all signs share resolve to the current sign's own views.
     */
    private fun toggleToggleStars(parentView: View, starList: List<Pair<Int, FloatArray>>, show: Boolean, index: Int) {
            // The cache is keyed by index alone, not by parentView. Once a slot holds views, a
            // call with another parentView under the same root view and the same index reuses
            // those views. index must be 0 to 11, or the list access throws.
            var mainViewStub = mainViewStubList[index]
            // A slot is refilled when it is empty or when its cached view belongs to a different
            // view hierarchy than parentView. In that case the old view is overwritten in the
            // slot.
            if(mainViewStub == null || mainViewStub.rootView != parentView.rootView) {
                // Inflating replaces the stub with its layout, so findViewById finds no stub once
                // it has been inflated, and the !! then throws. The stub must still be in
                // parentView's hierarchy whenever the slot is empty or stale.
                mainViewStub = parentView.findViewById<ViewStub>(starList[0].first)!!.inflate()
                // Caching the inflated view, not the stub, lets later calls reach the layer after
                // the stub has left the hierarchy.
                mainViewStubList[index] = mainViewStub
            }

            if(mainViewStub == null) {
                return
            }

            // The background slot is checked separately from the main slot, using the same rule
            // and entry 1 of the list.
            var bgViewStub = bgViewStubList[index]
            if(bgViewStub == null || bgViewStub.rootView != parentView.rootView) {
                bgViewStub = parentView.findViewById<ViewStub>(starList[1].first)!!.inflate()
                bgViewStubList[index] = bgViewStub
            }
            if(bgViewStub == null) {
                return
            }

            // These locals give the two layers non-null names for the rest of the method.
            val mainView = mainViewStub ?: return
            val bgView = bgViewStub ?: return

        // Showing touches both layers and every listed view, while hiding touches only the main
        // layer.
        if(show) {
            mainView.visibility = View.VISIBLE
            // Both layers are set to 0.8 alpha on every show, overriding any alpha set on them
            // elsewhere.
            mainView.alpha = 0.8f
            // The list is immutable, so both loops run over the same count.
            starList.size.let {
                // This loop's index shadows the slot parameter of the same name, so inside the
                // loop it is a list position. It starts at 2 to skip the two stub ids. For
                // capricorn's 15 entries, positions 2 to 14 give 13 views.
                for (index in 2 until it) {
                    // The !! throws a NullPointerException if a listed id has no view in the main
                    // layout.
                    mainView.findViewById<View>(starList[index].first)!!.visibility = View.VISIBLE
                }
            }

            // The background layer is made visible on every show, and hiding never changes it, so
            // after the first show it stays visible through later hides.
            bgView.visibility = View.VISIBLE
            bgView.alpha = 0.8f
            starList.size.let {
                // The same ids are looked up in the background layout, so each one must exist
                // there as well.
                for (index in 2 until it) {
                    bgView.findViewById<View>(starList[index].first)!!.visibility = View.VISIBLE
                }
            }
        } else {
            // Only the main layer's visibility changes here. The star views keep the VISIBLE state
            // from the last show, and the next show sets them again.
            mainView.visibility = View.GONE
            // Hiding keeps both cache slots, since an inflated ViewStub is no longer in the
            // hierarchy; the next show under the same root view reuses the earlier views.
            // The background layer stays, as the big icon's background does on the report screen.
        }
    }

    // capricorn
    // aquarius
    // pisces
    // aries
    // taurus
    // gemini
    // cancer
    // leo
    // virgo
    // libra
    // scorpio
    // sagittarius

    private val horoscopeList = arrayListOf(
            ResourceUtils.getString(R.string.horoscope_constellation_1),
            ResourceUtils.getString(R.string.horoscope_constellation_2),
            ResourceUtils.getString(R.string.horoscope_constellation_3),
            ResourceUtils.getString(R.string.horoscope_constellation_4),
            ResourceUtils.getString(R.string.horoscope_constellation_5),
            ResourceUtils.getString(R.string.horoscope_constellation_6),
            ResourceUtils.getString(R.string.horoscope_constellation_7),
            ResourceUtils.getString(R.string.horoscope_constellation_8),
            ResourceUtils.getString(R.string.horoscope_constellation_9),
            ResourceUtils.getString(R.string.horoscope_constellation_10),
            ResourceUtils.getString(R.string.horoscope_constellation_11),
            ResourceUtils.getString(R.string.horoscope_constellation_12))

    /**
     * Each of the twelve report lists holds exactly three strings, matching the 0..2 range that
     * getPersonReport draws from. A fourth string would never be picked, and with only two strings
     * random() could index past the end.
     */
    private val capricornReportList = arrayListOf(
            ResourceUtils.getString(R.string.person_report_capricorn_cautious),
            ResourceUtils.getString(R.string.person_report_capricorn_conventional),
            ResourceUtils.getString(R.string.person_report_capricorn_responsible))

    private val aquariusReportList = arrayListOf(
            ResourceUtils.getString(R.string.person_report_aquarius_eccentric),
            ResourceUtils.getString(R.string.person_report_aquarius_independent),
            ResourceUtils.getString(R.string.person_report_aquarius_reforming))

    private val piscesReportList = arrayListOf(
            ResourceUtils.getString(R.string.person_report_pisces_idealistic),
            ResourceUtils.getString(R.string.person_report_pisces_imaginative),
            ResourceUtils.getString(R.string.person_report_pisces_visionary))

    private val ariesReportList = arrayListOf(
            ResourceUtils.getString(R.string.person_report_aries_daring),
            ResourceUtils.getString(R.string.person_report_aries_initiating),
            ResourceUtils.getString(R.string.person_report_aries_pioneering))

    private val taurusReportList = arrayListOf(
            ResourceUtils.getString(R.string.person_report_taurus_earthy),
            ResourceUtils.getString(R.string.person_report_taurus_practical),
            ResourceUtils.getString(R.string.person_report_taurus_stable))

    private val geminiReportList = arrayListOf(
            ResourceUtils.getString(R.string.person_report_gemini_bright),
            ResourceUtils.getString(R.string.person_report_gemini_intelligent),
            ResourceUtils.getString(R.string.person_report_gemini_rational))

    private val cancerReportList = arrayListOf(
            ResourceUtils.getString(R.string.person_report_cancer_emotional),
            ResourceUtils.getString(R.string.person_report_cancer_nurturing),
            ResourceUtils.getString(R.string.person_report_cancer_sensitive))

    private val leoReportList = arrayListOf(
            ResourceUtils.getString(R.string.person_report_leo_radiant),
            ResourceUtils.getString(R.string.person_report_leo_regal),
            ResourceUtils.getString(R.string.person_report_leo_self_confident))

    private val virgoReportList = arrayListOf(
            ResourceUtils.getString(R.string.person_report_virgo_discriminating),
            ResourceUtils.getString(R.string.person_report_virgo_meticulous),
            ResourceUtils.getString(R.string.person_report_virgo_practical))

    private val libraReportList = arrayListOf(
            ResourceUtils.getString(R.string.person_report_libra_balanced),
            ResourceUtils.getString(R.string.person_report_libra_cooperative),
            ResourceUtils.getString(R.string.person_report_libra_relating))

    private val scorpioReportList = arrayListOf(
            ResourceUtils.getString(R.string.person_report_scorpio_penetrating),
            ResourceUtils.getString(R.string.person_report_scorpio_regenerating),
            ResourceUtils.getString(R.string.person_report_scorpio_transforming))

    private val sagittariusReportList = arrayListOf(
            ResourceUtils.getString(R.string.person_report_sagittarius_aspiring),
            ResourceUtils.getString(R.string.person_report_sagittarius_visionary),
            ResourceUtils.getString(R.string.person_report_sagittarius_wise))

    /**
     * getElementLabel indexes this list by position: the resource named fire is at 0, soil at 1,
     * wind at 2 and water at 3. Reordering the list changes every label.
     */
    private val reportProduceList = arrayListOf(
            ResourceUtils.getString(R.string.person_report_fire_horoscope),
            ResourceUtils.getString(R.string.person_report_soil_horoscope),
            ResourceUtils.getString(R.string.person_report_wind_horoscope),
            ResourceUtils.getString(R.string.person_report_water_horoscope))

    /**
     * The when branches compare by string equality against horoscopeList, in order, and the first
     * match wins. horoscopeList holds localized names resolved once on first access, so callers
     * must pass that same text. For example, the string of R.string.horoscope_constellation_8
     * selects the leo icon.
     */
    fun getConstellationIcon(horoscope: String): Drawable {
        return when(horoscope) {
            horoscopeList[0] -> ResourceUtils.getDrawable(R.drawable.icon_me_constellation_capricorn)
            horoscopeList[1] -> ResourceUtils.getDrawable(R.drawable.icon_me_constellation_aquarius)
            horoscopeList[2] -> ResourceUtils.getDrawable(R.drawable.icon_me_constellation_pisces)
            horoscopeList[3] -> ResourceUtils.getDrawable(R.drawable.icon_me_constellation_aries)
            horoscopeList[4] -> ResourceUtils.getDrawable(R.drawable.icon_me_constellation_taurus)
            horoscopeList[5] -> ResourceUtils.getDrawable(R.drawable.icon_me_constellation_gemini)
            horoscopeList[6] -> ResourceUtils.getDrawable(R.drawable.icon_me_constellation_cancer)
            horoscopeList[7] -> ResourceUtils.getDrawable(R.drawable.icon_me_constellation_leo)
            horoscopeList[8] -> ResourceUtils.getDrawable(R.drawable.icon_me_constellation_virgo)
            horoscopeList[9] -> ResourceUtils.getDrawable(R.drawable.icon_me_constellation_libra)
            horoscopeList[10] -> ResourceUtils.getDrawable(R.drawable.icon_me_constellation_scorpio)
            // Any other name falls through to the else branch and gets the capricorn icon, so a
            // caller cannot tell a miss from a real capricorn.
            horoscopeList[11] -> ResourceUtils.getDrawable(R.drawable.icon_me_constellation_sagittarius)
            else -> ResourceUtils.getDrawable(R.drawable.icon_me_constellation_capricorn)
        }
    }

    /**
     * Uses the same name-to-position matching as getConstellationIcon, with the icon_horoscope
     * drawables. Each call asks ResourceUtils for the drawable again rather than keeping one here.
     */
    fun getBigIcon(horoscope: String): Drawable {
        return when(horoscope) {
            horoscopeList[0] -> ResourceUtils.getDrawable(R.drawable.icon_horoscope_capricorn)
            horoscopeList[1] -> ResourceUtils.getDrawable(R.drawable.icon_horoscope_aquarius)
            horoscopeList[2] -> ResourceUtils.getDrawable(R.drawable.icon_horoscope_pisces)
            horoscopeList[3] -> ResourceUtils.getDrawable(R.drawable.icon_horoscope_aries)
            horoscopeList[4] -> ResourceUtils.getDrawable(R.drawable.icon_horoscope_taurus)
            horoscopeList[5] -> ResourceUtils.getDrawable(R.drawable.icon_horoscope_gemini)
            horoscopeList[6] -> ResourceUtils.getDrawable(R.drawable.icon_horoscope_cancer)
            horoscopeList[7] -> ResourceUtils.getDrawable(R.drawable.icon_horoscope_leo)
            horoscopeList[8] -> ResourceUtils.getDrawable(R.drawable.icon_horoscope_virgo)
            horoscopeList[9] -> ResourceUtils.getDrawable(R.drawable.icon_horoscope_libra)
            horoscopeList[10] -> ResourceUtils.getDrawable(R.drawable.icon_horoscope_scorpio)
            // As with the small icon, an unmatched name gets the capricorn drawable from the else
            // branch.
            horoscopeList[11] -> ResourceUtils.getDrawable(R.drawable.icon_horoscope_sagittarius)
            else -> ResourceUtils.getDrawable(R.drawable.icon_horoscope_capricorn)
        }
    }

    /**
     * Returns one of the sign's three trait strings, a space, and the passed name. The pick is
     * random on each call, so two calls for the same sign may differ. For example, the name at
     * position 7 yields one of the three leo strings, then " ", then that name.
     */
    fun getPersonReport(horoscope: String): String {
        return when(horoscope) {
            horoscopeList[0] -> capricornReportList[(0..2).random()] + " " + horoscope
            horoscopeList[1] -> aquariusReportList[(0..2).random()] + " " + horoscope
            horoscopeList[2] -> piscesReportList[(0..2).random()] + " " + horoscope
            horoscopeList[3] -> ariesReportList[(0..2).random()] + " " + horoscope
            horoscopeList[4] -> taurusReportList[(0..2).random()] + " " + horoscope
            horoscopeList[5] -> geminiReportList[(0..2).random()] + " " + horoscope
            horoscopeList[6] -> cancerReportList[(0..2).random()] + " " + horoscope
            horoscopeList[7] -> leoReportList[(0..2).random()] + " " + horoscope
            horoscopeList[8] -> virgoReportList[(0..2).random()] + " " + horoscope
            horoscopeList[9] -> libraReportList[(0..2).random()] + " " + horoscope
            horoscopeList[10] -> scorpioReportList[(0..2).random()] + " " + horoscope
            // An unmatched name still has its text echoed by the else branch: name X yields a
            // random capricorn trait, a space, and X.
            horoscopeList[11] -> sagittariusReportList[(0..2).random()] + " " + horoscope
            else -> capricornReportList[(0..2).random()] + " " + horoscope
        }
    }

    /**
     * Passes the sign's star list on, with its horoscopeList position as the cache slot. An
     * unknown name does nothing, leaving any layer shown earlier as it was. To hide a sign, pass
     * the same name used to show it, because the name alone picks the slot.
     */
    fun setHoroscopeStars(horoscope: String, parentView: View, show: Boolean) {
        when(horoscope) {
            horoscopeList[0] -> toggleToggleStars(parentView, capricornStarList, show, 0)
            horoscopeList[1] -> toggleToggleStars(parentView, aquariusStarList, show, 1)
            horoscopeList[2] -> toggleToggleStars(parentView, piscesStarList, show, 2)
            horoscopeList[3] -> toggleToggleStars(parentView, ariesStarList, show, 3)
            horoscopeList[4] -> toggleToggleStars(parentView, taurusStarList, show, 4)
            horoscopeList[5] -> toggleToggleStars(parentView, geminiStarList, show, 5)
            horoscopeList[6] -> toggleToggleStars(parentView, cancerStarList, show, 6)
            horoscopeList[7] -> toggleToggleStars(parentView, leoStarList, show, 7)
            horoscopeList[8] -> toggleToggleStars(parentView, virgoStarList, show, 8)
            horoscopeList[9] -> toggleToggleStars(parentView, libraStarList, show, 9)
            horoscopeList[10] -> toggleToggleStars(parentView, scorpioStarList, show, 10)
            // The index here must stay equal to the horoscopeList position in each branch.
            // Otherwise two signs could share a cache slot and reuse each other's inflated layers.
            horoscopeList[11] -> toggleToggleStars(parentView, sagittariusStarList, show, 11)
            else -> {}
        }
    }

    /**
     * Returns the name, a space, and an element string, where position i maps to
     * reportProduceList[(i + 1) % 4]. For example, capricorn at 0 gives index 1 (soil), aries at 3
     * gives (3 + 1) % 4 = 0 (fire), and sagittarius at 11 gives 12 % 4 = 0 (fire). These agree
     * with the groups in the comment above mainViewStubList.
     */
    fun getElementLabel(horoscope: String): String {
        return when(horoscope) {
            horoscopeList[0] -> horoscopeList[0] + " " +  reportProduceList[1]
            horoscopeList[1] -> horoscopeList[1] + " " + reportProduceList[2]
            horoscopeList[2] -> horoscopeList[2] + " " + reportProduceList[3]
            horoscopeList[3] -> horoscopeList[3] + " " + reportProduceList[0]
            horoscopeList[4] -> horoscopeList[4] + " " + reportProduceList[1]
            horoscopeList[5] -> horoscopeList[5] + " " + reportProduceList[2]
            horoscopeList[6] -> horoscopeList[6] + " " + reportProduceList[3]
            horoscopeList[7] -> horoscopeList[7] + " " + reportProduceList[0]
            horoscopeList[8] -> horoscopeList[8] + " " + reportProduceList[1]
            horoscopeList[9] -> horoscopeList[9] + " " + reportProduceList[2]
            horoscopeList[10] -> horoscopeList[10] + " " + reportProduceList[3]
            // Unlike getPersonReport, the else branch does not echo an unknown name. It returns
            // the capricorn name with its element string, so the result looks like a valid
            // capricorn label.
            horoscopeList[11] -> horoscopeList[11] + " " + reportProduceList[0]
            else -> horoscopeList[0] + " " + reportProduceList[1]
        }
    }
}
