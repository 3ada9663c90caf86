/*
 * Gives Gson a type token that keeps the generic element type when deserializing a list of
 * StateroomInspection.
 */
package com.ralviria.ssit_android.api

import com.google.gson.reflect.TypeToken
import com.ralviria.ssit_android.models.StateroomInspection

class ShipShapeAPIGetStateRoomGroupingListValuesListType : TypeToken<ArrayList<StateroomInspection>>()
