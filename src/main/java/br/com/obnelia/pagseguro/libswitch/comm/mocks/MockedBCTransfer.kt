/*
 * Moves one mock scenario between the database and zip files in a MockBC folder under the app's
 * files directory. Export writes the scenario's INSERT statements to MBC_<name>.sql, zips that
 * file beside itself and removes the .sql. Import unzips a named archive into a temporary folder,
 * reads the .sql named after the archive and hands its text to MockedBCData.addImportContent.
 * Failures surface as PlugPag mock exceptions, and the temporary folder is removed on every import
 * path.
 */
package br.com.obnelia.pagseguro.libswitch.comm.mocks

import android.content.Context
import br.com.obnelia.pagseguro.lib.log.SmartLog
import br.com.obnelia.pagseguro.plugpag.exception.mock.PlugPagMockException
import br.com.obnelia.pagseguro.plugpag.exception.mock.PlugPagMockExportingFailedException
import br.com.obnelia.pagseguro.plugpag.exception.mock.PlugPagMockImportingFailedException
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlin.math.max
import kotlin.math.min

object MockedBCTransfer {
    private const val FOLDER = "/MockBC"
    private const val BUFFER_SIZE = 100
    private const val FILE_SUFIX = ".sql"
    private const val FILE_PREFIX = "MBC_"

    @Throws(PlugPagMockException::class, IOException::class)
    fun export(context: Context, scenario: String) {
        val data = MockedBCData.getInstance(context).getExportContent(scenario)
        val path = context.filesDir.absolutePath + FOLDER
        val dir = File(path)
        if (!dir.exists()) {
            if (!dir.mkdir()) throw PlugPagMockExportingFailedException("Não foi possível criar um diretório para exportação")
        }
        // Spaces become underscores, so scenario 'Card A' is written as MBC_Card_A.sql and zipped
        // to MBC_Card_A.zip; an earlier export of the same name is deleted first.
        val file = File(path, FILE_PREFIX + scenario.replace(' ', '_') + FILE_SUFIX)
        if(file.exists()) {
            if(!file.delete()) throw PlugPagMockExportingFailedException("Não foi possível sobrepor a exportação anterior")
        }
        if (file.createNewFile()) {
            file.appendText(data)
            if (!zip(listOf(file.absolutePath).toTypedArray(), "$path/$FILE_PREFIX${scenario.replace(' ', '_')}.zip")) {
                throw PlugPagMockExportingFailedException("Não foi possível criar arquivo compactado")
            } else {
                if (!file.delete()) {
                    throw PlugPagMockExportingFailedException("Não foi possível apagar o arquivo descompactado")
                }
            }
        }
    }

    @Throws(PlugPagMockException::class, IOException::class)
    fun import(context: Context, scenario: String, replaceExisting: Boolean) {
        // scenario is the archive's name relative to the MockBC folder; fileName is the part
        // between the last '/' and the last '.', so 'MBC_Card_A.zip' gives 'MBC_Card_A'. The name
        // must contain a '.', otherwise the end index is -1 and substring throws.
        val fileName = scenario.substring(max(0, scenario.lastIndexOf('/') + 1), min(scenario.length, scenario.lastIndexOf('.')))
        val path = "${context.filesDir.absolutePath}$FOLDER/${scenario}"
        val pathToExtract = "${context.filesDir.absolutePath}$FOLDER/${fileName}/"
        // The archive must hold an .sql entry with the same base name, which is what export
        // produces because the zip entry is named after the .sql file.
        val sqlFilePath = "$pathToExtract${fileName}$FILE_SUFIX"
        if(!unzip(path, pathToExtract)) {
            throw PlugPagMockImportingFailedException("Não foi possível criar arquivo descompactado")
        } else {
            val data = File(sqlFilePath)
            if(data.exists()) {
                if (!MockedBCData.getInstance(context).addImportContent(data.readText(), replaceExisting)) {
                    delDir(pathToExtract)
                    throw PlugPagMockImportingFailedException("Erro importando o conteúdo do arquivo")
                }
            } else {
                delDir(pathToExtract)
                throw PlugPagMockImportingFailedException("Conteúdo do zip não encontrado ou renomeado")
            }
        }
        if (!delDir(pathToExtract)) throw PlugPagMockImportingFailedException("Não foi possível deletar o diretório temporário")
    }

