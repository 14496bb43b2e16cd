/*
 * Turns stored codes into localized labels and builds option lists for pickers and filters. Week
 * lists are rebuilt from Calendar day constants on every call, and term and campus helpers read
 * the lists cached in AppVM, answering an empty string when those lists are null or empty. The
 * current week number and term id are kept in shared preferences through sp(). The default term
 * helpers read the saved term id back, falling back to the first cached term. getAge parses a
 * yyyy-MM-dd birth date and compares it with today's calendar fields.
 */
package com.galralin.app.tools

import com.blankj.utilcode.util.TimeUtils
import com.lxj.androidktx.AndroidKTX
import com.lxj.androidktx.core.putInt
import com.lxj.androidktx.core.putString
import com.lxj.androidktx.core.sp
import com.lxj.androidktx.core.string
import com.galralin.app.R
import com.galralin.app.entity.AssessType
import com.galralin.app.entity.AssessmentChild
import com.galralin.app.entity.AssessmentFilterEntity
import com.galralin.app.entity.CampusEntity
import com.galralin.app.entity.EditUserListEntity
import com.galralin.app.entity.HourEntity
import com.galralin.app.entity.TermsEntity
import com.galralin.app.entity.TimeFrameEntity
import com.galralin.app.entity.WeekEntity
import com.galralin.app.tools.Extension.toIds
import com.galralin.app.vm.AppVM
import java.util.ArrayList
import java.util.Calendar

/**
 * 通用的返回方法（例如年龄计算）
 */
object CommonUtils {

    /**
     * Resolved once, on first use, and then reused. It is the fallback label for an unknown week
     * type and the single entry for an empty week selection.
     */
    val all: String by lazy { AndroidKTX.context.string(R.string.title_all) }

    /**
     * Codes matched by getLessonType, together with Holiday and Trial; any other value, null
     * included, yields an empty string.
     */
    @JvmField
    public val Term = 1

    @JvmField
    public val Holiday = 2

    @JvmField
    public val Trial = 3

    /**
     * Builds a list holding `time` empty strings; zero or a negative count gives an empty list.
     */
    fun getFakeData(time: Int = 20): ArrayList<String> {
        val data = ArrayList<String>()
        repeat(time) { data.add("") }
        return data
    }

    fun getDefaultGenderList(): MutableList<EditUserListEntity> {
        return mutableListOf(
            EditUserListEntity(AndroidKTX.context.string(R.string.male), Extension.Sex_Male),
            EditUserListEntity(AndroidKTX.context.string(R.string.female), Extension.Sex_Female),
        )
    }

    fun getDefaultEmployeeType(): MutableList<EditUserListEntity> {
        return mutableListOf(
            EditUserListEntity(AndroidKTX.context.string(R.string.employee_type_casual), "1"),
            EditUserListEntity(AndroidKTX.context.string(R.string.employee_type_full_time), "2"),
            EditUserListEntity(AndroidKTX.context.string(R.string.employee_type_part_time), "3"),
        )
    }

    /**
     * Reorders the Sunday-first week list to run Monday to Sunday. Indices 1 to 6 are MONDAY to
     * SATURDAY and index 0 is SUNDAY, so this depends on the order in getWeekList. Each index
     * calls getWeekList again, which builds a fresh list every time.
     */
    fun weeklyHoursList(): MutableList<HourEntity> {
        return mutableListOf(
            HourEntity(getWeekList()[1].week, getWeekList()[1].type),
            HourEntity(getWeekList()[2].week, getWeekList()[2].type),
            HourEntity(getWeekList()[3].week, getWeekList()[3].type),
            HourEntity(getWeekList()[4].week, getWeekList()[4].type),
            HourEntity(getWeekList()[5].week, getWeekList()[5].type),
            HourEntity(getWeekList()[6].week, getWeekList()[6].type),
            HourEntity(getWeekList()[0].week, getWeekList()[0].type),
        )
    }

    fun getLessonType(classType: Int?): String {
        return when(classType) {
            Term -> AndroidKTX.context.string(R.string.term_program)
            Holiday -> AndroidKTX.context.string(R.string.holiday_program)
            Trial -> AndroidKTX.context.string(R.string.trial_lesson)
            else -> ""
        }
    }

    /**
     * Only Extension.GroupLesson maps to a group lesson; any other value, null included, gives the
     * private lesson label.
     */
    fun getClassType(classSubType: Int?): String {
        return if(classSubType == Extension.GroupLesson)
            AndroidKTX.context.string(R.string.group_lesson)
        else AndroidKTX.context.string(R.string.private_lesson)
    }

    fun getCampusList(): List<CampusEntity>? {
        return AppVM.campusList.value
    }

    fun getTermList(): List<TermsEntity>? {
        return AppVM.termList.value
    }

    /**
     * When terms are loaded, this delegates to getCurrentTermId, which prefers the saved id over
     * the first term's id.
     */
    fun getDefaultTermId(): String {
        val list = getTermList()
        return if(list.isNullOrEmpty()) "" else getCurrentTermId()
    }

