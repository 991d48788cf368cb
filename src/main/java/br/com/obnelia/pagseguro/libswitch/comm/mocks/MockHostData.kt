/*
 * Records and replays exchanges with a mock payment host in a local SQLite table. clearSendedTLV
 * reduces each sent TLV message to a key string. addCommunication stores the reply under the
 * scenario plus that key, and getResult and getCommunication look replies up the same way, so
 * recording and replay must reduce messages identically. Scenarios can be listed, renamed,
 * deleted, exported as INSERT statements and re-imported from that text. One shared instance,
 * created through getInstance(context), serves all callers, and every operation opens the database
 * and closes it before returning.
 */
package br.com.obnelia.pagseguro.libswitch.comm.mocks

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.libswitch.comm.mocks.tlv.PagsTLV
import br.com.obnelia.pagseguro.plugpag.IPlugPag

@Suppress("unused")

/**
 * Mock Database
 */
class MockHostData : SQLiteOpenHelper
{
    // Holds the single shared helper, so every caller works on the same database file through one
    // SQLiteOpenHelper.
    companion object
    {
        private const val DB_NAME       = "MockHost.sqlite" //Name of the database file
        private const val DB_VERSION    = 1                 //Database version
        // Placeholder written into a key when tag C1, C4, 1F02 or 1F03 is absent for a known
        // message code, so the key keeps a fixed shape.
        private const val UNKNOWN       = "ZZ"

        @JvmStatic
        private var dbInstance: MockHostData? = null

        // The lock makes the null check and the creation one step, so two threads calling at once
        // still get the same instance.
        @JvmStatic
        fun getInstance(context: Context): MockHostData
        {
            synchronized(this)
            {
                if (dbInstance == null)
                    dbInstance = MockHostData(context, null)

                return dbInstance!!
            }
        }

        // Returns null until getInstance(context) has run at least once; callers without a Context
        // depend on that earlier call.
        @JvmStatic
        fun getInstance(): MockHostData?
        {
            return dbInstance
        }
    }

    val context: Context

    // Private, so instances come only from getInstance; no cursor factory is passed, which leaves
    // the default cursor type.
    private constructor(context: Context, factory: SQLiteDatabase.CursorFactory?):
            super(context,
                 DB_NAME,factory,
                 DB_VERSION)
    {
        this.context = context
    }

    // communication is a pipe-terminated list of sent keys or message codes built by getScenarios,
    // e.g. "0100|1120|"; mode is never set here and stays DEFAULT.
    data class Scenario(val name: String, val communication: String,
                        val mode: IPlugPag.MockModes = IPlugPag.MockModes.DEFAULT)

    /**
     * Create database if not exist
     */
    override fun onCreate(db: SQLiteDatabase?)
    {
        /**
         * sendedTLV holds the key from clearSendedTLV and receivedTLV holds the text from
         * fillReceivedTLV; lookups match on scenario and sendedTLV, and addCommunication also
         * matches sendedRet.
         */
        db?.execSQL("CREATE TABLE communication ("  +
                    "    id INTEGER PRIMARY KEY," +
                    "    scenario TEXT,"          +
                    "    sendedTLV TEXT,"         +
                    "    sendedRet INTEGER,"      +
                    "    receivedTLV TEXT,"       +
                    "    receivedRet INTEGER"     +
                    ")")
    }

