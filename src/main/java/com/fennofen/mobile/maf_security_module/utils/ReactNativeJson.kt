package com.fennofen.mobile.maf_security_module.utils

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Converts between org.json values and the bridge's maps and arrays.
 */
object ReactNativeJson {

    /**
     * Nested objects and arrays are converted by recursion, so depth is limited only by the stack.
     */
    fun convertJsonToMap(jsonObject: JSONObject): WritableMap {
        val map = Arguments.createMap()
        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // Int is tested before Number, so small whole numbers stay ints. Longs and doubles
            // become doubles, and a long above 2^53 loses precision: 9007199254740993 becomes
            // 9007199254740992. JSONObject.NULL becomes a bridge null, and any other value becomes
            // its string.
            when (val value = jsonObject.get(key)) {
                is JSONObject -> map.putMap(key, convertJsonToMap(value))
                is JSONArray -> map.putArray(key, convertJsonToArray(value))
                is Boolean -> map.putBoolean(key, value)
                is Int -> map.putInt(key, value)
                is Number -> map.putDouble(key, value.toDouble())
                is String -> map.putString(key, value)
                else -> if (value == JSONObject.NULL) map.putNull(key) else map.putString(key, value.toString())
            }
        }
        return map
    }

    fun convertJsonToArray(jsonArray: JSONArray): WritableArray {
        val array = Arguments.createArray()
        for (i in 0 until jsonArray.length()) {
            // The same order of type checks as in convertJsonToMap, so an array element converts
            // exactly as a map value does.
            when (val value = jsonArray.get(i)) {
                is JSONObject -> array.pushMap(convertJsonToMap(value))
                is JSONArray -> array.pushArray(convertJsonToArray(value))
                is Boolean -> array.pushBoolean(value)
                is Int -> array.pushInt(value)
                is Number -> array.pushDouble(value.toDouble())
                is String -> array.pushString(value)
                else -> if (value == JSONObject.NULL) array.pushNull() else array.pushString(value.toString())
            }
        }
        return array
    }

    /**
     * A plain map of the bridge map's entries, nested maps and arrays included; a null map gives
     * an empty one.
     */
    fun recursivelyDeconstructReadableMap(readableMap: ReadableMap?): Map<String, Any> {
        val map = HashMap<String, Any>()
        if (readableMap == null) return map
        val iterator = readableMap.keySetIterator()
        while (iterator.hasNextKey()) {
            val key = iterator.nextKey()
            when (readableMap.getType(key)) {
                // Null entries are left out of the map. Arrays, by contrast, keep a null in its
                // place.
                ReadableType.Null -> {}
                ReadableType.Boolean -> map[key] = readableMap.getBoolean(key)
                // Every number comes back as a Double, e.g. 3 becomes 3.0.
                ReadableType.Number -> map[key] = readableMap.getDouble(key)
                ReadableType.String -> map[key] = readableMap.getString(key)!!
                ReadableType.Map -> map[key] = recursivelyDeconstructReadableMap(readableMap.getMap(key))
                ReadableType.Array -> map[key] = recursivelyDeconstructReadableArray(readableMap.getArray(key))
            }
        }
        return map
    }

    /**
     * A null keeps its slot so indexes match the source; numbers become Double, as in maps.
     */
    private fun recursivelyDeconstructReadableArray(readableArray: ReadableArray?): List<Any?> {
        val list = ArrayList<Any?>()
        if (readableArray == null) return list
        for (i in 0 until readableArray.size()) {
            when (readableArray.getType(i)) {
                ReadableType.Null -> list.add(null)
                ReadableType.Boolean -> list.add(readableArray.getBoolean(i))
                ReadableType.Number -> list.add(readableArray.getDouble(i))
                ReadableType.String -> list.add(readableArray.getString(i))
                ReadableType.Map -> list.add(recursivelyDeconstructReadableMap(readableArray.getMap(i)))
                ReadableType.Array -> list.add(recursivelyDeconstructReadableArray(readableArray.getArray(i)))
            }
        }
        return list
    }
}