    fun getDefaultTermName(): String {
        val list = getTermList()
        // The name of the term getDefaultTermId answers, so name and id refer to the same term.
        return if(list.isNullOrEmpty()) "" else getTermName(getCurrentTermId())
    }

    /**
     * The first campus in the cached list is the default; a null id there becomes "".
     */
    fun getDefaultCampusId(): String {
        val list = getCampusList()
        return if(list.isNullOrEmpty()) "" else list[0].id ?: ""
    }

    fun getDefaultCampusName(): String {
        val list = getCampusList()
        return if(list.isNullOrEmpty()) "" else list[0].campusName ?: ""
    }

    /**
     * Returns the name of the first term with a matching id; an unknown id or a null list gives
     * "".
     */
    fun getTermName(termId: String): String {
        val list = getTermList() ?: return ""
        return list.firstOrNull { it.id == termId }?.termName ?: ""
    }

    fun getCampusName(campusId: String): String {
        val list = getCampusList() ?: return ""
        return list.firstOrNull { it.id == campusId }?.campusName ?: ""
    }

    /**
     * Only 1 maps to male; every other value, null included, maps to female.
     */
    fun getSexText(sex: Int?): String {
        return if(sex == 1) AndroidKTX.context.string(R.string.male) else AndroidKTX.context.string(R.string.female)
    }

    /**
     * Codes 1 to 3 match the values used in getDefaultEmployeeType; any other value falls back to
     * the "all" label.
     */
    fun getEmployText(type: Int?): String {
        val res = when(type) {
            1 -> R.string.employee_type_casual
            2 -> R.string.employee_type_full_time
            3 -> R.string.employee_type_part_time
            else -> R.string.title_all
        }
        return AndroidKTX.context.string(res)
    }

    /**
     * For example, [] gives ["all" label] and [2, 3] gives the Monday and Tuesday names.
     */
    fun getMultiWeeksName(list: List<Int>): List<String> {
        if(list.isEmpty()) {
            return mutableListOf(all)
        }
        return list.map { getWeekName(it) }
    }

    /**
     * Splits on commas and names each piece. A piece that is not an integer is skipped, because
     * return@forEach ends only that iteration; a number that is not a Calendar day becomes the
     * "all" label through getWeekName. For example, "2,x,4" yields the Monday and Wednesday names
     * joined by toIds.
     */
    fun getMultiIdsToWeekName(ids: String): String {
        if(ids.isEmpty())  return ""
        val number = ids.split(",")
        val list = mutableListOf<String>()
        if(number.isNullOrEmpty()){
            return getWeekName(ids.toInt())
        } else {
            number.forEach {
                list.add(getWeekName(it.toIntOrNull() ?: return@forEach))
            }
        }
        return list.toIds()
    }

    /**
     * Parses comma-separated day numbers and drops pieces that are not integers, so "1,x,3" gives
     * [1, 3] and an empty string gives [].
     */
    fun weekIdsToList(ids: String) : MutableList<Int> {
        if(ids.isNullOrEmpty()) return mutableListOf()
        val number = ids.split(",")
        val list = mutableListOf<Int>()
        if(number.isNullOrEmpty()){
            return mutableListOf()
        } else {
            number.forEach {
                list.add(it.toIntOrNull() ?: return@forEach)
            }
        }
        return list
    }

    /**
     * Types are the Calendar constants, SUNDAY = 1 through SATURDAY = 7; any other value gives the
     * "all" label.
     */
    fun getWeekName(type: Int): String {
        return getWeekList().firstOrNull { it.type == type }?.week ?: all
    }

    /**
     * Same lookup over the short day names, but an unknown or null type gives "" instead of "all".
     */
    fun getSimpleWeek(type: Int?): String {
        return getWeekListSimple().firstOrNull { it.type == type }?.week ?: ""
    }

    fun getTimeFrameList(): MutableList<TimeFrameEntity> {
        return mutableListOf(
            TimeFrameEntity(Extension.AM, AndroidKTX.context.string(R.string.am)),
            TimeFrameEntity(Extension.PM, AndroidKTX.context.string(R.string.pm))
        )
    }

    // 存取当前选择时间
    fun getCurrentWeekNum(): Int = sp().getInt("WeekNum", 1)

    /**
     * Stored under "WeekNum"; getCurrentWeekNum reads it back with a default of 1.
     */
    fun saveCurrentWeekNum(weekNum: Int) = sp().putInt("WeekNum", weekNum)


    fun getCurrentTermId(): String {
        // The default applies only when "TermId" was never saved. It is then the first cached
        // term's id, or "" when no terms are loaded or that id is null.
        return sp().getString("TermId", if(getTermList().isNullOrEmpty()) "" else getTermList()!![0].id ?: "") ?: ""
    }

    /**
     * A saved id wins over the first-term default in getCurrentTermId, and therefore also in
     * getDefaultTermId and getDefaultTermName.
     */
    fun saveCurrentTermId(termId: String) = sp().putString("TermId", termId)


    /**
     * Types are Extension.AM and Extension.PM; anything else gives "".
     */
    fun getTimeFrameName(type: Int): String {
        return getTimeFrameList().firstOrNull { it.type == type }?.name ?: ""
    }

