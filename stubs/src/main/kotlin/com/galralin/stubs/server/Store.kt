// Stand-in for the app's backend server: the in-memory store (loaded from seed.json) and the logic of every endpoint the app calls.
package com.galralin.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.net.URLConnection
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.Period
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlin.math.roundToInt

fun JsonObject.s(k: String): String = get(k)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""
fun JsonObject.i(k: String): Int = s(k).toDoubleOrNull()?.toInt() ?: 0
fun JsonObject.a(k: String): JsonArray = getAsJsonArray(k) ?: JsonArray().also { add(k, it) }
fun JsonObject.o(k: String): JsonObject = getAsJsonObject(k) ?: JsonObject().also { add(k, it) }
fun JsonObject.pick(vararg k: String): Map<String, Any?> = k.associateWith { get(it) }
val JsonArray.objs: List<JsonObject> get() = map { it.asJsonObject }

class Store(private val base: String) {
    /**
     * Everything is held in memory. Each start reloads seed.json and forgets what the app saved.
     */
    private val db: JsonObject = fix(JsonParser.parseString(javaClass.getResourceAsStream("seed.json")!!.reader().readText())).asJsonObject
    val tokens = HashSet<String>()
    val resets = HashMap<String, Pair<String, String>>() // email -> (code, uuid)
    private val files = HashMap<String, ByteArray>()
    private val checkins = HashSet<String>() // "studentId/classDetailId/week"
    private var seq = 1000
    private val today get() = LocalDate.now()
    private val acct get() = db.o("account")
    private val me get() = db.o("user")
    private val meId get() = me.i("id")

    init {
        terms().forEach { t ->
            val d = LocalDate.parse(t.s("start")).let { it.minusDays((it.dayOfWeek.value % 7).toLong()) } // weeks run Sunday..Saturday
            t.addProperty("startDay", d.toString()); t.addProperty("termBegin", d.toString())
            t.addProperty("endDay", d.plusDays(t.i("weeks") * 7L - 1).toString())
        }
        db.a("classes").objs.filter { !it.has("employeeId") }.forEach { it.addProperty("employeeId", meId) }
    }

    /** Seed strings: "{base}" -> base URL, leading "@N" -> the date today + N days. */
    private fun fix(e: JsonElement): JsonElement = when {
        e.isJsonObject -> e.apply { asJsonObject.let { o -> o.keySet().toList().forEach { o.add(it, fix(o[it])) } } }
        e.isJsonArray -> e.apply { asJsonArray.let { a -> for (i in 0 until a.size()) a[i] = fix(a[i]) } }
        e.isJsonPrimitive && e.asJsonPrimitive.isString -> JsonPrimitive(e.asString.replace("{base}", base)
            .replace(Regex("^@(-?\\d+)")) { LocalDate.now().plusDays(it.groupValues[1].toLong()).toString() })
        else -> e
    }

    private fun ok(data: Any?, msg: String = "success") = mapOf("code" to 200, "msg" to msg, "success" to true, "data" to data)
    private fun fail(msg: String, code: Int = 500) = mapOf("code" to code, "msg" to msg, "success" to false)
    private fun now() = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
    private fun tree(m: Any) = StubServer.gson.toJsonTree(m)
    private fun <T> page(l: List<T>, r: Req, pk: String, sk: String): List<T> {
        val n = (r.opt(pk)?.toIntOrNull() ?: 1).coerceAtLeast(1); val s = (r.opt(sk)?.toIntOrNull() ?: 10).coerceAtLeast(1)
        return l.drop((n - 1) * s).take(s)
    }

    // ---- terms, weeks, campuses
    private fun terms() = db.a("terms").objs
    private fun curTerm() = terms().first { it.i("isSelected") == 1 }
    private fun term(id: String?) = terms().firstOrNull { it.s("id") == id } ?: curTerm()
    private fun start(t: JsonObject) = LocalDate.parse(t.s("startDay"))
    private fun end(t: JsonObject) = LocalDate.parse(t.s("endDay"))
    private fun weekOf(t: JsonObject, d: LocalDate) = Math.floorDiv(ChronoUnit.DAYS.between(start(t), d), 7L).toInt() + 1
    private fun curWeek(t: JsonObject) = weekOf(t, today).coerceIn(1, t.i("weeks"))
    private fun dateOf(t: JsonObject, w: Int, day: Int) = start(t).plusDays((w - 1) * 7L + day - 1)
    private fun dow(d: LocalDate) = d.dayOfWeek.value % 7 + 1 // 1 = Sunday .. 7 = Saturday
    private fun campusName(id: Any?) = db.a("campuses").objs.firstOrNull { it.s("id") == id.toString() }?.s("campusName") ?: ""

