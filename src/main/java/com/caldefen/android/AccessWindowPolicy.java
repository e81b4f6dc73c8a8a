/*
 * Builds a geofence monitor and an EngineConfig session from keys read out of a RemoteConfig, then
 * decides whether access is currently allowed. isAccessAllowed first calls isExpired, which parses
 * settings.name as a date and, once the current time is past it, enqueues a LocationEvent through
 * EventLogger. Otherwise, when settings.enabled is set, it moves the current time into the zone
 * named by settings.serverUrl and checks the hour against the window from minLevel to maxLevel,
 * enqueuing a second kind of alert when the hour falls outside. On their normal paths both checks
 * finish by recording a state through EventLogger.updateState. Every key and format string comes
 * from a decode routine over a byte table.
 */
package com.caldefen.android;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public final class AccessWindowPolicy
{
    public Context context;
    /**
     * Built in the constructor from the four geofence keys; equals compares it together with
     * settings.
     */
    public GeofenceMonitor policy;
    /**
     * Session returned by CryptoBuilder.newSession; its name, enabled, serverUrl, minLevel and
     * maxLevel fields drive isExpired and isAccessAllowed.
     */
    public EngineConfig settings;
    
    /**
     * Each key is read only when it is present and not null, so a missing key falls back to false,
     * 0, 0.0 or "". If a JSONException is thrown partway through, the fields assigned before it
     * keep their values and policy or settings may remain null.
     */
    public AccessWindowPolicy(final Context context, final RemoteConfig remoteConfig) {
        try {
            this.context = context;
            // The flag is true only when the key is present and its integer is non-zero: 1 gives
            // true, while 0 or a missing key gives false.
            final boolean geofenceEnabled = !remoteConfig.isNull(decode(97, 10, 23)) && remoteConfig.getInt(decode(97, 10, 23)) != 0;
            double latitude = 0.0;
            if (!remoteConfig.isNull(decode(10, 7, 23))) {
                latitude = remoteConfig.getDouble(decode(10, 7, 23));
            }
            double longitude = 0.0;
            if (!remoteConfig.isNull(decode(78, 7, 23))) {
                longitude = remoteConfig.getDouble(decode(78, 7, 23));
            }
            double radius = 0.0;
            if (!remoteConfig.isNull(decode(0, 7, 23))) {
                radius = remoteConfig.getDouble(decode(0, 7, 23));
            }
            final GeofenceMonitor.GeofenceConfig geofenceConfig = new GeofenceMonitor.GeofenceConfig(this.context);
            geofenceConfig.enabled = geofenceEnabled;
            geofenceConfig.latitude = latitude;
            geofenceConfig.longitude = longitude;
            geofenceConfig.radius = radius;
            this.policy = new GeofenceMonitor(geofenceConfig, (byte)0);
            // A missing string key becomes "" rather than null, so the builder always receives
            // non-null tag and alias values.
            final String tag = remoteConfig.isNull(decode(68, 8, 21)) ? "" : remoteConfig.getString(decode(68, 8, 21));
            final boolean secure = !remoteConfig.isNull(decode(35, 9, 36)) && remoteConfig.getInt(decode(35, 9, 36)) != 0;
            int mode = 0;
            if (!remoteConfig.isNull(decode(59, 4, 36))) {
                mode = remoteConfig.getInt(decode(59, 4, 36));
            }
            int keySize = 0;
            if (!remoteConfig.isNull(decode(46, 6, 36))) {
                keySize = remoteConfig.getInt(decode(46, 6, 36));
            }
            final String alias = remoteConfig.isNull(decode(90, 5, 36)) ? "" : remoteConfig.getString(decode(90, 5, 36));
            // Each setter returns the builder, and newSession produces the EngineConfig kept in
            // settings.
            this.settings = new CryptoBuilder(this.context).setTag(tag).setSecure(secure).setMode(mode).setKeySize(keySize).setAlias(alias).newSession();
        }
        catch (JSONException ex) {
            // The exception is not rethrown, and both decode results are discarded. With
            // fallbackCode at 204 the start argument is 102.
            decode(AccessWindowPolicy.fallbackCode >>> 1, 12, 0);
            decode(AccessWindowPolicy.fallbackCode >>> 1, 12, 0);
        }
    }
    
    /**
     * A null or empty settings.name means no expiry, which gives false. Otherwise the trimmed name
     * is parsed with a pattern from EngineConfig.decodeString in Locale.ENGLISH.
     */
    private boolean isExpired() {
        try {
            final EngineConfig settings = this.settings;
            boolean expired;
            if (settings.name != null && settings.name.length() > 0) {
                // Leftover log message construction; the results are not used
                EngineConfig.decodeString(EngineConfig.encodedData[33] + 1, EngineConfig.encodedData[40], EngineConfig.encodedData[124]);
                new StringBuilder().append(EngineConfig.decodeString(-EngineConfig.encodedData[50], EngineConfig.encodedData[234], EngineConfig.decodeSeed)).append(settings.name);
                // The trimmed value is written back into settings, so later readers of name also
                // see it without surrounding spaces.
                settings.name = settings.name.trim();
                final byte formatSeed = EngineConfig.encodedData[40];
                final Date date = new SimpleDateFormat(EngineConfig.decodeString(formatSeed, formatSeed | 0x90, EngineConfig.encodedData[100]), Locale.ENGLISH).parse(settings.name);
                // The comparison is strict: a current time exactly equal to the parsed date does
                // not count as expired.
                if (Calendar.getInstance().getTime().after(date)) {
                    final ArrayList list = new ArrayList<>();
                    // The single name-value pair carries the trimmed date string, which
                    // resolveTemplate merges into AppConfig.expiredTemplate.
                    list.add(new BasicNameValuePair(EngineConfig.decodeString(EngineConfig.encodedData[200] + 1, 162, EngineConfig.encodedData[124]), settings.name));
                    final String resolveTemplate = TemplateResolver.getInstance().resolveTemplate(AppConfig.expiredTemplate, list);
                    final LocationEvent alertInfo = new LocationEvent(settings.context, 5, AppConfig.expiredAlertType, resolveTemplate, AppConfig.alertSource);
                    EventLogger.getInstance();
                    EventLogger.enqueue(alertInfo);
                    EventLogger.getInstance().updateState(AppConfig.getContext(), EngineConfig.decodeString(EngineConfig.decodeSeed + 5, 136, EngineConfig.encodedData[182]), true);
                    expired = true;
                }
                else {
                    expired = false;
                }
            }
            else {
                expired = false;
            }
            // Reached for both the expired and the not-expired outcomes, but not after a
            // ParseException.
            EventLogger.getInstance().updateState(settings.context, EngineConfig.decodeString(EngineConfig.encodedData[185], EngineConfig.decodeSeed | 0x24, EngineConfig.decodeSeed), true);
            return expired;
        }
        catch (ParseException ex) {
            // An unparseable date is treated as not expired. The state update at the end of the
            // try block is skipped, and the decode results are discarded.
            decode(AccessWindowPolicy.fallbackCode >>> 1, 12, 0);
            decode(AccessWindowPolicy.fallbackCode >>> 1, 12, 0);
            return false;
        }
    }
    
    /**
     * An expired session returns false at once, skipping the final state update. A session with
     * enabled false returns true with no hour check.
     */
    public final boolean isAccessAllowed() {
        if (this.isExpired()) {
            return false;
        }
        final EngineConfig settings = this.settings;
        boolean allowed;
        if (settings.enabled) {
            // serverUrl is used as a time zone id. For an id it does not recognise,
            // TimeZone.getTimeZone returns GMT.
            final String zoneId = settings.serverUrl;
            final Calendar instance = Calendar.getInstance();
            final TimeZone localZone = instance.getTimeZone();
            final TimeZone targetZone = TimeZone.getTimeZone(zoneId);
            instance.setTimeZone(localZone);
            // Shift the current time from the local zone into the configured zone
            instance.add(14, -localZone.getRawOffset());
            // Field 14 is Calendar.MILLISECOND. The local daylight offset is removed only if the
            // instant after the raw shift still falls in daylight time.
            if (localZone.inDaylightTime(instance.getTime())) {
                instance.add(14, -instance.getTimeZone().getDSTSavings());
            }
            // Example: 10:00 local in a UTC+1 zone during daylight time becomes 9:00 after the raw
            // offset and 8:00 after removing daylight time. Adding a target raw offset of -5 hours
            // then gives 3:00, with nothing more added if the target zone is not in daylight time.
            instance.add(14, targetZone.getRawOffset());
            if (targetZone.inDaylightTime(instance.getTime())) {
                instance.add(14, targetZone.getDSTSavings());
            }
            final TimeZone timeZone3 = TimeZone.getTimeZone(settings.serverUrl);
            final String displayName = timeZone3.getDisplayName(true, 0);
            // Field 11 is Calendar.HOUR_OF_DAY, so hour is 0 to 23 in the shifted calendar.
            int hour = instance.get(11);
            int endHour = settings.maxLevel;
            // Leftover log message construction; the results are not used
            EngineConfig.decodeString(EngineConfig.encodedData[33] + 1, EngineConfig.encodedData[40], EngineConfig.encodedData[124]);
            new StringBuilder().append(EngineConfig.decodeString(EngineConfig.encodedData[45], EngineConfig.encodedData[65], EngineConfig.encodedData[100])).append(settings.minLevel);
            EngineConfig.decodeString(EngineConfig.encodedData[33] + 1, EngineConfig.encodedData[40], EngineConfig.encodedData[124]);
            new StringBuilder().append(EngineConfig.decodeString(EngineConfig.encodedData[45], 97, EngineConfig.decodeSeed)).append(settings.maxLevel);
            EngineConfig.decodeString(EngineConfig.encodedData[33] + 1, EngineConfig.encodedData[40], EngineConfig.encodedData[124]);
            new StringBuilder().append(EngineConfig.decodeString(EngineConfig.encodedData[45], 214, EngineConfig.encodedData[100])).append(displayName);
            // The window includes startHour and excludes endHour.
            final int startHour = settings.minLevel;
            // A window that ends at or before its start runs past midnight
            if (settings.maxLevel <= startHour) {
                // Example: a start of 22 and an end of 6 make endHour 30. Hour 2 becomes 26, which
                // lies in [22, 30) and is allowed, while hour 12 stays 12 and is refused. Equal
                // start and end, such as 9 and 9, give [9, 33), so every hour is allowed.
                endHour += 24;
                if (hour < startHour) {
                    hour += 24;
                }
            }
            if (hour < settings.minLevel || hour >= endHour) {
                final ArrayList list = new ArrayList<>();
                // Both bounds are formatted with the same pattern and Locale.ENGLISH, then paired
                // under two keys for AccessWindowPolicy's hours template.
                final String format = String.format(Locale.ENGLISH, EngineConfig.decodeString(EngineConfig.encodedData[200], EngineConfig.decodeSeed | 0x14, EngineConfig.encodedData[185]), settings.minLevel);
                final String format2 = String.format(Locale.ENGLISH, EngineConfig.decodeString(EngineConfig.encodedData[200], EngineConfig.decodeSeed | 0x14, EngineConfig.encodedData[185]), settings.maxLevel);
                final BasicNameValuePair startPair = new BasicNameValuePair(EngineConfig.decodeString(EngineConfig.encodedData[200] + 1, EngineConfig.decodeSeed | 0xa4, EngineConfig.encodedData[6]), format);
                final BasicNameValuePair endPair = new BasicNameValuePair(EngineConfig.decodeString(EngineConfig.encodedData[200] + 1, EngineConfig.encodedData[3] + 1, EngineConfig.encodedData[7]), format2);
                list.add(startPair);
                list.add(endPair);
                final String resolveTemplate = TemplateResolver.getInstance().resolveTemplate(AppConfig.accessHoursTemplate, list);
                final LocationEvent alertInfo = new LocationEvent(settings.context, 5, AppConfig.accessHoursAlertType, resolveTemplate, AppConfig.alertSource);
                EventLogger.getInstance();
                EventLogger.enqueue(alertInfo);
                // This is the same state update that isExpired makes on its expired path.
                EventLogger.getInstance().updateState(AppConfig.getContext(), EngineConfig.decodeString(EngineConfig.decodeSeed + 5, 136, EngineConfig.encodedData[182]), true);
                EngineConfig.decodeString(EngineConfig.encodedData[33] + 1, EngineConfig.encodedData[40], EngineConfig.encodedData[124]);
                final int messageSeed = -EngineConfig.encodedData[50];
                EngineConfig.decodeString(messageSeed, messageSeed | 0xa3, EngineConfig.encodedData[40]);
                allowed = false;
            }
            else {
                EngineConfig.decodeString(EngineConfig.encodedData[33] + 1, EngineConfig.encodedData[40], EngineConfig.encodedData[124]);
                EngineConfig.decodeString(-EngineConfig.encodedData[50], 113, EngineConfig.encodedData[14]);
                allowed = true;
            }
        }
        else {
            allowed = true;
        }
        // Runs after both the allowed and the refused outcomes, but not after the early return for
        // expiry.
        EventLogger.getInstance().updateState(settings.context, EngineConfig.decodeString(EngineConfig.encodedData[185], EngineConfig.decodeSeed | 0x44, EngineConfig.encodedData[100]), true);
        return allowed;
    }
    
    @Override
    public final boolean equals(final Object o) {
        // The cast is unchecked, so a non-AccessWindowPolicy argument throws ClassCastException
        // and a null argument throws NullPointerException.
        final AccessWindowPolicy other = (AccessWindowPolicy)o;
        return other.settings.equals(this.settings) && other.policy.equals(this.policy);
    }
    
    // Rebuilds an obfuscated string from the lookup table
    public static String decode(final int start, final int lengthSeed, final int seed) {
        // The output has 18 - lengthSeed bytes. The first byte is seed + 80, and each later byte
        // adds dataTable[index] - 10, starting at index 106 - start. Example: lengthSeed 10 gives
        // 8 bytes and reads 7 table entries.
        final byte[] bytes = new byte[18 - lengthSeed];
        int index = 106 - start;
        int value = seed + 80;
        int position = 0;
        while (true) {
            bytes[position] = (byte)value;
            if (position == bytes.length - 1) {
                break;
            }
            value = value + AccessWindowPolicy.dataTable[index] - 10;
            ++position;
            ++index;
        }
        // The hibyte constructor maps each byte b to the char (0 << 8) | (b & 0xFF), so every char
        // lies in 0 to 255.
        return new String(bytes, 0).intern();
    }
    
    /**
     * Mutable static; its only shown use is fallbackCode >>> 1 in the catch blocks.
     */
    public static int fallbackCode = 204;
    public static final byte[] dataTable = { 68, -77, 54, 118, 41, 7, 7, 4, 32, 8, 20, -31, 41, 19, -1, 12, -1, 14, 2, -15, 39, 14, 6, 21, -16, 31, 9, 1, 8, 20, -31, 41, 19, -1, 12, -15, 44, 3, 29, 2, 3, 19, 17, -43, 39, 29, -5, -1, 14, 2, -15, 39, 14, 6, 21, -40, 45, 12, 12, 15, -1, 14, 2, -15, 39, 14, 6, 21, -37, 51, 0, -1, 14, 2, -15, 39, 14, 6, 21, 20, -18, 28, 21, -2, 11, 15, -29, 40, 20, 1, 9, 19, -1, 12, -51, 11, 8, 20, -31, 41, 19, -1, 12, -15, 31, 29, 8, 20, -31, 41, 19, -1, 12, -9, 25, 13 };
}
