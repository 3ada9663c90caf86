/*
 * Builds Gson configurations for JSON output. One builder pretty-prints, leaves HTML characters
 * unescaped and registers a caller-supplied type adapter. The other skips fields declared on
 * RealmObject and fixes the date format. Both return builders, so callers can add settings before
 * calling create().
 */
package com.ralviria.ssit_android.utilities

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.lang.reflect.Type

import io.realm.RealmObject

object GSONUtility {

    fun createGsonBuilder(type: Type, typeAdapter: Any): GsonBuilder {
        // Without disableHtmlEscaping, characters such as < and > would be written as unicode
        // escapes.
        val gsonBuilder = GsonBuilder().setPrettyPrinting().disableHtmlEscaping()
        gsonBuilder.registerTypeAdapter(type, typeAdapter)
        return gsonBuilder
    }

    fun createGsonBuilder(): GsonBuilder {
        val gsonBuilder = GsonBuilder()
                .setExclusionStrategies(object : ExclusionStrategy {
                    // Skip Realm's internal fields declared on RealmObject
                    override fun shouldSkipField(f: FieldAttributes): Boolean {
                        return f.declaringClass == RealmObject::class.java
                    }

                    override fun shouldSkipClass(clazz: Class<*>): Boolean {
                        return false
                    }
                })

        // Uses a 24-hour clock, e.g. 14:05:09 with zero-padded fields.
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss")
        return gsonBuilder
    }

    fun convertToJSON(objectPojo: Any): String {
        val gson = Gson()
        // This is a default Gson, so neither builder's settings apply here.
        return gson.toJson(objectPojo)
    }

}