    // ---- students, levels, classes
    private fun level(id: Int) = db.a("levels").objs.let { l -> l.firstOrNull { it.i("id") == id } ?: l[0] }
    private fun levelVo(l: JsonObject) = l.pick("id", "levelName", "levelValue")
    private fun reqs(l: JsonObject) = l.a("reqs").mapIndexed { i, q -> mapOf("id" to "${l.i("id")}${i + 1}", "isDeleted" to 0, "levelId" to l.i("id"), "requirementsContent" to q.asString) }
    private fun student(id: Int?) = db.a("students").objs.firstOrNull { it.i("id") == id }
    private fun img(n: String) = "${base}files/seed-$n.png"
    private fun age(s: JsonObject) = runCatching { Period.between(LocalDate.parse(s.s("birthday")), today).years }.getOrDefault(0)
    private fun assessOf(sid: Int, termId: String) = db.a("assess").objs.lastOrNull { it.i("studentId") == sid && it.s("termId") == termId }
    private fun name(s: JsonObject) = "${s.s("firstName")} ${s.s("surname")}"

    private fun studentVo(s: JsonObject, termId: String): Map<String, Any?> {
        val l = level(s.i("levelId")); val a = assessOf(s.i("id"), termId)
        val rem = s.a("remarks").map { mapOf("remarkContent" to it.asString, "studentId" to s.i("id")) }
        return s.pick("id", "firstName", "surname", "sex", "birthday", "campusId", "medicalHistory", "levelId") + mapOf(
            "studentId" to s.s("id"), "studentName" to name(s), "avatar" to img("s" + s.s("id")), "age" to age(s).toString(),
            "campusName" to campusName(s.s("campusId")), "level" to levelVo(l), "levelName" to l.s("levelName"), "studentLevelName" to l.s("levelName"),
            "remarkList" to rem, "sysStudentRemarkList" to rem, "approvalStatus" to (a?.i("status") ?: 1), "approvalTime" to a?.s("time"),
            "family" to mapOf<String, Any>(), "evalVideo" to mapOf<String, Any>())
    }

    private fun classes(termId: String?) = db.a("classes").objs.filter { (termId == null || it.s("termId") == termId) && it.i("employeeId") == meId }
    /** My classes of term [t] in week [w], plus the lessons I took over that week. */
    private fun mine(t: JsonObject, w: Int) = classes(t.s("id")) + db.a("covers").objs.filter { it.i("status") == 1 && it.i("weekNum") == w }
        .mapNotNull { cv -> db.a("classes").objs.firstOrNull { it.s("id") == cv.s("classId") && it.s("termId") == t.s("id") } }
    private fun match(c: JsonObject, r: Req): Boolean {
        val days = (r.opt("weekDays") ?: r.opt("dayOfWeek"))?.split(",")?.mapNotNull { it.trim().toIntOrNull() }.orEmpty()
        return (days.isEmpty() || c.i("weekDay") in days) && r.opt("timeFrame").let { it == null || it == c.s("timeFrame") } &&
            r.opt("campusId").let { it == null || it == c.s("campusId") }
    }
    private fun byDay(l: List<JsonObject>, from: Int = 1) = l.sortedWith(compareBy({ (it.i("weekDay") - from + 7) % 7 }, { it.s("beginTime") }))

