package com.miratra.mdm.kiosk.utils

import android.icu.util.Calendar
import android.icu.util.HebrewCalendar
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * The weekly Torah portion, by the calendar read in Israel.
 *
 * A year's cycle runs from the first Shabbat after Simchat Torah (22 Tishrei) to Rosh Hashana and
 * is split where the order is fixed:
 * - up to Pesach: Bereshit onwards, one portion a Shabbat; an ordinary year with 24 Shabbatot
 *   joins Vayakhel-Pekudei, a leap year reads as far as the Shabbatot reach (Metzora, or Acharei
 *   Mot when Rosh Hashana fell on Thursday);
 * - after Pesach up to Tisha B'Av: the rest up to Devarim, joining pairs until the Shabbatot fit
 *   (Tazria-Metzora, Acharei Mot-Kedoshim, Matot-Masei, Behar-Bechukotai in that order; a leap year
 *   can only need Matot-Masei);
 * - after Tisha B'Av: Vaetchanan to Nitzavim, Nitzavim joined with Vayeilech when the next Rosh
 *   Hashana falls on Thursday or Shabbat.
 * Between Rosh Hashana and Sukkot come Vayeilech (when it was not joined) and Haazinu.
 */
@RequiresApi(Build.VERSION_CODES.N)
internal object WeeklyParsha {

    /**
     * "פרשת …" for the Shabbat on or after [day]; empty when a festival takes that Shabbat's reading
     * (Rosh Hashana, Yom Kippur, Sukkot, Pesach).
     */
    fun forWeekOf(day: HebrewCalendar): String {
        val shabbat = day.clone() as HebrewCalendar
        while (shabbat.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) shabbat.add(Calendar.DATE, 1)
        val reading = readingOn(shabbat) ?: return ""
        return "פרשת " + reading.joinToString("-") { NAMES[it] }
    }

    private fun readingOn(shabbat: HebrewCalendar): List<Int>? {
        val year = shabbat.get(Calendar.YEAR)
        val day = shabbat.get(Calendar.DATE)
        if (shabbat.get(Calendar.MONTH) == HebrewCalendar.TISHRI && day < SIMCHAT_TORAH + 1) {
            val roshHashana = weekday(julianDay(year, HebrewCalendar.TISHRI, 1))
            return when (day) {
                // Shabbat Shuva: Vayeilech when Rosh Hashana on Monday or Tuesday left it unjoined.
                in 3..9 -> listOf(if (roshHashana == MONDAY || roshHashana == TUESDAY) VAYEILECH else HAAZINU)
                in 11..14 -> listOf(HAAZINU)
                else -> null
            }
        }
        val target = shabbat.get(Calendar.JULIAN_DAY)
        return cycle(year).firstOrNull { it.first == target }?.second
    }

    /** Each reading Shabbat of [year]'s cycle (julian day) with the portions read on it. */
    private fun cycle(year: Int): List<Pair<Int, List<Int>>> {
        val leap = (7 * year + 1) % 19 < 7
        val pesach = julianDay(year, HebrewCalendar.NISAN, 15)
        val tishaBAv = julianDay(year, HebrewCalendar.AV, 9)
        val nextRoshHashana = julianDay(year + 1, HebrewCalendar.TISHRI, 1)
        val start = julianDay(year, HebrewCalendar.TISHRI, SIMCHAT_TORAH + 1)
        val shabbatot = generateSequence(start + (SATURDAY - weekday(start))) { it + 7 }
            .takeWhile { it < nextRoshHashana }
            // The seven days of Pesach (in Israel) have their own reading.
            .filterNot { it in pesach until pesach + 7 }
            .toList()
        val beforePesach = shabbatot.filter { it < pesach }
        val untilTishaBAv = shabbatot.filter { it in pesach..tishaBAv }
        val afterTishaBAv = shabbatot.filter { it > tishaBAv }

        val lastBeforePesach = if (leap) beforePesach.size - 1 else TZAV
        val firstPart = fill(BERESHIT, lastBeforePesach, beforePesach.size, listOf(VAYAKHEL))
        val secondPart = fill(
            lastBeforePesach + 1,
            DEVARIM,
            untilTishaBAv.size,
            if (leap) listOf(MATOT) else listOf(TAZRIA, ACHREI_MOT, MATOT, BEHAR),
        )
        val nextYearStartsLate = weekday(nextRoshHashana).let { it == THURSDAY || it == SATURDAY }
        val thirdPart = fill(VAETCHANAN, if (nextYearStartsLate) VAYEILECH else NITZAVIM, afterTishaBAv.size, listOf(NITZAVIM))
        return beforePesach.zip(firstPart) + untilTishaBAv.zip(secondPart) + afterTishaBAv.zip(thirdPart)
    }

    /**
     * Portions [first]..[last] over [shabbatot] Shabbatot: as many pairs of [joinable] (each the
     * first portion of a pair, in joining order) are read together as the Shabbatot fall short.
     */
    private fun fill(first: Int, last: Int, shabbatot: Int, joinable: List<Int>): List<List<Int>> {
        val joined = joinable
            .filter { it >= first && it + 1 <= last }
            .take((last - first + 1 - shabbatot).coerceAtLeast(0))
            .toSet()
        val readings = mutableListOf<List<Int>>()
        var portion = first
        while (portion <= last) {
            if (portion in joined) {
                readings += listOf(portion, portion + 1)
                portion += 2
            } else {
                readings += listOf(portion)
                portion += 1
            }
        }
        return readings
    }

    private fun julianDay(year: Int, month: Int, day: Int): Int =
        HebrewCalendar(year, month, day).get(Calendar.JULIAN_DAY)

    /** 0 = Sunday … 6 = Shabbat; julian day 0 was a Monday. */
    private fun weekday(julianDay: Int): Int = (julianDay + 1) % 7

    private const val MONDAY = 1
    private const val TUESDAY = 2
    private const val THURSDAY = 4
    private const val SATURDAY = 6
    private const val SIMCHAT_TORAH = 22

    private const val BERESHIT = 0
    private const val VAYAKHEL = 21
    private const val TZAV = 24
    private const val TAZRIA = 26
    private const val ACHREI_MOT = 28
    private const val BEHAR = 31
    private const val MATOT = 41
    private const val DEVARIM = 43
    private const val VAETCHANAN = 44
    private const val NITZAVIM = 50
    private const val VAYEILECH = 51
    private const val HAAZINU = 52

    private val NAMES = listOf(
        "בראשית", "נח", "לך לך", "וירא", "חיי שרה", "תולדות", "ויצא", "וישלח", "וישב", "מקץ",
        "ויגש", "ויחי", "שמות", "וארא", "בא", "בשלח", "יתרו", "משפטים", "תרומה", "תצוה",
        "כי תשא", "ויקהל", "פקודי", "ויקרא", "צו", "שמיני", "תזריע", "מצורע", "אחרי מות", "קדושים",
        "אמור", "בהר", "בחוקותי", "במדבר", "נשא", "בהעלותך", "שלח", "קרח", "חוקת", "בלק",
        "פינחס", "מטות", "מסעי", "דברים", "ואתחנן", "עקב", "ראה", "שופטים", "כי תצא", "כי תבוא",
        "נצבים", "וילך", "האזינו",
    )
}
