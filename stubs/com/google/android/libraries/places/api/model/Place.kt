// Stand-in for Google Places' Place, AddressComponents and AddressComponent (places SDK): a place
// picked in the autocomplete screen. Parcelable, so it travels in the result Intent.
package com.google.android.libraries.places.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng

/** Fields not asked for in the autocomplete request stay null. */
class Place(
    val id: String?,
    val name: String?,
    val latLng: LatLng?,
    val addressComponents: AddressComponents?
) : Parcelable {

    enum class Field { ID, NAME, LAT_LNG, ADDRESS_COMPONENTS }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeInt(if (latLng != null) 1 else 0)
        latLng?.let { dest.writeDouble(it.latitude); dest.writeDouble(it.longitude) }
        val components = addressComponents?.asList()
        dest.writeInt(components?.size ?: -1)
        components?.forEach {
            dest.writeString(it.name)
            dest.writeStringList(it.types)
        }
    }

    override fun toString(): String = "Place(id=$id, name=$name, latLng=$latLng, addressComponents=$addressComponents)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Place> = object : Parcelable.Creator<Place> {
            override fun createFromParcel(source: Parcel): Place {
                val id = source.readString()
                val name = source.readString()
                val latLng = if (source.readInt() == 1) LatLng(source.readDouble(), source.readDouble()) else null
                val count = source.readInt()
                val components = if (count < 0) null else AddressComponents(List(count) {
                    AddressComponent(source.readString()!!, source.createStringArrayList()!!)
                })
                return Place(id, name, latLng, components)
            }

            override fun newArray(size: Int): Array<Place?> = arrayOfNulls(size)
        }
    }
}

class AddressComponents(private val components: List<AddressComponent>) {
    fun asList(): List<AddressComponent> = components
    override fun toString(): String = components.toString()
}

/** types are the Places types, e.g. "locality", "administrative_area_level_1", "country". */
class AddressComponent(val name: String, val types: List<String>) {
    /**
     * A component keeps only its name and types; the SDK's AddressComponent also carries a short
     * name.
     */
    override fun toString(): String = "AddressComponent(name=$name, types=$types)"
}
