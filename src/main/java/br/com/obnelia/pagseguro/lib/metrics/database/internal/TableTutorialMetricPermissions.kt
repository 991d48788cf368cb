/*
 * Holds one row of tutorial-metric permission data in seven fields, all nullable except
 * idTutorialCommand, with a multiline toString.
 */
package br.com.obnelia.pagseguro.lib.metrics.database.internal

public data class TableTutorialMetricPermissions(
  public val idTutorialCommand: String,
  public val allPermissionGranted: Boolean?,
  public val timeBindedService: Long?,
  public val appBindedName: String?,
  public val serialNumberKey: String?,
  public val deviceModelKey: String?,
  public val plugPagServiceVersion: String?,
) {
  /**
   * trimMargin strips everything up to each leading | and drops the blank first and last lines,
   * giving one field per line between brackets.
   */
  public override fun toString(): String = """
  |TableTutorialMetricPermissions [
  |  idTutorialCommand: $idTutorialCommand
  |  allPermissionGranted: $allPermissionGranted
  |  timeBindedService: $timeBindedService
  |  appBindedName: $appBindedName
  |  serialNumberKey: $serialNumberKey
  |  deviceModelKey: $deviceModelKey
  |  plugPagServiceVersion: $plugPagServiceVersion
  |]
  """.trimMargin()
}
