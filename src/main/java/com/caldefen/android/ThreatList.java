/*
 * Wraps a raw list that Gson writes under threats; Expose keeps it when Gson serializes only
 * exposed fields.
 */
package com.caldefen.android;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ThreatList {
    @SerializedName("threats")
    @Expose
    public List threats;
}