    fun getWeekListSimple(): MutableList<WeekEntity> {
        return mutableListOf(
            WeekEntity(Calendar.SUNDAY, AndroidKTX.context.string(R.string.sunday_simple)),
            WeekEntity(Calendar.MONDAY, AndroidKTX.context.string(R.string.monday_simple)),
            WeekEntity(Calendar.TUESDAY, AndroidKTX.context.string(R.string.tuesday_simple)),
            WeekEntity(Calendar.WEDNESDAY, AndroidKTX.context.string(R.string.wednesday_simple)),
            WeekEntity(Calendar.THURSDAY, AndroidKTX.context.string(R.string.thursday_simple)),
            WeekEntity(Calendar.FRIDAY, AndroidKTX.context.string(R.string.friday_simple)),
            WeekEntity(Calendar.SATURDAY, AndroidKTX.context.string(R.string.saturday_simple)),
        )
    }

    /**
     * Sunday comes first. weeklyHoursList reads this list by index, so changing the order changes
     * its output.
     */
    fun getWeekList(): MutableList<WeekEntity> {
        return mutableListOf(
            WeekEntity(Calendar.SUNDAY, AndroidKTX.context.string(R.string.sunday)),
            WeekEntity(Calendar.MONDAY, AndroidKTX.context.string(R.string.monday)),
            WeekEntity(Calendar.TUESDAY, AndroidKTX.context.string(R.string.tuesday)),
            WeekEntity(Calendar.WEDNESDAY, AndroidKTX.context.string(R.string.wednesday)),
            WeekEntity(Calendar.THURSDAY, AndroidKTX.context.string(R.string.thursday)),
            WeekEntity(Calendar.FRIDAY, AndroidKTX.context.string(R.string.friday)),
            WeekEntity(Calendar.SATURDAY, AndroidKTX.context.string(R.string.saturday)),
        )
    }

    /**
     * Needs AppVM's term and campus lists to be loaded, since `!!` throws on null. It returns five
     * filter groups in a fixed order: assessment status, term, campus, weekday and time of day.
     */
    fun getAssessmentList(): MutableList<AssessmentFilterEntity> {
        // 学期
        val terms = AppVM.termList.value!!
        // 校区
        val campus = AppVM.campusList.value!!

        return mutableListOf(
            AssessmentFilterEntity(AndroidKTX.context.string(R.string.assessment), AssessType.Assessment, listOf(
                AssessmentChild(AndroidKTX.context.string(R.string.approval_incomplete), "1"),
                AssessmentChild(AndroidKTX.context.string(R.string.approval_complete), "2")
            )),
            AssessmentFilterEntity(AndroidKTX.context.string(R.string.term_text), AssessType.Term, terms.map {
                // A null term name or id becomes "" rather than dropping the entry.
                AssessmentChild(it.termName ?: "", it.id ?: "")
            }),
            AssessmentFilterEntity(AndroidKTX.context.string(R.string.string_campus_text), AssessType.Campus, campus.map {
                AssessmentChild(it.campusName ?: "", it.id ?: "")
            }),
            AssessmentFilterEntity(AndroidKTX.context.string(R.string.week_text), AssessType.Week, getWeekList().map {
                // The child value is the Calendar constant as text, for example "2" for Monday.
                AssessmentChild(it.week, it.type.toString())
            }),
            AssessmentFilterEntity(AndroidKTX.context.string(R.string.time_text), AssessType.Time, listOf(
                AssessmentChild(AndroidKTX.context.string(R.string.am), "1"),
                AssessmentChild(AndroidKTX.context.string(R.string.pm), "2")
            ))
        )
    }

    /**
     * Falls back to an empty list while AppVM.weekList holds no value.
     */
    fun getWeekNumList(): List<WeekEntity> {
        return AppVM.weekList.value ?: arrayListOf()
    }

    //计算年龄
    fun getAge(birth: String?): Int {
        // Declared outside the try, so the catch returns whatever age held when the exception
        // occurred. That is 0 if it fails before the year difference is taken.
        var age = 0
        return try {
            var year = 0
            var month = 0
            var day = 0
            val currentTime = Calendar.getInstance()
            val year_now = currentTime[Calendar.YEAR]
            // Calendar months are 0-based on both sides, so the comparison below stays consistent.
            val month_now = currentTime[Calendar.MONTH]
            val day_now = currentTime[Calendar.DAY_OF_MONTH]
            val birthDate = Calendar.getInstance()
            birthDate.time = TimeUtils.string2Date(birth, "yyyy-MM-dd")
            year = birthDate.get(Calendar.YEAR)
            month = birthDate[Calendar.MONTH]
            day = birthDate[Calendar.DAY_OF_MONTH]
            age = year_now - year
            // Age drops by one when the birthday has not yet come this year. For example, with a
            // year difference of 10, now in month 4 and birth in month 5, the result is 9. In the
            // same month, it drops only if today's day is earlier than the birth day.
            if (month_now <= month) {
                if (month_now == month) {
                    // monthnow==month
                    if (day_now < day) {
                        age--
                    }
                } else {
                    age--
                }
            }
            age
        } catch (e: Exception) {
            age
        }
    }

}