    /**
     * Writes each path as one entry named by its last '/' segment, copying in BUFFER_SIZE chunks;
     * IO errors are logged and reported as false.
     */
    private fun zip(files: Array<String>, zipFile: String): Boolean {
        return try {
            var origin: BufferedInputStream?
            val dest = FileOutputStream(zipFile)
            val out = ZipOutputStream(BufferedOutputStream(dest))
            val data = ByteArray(BUFFER_SIZE)
            for (i in files.indices) {
                val fi = FileInputStream(files[i])
                origin = BufferedInputStream(fi, BUFFER_SIZE)
                val entry = ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1))
                out.putNextEntry(entry)
                var count: Int
                while (origin.read(data, 0, BUFFER_SIZE).also { count = it } != -1) {
                    out.write(data, 0, count)
                }
                origin.close()
            }
            out.close()
            true
        } catch (e: FileNotFoundException) {
            SmartLog.throwable(e)
            SmartLog.log("Can't zip $zipFile")
            false
        } catch (e: IOException) {
            SmartLog.throwable(e)
            SmartLog.log("Can't zip $zipFile")
            false
        }
    }

    /**
     * Extracts every entry under _targetLocation, creating that folder first; entry paths go
     * through resolveEntry, whose IOException is caught here, so one rejected entry makes the
     * whole call return false.
     */
    private fun unzip(_zipFile: String, _targetLocation: String): Boolean {
        dirChecker(_targetLocation)
        return try {
            val fin = FileInputStream(_zipFile)
            val zin = ZipInputStream(fin)
            val data = ByteArray(BUFFER_SIZE)
            var ze: ZipEntry?
            while (zin.nextEntry.also { ze = it } != null) {
                val entryFile = resolveEntry(_targetLocation, ze!!.name)
                if (ze!!.isDirectory) {
                    dirChecker(entryFile.path)
                } else {
                    val fout = FileOutputStream(entryFile)
                    var count = zin.read(data, 0, BUFFER_SIZE)
                    // read returns -1 at the end of the current entry, which ends this copy before
                    // closeEntry moves on to the next entry.
                    while (count > 0) {
                        fout.write(data, 0, count)
                        count = zin.read(data, 0, BUFFER_SIZE)
                    }
                    zin.closeEntry()
                    fout.close()
                }
            }
            zin.close()
            true
        } catch (e: FileNotFoundException) {
            SmartLog.throwable(e)
            SmartLog.log("Can't zip $_zipFile")
            false
        } catch (e: IOException) {
            SmartLog.throwable(e)
            SmartLog.log("Can't zip $_zipFile")
            false
        }
    }

    /**
     * Canonicalises both paths and requires the entry to lie strictly inside the base folder: with
     * base .../MockBC/MBC_A, the name '../x.sql' resolves to .../MockBC/x.sql, fails the prefix
     * test and throws. Appending the separator also rejects a sibling such as .../MockBC/MBC_AB.
     */
    private fun resolveEntry(targetLocation: String, name: String): File {
        val base = File(targetLocation).canonicalFile
        val entry = File(base, name).canonicalFile
        if (!entry.path.startsWith(base.path + File.separator)) {
            throw IOException("Entry outside of target folder: $name")
        }
        return entry
    }

    /**
     * Creates the folder and any missing parents when the path is not already a directory.
     */
    private fun dirChecker(dir: String) {
        val f = File(dir)
        if (!f.isDirectory) {
            f.mkdirs()
        }
    }

    /**
     * Deletes the folder and everything in it, returning false when some part could not be
     * removed.
     */
    private fun delDir(path: String): Boolean {
        val file = File(path)
        return file.deleteRecursively()
    }
}
