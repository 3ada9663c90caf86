/*
 * Type token letting Gson deserialize a JSON array into ArrayList of Status.
 */
package com.ralviria.ssit_android.api

import com.google.gson.reflect.TypeToken
import com.ralviria.ssit_android.models.Status

import java.util.ArrayList

class ShipShapeAPIGetStatusListType : TypeToken<ArrayList<Status>>()
