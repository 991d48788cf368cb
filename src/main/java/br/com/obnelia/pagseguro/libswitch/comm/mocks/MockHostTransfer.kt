/*
 * Exports a mock scenario from MockHostData to a zip under filesDir/MockHost, and imports such a
 * zip back. Export writes the scenario's content to MH_<scenario>.sql, zips that single file into
 * MH_<scenario>.zip beside it, and deletes the .sql. Import unzips the named archive into a folder
 * named after the archive's base name, reads <base>.sql from it, passes the text to
 * MockHostData.addImportContent and then removes the folder. Failures surface as PlugPagMock
 * exceptions, while zip and unzip log their I/O errors and return false.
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

object MockHostTransfer {

    /**
     * Chunk size for both the read buffer and the BufferedInputStream. A 1,000-byte file is copied
     * in 10 reads.
     */
    private const val BUFFER_SIZE = 100

    @Throws(PlugPagMockException::class, IOException::class)
    fun export(context: Context, scenario: String) {
        val content = MockHostData.getInstance(
            context
        ).getExportContent(scenario)

        // Uses mkdir, not mkdirs, so only the MockHost folder itself is created and filesDir must
        // already exist.
        val filesPath = context.filesDir.absolutePath + "/MockHost"

        with(File(filesPath)) {
            if (!exists() && !mkdir()) {
                throw PlugPagMockExportingFailedException("Não foi possível criar um diretório para exportação")
            }
        }

        val filePath = context.filesDir.absolutePath + "/MockHost"
        // Spaces become underscores, so scenario "Venda credito" gives MH_Venda_credito.sql and,
        // further down, MH_Venda_credito.zip.
        val fileName = "MH_" + scenario.replace(' ', '_') + ".sql"

        with(File(filePath, fileName)) {
            // The old .sql is removed first so that createNewFile can succeed. If createNewFile
            // still returns false, nothing is written and no exception is thrown.
            if (exists() && !delete()) { throw PlugPagMockExportingFailedException("Não foi possível sobrepor a exportação anterior") }
            if (createNewFile()) {
                appendText(content)

                // The zip holds one entry named after the bare .sql file name. An existing zip
                // with the same name is overwritten by FileOutputStream.
                if (!zip(
                        arrayOf(absolutePath),
                        context.filesDir.absolutePath + "/MockHost/MH_" + scenario.replace(' ', '_') + ".zip"
                    )
                ) {
                    throw PlugPagMockExportingFailedException("Não foi possível criar arquivo compactado")
                }

                // After this step only the .zip remains in MockHost.
                if (!delete()) {
                    throw PlugPagMockExportingFailedException("Não foi possível apagar o arquivo descompactado")
                }
            }
        }
    }

    @Throws(PlugPagMockException::class, IOException::class)
    fun import(context: Context, scenario: String, replaceExisting: Boolean) {

        // Strips any folder part and the extension, so "sub/MH_X.zip" gives "MH_X". If the name
        // has no '.', min picks -1 and substring throws StringIndexOutOfBoundsException.
        val actualFileName = scenario.substring(
            max(0, scenario.lastIndexOf('/') + 1),
            min(scenario.length, scenario.lastIndexOf('.'))
        )

        val zipFilePath = context.filesDir.absolutePath + "/MockHost/" + scenario
        val unZipFilePath = context.filesDir.absolutePath + "/MockHost/" +
                actualFileName + "/"
        // The archive must contain a .sql file named like the archive itself, so MH_X.zip must
        // hold MH_X.sql, as export produces.
        val sqlFilePath = unZipFilePath + actualFileName + ".sql"

        if (!unzip(
                zipFilePath,
                unZipFilePath
            )
        ) {
            throw PlugPagMockImportingFailedException("Não foi possível criar arquivo descompactado")
        }

        with(File(sqlFilePath)) {
            if (!exists()) {
                // Each failure path removes the temporary folder before throwing.
                delDir(unZipFilePath)
                throw PlugPagMockImportingFailedException(
                    "Conteúdo do zip não encontrado ou renomeado"
                )
            }
            // The whole file is read into memory as one string. replaceExisting is passed on
            // unchanged.
            if (!MockHostData.getInstance(context).addImportContent(
                    readText(),
                    replaceExisting
                )
            ) {
                delDir(unZipFilePath)
                throw PlugPagMockImportingFailedException(
                    "Erro importando o conteúdo do arquivo"
                )
            }
            if (!delDir(unZipFilePath)) {
                throw PlugPagMockImportingFailedException(
                    "Não foi possível deletar o diretório temporário"
                )
            }
        }
    }

    /**
     * Writes each listed file as a flat entry named by its last path segment. Returns false after
     * logging any I/O error.
     */
    private fun zip(files: Array<String>, zipFileName: String): Boolean {
        try {
            val out = ZipOutputStream(
                BufferedOutputStream(
                    FileOutputStream(zipFileName)
                )
            )
            val data = ByteArray(BUFFER_SIZE)
            for (i in files.indices) {
                val fi = FileInputStream(files[i])
                val origin = BufferedInputStream(fi, BUFFER_SIZE)

                val entry = ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1))
                out.putNextEntry(entry)
                var count: Int
                // Copies data in BUFFER_SIZE chunks until read returns -1 at the end of the
                // stream.
                while (origin.read(data, 0, BUFFER_SIZE).also { count = it } != -1) {
                    out.write(data, 0, count)
                }
                origin.close()
            }

            out.close()
        } catch (e: FileNotFoundException) {
            SmartLog.throwable(e)
            SmartLog.log("Can't zip $zipFileName")
            return false
        } catch (e: IOException) {
            SmartLog.throwable(e)
            SmartLog.log("Can't zip $zipFileName")
            return false
        }

        return true
    }

    /**
     * Extracts every entry below targetLocation and makes directories for directory entries.
     * Returns false after logging any I/O error, including an entry that resolveEntry rejects.
     */
    private fun unzip(zipFileName: String, targetLocation: String): Boolean {
        dirChecker(targetLocation)

        try {
            val inputStream = FileInputStream(zipFileName)
            val zipInputStream = ZipInputStream(inputStream)
            var zipEntry: ZipEntry?
            val buffer = ByteArray(BUFFER_SIZE)
            while (zipInputStream.nextEntry.also { zipEntry = it } != null) {
                if (zipEntry!!.isDirectory) {
                    val path = resolveEntry(targetLocation, zipEntry!!.name).path
                    dirChecker(path)
                } else {
                    // Parent folders of file entries are not created here. A file entry inside a
                    // folder therefore needs an earlier directory entry, or FileOutputStream fails
                    // and unzip returns false.
                    val fileOutputStream = FileOutputStream(resolveEntry(targetLocation, zipEntry!!.name))
                    var count: Int = zipInputStream.read(buffer, 0, BUFFER_SIZE)

                    // ZipInputStream.read returns -1 at the end of the current entry, which ends
                    // the loop.
                    while (count > 0) {
                        fileOutputStream.write(buffer, 0, count)

                        count = zipInputStream.read(buffer, 0, BUFFER_SIZE)
                    }
                    zipInputStream.closeEntry()
                    fileOutputStream.close()
                }
            }

            zipInputStream.close()
        } catch (e: FileNotFoundException) {
            SmartLog.throwable(e)
            SmartLog.log("Can't zip $zipFileName")
            return false
        } catch (e: IOException) {
            SmartLog.throwable(e)
            SmartLog.log("Can't zip $zipFileName")
            return false
        }

        return true
    }

    /**
     * Both paths are made canonical, and the result must equal the base or start with the base
     * plus a separator. For example, base /x/MH_A with name ../../e resolves to /e and throws. The
     * added separator stops /x/MH_AB from passing as a path inside /x/MH_A.
     */
    @Throws(IOException::class)
    private fun resolveEntry(targetLocation: String, name: String): File {
        val base = File(targetLocation).canonicalFile
        val file = File(base, name).canonicalFile
        if (file != base && !file.path.startsWith(base.path + File.separator)) {
            throw IOException("Entrada fora do diretório de destino: $name")
        }
        return file
    }

    /**
     * Creates dir and any missing parents when dir is not already a directory. The result of
     * mkdirs is ignored.
     */
    private fun dirChecker(dir: String) {
        val temp = File(dir)
        if (!temp.isDirectory) {
            temp.mkdirs()
        }
    }

    /**
     * Returns false if anything could not be deleted. A path that does not exist counts as
     * deleted.
     */
    private fun delDir(path: String): Boolean {
        return File(path).deleteRecursively()
    }
}