    private fun classVo(c: JsonObject, week: Int? = null): Map<String, Any?> {
        val t = term(c.s("termId")); val w = week ?: curWeek(t)
        val st = c.a("students").mapNotNull { student(it.asInt) }
        val lv = st.map { level(it.i("levelId")) }.sortedBy { it.i("levelValue") }
        val cover = img("c" + c.s("id"))
        return c.pick("classId", "termId", "campusId", "weekDay", "timeFrame", "beginTime", "endTime", "productName", "classType", "classSubType",
            "laneName", "employeeId") + mapOf("id" to c.s("id"), "employeeName" to c.s("employeeName").ifEmpty { me.s("employeeName") }, "detailId" to c.s("id"), "classDetailId" to c.i("id"),
            "termName" to t.s("termName"), "campusName" to campusName(c.s("campusId")), "classDate" to dateOf(t, w, c.i("weekDay")).toString(),
            "weekNum" to w, "coverImg" to cover, "coverList" to listOf(mapOf("coverImg" to cover, "classId" to c.i("classId"), "sort" to 1)),
            "tagList" to listOf<Any>(), "studentNum" to st.size, "currentNum" to st.size, "maxnum" to if (c.i("classSubType") == 1) 6 else 1,
            "studentAverageAge" to st.takeIf { it.isNotEmpty() }?.let { l -> (l.sumOf { age(it) } / l.size).toString() },
            "levelNameBegin" to lv.firstOrNull()?.s("levelName"), "levelNameEnd" to lv.lastOrNull()?.s("levelName"),
            "studentLowestLevelName" to lv.firstOrNull()?.s("levelName"), "studentHighestLevelName" to lv.lastOrNull()?.s("levelName"),
            "sysStudentVoList" to st.map { studentVo(it, t.s("id")) })
    }

    // ---- hours
    private fun mins(d: JsonObject) = runCatching { ChronoUnit.MINUTES.between(LocalTime.parse(d.s("beginTime")), LocalTime.parse(d.s("endTime"))).toInt() }.getOrDefault(0)
    private fun hrs(m: Int) = (m / 60.0).roundToInt()
    private fun works() = db.a("works").objs.sortedByDescending { it.i("id") }
    private fun total(w: JsonObject) = hrs(w.a("details").objs.sumOf { mins(it) })
    private fun hourDetail(w: JsonObject) = w.pick("id", "createTime", "status", "reason") + mapOf("total" to total(w), "employeeId" to meId,
        "employeeName" to me.s("employeeName"), "detailList" to w.a("details").objs.mapIndexed { i, d ->
            d.pick("beginTime", "endTime", "workDate", "campusId", "workType") + mapOf("id" to i + 1, "workId" to w.i("id"), "campusName" to campusName(d.s("campusId")), "totalHours" to hrs(mins(d)))
        })
    private fun workHours(f: (LocalDate) -> Boolean) = hrs(db.a("works").objs.flatMap { it.a("details").objs }
        .filter { runCatching { f(LocalDate.parse(it.s("workDate"))) }.getOrDefault(false) }.sumOf { mins(it) })

    private fun reportHours(s: String) = s.substringBefore(":").trim().toDoubleOrNull()?.toInt() ?: 0
    private fun reports(termId: String?, week: String?) = db.a("reports").objs.filter { (termId == null || it.s("termId") == termId) && (week == null || it.s("weekNum") == week) }
        .sortedWith(compareBy({ it.s("termId") }, { it.i("weekNum") }))
    private fun repSum(r: JsonObject) = r.a("items").objs.sumOf { it.i("reportManhour") }
    private fun setReport(termId: String, week: Int, list: JsonArray) {
        reports(termId, week.toString()).forEach { db.a("reports").remove(it) }
        db.a("reports").add(tree(mapOf("termId" to termId, "weekNum" to week, "createTime" to now(), "status" to 0, "items" to list.objs.map {
            mapOf("weekDay" to it.i("weekDay"), "timeFrame" to it.i("timeFrame"), "reportManhour" to reportHours(it.s("reportManhour").ifEmpty { it.s("manhour") }), "campusId" to it.i("campusId"))
        })))
    }
    private fun history(termId: String, week: String?) = reports(termId, week).flatMap { r ->
        r.a("items").objs.mapIndexed { i, it ->
            it.pick("weekDay", "timeFrame", "reportManhour", "campusId") + mapOf("id" to "${r.s("termId")}-${r.s("weekNum")}-$i", "campusName" to campusName(it.s("campusId")),
                "employeeId" to meId, "employeeName" to me.s("employeeName"), "isDeleted" to 0, "manhourDate" to r.s("createTime"), "termId" to r.i("termId"),
                "termName" to term(r.s("termId")).s("termName"), "weekNum" to r.i("weekNum"))
        }
    }
    private fun reportVo(r: JsonObject): Map<String, Any?> {
        val t = term(r.s("termId")); val w = r.i("weekNum")
        return mapOf("approvalStatus" to r.i("status"), "beginDate" to dateOf(t, w, 1).toString(), "endDate" to dateOf(t, w, 7).toString(), "campusId" to 0,
            "createBy" to me.s("employeeName"), "createTime" to r.s("createTime"), "employeeId" to me.s("id"), "reportManhour" to repSum(r),
            "termId" to t.s("id"), "termName" to t.s("termName"), "weekNum" to w)
    }

