/*
 * Carries six text fields and makes them Parcelable. writeToParcel writes them in constructor
 * order, and the nested Creator reads them back in that same order. CREATOR exposes that Creator
 * as the static field Android looks up when unmarshalling.
 */
package br.com.obnelia.pagseguro.plugpag

import android.os.Parcel
import android.os.Parcelable

data class PlugPagTechActivationPrintData(val simCard: String,
                                          val commType: String,
                                          val operatorName: String,
                                          val technicianName: String,
                                          val serviceOrderNumber: String,
                                          val dateTime: String) : Parcelable {
  /**
   * The write order here is the only thing that tells createFromParcel which string belongs to
   * which field.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(simCard)
    dest.writeString(commType)
    dest.writeString(operatorName)
    dest.writeString(technicianName)
    dest.writeString(serviceOrderNumber)
    dest.writeString(dateTime)
  }

  /**
   * Returns zero because no file descriptors are written.
   */
  override fun describeContents(): Int = 0

  class Creator : Parcelable.Creator<PlugPagTechActivationPrintData> {
    // Fields are read in the same order writeToParcel writes them
    override fun createFromParcel(parcel: Parcel): PlugPagTechActivationPrintData = PlugPagTechActivationPrintData(
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readString()!!
    )

    override fun newArray(size: Int): Array<PlugPagTechActivationPrintData?> = arrayOfNulls(size)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<PlugPagTechActivationPrintData> = Creator()
  }
}