    // Left empty, so raising DB_VERSION would leave the existing table unchanged.
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int)
    {}

    // Builds the lookup key for a sent message: its code, then ">", then chosen tags in a fixed
    // order per code. Only the listed tags take part, so values left out (for instance other
    // fields of a buy) do not change the key and replay still matches. Example: code "1120" gives
    // "1120>" followed by the text of tag 00A1, then of tag 00A2.
    fun clearSendedTLV(sendedTlv: PagsTLV): String
    {
        var clearedTLV = sendedTlv.message + ">"

        // In these branches a missing tag is appended as the text "null", because String plus a
        // null value writes "null"; the key stays stable as long as the same tags are missing.
        when (sendedTlv.message)
        {
            "1120" -> //Buy
            {
                clearedTLV += sendedTlv.tags["00A1"]?.toString() //Amount BRL
                clearedTLV += sendedTlv.tags["00A2"]?.toString() //Amount US$
            }
            "1140" -> //Refound / cancel
            {
                clearedTLV += sendedTlv.tags["0028"]?.toString() //Order Id
                clearedTLV += sendedTlv.tags["0097"]?.toString() //Terminal Id
                clearedTLV += sendedTlv.tags["009C"]?.toString() //ECR Seller Id
            }
            "1060" -> //Init
                { }
            "1000" -> //Params
            {
                clearedTLV += sendedTlv.tags["0091"]?.toString() //Version
                clearedTLV += sendedTlv.tags["0097"]?.toString() //Terminal Id
                clearedTLV += sendedTlv.tags["0A0B"]?.toString() //Actiovation Date
                clearedTLV += sendedTlv.tags["0A14"]?.toString() //Last Upadate
                clearedTLV += sendedTlv.tags["0BA9"]?.toString() //Last params message
            }
            "0800" -> //Reset
            {
                // C1 is read as a string and C4 as hex, each wrapped in a labelled "name:value;"
                // field so absent values show as UNKNOWN.
                val clearedReset = sendedTlv.getTag("C1")?.valueStr ?: UNKNOWN
                val page = sendedTlv.getTag("C4")?.valueHex ?: UNKNOWN
                clearedTLV += "type:$clearedReset;" // System reset type
                clearedTLV += "page:$page;"          // Page
                clearedTLV += sendedTlv.tags["0004"]?.toString() //Touchscreen mode
                clearedTLV += sendedTlv.tags["0E04"]?.toString() //Action
            }
            "0100" -> //Capture
                {
                    clearedTLV += sendedTlv.tags["0006"]?.toString() //Status
                }
            "0120" -> //Menu
                {
                    clearedTLV += sendedTlv.tags["00A1"]?.toString() //Option
                    clearedTLV += sendedTlv.tags["00A2"]?.toString() //Status
                }
            "0200" -> //Get data from user
                {
                    // Takes tag 0023 when present, otherwise the string value of tag 1F03,
                    // otherwise UNKNOWN.
                    val value = sendedTlv.tags["0023"]?.toString() ?:
                                sendedTlv.getTag("1F03").let { if (it != null) it.valueStr else UNKNOWN }
                    val type  = sendedTlv.getTag("1F02")?.valueHex ?: UNKNOWN
                    clearedTLV += "value:$value;"  //User data
                    clearedTLV += "type:$type;"    //Type of user data
                    clearedTLV += sendedTlv.tags["0021"]?.toString() //Text for pre field
                    clearedTLV += sendedTlv.tags["0022"]?.toString() //Text for post field
                    clearedTLV += sendedTlv.tags["0E04"]?.toString() //Action
                    clearedTLV += sendedTlv.tags["1FA8"]?.toString() //Encoded Value
                }
            "0440" -> //Send message to Payment Request
                {
                    clearedTLV += sendedTlv.tags["0021"]?.toString() //Pre
                    clearedTLV += sendedTlv.tags["0022"]?.toString() //Post
                    clearedTLV += sendedTlv.tags["009E"]?.toString() //Message of message to IPP_getData
                }
            "0400" -> //Send message to user
                {
                    clearedTLV += sendedTlv.tags["0021"]?.toString() //Pre
                    clearedTLV += sendedTlv.tags["0022"]?.toString() //Post
                    clearedTLV += sendedTlv.tags["0028"]?.toString() //Who wrote to message
                }
            "0420" -> //Pause operation
                {
                    clearedTLV += sendedTlv.tags["0021"]?.toString() //Pre
                    clearedTLV += sendedTlv.tags["0022"]?.toString() //Post
                    clearedTLV += sendedTlv.tags["009E"]?.toString() //Message of message to IPP_getData
                }
            "0740" -> //Reboot
                { }
            "0220" -> //Send data to Payment Request
                {
                    clearedTLV += sendedTlv.tags["0021"]?.toString() //Pre
                    clearedTLV += sendedTlv.tags["0022"]?.toString() //Post
                    clearedTLV += sendedTlv.tags["0023"]?.toString() //User data
                    clearedTLV += sendedTlv.tags["0097"]?.toString() //Terminal Id Message
                }
            "0202" -> //Get data from Payment Request
                {
                    clearedTLV += sendedTlv.tags["0021"]?.toString() //Pre
                    clearedTLV += sendedTlv.tags["0022"]?.toString() //Post
                    clearedTLV += sendedTlv.tags["009E"]?.toString() //Message of message to IPP_getData
                }
            else -> SmartLog.log("Unknown message: " + sendedTlv.message)
        }

        // Codes handled by the when above return here; any other code falls through to the generic
        // key below.
        if (sendedTlv.message == "1120" || //Buy
            sendedTlv.message == "1140" || //Refound / cancel
            sendedTlv.message == "1060" || //Init
            sendedTlv.message == "1000" || //Params
            sendedTlv.message == "0800" || //Reset
            sendedTlv.message == "0100" || //Capture
            sendedTlv.message == "0120" || //Menu
            sendedTlv.message == "0200" || //Get data from user
            sendedTlv.message == "0440" || //Send message to Payment Request
            sendedTlv.message == "0400" || //Send message to user
            sendedTlv.message == "0420" || //Pause operation
            sendedTlv.message == "0740" || //Reboot
            sendedTlv.message == "0220" || //Send data to Payment Request
            sendedTlv.message == "0202")   //Get data from Payment Request
            return clearedTLV

        // Else
        var unknownValue: String? = sendedTlv.tags["0023"]?.toString()
        // Fallback order for the value field is tag 0023, then tag 03, then tag 1F03; the first
        // one found wins.
        if (unknownValue == null)
            unknownValue = sendedTlv.getTag("03")?.valueStr
        if (unknownValue == null)
            unknownValue = sendedTlv.getTag("1F03")?.valueStr

        // Unlike the known-code branches, absent fields here are left out entirely, with no
        // UNKNOWN marker.
        var unknownType: String? = sendedTlv.getTag("C1")?.valueStr
        // Reset mesage? page?
        val unknownPage: String? = sendedTlv.getTag("C4")?.valueHex

        if (unknownValue != null)
            clearedTLV += "value:$unknownValue;"
        if (unknownType != null)
            clearedTLV += "type:$unknownType;"
        if (unknownPage != null)
            clearedTLV += "page:$unknownPage;"

        // Every tag from the known branches is appended in one fixed order, and the elvis to ""
        // means a missing tag adds nothing instead of "null".
        clearedTLV += sendedTlv.tags["0006"]?.toString() ?: ""
        clearedTLV += sendedTlv.tags["0021"]?.toString() ?: ""
        clearedTLV += sendedTlv.tags["0022"]?.toString() ?: ""
        clearedTLV += sendedTlv.tags["0028"]?.toString() ?: ""
        clearedTLV += sendedTlv.tags["0091"]?.toString() ?: ""
        clearedTLV += sendedTlv.tags["0097"]?.toString() ?: ""
        clearedTLV += sendedTlv.tags["009C"]?.toString() ?: ""
        clearedTLV += sendedTlv.tags["009E"]?.toString() ?: ""
        clearedTLV += sendedTlv.tags["00A1"]?.toString() ?: ""
        clearedTLV += sendedTlv.tags["00A2"]?.toString() ?: ""
        clearedTLV += sendedTlv.tags["0A0B"]?.toString() ?: ""
        clearedTLV += sendedTlv.tags["0A14"]?.toString() ?: ""
        clearedTLV += sendedTlv.tags["0BA9"]?.toString() ?: ""
        clearedTLV += sendedTlv.tags["0E04"]?.toString() ?: ""
        clearedTLV += sendedTlv.tags["1FA8"]?.toString() ?: ""

        return clearedTLV
    }

    // The stored reply is the code, ">", then the whole TLV text; getCommunication hands this
    // string back as it is.
    fun fillReceivedTLV(sendedTlv: PagsTLV): String
    {
        return sendedTlv.message + ">" + sendedTlv.toString()
    }

    // Upserts one recorded exchange. The select checks for a row with the same scenario, key and
    // sent result; if one exists, its reply is overwritten, otherwise a new row is inserted.
    // Recording the same request twice therefore keeps only the latest reply.
    fun addCommunication(scenario: String,
                         sendedTlv: PagsTLV, sendedResult: Int,
                         receivedTlv: PagsTLV, receivedResult: Int)
    {
        val sendMessage = clearSendedTLV(sendedTlv)
        val receivedMessage = fillReceivedTLV(receivedTlv)

        // Every text value goes through escape before it is placed in the SQL, so a single quote
        // inside a scenario name or TLV text does not end the literal.
        val filter  = "WHERE         scenario  = '${escape(scenario)}'" +
                "     AND sendedTLV = '${escape(sendMessage)}'" +
                "     AND sendedRet = $sendedResult "

        val select =  "SELECT       id "                     +
                "FROM     communication $filter"

        val update =  "UPDATE communication "                   +
                "SET       receivedTLV = '${escape(receivedMessage)}'"   +
                "     , receivedRet = $receivedResult "      +
                filter

        val insert = makeInsertQuery(scenario, sendMessage, sendedResult, receivedMessage, receivedResult)

        val databaseHandler = this.writableDatabase
        val rawResult = databaseHandler.rawQuery(select, null)

        // The cursor is only read to see whether a row exists; the write that follows depends on
        // that answer.
        if (rawResult.moveToFirst())
            databaseHandler.execSQL(update)
        else
            databaseHandler.execSQL(insert)

        // The handle is closed after each call, so the next operation reopens it through
        // writableDatabase or readableDatabase.
        databaseHandler.close()

        SmartLog.log("Set communication '" + sendedTlv.message + "' - '" + receivedTlv.message + "'")
    }

    /**
     * Doubles single quotes so the value can be placed inside an SQL string literal
     */
    private fun escape(value: String): String
    {
        // Example: O'Neil becomes O''Neil, which SQLite reads back as O'Neil.
        return value.replace("'", "''")
    }

    // Builds one INSERT statement with values in column order; getExportContent reuses it, so
    // exported text matches the rows addCommunication writes.
    private fun makeInsertQuery(scenario: String,
                                sendedTLV: String, sendedResult: Int,
                                receivedTLV: String, receivedResult: Int): String
    {
        return "INSERT INTO communication "                 +
                "(      scenario"                   +
                "     , sendedTLV"                  +
                "     , sendedRet"                  +
                "     , receivedTLV"                +
                "     , receivedRet "               +
                ") VALUES ("                        +
                "      '${escape(scenario)}'"       +
                "     , '${escape(sendedTLV)}'"     +
                "     ,  $sendedResult"             +
                "     , '${escape(receivedTLV)}'"   +
                "      ,  $receivedResult "         + ")"
    }

    // Returns receivedRet of the first row matching scenario and key, or -1 when none matches;
    // sendedRet is not part of this filter.
    fun getResult(scenario: String,
                  sendedTlv: PagsTLV): Int
    {
        val sendMessage = clearSendedTLV(sendedTlv)

        val filter =    "WHERE         scenario  = '${escape(scenario)}'" +
                        "     AND sendedTLV = '${escape(sendMessage)}' "

        val query =     "SELECT       receivedRet "     +
                        "FROM     communication "       + filter

        val databaseHandler = this.readableDatabase
        val rawResult = databaseHandler.rawQuery(query, null)
        val result = if (rawResult.moveToFirst()) rawResult else null
        // With no row, result is null and the elvis gives -1, so callers cannot tell a missing row
        // from a stored -1.
        val rslt = result?.getInt(0) ?: -1

        databaseHandler.close()

        SmartLog.log("Get result '" + sendedTlv.message + "' - '" + rslt + "'")
        return rslt
    }

    // Returns the stored reply text for scenario and key, or null when no row matches; receivedRet
    // is selected but not read.
    fun getCommunication(scenario: String,
                         sendedTlv: PagsTLV): String?
    {
        val sendMessage = clearSendedTLV(sendedTlv)

        val query = "SELECT       receivedTLV"      +
                    "     , receivedRet "           +
                    "FROM     communication "       +
                    "WHERE         scenario = '${escape(scenario)}'" +
                    "     AND sendedTLV = '${escape(sendMessage)}'"

        val databaseHandler = this.readableDatabase
        val rawResult = databaseHandler.rawQuery(query, null)
        // The value is read before the database is closed, since the cursor is unusable
        // afterwards.
        val result = if (rawResult.count > 0 && rawResult.moveToFirst()) rawResult else null
        val rslt = if (result != null) result.getString(0) else null

        databaseHandler.close()

        SmartLog.log("Get communication '" + sendedTlv.message +
                    "' - '" + (rslt?.length ?: -1) + "'")

        // Will return null (but will log) if could not find.
        return rslt
    }

    // @JvmOverloads gives Java callers a no-argument form that lists every scenario.
    @JvmOverloads
    fun getScenarios(scenario: String? = null): List<Scenario>
    {
        // Without a name, rows are grouped by scenario and the first four characters of the key,
        // which is the message code, so each code appears once per scenario; with a name, every
        // full key of that scenario is returned.
        val query = if (scenario == null || scenario.isEmpty())
            "SELECT       scenario"                              +
                    "     , SUBSTR(sendedTLV, 1, 4) AS Sends "   +
                    "FROM     communication "                     +
                    "GROUP BY scenario, Sends "                   +
                    "ORDER BY scenario, Sends "
        else
            "SELECT       scenario"                               +
                    "     , sendedTLV AS Sends "                  +
                    "FROM     communication "                      +
                    "WHERE         scenario = '${escape(scenario)}' " +
                    "ORDER BY scenario, Sends "

        val scenarios = ArrayList<Scenario>()

        val databaseHandler = this.readableDatabase
        val rawCursor = databaseHandler.rawQuery(query, null)
        val cursor = if (rawCursor.count > 0 && rawCursor.moveToFirst()) rawCursor else null

        if (cursor != null)
        {
            // Relies on the ORDER BY: rows of one scenario arrive together, so a change of name
            // closes the previous Scenario.
            var name: String? = cursor.getString(0)
            var communication = ""

            do {
                // Example: rows (A,0100), (A,1120), (B,1060) give Scenario("A","0100|1120|") and
                // Scenario("B","1060|"); the last one is added after the loop.
                if (name != cursor.getString(0))
                {
                    scenarios.add(Scenario(name!!, communication))
                    name = cursor.getString(0)
                    communication = ""
                }

                // Empty keys are skipped, so they add no lone "|" to the list.
                if (cursor.getString(1).isNotEmpty())
                    communication += cursor.getString(1)+"|"

            } while (cursor.moveToNext())

            scenarios.add(Scenario(name!!, communication))
        }

        databaseHandler.close()

        SmartLog.log("Get scenarios '" + (scenario ?: "-") +
                    "' - '" + scenarios.size + "'")

        return scenarios
    }

    // Deletes every row of the scenario; an unknown name deletes nothing and raises no error.
    fun remove(scenario: String)
    {
        val query = "DELETE "                   +
                    "FROM     communication "   +
                    "WHERE         scenario = '${escape(scenario)}' "

        val databaseHandler = this.writableDatabase
        databaseHandler.execSQL(query)

        databaseHandler.close()

        SmartLog.log("Del scenario '" + scenario + "'")
    }

    // Moves all rows to the new name; if that name already exists, both sets of rows merge under
    // it.
    fun rename(scenarioOldName: String, scenarioNewName: String)
    {
        val query = "UPDATE communication "                         +
                    "SET       scenario = '${escape(scenarioNewName)}' "      +
                    "WHERE         scenario = '${escape(scenarioOldName)}' "

        val databaseHandler = this.writableDatabase
        databaseHandler.execSQL(query)

        databaseHandler.close()

        SmartLog.log("Rename scenario '$scenarioOldName' to '$scenarioNewName'")
    }

    // Produces one INSERT statement per row, in id order, each ended by ";\n", which is the format
    // addImportContent reads back.
    fun getExportContent(scenario: String): String
    {
        val query = "SELECT       scenario"         +
                    "     , sendedTLV"              +
                    "     , sendedRet"              +
                    "     , receivedTLV"            +
                    "     , receivedRet "           +
                    "FROM     communication "       +
                    "WHERE         scenario = '${escape(scenario)}' "+
                    "ORDER BY id"

        var exportContent = ""

        val databaseHandler = this.readableDatabase
        val rawCursor = databaseHandler.rawQuery(query, null)
        // The cursor starts before the first row, so moveToNext in the loop reaches every row, the
        // first one included.
        val cursor = if (rawCursor.count > 0) rawCursor else null

        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                val scenarioName: String = cursor.getString(0)
                val sendedTLV: String = cursor.getString(1)
                val sendedResult: Int = cursor.getInt(2)
                val receivedTLV: String = cursor.getString(3)
                val receivedResult: Int = cursor.getInt(4)

                exportContent += makeInsertQuery(scenarioName, sendedTLV, sendedResult, receivedTLV, receivedResult) + ";\n"
            }
        }

        databaseHandler.close()

        SmartLog.log("Export scenario '$scenario'")

        return exportContent
    }

    // Imports text in the getExportContent format. The scenario name is taken from between the
    // first two single quotes, which is the scenario value of the first INSERT. An existing
    // scenario of that name is removed first when replaceExisting is true; otherwise the import is
    // refused and false is returned.
    fun addImportContent(content: String, replaceExisting: Boolean): Boolean
    {
        if (content.isEmpty())
            return false

        var scenario: String
        try
        {
            // With no quote, indexOf gives -1 and the second substring gets end -1 and throws;
            // with only one quote the second indexOf fails the same way. Both cases return false.
            scenario = content.substring(content.indexOf('\'') + 1)
            scenario = scenario.substring(0, scenario.indexOf('\''))
        }
        catch (e: Exception)
        {
            return false
        }

        // Import is refused before anything is written, so a refused call leaves the table
        // unchanged.
        if ( ! getScenarios(scenario).isEmpty())
            if (replaceExisting)
                remove(scenario)
            else
                return false

        // Each non-empty line runs as one statement, so the text must keep one complete statement
        // per line, as the export writes it.
        val lines: List<String> = content.split('\n')

        val databaseHandler = this.writableDatabase

        lines.forEach { line -> if (line.isNotEmpty()) databaseHandler.execSQL(line) }

        databaseHandler.close()

        SmartLog.log("Import scenario '$scenario'")

        return true
    }
}
