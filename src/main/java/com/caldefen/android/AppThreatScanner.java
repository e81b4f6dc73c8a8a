/*
 * Finds installed apps and app components that match a JSON threat list, and merges them with the
 * results of a file scanner and a process scanner. The constructor fills packageEntries,
 * componentEntries and packageNames through loadConfig, then creates the two sub-scanners. check()
 * first keeps the package entries whose package is installed and fails the installer check. It
 * then walks every installed package, and for those named in packageNames matches services and
 * receivers against componentEntries in matchComponents. Config keys, log text and comparison
 * values are all built at runtime by decode from key and DATA.
 */
package com.caldefen.android;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppThreatScanner implements ThreatChecker {
    /**
     * Mutable static mixed into many decode arguments, such as key - 5, key >>> 1 and key & 0x77;
     * assigning another value changes every string built from it, including the config keys
     * loadConfig reads.
     */
    public static int key = 169;
    /**
     * Read by decode as runs of byte deltas; its entries are also passed directly as decode
     * arguments, so editing one entry can change several strings at once.
     */
    public static final byte[] DATA = {114, -97, 114, -67, 3, -20, 15, -4, 18, -20, -12, 12, -13, 8, 2, -6, -5, 4, -8, -72,
            67, 0, -1, 10, -12, 12, -83, 64, 12, -14, 10, 12, -7, -11, 9, -70, -1, -1, 4, -4, -3, 7, -3, 4, -8, -72, 83,
            -3, -4, -6, -10, 12, 4, -3, -4, -6, -10, 12, -79, 82, 2, -20, -68, 69, 8, 5, -8, -11, -13, 9, -14, -5, 18,
            -22, 3, 8, -12, 17, -1, -6, -5, 11, 4, -4, -3, 7, -3, 4, -8, -72, 82, -4, 8, -3, -23, 16, -14, 3, -20, 2,
            -20, 15, 19, 10, 10, -23, 16, -14, -35, 36, -4, -3, 7, 11, -3, -64, 50, 12, -11, 13, -4, -7, -6, -55, 71,
            -18, 8, -11, 4, 4, -8, -3, -4, -6, -10, 12, -4, 8, -3, -23, 16, -14, -44, -27, 1, -3, -4, -12, -3, 16, -16,
            -2, -69, 83, -3, -4, -6, -10, 12, -79, 79, -16, 1, 7, -11, 5, -3, -44, -27, -17, -3, 12, -79, 75, -8, 16,
            -18, 6, -77, 16, 8, -27, 44, 19, 10, 10, -23, 16, -14, -35, 36, -4, -3, 7, -14, 11, -9, -28, -18, 44, 19,
            10, 10, -23, 16, -14, -70, 66, 4, -4, -3, 7, -76, 67, 16, -4, -18, 18, -12, 5, -2, -52, -28, -3, -4, -6,
            -10, 12, 4, -11, -3, 6, -14, 18, 0, -4, -14, -3, -4, -6, -10, 12, -79, 81, 3, -20, -68, 69, 8, 5, -8, -11,
            -13, 9, -14, -5, 18, -22, 9, 4, -9, 8, -4, 8, -3, -23, 16, -14, 17, -1, -5, -13, 5, -9, 18, -16, -2, -69,
            83, -3, -4, -6, -10, 12, -53, -27, -16, 1, 7, -11, 5, -3, -70, 64, 17, -1, -5, -13, 5, -9, 18, -16, -2, -69,
            86, -15, 10, -13, -73, 83, -3, -4, -6, -10, 12, -78, -2, 49, 34, -8, -79, 72, 4, -66, 54, 0, 10, 3, -13,
            -73, 83, -16, 13, 0, -2, -83, -3, -4, -6, -10, 12, 4, -58, -27, 2, -20, -13, 9, -14, -5, 18, -22, 14, -14,
            11, -9, -3, 14, -44, 36, 4, 0, -20, 10, -1, -8, 12, -35, 16, 1, 7, -11, 5, -3, -24, 18, 11, -9, -70, 70, 7,
            4, -85, 68, 12, -1, -4, 2, -83, -13, 9, -14, -5, 18, -22, 16, -16, 1, 7, -11, 5, -3};
    /**
     * Package entries from the second config array; check() reads each one's extra field as the
     * package name to look up.
     */
    public ArrayList packageEntries;
    public ArrayList componentEntries;
    /**
     * Union of the classNames lists of all component entries; only installed packages named here
     * get the component query in check().
     */
    public HashSet packageNames;
    public PackageManager packageManager;
    public PackageManager installerPackageManager;

    public SDFileScannerRootStage fileScanner;

    public ProcessThreatScanner processScanner;

    /**
     * loadConfig catches its own JSONException, so the sub-scanners are still created when the
     * config is incomplete; the collections are then empty or partly filled, but never null.
     */
    public AppThreatScanner(Context context, JSONObject json) {
        packageManager = context.getPackageManager();
        installerPackageManager = context.getPackageManager();
        loadConfig(json);

        fileScanner = new SDFileScannerRootStage(context);
        processScanner = new ProcessThreatScanner(context);
    }

    /**
     * Returns true only when AppConfig.installerCheckMode equals one decoded value and
     * PackageManager reports the package's installer as another decoded value. With the mode null
     * or different, every package fails the check and stays eligible for reporting.
     */
    private boolean isFromTrustedInstaller(String packageName) {
        String mode = AppConfig.installerCheckMode;
        if (mode == null || !mode.equals(decode(key - 5, DATA[21], DATA[77]))) {
            return false;
        }
        if (installerPackageManager != null) {
            String installer = null;
            try {
                installer = installerPackageManager.getInstallerPackageName(packageName);
            } catch (Exception e) {
                // A failed lookup is logged with the exception message and leaves installer null,
                // so the method returns false.
                AppConfig.databaseHandler.log(AppConfig.logTag, decode(351, key & 0x77, DATA[124]) + e.getMessage(), false);
            }
            if (installer != null && installer.equals(decode(108, DATA[8], DATA[20]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds two lists and returns them concatenated: first the package entries plus the file and
     * process results, then the component matches. Each call queries PackageManager afresh, so
     * results follow the current install state. An empty config yields only the sub-scanner
     * results.
     */
    @Override
    public final List check() {
        AppConfig.databaseHandler.log(AppConfig.logTag, decode(key - 5, 25, DATA[46]), true);
        decode(-DATA[1], DATA[81], DATA[182] + 1);
        decode(-DATA[178], DATA[6], DATA[20]);

        ArrayList infosA = new ArrayList();
        for (Iterator entryIter = packageEntries.iterator(); entryIter.hasNext(); ) {
            // Entries must be ThreatInfoWithExtra, as loadConfig creates them; any other type
            // throws ClassCastException here.
            ThreatInfoWithExtra info = (ThreatInfoWithExtra) (ThreatInfo) entryIter.next();
            String packageName = info.extra;
            if (isPackageInstalled(packageName) && !isFromTrustedInstaller(packageName)) {
                infosA.add(info);
            }
        }
        infosA.addAll(fileScanner.check());
        infosA.addAll(processScanner.check());

        decode(-DATA[1], DATA[81], DATA[182] + 1);
        decode(key & 0x77, DATA[6], DATA[20]);
        ArrayList infosB = new ArrayList();
        // Flags 0 return package info without component arrays, which is why matching packages are
        // fetched again below with GET_RECEIVERS | GET_SERVICES.
        for (PackageInfo info : packageManager.getInstalledPackages(0)) {
            if (isFromTrustedInstaller(info.packageName)) {
                continue;
            }

            if (packageNames.contains(info.packageName)) {
                decode(-DATA[1], DATA[81], DATA[182] + 1);
                new StringBuilder().append(decode(139, 25, DATA[46])).append(info.packageName);
                decode(-DATA[1], DATA[81], DATA[182] + 1);
                decode(DATA[65], -DATA[197], DATA[243] - 1);
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(info.packageName, PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES);
                    ServiceInfo[] servicesInfo = packageInfo.services;
                    ActivityInfo[] receiversInfo = packageInfo.receivers;
                    // Components are matched when the package declares services or receivers.
                    // A package with both arrays null adds nothing here.
                    if (servicesInfo != null || receiversInfo != null) {
                        infosB.addAll(matchComponents(info.packageName, servicesInfo, receiversInfo));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    decode(-DATA[1], DATA[81], DATA[182] + 1);
                    decode(-DATA[1], DATA[81], DATA[182] + 1);
                }
            }
        }

        ArrayList infos = new ArrayList();
        infos.addAll(infosA);
        infos.addAll(infosB);
        decode(192, 26, DATA[182]);
        return infos;
    }

    /**
     * Selects the component entries whose classNames list contains the package name, then keeps
     * each one for which some service name passes matchesHash or some receiver name passes
     * matchesPackage. Receivers arrive in the parameter named activitiesInfo. Each kept entry is
     * returned as a copy whose extra is packageName; an empty list means no match.
     */
    private ArrayList matchComponents(String packageName, ServiceInfo[] servicesInfo, ActivityInfo[] activitiesInfo) {
        ArrayList infos = new ArrayList();
        decode(-DATA[1], DATA[81], DATA[182] + 1);
        new StringBuilder().append(decode(281, DATA[41], DATA[243] - 1)).append(packageName).append(decode(288, DATA[182] - 1, DATA[21]));
        ArrayList matchedComponentEntries = new ArrayList();
        for (Iterator entryIter = componentEntries.iterator(); entryIter.hasNext(); ) {
            ThreatFilterInfo info = (ThreatFilterInfo) (ThreatInfo) entryIter.next();
            // ArrayList.contains compares with equals, so the package name must match a config
            // string exactly, case included.
            if (info.classNames.contains(packageName)) {
                matchedComponentEntries.add(info);
            }
        }
        for (Iterator entryIter = matchedComponentEntries.iterator(); entryIter.hasNext(); ) {
            ThreatFilterInfo info = (ThreatFilterInfo) entryIter.next();
            decode(-DATA[1], DATA[81], DATA[182] + 1);
            new StringBuilder().append(decode(263, DATA[8], DATA[207] - 1)).append(info.label);
            boolean isClassMatched = false;
            // With both arrays null, every selected entry counts as matched.
            if (servicesInfo == null && activitiesInfo == null) {
                isClassMatched = true;
            } else {
                // Services are tested first; break leaves only the current loop, so the receiver
                // loop below still runs after a service match, without changing the result.
                if (servicesInfo != null) {
                    decode(-DATA[1], DATA[81], DATA[182] + 1);
                    decode(339, DATA[14], DATA[46]);
                    for (int i = 0; i < servicesInfo.length; i++) {
                        decode(-DATA[1], DATA[81], DATA[182] + 1);
                        String serviceName = servicesInfo[i].name;
                        if (info.matchesHash(servicesInfo[i].name)) {
                            decode(-DATA[1], DATA[81], DATA[182] + 1);
                            decode(DATA[317] - 1, DATA[6], key >>> 1);
                            isClassMatched = true;
                            break;
                        }
                    }
                }
                if (activitiesInfo != null) {
                    decode(-DATA[1], DATA[81], DATA[182] + 1);
                    decode(92, DATA[14], DATA[59]);
                    for (int i = 0; i < activitiesInfo.length; i++) {
                        decode(-DATA[1], DATA[81], DATA[182] + 1);
                        String activityName = activitiesInfo[i].name;
                        if (info.matchesPackage(activitiesInfo[i].name)) {
                            decode(-DATA[1], DATA[81], DATA[182] + 1);
                            decode(232, DATA[6], key >>> 1);
                            isClassMatched = true;
                            break;
                        }
                    }
                }
            }
            if (isClassMatched) {
                // Each match is reported on its own copy of the entry, so two packages matching
                // the same entry keep their own package names.
                ThreatFilterInfo match = new ThreatFilterInfo(info.packageName, info.appName, info.hash, info.label,
                        new ArrayList(info.classNames), new ArrayList(info.hashes), new ArrayList(info.packages));
                match.extra = packageName;
                infos.add(match);
            }
        }
        return infos;
    }

    /**
     * getPackageInfo with flags 0 throws NameNotFoundException for a package that is not
     * installed, which maps to false; other exceptions propagate.
     */
    private boolean isPackageInstalled(String packageName) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Each array element must be a JSON object holding a string under one decoded key. A
     * non-object element or a missing key throws JSONException, which stops loadConfig. An empty
     * array gives an empty list, and each string is interned.
     */
    public static ArrayList parseStringArray(JSONArray array) throws JSONException {
        ArrayList list = new ArrayList();
        JSONObject r = null;
        for (int i = 0; i < array.length(); i++) {
            r = array.getJSONObject(i);
            list.add(r.getString(decode(key | 0x14, DATA[4], -DATA[315])).intern());
        }
        return list;
    }

    /**
     * Fills componentEntries, packageNames and packageEntries from one nested config object. On a
     * JSONException the rest is skipped, and the lists stay as far as they were filled.
     */
    private void loadConfig(JSONObject json) {
        // The collections are created before the try, so check() can iterate them even when
        // parsing fails at the first key.
        componentEntries = new ArrayList();
        packageEntries = new ArrayList();
        packageNames = new HashSet();
        JSONObject appInfo = null;
        try {
            appInfo = json.getJSONObject(decode(224, DATA[13], DATA[46])).getJSONObject(decode(DATA[14], DATA[4], DATA[383]));

            // Each record needs four string fields and three object arrays; one missing field
            // aborts loading and leaves later records unread.
            JSONArray array = appInfo.getJSONArray(decode(218, DATA[177], key >>> 1));
            for (int i = 0; i < array.length(); i++) {
                JSONObject r = array.getJSONObject(i);
                String pkgCond = r.getString(decode(DATA[27] - 1, DATA[81], key >>> 1));
                String pkgHash = r.getString(decode(341, DATA[23], key >>> 1));
                String clsPkgHash = r.getString(decode(247, DATA[23], key >>> 1));
                String clsHash = r.getString(decode(126, DATA[65], key >>> 1));
                ArrayList classNames = parseStringArray(r.getJSONArray(decode(DATA[173] - 1, DATA[4], DATA[243] - 1)));
                ArrayList signatures = parseStringArray(r.getJSONArray(decode(94, DATA[4], DATA[46])));
                ArrayList permissions = parseStringArray(r.getJSONArray(decode(DATA[22], DATA[4], DATA[59])));

                ThreatFilterInfo info = new ThreatFilterInfo(pkgCond, pkgHash, clsPkgHash, clsHash,
                        classNames, signatures, permissions);
                componentEntries.add(info);
            }
            // This runs only after all component records parse, so a failure in that loop leaves
            // packageNames empty and no component matching happens in check(). Duplicate package
            // names across entries collapse into one set element.
            packageNames = new HashSet();
            for (Iterator entryIter = componentEntries.iterator(); entryIter.hasNext(); ) {
                ThreatFilterInfo info = (ThreatFilterInfo) (ThreatInfo) entryIter.next();
                packageNames.addAll(info.classNames);
            }

            // Package records reuse the first three field keys of component records and add a
            // fourth, passed as the last constructor argument.
            array = appInfo.getJSONArray(decode(257, DATA[177], DATA[46]));
            for (int i = 0; i < array.length(); i++) {
                JSONObject r = array.getJSONObject(i);
                decode(-DATA[1], DATA[81], DATA[182] + 1);
                r.toString();
                ThreatInfoWithExtra info = new ThreatInfoWithExtra(r.getString(decode(DATA[27] - 1, DATA[81], key >>> 1)),
                        r.getString(decode(341, DATA[23], key >>> 1)),
                        r.getString(decode(247, DATA[23], key >>> 1)),
                        r.getString(decode(384, DATA[119], key >>> 1)));
                packageEntries.add(info);
            }
            decode(-DATA[1], DATA[81], DATA[182] + 1);
            new StringBuilder().append(decode(331, DATA[13], key >>> 1)).append(componentEntries.size());
            decode(-DATA[1], DATA[81], DATA[182] + 1);
            new StringBuilder().append(decode(131, DATA[13], DATA[46])).append(packageEntries.size());
        } catch (JSONException e) {
            decode(-DATA[1], DATA[81], DATA[182] + 1);
            decode(-DATA[1], DATA[81], DATA[182] + 1);
        }
    }

    // Rebuilds an obfuscated string from the deltas stored in DATA
    public static String decode(int index, int length, int first) {
        // Byte 0 is first + 32, and each later byte adds data[pos] + 1 to the previous one, with
        // pos running from index + 5 to index + 4 + length. With first 65 and deltas 0 and 1,
        // length 2 gives bytes 97, 98 and 100. Hibyte 0 maps each byte to the char with its
        // unsigned value. An index past the end of DATA throws ArrayIndexOutOfBoundsException.
        int size = length + 1;
        byte[] data = DATA;
        int pos = index + 4;
        int value = first + 32;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int out = 0;
        while (true) {
            bytes[out] = (byte) value;
            if (out == last) {
                return new String(bytes, 0).intern();
            }
            pos++;
            byte delta = data[pos];
            out++;
            value = value + delta + 1;
        }
    }
}
