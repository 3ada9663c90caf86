/*
 * Hands Gson the full generic type ArrayList<Section>, which a plain class literal cannot carry.
 */
package com.ralviria.ssit_android.api

import com.google.gson.reflect.TypeToken
import com.ralviria.ssit_android.models.Section
import java.util.ArrayList

class ShipShapeAPIGetSectionsListType internal constructor() : TypeToken<ArrayList<Section>>()