    private fun export(r: Req): Raw {
        val t = term(r.opt("termId")); val w = r.opt("weekNum")?.toIntOrNull() ?: curWeek(t)
        val mineToo = r.opt("employeeId").let { it == null || it == me.s("id") }
        val from = dateOf(t, w, 1); val to = from.plusDays(6)
        val lines = mutableListOf("Man-hour report", "Employee: ${me.s("employeeName")} (id ${me.s("id")})", "${t.s("termName")}, week $w ($from to $to)", "", "Reported hours:")
        val items = if (mineToo) reports(t.s("id"), w.toString()).flatMap { it.a("items").objs } else listOf()
        items.forEach { lines += "  ${DAYS[it.i("weekDay")]} ${if (it.i("timeFrame") == 1) "AM" else "PM"}: ${it.i("reportManhour")} h  ${campusName(it.s("campusId"))}" }
        lines += "Work records:"
        val det = if (mineToo) db.a("works").objs.flatMap { it.a("details").objs }.filter { d -> runCatching { LocalDate.parse(d.s("workDate")) in from..to }.getOrDefault(false) } else listOf()
        det.sortedBy { it.s("workDate") + it.s("beginTime") }.forEach { lines += "  ${it.s("workDate")} ${it.s("beginTime")}-${it.s("endTime")}  ${WORK.getOrElse(it.i("workType")) { "" }}  ${campusName(it.s("campusId"))}" }
        lines += ""; lines += "Total reported: ${items.sumOf { it.i("reportManhour") }} h; work records: ${hrs(det.sumOf { mins(it) })} h"
        return Raw("application/pdf", StubServer.pdf(lines))
    }

    // ---- absences
    private fun dt(s: String?, end: Boolean): LocalDateTime? = s?.trim()?.replace('T', ' ')?.let { v ->
        runCatching { if (v.length <= 10) LocalDate.parse(v).let { if (end) it.atTime(23, 59, 59) else it.atStartOfDay() }
        else LocalDateTime.parse((v + ":00:00").substring(0, 19).replace(' ', 'T')) }.getOrNull()
    }
    private fun monthDays(): Int {
        val m = YearMonth.now(); val m1 = m.atDay(1); val m2 = m.atEndOfMonth()
        return db.a("absences").objs.filter { it.i("approvalStatus") != 3 }.sumOf { a ->
            val s = dt(a.s("startTime"), false)?.toLocalDate(); val e = dt(a.s("endTime"), true)?.toLocalDate()
            if (s == null || e == null) 0 else {
                val f = if (s.isAfter(m1)) s else m1; val t = if (e.isBefore(m2)) e else m2
                if (t.isBefore(f)) 0 else ChronoUnit.DAYS.between(f, t).toInt() + 1
            }
        }
    }
    private fun lessonsIn(from: LocalDateTime, to: LocalDateTime): List<Map<String, Any?>> {
        val out = mutableListOf<Map<String, Any?>>()
        var d = from.toLocalDate()
        while (!d.isAfter(to.toLocalDate()) && d.isBefore(from.toLocalDate().plusDays(366))) {
            for (t in terms()) if (!d.isBefore(start(t)) && !d.isAfter(end(t))) classes(t.s("id")).filter { it.i("weekDay") == dow(d) }.forEach { c ->
                val b = d.atTime(LocalTime.parse(c.s("beginTime"))); val e = d.atTime(LocalTime.parse(c.s("endTime")))
                if (b.isBefore(to) && e.isAfter(from)) out += c.pick("beginTime", "endTime", "classSubType", "classType", "weekDay") +
                    mapOf("campusName" to campusName(c.s("campusId")), "classDate" to d.toString(), "weekNum" to weekOf(t, d))
            }
            d = d.plusDays(1)
        }
        return out
    }

