package ie.welvitec.welvitec_android.features.address.model

import android.location.Address

/** The street line of an address: the house number, then the street. */
fun Address.getFullStreet(): String = listOfNotNull(subThoroughfare, thoroughfare).joinToString(" ")
