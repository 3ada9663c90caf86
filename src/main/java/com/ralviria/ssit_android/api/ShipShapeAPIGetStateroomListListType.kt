/*
 * Gson type token so a JSON array deserializes into ArrayList of Stateroom with its element type
 * kept.
 */
package com.ralviria.ssit_android.api

import com.google.gson.reflect.TypeToken
import com.ralviria.ssit_android.models.Stateroom

import java.util.ArrayList

class ShipShapeAPIGetStateroomListListType : TypeToken<ArrayList<Stateroom>>()