    private fun file(name: String): Raw? = files[name]?.let { Raw(URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream", it) }
        ?: if (name.startsWith("seed-")) Raw("image/png", StubServer.png(name)) else null

    fun route(r: Req): Any? {
        if (r.path.startsWith("files/")) return file(r.path.removePrefix("files/"))
        val h = routes[r.path] ?: return null
        if (r.path !in OPEN && r.token !in tokens) return fail("Please sign in again", 401)
        return h(r)
    }

    private fun h(f: (Req) -> Any?) = f
    private val routes: Map<String, (Req) -> Any?> = mapOf(
        // ---- user
        "employee/user/login" to h { r ->
            if (r.p["email"]?.trim().equals(acct.s("email"), true) && r.p["password"] == acct.s("password")) {
                val t = UUID.randomUUID().toString().replace("-", ""); tokens += t; ok(t, "Login successful") + ("token" to t)
            } else fail("Incorrect email or password")
        },
        "employee/user/sendPassword" to h { r ->
            val e = r.p["email"]?.trim()?.lowercase() ?: ""
            if (e != acct.s("email").lowercase()) fail("No account uses this email") else {
                val code = (100000..999999).random().toString(); val uuid = UUID.randomUUID().toString()
                // The code is only printed to standard output. Nothing is mailed, though the
                // answer says it was sent.
                resets[e] = code to uuid; println("StubServer: password reset code for $e is $code (uuid $uuid)")
                ok(mapOf("uuid" to uuid), "Verification code sent")
            }
        },
        "employee/user/forgetPassword" to h { r ->
            val e = r.p["email"]?.trim()?.lowercase() ?: ""; val rs = resets[e]; val pw = r.p["password"] ?: ""
            when {
                rs == null || rs.first != r.p["code"]?.trim() || rs.second != r.p["uuid"] -> fail("Invalid verification code")
                pw.isEmpty() || pw != r.p["confirmPassword"] -> fail("The passwords do not match")
                else -> { acct.addProperty("password", pw); resets.remove(e); ok(true, "Password reset") }
            }
        },
        "employee/user/getEmployeeInfo" to h { ok(me) },
        "employee/user/updateInfo" to h { r -> r.body.entrySet().forEach { (k, v) -> if (k != "id") me.add(k, v) }; ok(true, "Saved") },
        "employee/user/evaluation" to h { r ->
            val t = term(r.opt("termId"))
            ok(db.a("evaluations").objs.firstOrNull { it.s("termId") == t.s("id") } ?: mapOf("termId" to t.i("id"), "employeeId" to meId))
        },
        "employee/common/upload" to h { r ->
            r.file?.let { (n, b) ->
                val name = "u${++seq}." + n.substringAfterLast('.', "bin").lowercase(); files[name] = b
                val url = "${base}files/$name"; ok(mapOf("key" to url, "link" to url))
            } ?: fail("No file uploaded")
        },
        // ---- campuses, terms, schedule
        "employee/campus/getList" to h { ok(db.a("campuses")) },
        "employee/term/getList" to h { ok(terms().map { it.pick("id", "termName", "startDay", "endDay", "termBegin", "termYear", "isSelected") }) },
        "employee/term/getWeekList" to h { r ->
            val t = term(r.opt("termId")); val cw = if (t.i("isSelected") == 1) curWeek(t) else -1
            ok((1..t.i("weeks")).map { w -> mapOf("type" to w, "weekNum" to w, "week" to "${dateOf(t, w, 1)} ~ ${dateOf(t, w, 7)}", "isSelected" to if (w == cw) 1 else 0) })
        },
        "employee/campus/getScheduleList" to h { r ->
            val t = term(r.opt("termId"))
            ok(classes(t.s("id")).filter { match(it, r) }.groupBy { it.i("campusId") }.map { (cid, _) ->
                val weeks = (1..t.i("weeks")).map { w -> w to mine(t, w).filter { it.i("campusId") == cid } }
                mapOf("campusId" to cid, "campusName" to campusName(cid), "termId" to t.s("id"), "totalClass" to weeks.sumOf { it.second.size },
                    "classScheduleDetailVoList" to weeks.map { (w, cw) ->
                        val days = cw.map { it.i("weekDay") }.distinct().sorted()
                        mapOf("weekNum" to w, "weekDays" to days.joinToString(","), "workDays" to days.size, "workHours" to hrs(cw.sumOf { mins(it) }))
                    })
            })
        },
        // ---- classes
        "employee/class/getTodayDetailList" to h { r ->
            val t = term(r.opt("termId")); val w = r.opt("weekNum")?.toIntOrNull() ?: curWeek(t)
            ok(page(byDay(mine(t, w).filter { match(it, r) }, dow(today)).map { classVo(it, w) }, r, "current", "size"))
        },
        "employee/class/takeOverClassList" to h { r ->
            val tid = r.opt("termId"); val w = r.opt("weekNum"); val cid = r.opt("campusId")
            ok(db.a("covers").objs.filter { it.i("status") == 0 && (w == null || it.s("weekNum") == w) }.mapNotNull { cv ->
                db.a("classes").objs.firstOrNull { c -> c.s("id") == cv.s("classId") && (tid == null || c.s("termId") == tid) && (cid == null || c.s("campusId") == cid) }
                    ?.let { c -> classVo(c, cv.i("weekNum")) + mapOf("id" to cv.s("id"), "classDetailId" to c.i("id"), "takeOverClassStatus" to 0, "orderId" to 0) }
            })
        },
        "employee/class/takeOverClass" to h { r ->
            db.a("covers").objs.firstOrNull { it.s("id") == r.opt("id") && it.i("status") == 0 }
                ?.let { it.addProperty("status", 1); it.addProperty("takenBy", meId); ok(true, "Class taken over") } ?: fail("This class is no longer available")
        },
        "employee/class/checkInList" to h { r ->
            val t = curTerm(); val w = curWeek(t); val sid = r.opt("studentId")?.removePrefix("swim:")?.toIntOrNull()
            ok(byDay(mine(t, w).filter { c -> c.a("students").any { it.asInt == sid } && "$sid/${c.s("id")}/$w" !in checkins }).map { classVo(it, w) })
        },
        "employee/class/classAssign" to h { r ->
            val k = "${r.p["studentId"]?.removePrefix("swim:")}/${r.p["classDetailId"]}/${curWeek(curTerm())}"
            if (checkins.add(k)) ok(true, "Check in successfully") else fail("Already checked in")
        },
        // ---- students and assessments (the six .postJson() calls take a JSON body)
        "employee/mainpage/allSkill" to h { r ->
            student((r.opt("classDetailId") ?: r.opt("studentId"))?.toIntOrNull())?.let { s ->
                val l = level(s.i("levelId"))
                ok(s.pick("firstName", "surname", "sex", "campusId") + mapOf("avatar" to img("s" + s.s("id")), "campusName" to campusName(s.s("campusId")),
                    "level" to levelVo(l), "levelRequirements" to reqs(l)))
            } ?: fail("Student not found")
        },
        "employee/mainpage/evaluateStudent" to h { r ->
            val sl = r.body.o("sysStudentLevel"); val s = student(sl.i("studentId"))
            if (s == null) fail("Student not found") else {
                val items = JsonObject(); r.body.a("sysStudentLevelItem").objs.forEach { items.addProperty(it.s("levelRequirementsId"), it.i("state")) }
                val pass = reqs(level(s.i("levelId"))).all { items[it["id"].toString()]?.asInt == 1 }
                val tid = term(sl.s("termId")).s("id")
                assessOf(s.i("id"), tid)?.let { db.a("assess").remove(it) }
                db.a("assess").add(tree(mapOf("studentId" to s.i("id"), "termId" to tid, "status" to if (pass) 2 else 3, "time" to now(),
                    "videoPath" to sl.s("videoPath"), "items" to items)))
                ok(true, "Assessment submitted")
            }
        },
        "employee/mainpage/classStudents" to h { r ->
            ok(db.a("classes").objs.firstOrNull { it.s("id") == r.opt("classDetailId") }?.let { c -> c.a("students").mapNotNull { student(it.asInt) }.map { studentVo(it, c.s("termId")) } } ?: listOf<Any>())
        },
        "employee/mainpage/assessMentResult" to h { r ->
            val s = student(r.opt("studentId")?.toIntOrNull())
            if (s == null) fail("Student not found") else {
                val t = term(r.opt("termId")); val a = assessOf(s.i("id"), t.s("id")); val l = level(s.i("levelId"))
                val next = db.a("levels").objs.firstOrNull { it.i("levelValue") == l.i("levelValue") + 1 }
                val prev = db.a("levels").objs.firstOrNull { it.i("levelValue") == l.i("levelValue") - 1 }
                ok(s.pick("firstName", "surname", "sex") + mapOf("id" to "${s.s("id")}-${t.s("id")}", "studentId" to s.i("id"), "avatar" to img("s" + s.s("id")),
                    "campusName" to campusName(s.s("campusId")), "adoptStatus" to if (a?.i("status") == 2) 1 else 0, "status" to (a?.i("status") ?: 1),
                    "createTime" to (a?.s("time") ?: ""), "levelId" to l.i("id"), "levelName" to l.s("levelName"), "lastLevelName" to (prev?.s("levelName") ?: ""),
                    "nextLevelName" to (next?.s("levelName") ?: ""), "termId" to t.i("id"), "termName" to t.s("termName"), "termYear" to t.i("termYear"),
                    "videoPath" to (a?.s("videoPath") ?: ""), "levelItemList" to reqs(l).map { q ->
                        mapOf("id" to "${s.s("id")}-${q["id"]}", "levelRequirementsId" to q["id"], "requirementsContent" to q["requirementsContent"],
                            "state" to (a?.o("items")?.get(q["id"].toString())?.asInt ?: 0), "studentLevelId" to l.i("id"))
                    }))
            }
        },
        "employee/mainpage/assessmentStudents" to h { r ->
            val t = term(r.opt("termId")); val st = r.opt("evaluateStatus"); val q = r.opt("name")?.lowercase()
            ok(byDay(classes(t.s("id")).filter { match(it, r) }).flatMap { c -> c.a("students").map { it.asInt to c } }.distinctBy { it.first }.mapNotNull { (sid, c) ->
                student(sid)?.takeIf { q == null || name(it).lowercase().contains(q) }
                    ?.let { studentVo(it, t.s("id")) + mapOf("id" to it.s("id"), "campusId" to c.i("campusId"), "campusName" to campusName(c.s("campusId"))) }
            }.filter { when (st) { "1" -> it["approvalStatus"] == 1; "2" -> it["approvalStatus"] != 1; else -> true } })
        },
        "employee/mainpage/classList" to h { r ->
            val t = term(r.opt("termId")); val w = r.opt("weekNum")?.toIntOrNull() ?: curWeek(t)
            ok(byDay(mine(t, w).filter { match(it, r) }).map { classVo(it, w) })
        },
        "employee/mainpage/addStudentRemark" to h { r ->
            val txt = r.p["remarkContent"]?.trim().orEmpty()
            student(r.opt("studentId")?.toIntOrNull())?.let { s -> if (txt.isEmpty()) fail("The comment is empty") else { s.a("remarks").add(txt); ok(true, "Comment added") } }
                ?: fail("Student not found")
        },
        "employee/mainpage/allStudent" to h { r ->
            val t = term(r.opt("termId"))
            ok(page(classes(t.s("id")).filter { match(it, r) }.flatMap { c -> c.a("students").map { it.asInt } }.distinct().sorted()
                .mapNotNull { student(it) }.map { studentVo(it, t.s("id")) }, r, "current", "size"))
        },
        // ---- working hours
        "employee/employeeWork/getPageList" to h { r ->
            mapOf("code" to 200, "msg" to "success", "success" to true, "total" to db.a("works").size(), "rows" to page(works().map {
                it.pick("id", "createTime", "status", "reason") + mapOf("approvalStatus" to it.i("status"), "total" to total(it), "employeeId" to me.s("id"))
            }, r, "pageNum", "pageSize"))
        },
        "employee/employeeWork/get" to h { r -> db.a("works").objs.firstOrNull { it.s("id") == r.opt("id") }?.let { ok(hourDetail(it)) } ?: fail("Record not found") },
        "employee/employeeWork/add" to h { r ->
            val id = (r.opt("id") ?: r.opt("employeeId"))?.toIntOrNull() ?: 0
            val old = db.a("works").objs.firstOrNull { id != 0 && it.i("id") == id }; val det = r.body.a("detailList")
            if (det.size() == 0) fail("Add at least one time slot") else {
                val rec = old ?: JsonObject().also { it.addProperty("id", ++seq); db.a("works").add(it) }
                rec.add("details", det.deepCopy()); rec.addProperty("status", 0); rec.addProperty("reason", ""); rec.addProperty("createTime", now())
                ok(true, if (old == null) "Hours saved" else "Hours updated")
            }
        },
        "employee/employeeWork/batch/add" to h { r -> val t = curTerm(); setReport(t.s("id"), curWeek(t), r.body.a("list")); ok(true, "Hours submitted") },
        "employee/employeeWork/list/add" to h { r ->
            val t = term(r.opt("termNo")); setReport(t.s("id"), r.opt("weekNum")?.toIntOrNull() ?: curWeek(t), r.body.a("weList")); ok(true, "Hours resubmitted")
        },
        "employee/employeeWork/myreport" to h { r -> ok(history(term(r.opt("termNo")).s("id"), r.opt("weekNum"))) },
        "employee/employeeWork/getCurrentTermWeek" to h {
            val t = curTerm(); val cs = classes(t.s("id"))
            ok(t.pick("id", "termName", "endDay") + mapOf("currWeekNum" to curWeek(t), "countClass" to cs.size, "countClassStudent" to cs.sumOf { it.a("students").size() },
                "termSubType" to 1, "termType" to 1, "termYear" to t.i("termYear")))
        },
        "employee/employeeWork/endTermBeginEndHour" to h {
            val t = curTerm(); val yr = t.s("termYear")
            ok(mapOf("termWorkHour" to workHours { !it.isBefore(start(t)) && !it.isAfter(end(t)) }, "fullYearWorkHour" to workHours { it.year.toString() == yr },
                "termReportHour" to reports(t.s("id"), null).sumOf { repSum(it) }, "lastWeekReportHour" to reports(t.s("id"), "${curWeek(t) - 1}").sumOf { repSum(it) },
                "fullYearReportHour" to reports(null, null).filter { term(it.s("termId")).s("termYear") == yr }.sumOf { repSum(it) }))
        },
        "employee/employeeWork/findEmployeeWorkReport" to h { r -> ok(reports(r.opt("term"), r.opt("week")).map { reportVo(it) }) },
        "employee/info/employeeManhourExport" to h { r -> export(r) },
        // ---- absences
        "employee/employeeAbsent/absentDay" to h { ok(mapOf("monthAskOffDay" to monthDays())) },
        "employee/employeeAbsent/getPageList" to h { r -> ok(page(db.a("absences").objs.sortedByDescending { it.s("createTime") }, r, "pageNum", "pageSize")) },
        "employee/employeeAbsent/classInfo" to h { r ->
            val f = dt(r.p["startTime"], false); val e = dt(r.p["endTime"], true)
            if (f == null || e == null || e.isBefore(f)) fail("Invalid time range") else ok(lessonsIn(f, e))
        },
        "employee/employeeAbsent/add" to h { r ->
            val f = dt(r.p["startTime"], false); val e = dt(r.p["endTime"], true)
            if (f == null || e == null || e.isBefore(f)) fail("Invalid time range") else if (r.p["askOffReason"].isNullOrBlank()) fail("Please give a reason") else {
                db.a("absences").add(tree(mapOf("id" to "${++seq}", "startTime" to r.p["startTime"], "endTime" to r.p["endTime"], "askOffReason" to r.p["askOffReason"],
                    "approvalStatus" to 1, "refusalSeason" to "", "createTime" to now(), "employeeId" to meId)))
                ok(true, "Absence requested")
            }
        },
        // ---- messages
        "employee/message/getPageList" to h { r -> ok(page(db.a("messages").objs.sortedByDescending { it.s("createTime") }, r, "pageNum", "pageSize")) },
        "employee/message/delete" to h { r ->
            db.a("messages").objs.firstOrNull { it.s("id") == r.opt("id") }?.let { db.a("messages").remove(it); ok(true, "Deleted") } ?: fail("Message not found")
        },
        "employee/message/unReadNum" to h { ok(mapOf("unReadCount" to db.a("messages").objs.count { it.s("read") != "true" })) },
    )

    companion object {
        val OPEN = setOf("employee/user/login", "employee/user/sendPassword", "employee/user/forgetPassword")
        val DAYS = listOf("", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")
        val WORK = mapOf(1 to "Admin", 2 to "Teaching", 3 to "Training", 4 to "Covered")
    }
}
