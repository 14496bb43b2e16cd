/*
 * Holds shared code constants used as flags, the placeholder image resources, and extension
 * functions that format numbers with DecimalFormat and join a list into one comma-separated
 * string.
 */
package com.galralin.app.tools

import com.galralin.app.R
import java.text.DecimalFormat

object Extension {

    const val Swim_Beginer = "1"
    const val Swim_Not_Depend = "0"

    //营地请求状态
    const val All_Empty_Site = 1
    const val Some_Empty_Site = 2
    const val No_Empty_Site = 3

    //营地开关状态
    const val Switch_Open = 1
    const val Switch_Close = 0

    @JvmField
    val PH_Banner = R.mipmap.place_holder_banner
    @JvmField
    val PH_Square = R.mipmap.place_holder_square
    @JvmField
    val PH_Avatar = R.mipmap.icon_default_avatar

    //性别
    const val Sex_Male = "1"
    const val Sex_Female = "2"

    const val Voucher_Type_LAP = "First LAP"
    const val Voucher_Type_AKV = "AKV"

    /**
     * Same string as Swim_Beginer and Sex_Male, so a compared value alone cannot tell these codes
     * apart.
     */
    const val Swim_Depend = "1"
    const val Swim_Has_Depend = "2"

    /**
     * These flags are Booleans, unlike the Int and String codes around them.
     */
    const val Status_Select = true
    const val Status_Non_Select = false

    const val Status_Delete = "Status_Delete"
    const val Status_Check_Out = "Status_Check_Out"

    //lesson_skill_direction
    const val PrivateLesson = 2
    const val GroupLesson = 1

    //1v2 : 1v1
    const val Mode_1v1 = 1
    const val Mode_1v2 = 2

    //0.pickup | 1.homeService
    const val PickUp = 0
    const val HomeService = 1

    //显示的时间格式
    const val AM = 1
    const val PM = 2

    const val Available = 1
    const val Wait = 2

    //星期
    const val Sunday = 1
    const val Monday = 2
    const val Tuesday = 3
    const val Wednesday = 4
    const val Thursday = 5
    const val Friday = 6
    const val Saturday = 7

    const val One = 1
    const val Two = 2
    const val Three = 3
    const val Four = 4
    const val Five = 5
    const val Six = 6
    const val Seven = 7
    const val Eight = 8

    /**
     * Hours above 12 drop by 12, so 14 with "05" gives "02:05 PM " with a trailing space; 12 stays
     * "12:.. PM " and 0 gives "00:.. AM ".
     */
    fun Int.toAMorPM(min: String): String =
        "${DecimalFormat("#00").format(if (this > 12) this - 12 else this)}:$min ${
            if (this >= 12) "PM " else "AM "
        }"

    /**
     * Always two decimals and at least one integer digit: 1234.5 gives "1234.50" and 0 gives
     * "0.00".
     */
    fun Number.to2decimalAmount(): String = DecimalFormat("#0.00").format(this)

    /**
     * Pads to at least two digits: 5 gives "05", and 123 stays "123".
     */
    fun Int.to2decimal(): String = DecimalFormat("#00").format(this)

    /**
     * Joins the elements with commas and no trailing comma, so [3, 7] gives "3,7" and [3] gives
     * "3". A null or empty list gives "", and a null element is written as "null".
     */
    fun List<*>?.toIds(): String {
        val buffer = StringBuilder()
        this?.forEachIndexed { index, it ->
            if (this?.size == 1) {
                buffer.append("$it")
            } else {
                if (index == this?.size!! - 1) {
                    buffer.append("$it")
                } else {
                    buffer.append("$it,")
                }
            }
        }
        return buffer.toString()
    }

}
