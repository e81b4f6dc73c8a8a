/*
 * Fills, once when the class is first loaded, a static JSON array with twelve override
 * descriptors, appended in the order written here. Each descriptor is an object holding a type
 * from OverrideType, a short overrideKey, a fixed overrideValue string and optional minValue and
 * maxValue bounds. Only the frame size, frame top margin and entry transition time entries supply
 * bounds; the others pass null for both.
 */
package com.jalvolia.zoom.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is used for easily configuring overrides.
 */
final class OverrideConfigs {
    /**
     * Static and non-final, so any class in the package can read, append to or reassign it; array
     * index follows insertion order, starting at 0 for the image override below.
     */
    static JSONArray overrides = new JSONArray();

    static {
        // JSONException and anything else thrown while building are swallowed by the empty catch,
        // so a failure midway leaves the array holding only the entries added before it, and the
        // class still loads.
        try {
            // Your Custom ZoOm Image.
            JSONObject zoomImageEntry = new JSONObject();
            // Every entry writes the same five keys in the same order, so adding an override means
            // copying this block and appending it with overrides.put.
            zoomImageEntry.put("type", OverrideType.YOUR_ZOOM_IMAGE_OVERRIDE);
            zoomImageEntry.put("overrideKey", "ac_ryzi");
            zoomImageEntry.put("overrideValue", "cd0681bd-4522-4177-a3c7-1fa93e14734b");
            // A null passed to JSONObject.put removes the key rather than storing JSON null, so
            // this entry, like every other unbounded one, ends up with only type, overrideKey and
            // overrideValue; check with has() before reading bounds.
            zoomImageEntry.put("minValue", null);
            zoomImageEntry.put("maxValue", null);
            overrides.put(zoomImageEntry);


            // Clickable ready screen subtext.
            JSONObject clickableReadySubtextEntry = new JSONObject();
            clickableReadySubtextEntry.put("type", OverrideType.CLICKABLE_READY_SCREEN_SUBTEXT);
            clickableReadySubtextEntry.put("overrideKey", "ac_crs");
            clickableReadySubtextEntry.put("overrideValue", "6880e254-93ce-11ea-bb37-0242ac130002");
            clickableReadySubtextEntry.put("minValue", null);
            clickableReadySubtextEntry.put("maxValue", null);
            overrides.put(clickableReadySubtextEntry);


            // Frame Size.
            JSONObject frameSizeEntry = new JSONObject();
            frameSizeEntry.put("type", OverrideType.FRAME_SIZE);
            frameSizeEntry.put("overrideKey", "ac_zfs");
            frameSizeEntry.put("overrideValue", "740cbdcb-6247-4708-b245-befc912ea0db");
            // Float literals pick the put(String, double) overload by widening, so these bounds
            // are stored as doubles.
            frameSizeEntry.put("minValue", 0.35f);
            frameSizeEntry.put("maxValue", 0.90f);
            overrides.put(frameSizeEntry);


            // Frame Top Margin.
            JSONObject frameTopMarginEntry = new JSONObject();
            frameTopMarginEntry.put("type", OverrideType.FRAME_TOP_MARGIN);
            frameTopMarginEntry.put("overrideKey", "ac_zf");
            frameTopMarginEntry.put("overrideValue", "925044aa-7782-4873-b195-adaf29906119");
            // Integer literals pick the put(String, int) overload, so these bounds come back as
            // Integer values from get(), unlike the double bounds of the two other ranged entries.
            frameTopMarginEntry.put("minValue", 5);
            frameTopMarginEntry.put("maxValue", 30);
            overrides.put(frameTopMarginEntry);


            // Low light mode.
            JSONObject lowLightModeEntry = new JSONObject();
            lowLightModeEntry.put("type", OverrideType.LOW_LIGHT_MODE);
            lowLightModeEntry.put("overrideKey", "ac_llm");
            lowLightModeEntry.put("overrideValue", "1eea0c81-c080-49ab-ac2a-36dd9f4ef56c");
            // Unbounded again; from here on only the entry transition time entry carries a range.
            lowLightModeEntry.put("minValue", null);
            lowLightModeEntry.put("maxValue", null);
            overrides.put(lowLightModeEntry);


            // Feedback bar size.
            JSONObject feedbackBarSizeEntry = new JSONObject();
            feedbackBarSizeEntry.put("type", OverrideType.FEEDBACK_BAR_SIZE);
            feedbackBarSizeEntry.put("overrideKey", "ac_fbs");
            feedbackBarSizeEntry.put("overrideValue", "584cea0a-1f03-4867-8def-9383651f73a0");
            feedbackBarSizeEntry.put("minValue", null);
            feedbackBarSizeEntry.put("maxValue", null);
            overrides.put(feedbackBarSizeEntry);


            // Feedback bar top margin.
            JSONObject feedbackBarTopMarginEntry = new JSONObject();
            feedbackBarTopMarginEntry.put("type", OverrideType.FEEDBACK_BAR_TOP_MARGIN);
            feedbackBarTopMarginEntry.put("overrideKey", "ac_fbtm");
            feedbackBarTopMarginEntry.put("overrideValue", "2b6aa362-95d9-4329-af3e-c571bc03fb92");
            feedbackBarTopMarginEntry.put("minValue", null);
            feedbackBarTopMarginEntry.put("maxValue", null);
            overrides.put(feedbackBarTopMarginEntry);


            // Get ready to ZoOm.
            JSONObject getReadyToZoomEntry = new JSONObject();
            getReadyToZoomEntry.put("type", OverrideType.GET_READY_TO_ZOOM);
            getReadyToZoomEntry.put("overrideKey", "ac_grzs");
            getReadyToZoomEntry.put("overrideValue", "221594c3-109e-4aa7-865d-9390106ba0a5");
            getReadyToZoomEntry.put("minValue", null);
            getReadyToZoomEntry.put("maxValue", null);
            overrides.put(getReadyToZoomEntry);


            // Retry side-by-side.
            JSONObject retrySideBySideEntry = new JSONObject();
            retrySideBySideEntry.put("type", OverrideType.RETRY_SIDE_BY_SIDE);
            retrySideBySideEntry.put("overrideKey", "ac_rsbs");
            retrySideBySideEntry.put("overrideValue", "c8dc20ea-335b-4727-99e2-43fc3367d6df");
            retrySideBySideEntry.put("minValue", null);
            retrySideBySideEntry.put("maxValue", null);
            overrides.put(retrySideBySideEntry);


            // Interface Entry Transition Time.
            JSONObject entryTransitionEntry = new JSONObject();
            entryTransitionEntry.put("type", OverrideType.INTERFACE_ENTRY_TRANSITION_TIME);
            entryTransitionEntry.put("overrideKey", "ac_zitt");
            entryTransitionEntry.put("overrideValue", "42ec6b2f-1f25-43ae-9cb2-fb0359b423c2");
            // Double bounds from 0.10 to 2.0; this is the third and last entry whose minValue and
            // maxValue keys survive.
            entryTransitionEntry.put("minValue", 0.10);
            entryTransitionEntry.put("maxValue", 2.0);
            overrides.put(entryTransitionEntry);


            // Opaque backgrounds.
            JSONObject backgroundEntry = new JSONObject();
            backgroundEntry.put("type", OverrideType.OPAQUE_BACKGROUNDS);
            backgroundEntry.put("overrideKey", "ac_ob");
            backgroundEntry.put("overrideValue", "14e8a25e-f5bb-48b5-87f5-0c9e569cf0e6");
            backgroundEntry.put("minValue", null);
            backgroundEntry.put("maxValue", null);
            overrides.put(backgroundEntry);


            // The oval stroke should be opaque (non-translucent).
            JSONObject ovalEntry = new JSONObject();
            ovalEntry.put("type", OverrideType.OPAQUE_OVAL_STROKE);
            ovalEntry.put("overrideKey", "ac_oos");
            ovalEntry.put("overrideValue", "2648289c-8d25-48e5-b6f2-887798e2b0fc");
            ovalEntry.put("minValue", null);
            ovalEntry.put("maxValue", null);
            // Last append, landing at index 11 when no put before it threw.
            overrides.put(ovalEntry);

        }
        catch (Exception e){}
    }
}
