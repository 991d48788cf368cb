/*
 * Keeps mocked card-reader exchanges in a local SQLite table, with one row per scenario, command
 * and repeat count holding the content and result code to return. Commands pass through
 * clearCommand before every write and lookup, so stored keys and queried keys agree. Rows are
 * upserted, looked up with a fallback to lower repeat counts, listed per scenario, renamed,
 * deleted, exported as INSERT text and re-imported from that text. Each method opens and closes
 * its own database handle, and the companion shares one helper built from the first Context given.
 */
package br.com.obnelia.pagseguro.libswitch.comm.mocks

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.plugpag.IPlugPag
import java.util.ArrayList

class MockedBCData(
    val context: Context,
    factory: SQLiteDatabase.CursorFactory?
) :
    SQLiteOpenHelper(context, DB_NAME, factory, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(
            "CREATE TABLE cardInfo (" +
                    "    id INTEGER PRIMARY KEY," +
                    "    scenario TEXT," +
                    "    command TEXT," +
                    "    repeat INTEGER," +
                    "    cardContent TEXT," +
                    "    cardRet INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    /**
     * For example 'gpn123' becomes 'gpn>123' and 'tlr0045' becomes 'tlr>'; a command shorter than
     * three characters is returned as given.
     */
    fun clearCommand(cmd: String): String {
        if (cmd.length < 3) return cmd
        val commandClear = cmd.subSequence(0, 3)
        var clear = "$commandClear>"
        // tlr, tli and tle commands are stored by their prefix only
        when (clear) {
            "tlr>", "tli>", "tle>" -> Unit
            else -> clear += cmd.substring(3)
        }
        return clear
    }

    /**
     * Add Mocked BC communications
     * @param scenario Scenario name
     * @param cmd Command to be found
     * @param content Contents to be returned
     * @param repeat Times the command will appear on SmartPOS communication
     * @param result The result code to be returned
     */
    fun addCardComm(
        scenario: String,
        cmd: String,
        content: String,
        repeat: Int,
        result: Int
    ) {
        val command = clearCommand(cmd)
        // repeat is spliced in as an integer while scenario and command are bound, so the UPDATE,
        // which shares this WHERE text, takes content, scenario and command in that order.
        val where =
            "WHERE         scenario  = ?     AND command   = ?     AND repeat    = $repeat "
        val query = "SELECT       id FROM     cardInfo $where"
        val updt =
            "UPDATE cardInfo SET       cardContent = ?     , cardRet     = $result $where"
        val data = makeInsertQuery(scenario, command, repeat, content, result)
        val db = writableDatabase
        val rs = db.rawQuery(query, arrayOf(scenario, command))
        // A row already holding this scenario, command and repeat gets its content and result
        // replaced; otherwise a new row is inserted.
        if ((if (rs.moveToFirst()) rs else null) != null) {
            db.execSQL(updt, arrayOf<Any>(content, scenario, command))
        } else {
            db.execSQL(data)
        }
        db.close()
        SmartLog.log("Set cardInfo '$command' ($repeat) - '$content'")
    }

    /**
     * Single quotes in text values are doubled, so it's becomes 'it''s' inside the statement; the
     * same text serves as the export format that addImportContent later executes line by line.
     */
    private fun makeInsertQuery(scenario: String, command: String, repeat: Int, contentToReturn: String, code: Int) =
        "INSERT INTO cardInfo (" +
                "      scenario     " +
                ", command     " +
                ", repeat     " +
                ", cardContent     " +
                ", cardRet " +
                ") VALUES (" +
                "      '${scenario.replace("'", "''")}'     " +
                ", '${command.replace("'", "''")}'     " +
                ",  $repeat     " +
                ", '${contentToReturn.replace("'", "''")}'      " +
                ",  $code " +
                ")"

    /**
     * Looks up exactly this repeat count, with no fallback to lower repeats, and returns -1 when
     * no row matches.
     */
    fun getResult(scenario: String, cmd: String, repeat: Int): Int {
        val command = clearCommand(cmd)
        val where =
            "WHERE         scenario  = ?     AND command   = ?     AND repeat    = $repeat "
        val query = "SELECT       cardRet FROM     cardInfo $where"
        val db = readableDatabase
        val rs = db.rawQuery(query, arrayOf(scenario, command)).let {
            if (it.moveToFirst()) it else null
        }
        val result = rs?.getInt(0) ?: -1
        db.close()
        SmartLog.log("Get result '$command' ($repeat) - '$result'")
        return result
    }

    /**
     * Get Mocked return
     * @param scenario Scenario name
     * @param cmd Given command
     * @param repeat Repeat search
     * @return MockedBCResponse object or Null if no answer is found
     */
    fun getCommunication(scenario: String, cmd: String, repeat: Int): MockedBCResponse? {
        val command = clearCommand(cmd)
        val where =
            "WHERE         scenario  = ?     AND command   = ?     AND repeat    = $repeat "
        val query =
            "SELECT       cardContent     , cardRet FROM     cardInfo $where"
        val db = readableDatabase
        val rs = db.rawQuery(query, arrayOf(scenario, command)).let {
            if (it.count > 0 && it.moveToFirst()) it else null
        }
        var ret: MockedBCResponse?
        if (rs != null) {
            // The response carries the raw cmd rather than the normalised key, and the repeat at
            // which a row was found.
            ret = MockedBCResponse(
                cmd,
                rs.getInt(1),
                rs.getString(0),
                repeat
            )
        } else {
            ret = null
            // Missing rows fall back one repeat at a time down to 0: asking for repeat 3 when only
            // repeats 0 and 1 exist returns the repeat-1 row. Null comes back only after repeat 0
            // also misses, and a negative repeat gets no fallback.
            if (repeat > 0) {
                db.close()
                return getCommunication(scenario, cmd, repeat - 1)
            }
        }
        db.close()
        SmartLog.log("Get cardInfo '$command' ($repeat) - '${ret?.result ?: -1}'")
        return ret
    }

    /**
     * Get a List of all scenarios containing commands
     * @param scenario If provided only the given scenario will be returned
     * @return List of Scenarios
     */
    @JvmOverloads
    fun getScenarios(scenario: String? = null): List<MockedBCData.Scenario> {
        // Given a name, each full command of that scenario is listed; otherwise commands are
        // grouped by their first three characters across all scenarios, so 'gpn>01' and 'gpn>02'
        // collapse to 'gpn'.
        val query = if (scenario?.isNotEmpty() == true)
            "SELECT       scenario     , command AS Cmds FROM     cardInfo WHERE         scenario = ? ORDER BY scenario, Cmds "
        else
            "SELECT       scenario     , SUBSTR(command, 1, 3) AS Cmds FROM     cardInfo GROUP BY scenario, Cmds ORDER BY scenario, Cmds "
        val args = scenario?.takeIf { it.isNotEmpty() }?.let { arrayOf(it) }
        val ret = ArrayList<Scenario>()
        val db = readableDatabase
        val rs =
            db.rawQuery(query, args).let {
                if (it.count > 0 && it.moveToFirst()) it else null
            }
        // Rows come sorted by scenario, so a Scenario is emitted whenever the name changes and
        // once more after the loop; communication joins the commands with a trailing '|', like
        // 'gpn|tlr|', and skips empty ones.
        if (rs != null) {
            var scenarioName = rs.getString(0)
            var comm = ""
            do {
                if (scenarioName != rs.getString(0)) {
                    ret.add(Scenario(scenarioName, comm))
                    scenarioName = rs.getString(0)
                    comm = ""
                }
                if (rs.getString(1).isNotEmpty()) {
                    comm += "${rs.getString(1)}|"
                }
            } while (rs.moveToNext())
            ret.add(Scenario(scenarioName, comm))
        }
        db.close()
        SmartLog.log("Get scenarios '${scenario ?: "-"}' - '${ret.size}'")
        return ret
    }

    fun remove(scenario: String) {
        val query = "DELETE FROM     cardInfo WHERE         scenario = ? "
        val db = writableDatabase
        db.execSQL(query, arrayOf<Any>(scenario))
        db.close()

        SmartLog.log("Del scenario '$scenario'")
    }

    fun rename(scenarioOldName: String, scenarioNewName: String) {
        val query =
            "UPDATE cardInfo SET       scenario = ? WHERE         scenario = ? "
        val db = writableDatabase
        db.execSQL(query, arrayOf<Any>(scenarioNewName, scenarioOldName))
        db.close()

        SmartLog.log("Rename scenario '$scenarioOldName' to '$scenarioNewName'")
    }

    /**
     * Produces one INSERT per row in id order, each ending with ';' and a newline and leaving out
     * id, so imported rows get fresh ids; an unknown scenario yields an empty string.
     */
    fun getExportContent(scenario: String): String {
        val query = "SELECT       scenario     , command     , repeat     , cardContent     , cardRet FROM     cardInfo WHERE         scenario = ? ORDER BY id"
        val db = readableDatabase
        val rs = db.rawQuery(query, arrayOf(scenario)).let {
            if (it.count > 0) it else null
        }
        var ret = ""
        if (rs != null) {
            while (rs.moveToNext()) {
                ret += "${makeInsertQuery(rs.getString(0), rs.getString(1), rs.getInt(2), rs.getString(3), rs.getInt(4))};\n"
            }
        }
        db.close()
        SmartLog.log("Export scenario '$scenario'")
        return ret
    }

    fun addImportContent(content: String, replaceExisting: Boolean): Boolean {
        if (content.isEmpty()) return false
        // The scenario is the text between the first two single quotes, which in exported content
        // is the first VALUES literal; content lacking two quotes makes substring throw, so the
        // import returns false.
        val scenario = try {
            content.substring(content.indexOf('\'') + 1).let {
                it.substring(0, it.indexOf('\''))
            }
        } catch (e: Exception) {
            return false
        }
        // An existing scenario blocks the import unless replaceExisting is set, in which case all
        // its rows are deleted first.
        if (getScenarios(scenario).isNotEmpty()) {
            if (!replaceExisting) return false
            remove(scenario)
        }
        // Each non-empty line runs as one whole SQL statement on a single writable handle, which
        // is closed afterwards.
        content.split('\n').let { queries ->
            writableDatabase.also { db ->
                queries.forEach { if (it.isNotEmpty()) db.execSQL(it) }
            }.close()
        }
        SmartLog.log("Import scenario '$scenario'")
        return true
    }

    data class Scenario(
        val name: String,
        val communication: String,
        val mode: IPlugPag.MockModes = IPlugPag.MockModes.DEFAULT
    )

    companion object {
        private const val DB_NAME = "MockBC.sqlite"
        private const val DB_VERSION = 1
        private var dbInstance: MockedBCData? = null

        @JvmStatic
        fun getInstance(): MockedBCData? = dbInstance
        @JvmStatic
        fun getInstance(context: Context): MockedBCData = synchronized(this) {
            if (dbInstance == null) {
                dbInstance = MockedBCData(context, null)
            }
            return dbInstance!!
        }
    }
}
