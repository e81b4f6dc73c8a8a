/*
 * Public entry point of the SDK: one lazily created instance wraps a ModuleRegistry and forwards
 * each call to a module fetched by numeric id, cast to AppBlockList, UsageModule, VpnManager,
 * DataEyeStore or NotificationMgr. Usage queries turn a package name into a uid through the
 * platform package manager and the app block list, then sum byte counts from the usage tracker,
 * either as running totals or over a rolling window of minutes, hours, days or months. Offer and
 * purchase queries copy store records into the plain public classes declared here, and offers are
 * filtered by how often they are already bought and by state. Several status methods fetch a
 * module, discard it, and read a static value from another class. The first call to getInstance
 * fixes the context and credentials used by every later call.
 */
package com.brirevio.dataeyesdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataEyeAPI
{
	/**
	 * Log tag used by getCurrentOffer.
	 */
	private static final String TAG = "DataEyeAPI";

    /**
     * Purchase or offer list changed - get latest from getPurchaseList, getPurchaseHistory or getOfferlist respectively 
     */
    public static final int LIST_TYPE_MASK_OFFER = 1;

    /**
     * Purchase or offer list changed - get latest from getPurchaseList, getPurchaseHistory or getOfferlist respectively 
     */
    public static final int LIST_TYPE_MASK_PURCHASE = 2;

    /**
     * Blocked app list changed - get from getAppList
     */
    public static final int LIST_TYPE_MASK_APP = 4;        
    
    /**
     * The purchase is successfully completed
     */
    public static final int COMPLETION_OK = 1;

    /**
     * The purchase failed to complete
     */       
    public static final int COMPLETION_FAILED = 2;
    
    /**
     * The msisdn has changed since previous one
     */       
    public static final int EVENT_TYPE_MSISDN_UPDATED = 1;
    
    /**
     * Operation has fallback to proxy mode
     */       
    public static final int EVENT_PROXY_FALLBACK = 2;
    
    /**
     * Operation was able to recover from previous error
     */       
    public static final int EVENT_PROXY_FALLBACK_RECOVER = 3;
    
    /**
     * Started ..
     */
    public static final int LIST_UPDATE_STATUS_START = 3;
    
    /**
     * Successfully updated..
     */
    public static final int LIST_UPDATE_STATUS_OK = 1;
    
    /**
     * Failed to update...
     */
    public static final int LIST_UPDATE_STATUS_FAILED = 2;
    
    /**
     * Bit 4 of the list-type mask; the list masks 1, 2, 4, 8, 16 and 32 each use a distinct bit,
     * so several can be OR-ed into one listType value passed to OnDataListUpdated.
     */
    public static final int LIST_TYPE_MASK_REWARD = 1<<4;
    
    /**
     * Bit 5 of the list-type mask, value 32.
     */
    public static final int LIST_TYPE_MASK_LIFESTYLE = 1<<5;
    
    /**
     * Bit 3 of the list-type mask, value 8, between the app mask (4) and the reward mask (16).
     */
    public static final int LIST_TYPE_MASK_CARRIER = 1<<3;

    /**
     * Action name of service reach data limit notification message.
     * From service start time, this app consumes all available data.
     */
    public static final String ACTION_REACH_DATALIMIT =
            "com.brirevio.dataeyesdk.action.REACH_DATALIMIT";

    /**
     * Action name of service reach time limit notification message.
     * The service is unsubscribed when reach time limit.
     */
    public static final String ACTION_REACH_TIMELIMIT =
            "com.brirevio.dataeyesdk.action.REACH_TIMELIMIT";

    /**
     * Action name of service approaching data limit notification message.
     * From service start time, this app almost consumes all available data
     * but not yet reaches the limit.
     */
    public static final String ACTION_REACH_NEARDATALIMIT =
            "com.brirevio.dataeyesdk.action.REACH_NEARDATALIMIT";

    /**
     * Action name of service approaching time limit notification message.
     * The service is going to be unsubscribed.
     */
    public static final String ACTION_REACH_NEARTIMELIMIT =
            "com.brirevio.dataeyesdk.action.REACH_NEARTIMELIMIT";

    /**
     * Action name of upsell notification message.
     */
    public static final String ACTION_UPSELL = "com.brirevio.dataeyesdk.action.UPSELL";

    /**
     * Action name of trigger notification message.
     */
    public static final String ACTION_TRIGGER = "com.brirevio.dataeyesdk.action.TRIGGER";

    /**
     * Action name for the blocking popup screen
     */
    public static final String ACTION_BLOCKING_POPUP = "com.brirevio.dataeyesdk.action.BLOCKING_POPUP";

    /**
     * Time units accepted by getUsageInfo(uid, timeAgo, timeUnit); any value of 5 or more gives an
     * empty UsageInfo, and zero or a negative value gives null.
     */
    public static final int TIME_UNIT_MINUTE = 1;
    public static final int TIME_UNIT_HOUR = 2;
    public static final int TIME_UNIT_DAY = 3;
    public static final int TIME_UNIT_MONTH = 4;

    /**
     * Byte multiplier
     */
    public static final int MB = 1 << 20;

    /**
     * Context given to the first getInstance call; it is kept for the life of the singleton and
     * used for package lookups, icon loading and the VpnManager setting helpers.
     */
    private final Context context;

    /**
     * Single shared instance; it stays null until the first getInstance call.
     */
    private static DataEyeAPI instance;

    // Module ids: 1 app list, 2 usage, 3 vpn, 5 store, 8 notifications
    private final ModuleRegistry manager;
    
    /**
     * Passes the credentials to VpnManager.saveKeyValue before ModuleRegistry.get runs, so they
     * are stored before any module is obtained through this instance.
     */
    private DataEyeAPI(Context context, String dbUsername, String dbPassword)
    {
        this.context = context;
        VpnManager.saveKeyValue(this.context,dbUsername,dbPassword);
        manager = ModuleRegistry.get(context);
    }

    /**
     * Double-checked creation: the unsynchronized test skips the lock once the instance exists,
     * and the test inside the lock stops two racing threads from each building one. Only the first
     * call's context and credentials are used; arguments to later calls are ignored.
     */
    public static DataEyeAPI getInstance(Context context, String dbUsername, String dbPassword)
    {
        if (instance == null)
        {
            synchronized (DataEyeAPI.class)
            {
                if (instance == null)
                {
                    instance = new DataEyeAPI(context, dbUsername, dbPassword);
                }
            }
        }

        // Returns the same object for every caller after the first successful construction.
        return instance;
    }

    /**
     * Checks if SDK is running
     */
    public boolean isServiceRunning()
    {
    	// The module returned for id 3 is discarded; only the call itself runs before the static
    	// VpnManager query.
    	manager.getModule(3);
    	return VpnManager.isVpnServiceRunning();
    }

    /**
     * Manually start the service
     */
    public void startService()
    {
    	// Starting the service is done through VpnManager.reset, with no separate start method
    	// used here.
    	VpnManager vpn = (VpnManager)manager.getModule(3);
    	vpn.reset();    	
    }

    /**
     * Manually stop the service
     */
    public void stopService()
    {
    	VpnManager vpn = (VpnManager)manager.getModule(3);
    	vpn.stop();
    }

    /**
     * Check if the device supports the SDK's functionality
     */
    public boolean isSupported()
    {
    	// As in isServiceRunning, the id 3 module is fetched and dropped before CallbackHub
    	// answers the static query.
    	manager.getModule(3);
    	return CallbackHub.isSupported();
    }
    
    /**
     * Gets internet time, measured in milliseconds
     */
    public long getNtpTime()
    {
        // Fetches the store module (id 5) and discards it, then reads the time from the static
        // SdkState.
        manager.getModule(5);
        return SdkState.getNtpTime();
    }
    
    /**
     * Get the detected msisdn
     */
    public String getDetectedMsisdn()
    {
        DataEyeStore db = (DataEyeStore)manager.getModule(5);
        return db.getDetectedMsisdn();
    }

    /**
     * Delegates hashing of the given value to the store module; the result format depends on
     * DataEyeStore.
     */
    public String getMd5(String value)
    {
        DataEyeStore db = (DataEyeStore)manager.getModule(5);
        return db.getMd5(value);
    }
    
    /**
     * Get Notification manager helper
     */
    public NotificationMgr getNotificationManager()
    {
        // Casts the id 8 module to NotificationMgr and hands it to the caller unchanged.
        NotificationMgr nMgr = (NotificationMgr) manager.getModule(8);
        return nMgr;
    }

    /**
     * App description that can cross process boundaries; it is filled from AppEntry records by
     * getAllApps, getAppInfo and getAllBlockedApps.
     */
    public static class AppInfo implements Parcelable
    {
        /**
         * Type for user and/or user installed applications.
         */
    	public static final int TYPE_APPLICATION = 0;
        
    	/**
    	 * Type for application as supplied by vendors
    	 */
    	public static final int TYPE_SERVICE = 1;

        /**
         * Linux uid of the app, the key that getUsageInfo(int) uses for usage lookups.
         */
        public int uid;
        public int type;
        public String name;
        public String packageName;

        public AppInfo()
        {
            
        }
        
        /**
         * Reads fields in the exact order writeToParcel writes them: uid, type, name, packageName;
         * changing either order without the other mixes up the fields.
         */
        public AppInfo(Parcel in)
        {
            uid = in.readInt();
            type = in.readInt();
            name = in.readString();
            packageName = in.readString();
        }
        
        /**
         * Writes two ints and then two strings; the Parcel constructor must read back in this same
         * order.
         */
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(uid);
            dest.writeInt(type);
            dest.writeString(name);
            dest.writeString(packageName);
        }
        
        /**
         * Zero means the parcel holds no file descriptors or other special objects.
         */
        public int describeContents()
        {
            return 0;
        }
        
        /**
         * Static CREATOR field required by the Parcelable contract so the platform can rebuild
         * AppInfo objects and arrays from a Parcel.
         */
        public static final Parcelable.Creator<AppInfo> CREATOR
            = new Parcelable.Creator<AppInfo>()
        {
            public AppInfo createFromParcel(Parcel in)
            {
                return new AppInfo(in);
            }
            // Builds an array of the given size with every slot null, for the platform to fill.
            public AppInfo[] newArray(int size)
            {
                return new AppInfo[size];
            }
        };                
    }

    /**
     * One row of the result of getAppList; the status value is set from the filter that produced
     * the row.
     */
    public static class AppStatus
    {
        /**
         * State codes 1 and 2 double as the filter argument of getAppList.
         */
        public static final int APP_STATE_BLOCKED = 1;        
        public static final int APP_STATE_UNBLOCKED = 2;
        
        public String name;
        public String packageName;
        /**
         * APP_STATE_BLOCKED or APP_STATE_UNBLOCKED, matching the filter passed to getAppList.
         */
        public int status;
        /**
         * Block count from AppBlockList.getBlockCount for blocked apps, and always 0 for unblocked
         * rows.
         */
        public long blockCount;
        /**
         * Value of getLastBlock().getTime() for blocked apps, and 0 for unblocked rows.
         */
        public long lastBlock;
    }

    /**
     * Digital data usage information
     */
    public static class UsageInfo
    {
        /**
         * Bytes used over mobile data (cellular)
         */
        public long mobileUsage;
        
        /**
         * Bytes used over Wi-Fi data
         */        
        public long wifiUsage;
        
        /**
         * Bytes exchanged by running an SDK controlled service
         */
        public long proxyUsage;

        /**
         * Sum of every source: in the running-total overload, primary plus secondary totals; in
         * the windowed overload, mobile plus Wi-Fi only, with proxyUsage left at 0.
         */
        public long totalUsage;      
    }
    
    /**
     * Snapshot of one purchase record from the usage tracker, built by getPurchaseUsageInfo.
     */
    public static class PurchaseUsageInfo
    {
        /**
         * Purchase instance id
         */
        public String pid;
        
        /**
         * Max data allowed by the purchase
         */        
        public long maxData;
        
        /**
         * Bytes used for the purchase
         */       
        public long dataUsed;
        
        /**
         * Offer expiration date
         */       
        public long expiry;        
    }
    
    
    /**
     * High level digital product description
     */
    public static class OfferInfo
    {
        /**
         * Offer type codes 1 to 4, compared with the type field copied from OfferData.
         */
        public final static int OFFER_TYPE_BUNDLE = 1;

        public final static int OFFER_TYPE_GENERIC = 2;

        public final static int OFFER_TYPE_APPLICATION = 3;

        public final static int OFFER_TYPE_WEB = 4;
        
        /**
         * Feature codes, 0 for free and 1 for featured.
         */
        public final static int OFFER_FEATURE_FREE = 0;

        public final static int OFFER_FEATURE_FEATURED = 1;
        
        /**
         * Price string an offer with no cost carries; price is a String, so compare with equals,
         * not numerically.
         */
        public final static String OFFER_PRICE_ZERO = "0.00";
        
        public int type;
        
        public String category;
        
        public String name;

        public String id;

        public long dataLimit;

        public long timeLimit;

        public long expiry;

        public String icon;

        public String price;

        public String description;

        public String extra;

        /**
         * Apps covered by the offer; getOfferList(String) and getPurchaseList(String) match their
         * packageName against the requested package.
         */
        public List<OfferedAppInfo> apps;

        /**
         * Upper bound on purchases of this offer; isValidOffer hides the offer once the current
         * purchase count reaches it.
         */
        public int maxPurchase;

        public int maxSelectable;

        public int priority;

        public long start;
        
        /**
         * Copied as is from OfferData.getRolloverTime, like every field of this class, in
         * createOfferInfo.
         */
        public long rolloverTime;
    }
    
    /**
     * Plain data holder for upsell content; no method here fills it.
     */
    public static class UpsellInfo
    {
        /**
         * Offer display name
         * <p>Description (free text)</p>
         */
        public String name;
        /**
         * Offer description
         */
        public String description;
        /**
         * Price based on currency
         */        
        public String price;
        /**
         * Icon URL of offer (small)
         */
        public String iconUrl;
        
        /**
         * SMS body and target number that go with the upsell.
         */
        public String smsMessage;
        public String smsPhoneNumber;  
    }

    /**
     * Plain copy of a PurchaseData record, built by createPurchaseInfo; offerId is the key used to
     * count purchases per offer in getOfferList.
     */
    public static class PurchaseInfo
    {
        /**
         * Purchase id
         */
        public String id;
        
        /**
         * Id of the purchased offer
         */
        public String offerId;        

        public long purchaseTime;

        public long expiryTime;

        public long dataLimit;

        public long dataUsed;

        /**
         * Array as returned by PurchaseData.getSelectedApps, stored without copying here.
         */
        public String[] selectedApps;        

        /**
         * Expiry flag read from PurchaseData.isExpired, not worked out from expiryTime here.
         */
        public boolean isExpired;

        /**
         * Response code and message copied from the purchase record as strings.
         */
        public String responseCode;

        public String responseMsg;
    }

    /**
     * One app covered by an offer; packageName may be null, and the package filters skip such
     * entries.
     */
    public static class OfferedAppInfo
    {
        /**
         * Offer app id (desc)
         */
        public String id;

        /**
         * Friendly application name
         */
        public String name;

        /**
         * Application package name
         */
        public String packageName;

        /**
         * App base url
         */
        public String baseUrl;

        /**
         * Url used for allowing access to base url
         */
        public String allowedUrl;

        /**
         * Icon url
         */
        public String iconLink;

        /**
         * Market url
         */
        public String marketLink;
        
        /**
         * Minimum version, flags and priority carried as plain ints from the offer data.
         */
        public int minVersionRequired;

        public String description;

        public int flags;

        public int priority;
    }
    
    /**
     * Listener registered through setDataEyeCallback and stored by CallbackHub; listType in
     * OnDataListUpdated is built from the LIST_TYPE_MASK bits and status from the
     * LIST_UPDATE_STATUS values.
     */
    public static interface DataEyeCallback
    {
        void OnEvent(int what);
        void OnDataListUpdated(int listType, int status);
        void OnServiceStarted();
        void OnServiceStopped();
        void OnServiceCanceled();
        void OnError(Exception e);
    }

    /**
     * Result listener for purchaseOffer; status is COMPLETION_OK or COMPLETION_FAILED.
     */
    public static interface CompletionCallback
    {
        void onComplete(int status, String statusMessage);        
    }

    /**
     * Check if SDK is in a valid state
     * 
     * <p>When this status is false all the SDK data may be inaccurate
     */
    public boolean isValid()
    {
        // Fetches and discards the store module, then asks the static SdkState.
        manager.getModule(5);
        return SdkState.isValid();
    }

    /**
     * Logs an error and returns null on every call.
     */
    public PurchaseInfo getCurrentOffer()
    {
        Log.e(TAG, "getUsageInfo not implemented");
        return null;
    }

    /**
     * Get device data usage information
     */
    public UsageInfo getUsageInfo()
    {
        // With no argument, reports usage for the calling app's own package.
        return getUsageInfo(context.getPackageName());
    }
    
    /**
     * Get an apps data usage information
     * @param pkgName Package and/or service name
     */
    public UsageInfo getUsageInfo(String pkgName)
    {
        // Package name goes to uid through getAppInfo; an unknown package or one missing from the
        // block list gives an all-zero UsageInfo, not null.
        AppInfo info = getAppInfo(pkgName);
        if (info == null)
            return new UsageInfo();        
        
        // The uid overload does the actual summing.
        return getUsageInfo(info.uid);
    }
    
    /**
     * Get an apps data usage information
     * @param appUid The Uid of the app for which usage information is requested 
     */
    public UsageInfo getUsageInfo(int appUid)
    {
    	// Usage module is id 2; its tracker supplies the per-uid counters.
    	UsageModule module = (UsageModule)manager.getModule(2);
    	UidUsage usage = module.tracker.getUsage(appUid);
        UsageInfo info = new UsageInfo();
        // If no primary record is available, the fields stay 0 and only the secondary record, if
        // any, adds to them.
        if (usage != null && usage.isAvailable())
        {
            // Wi-Fi bytes are received plus sent; mobile is whatever of the total is not Wi-Fi, so
            // a total of 1000 with 300 on Wi-Fi gives 700 mobile.
            info.wifiUsage = usage.getWifiRx() + usage.getWifiTx();
            info.mobileUsage = usage.getTotal() - info.wifiUsage;            
            // Proxy bytes come only from the primary record; the secondary record never adds to
            // proxyUsage.
            info.proxyUsage = usage.getProxyRx() + usage.getProxyTx();
            info.totalUsage = usage.getTotal();
        }   
        
        // Secondary usage for the same uid is added on top of the primary values, using the same
        // mobile = total minus Wi-Fi split.
        usage = module.tracker.getSecondaryUsage(appUid);
        if (usage != null && usage.isAvailable())
        {
            info.wifiUsage += usage.getWifiTx() + usage.getWifiRx();
            info.mobileUsage += usage.getTotal() - (usage.getWifiTx() + usage.getWifiRx());            
            info.totalUsage += usage.getTotal();
        }
        
        return info;
    }

    /**
     * Get usage information over the last time period (minute, hour, day, month)
     * @return Bytes used grouped by time period
     */
    public UsageInfo getUsageInfo(int appUid,int timeAgo, int timeUnit)
    {
    	// A window of zero or less, or a non-positive unit, gives null; an unknown positive unit
    	// or an unavailable series falls through to an all-zero result.
    	if (timeAgo <= 0 || timeUnit <= 0)
    		return null;
    	
    	UsageModule module = (UsageModule)manager.getModule(2);
        UsageInfo info = new UsageInfo();    	
    	// Each unit branch treats the series as a ring indexed by the current clock field, sums
    	// the newest timeAgo slots ending at the current slot, and wraps to the end of the array
    	// when the window reaches back before slot 0.
    	if (timeUnit == TIME_UNIT_MINUTE)
    	{
        
    		// Current minute 0 to 59 is the index of the newest slot in the 60-slot minute series.
    		int minute = new GregorianCalendar().get(Calendar.MINUTE);
    		// The window is capped at 60 slots, one full ring of minutes.
    		if (timeAgo > 60)
    			timeAgo = 60;
        
    		// A missing series gives null, unlike an unavailable one, which gives zeros.
    		UsageSeries appUsage = module.tracker.getSeries(appUid);        
    		if (appUsage == null)
        	    return null;        
        
    		if (appUsage.isAvailable())
    		{
    		    // series type 2 is mobile, 1 is wifi
    		    int[] mobileUsage = appUsage.getMinuteSeries(2);
    		    int[] wifiUsage = appUsage.getMinuteSeries(1);
    		    // No wrap needed when the window fits in slots 0..minute; for minute 10 and
    		    // timeAgo 5 the loop sums slots 6 to 10.
    		    if (minute >= timeAgo - 1)
    		    {
    		        for (int i=minute + 1 - timeAgo; i <= minute; i++)
    		        {
    		            info.mobileUsage += mobileUsage[i];
    		            info.wifiUsage += wifiUsage[i];
    		        }

    		        info.totalUsage = info.mobileUsage + info.wifiUsage;
    		        return info;
    		    }
    		    
    		    // Wrap case: first slots 0..minute, then the tail of the ring.
    		    for (int i=0; i <= minute; i++)
    	        {
    	            info.mobileUsage += mobileUsage[i];
    	            info.wifiUsage += wifiUsage[i];
    	        }
    		    
    	        // Tail start is 60 minus the slots still owed; for minute 2 and timeAgo 5, slots 0
    	        // to 2 and then 58 to 59 give five slots.
    	        for (int i= 60 - (timeAgo - minute - 1); i < 60; i++)
    	        {
    	            info.mobileUsage += mobileUsage[i];
    	            info.wifiUsage += wifiUsage[i];
    	        }

                info.totalUsage = info.mobileUsage + info.wifiUsage;
                return info;    			
    		}    		
    	}
    	else if (timeUnit == TIME_UNIT_HOUR)
    	{
    	    // HOUR_OF_DAY, 0 to 23, indexes the 24-slot hour series; the window is capped at 24.
    	    int hour = new GregorianCalendar().get(Calendar.HOUR_OF_DAY);        	
    		if (timeAgo > 24)
    			timeAgo = 24;

    		UsageSeries appUsage = module.tracker.getSeries(appUid);        
    		if (appUsage == null)
        	    return null;        
        
    		if (appUsage.isAvailable())
    		{
    		    long[] mobileUsage = appUsage.getHourSeries(2);
    		    long[] wifiUsage = appUsage.getHourSeries(1);
    		    // Same ring logic as minutes; for hour 1 and timeAgo 4 the sum covers hours 0 to 1
    		    // and then 22 to 23.
    		    if (hour >= timeAgo - 1)
    		    {

                    for (int i=hour + 1 - timeAgo; i <= hour; i++)
                    {
                        info.mobileUsage += mobileUsage[i];
                        info.wifiUsage += wifiUsage[i];
                    }

                    info.totalUsage = info.mobileUsage + info.wifiUsage;
                    return info;
    		    }
    		    
    		    for (int i=0; i <= hour; i++)
    	        {
    	            info.mobileUsage += mobileUsage[i];
    	            info.wifiUsage += wifiUsage[i];
    	        }
    		    
    	        // Tail start is 24 minus the hours still owed after slots 0..hour.
    	        for (int i = 24 - (timeAgo - hour - 1); i < 24; i++)
    	        {
    	            info.mobileUsage += mobileUsage[i];
    	            info.wifiUsage += wifiUsage[i];
    	        }

                info.totalUsage = info.mobileUsage + info.wifiUsage;
                return info;    	        
    		}    		
    	}
    	else if (timeUnit == TIME_UNIT_DAY)
    	{
            Calendar calendar = new GregorianCalendar();
            // DAY_OF_MONTH is 1-based, so subtracting 1 makes day a 0-based index into the day
            // series; the window is capped at 31.
            int day = calendar.get(Calendar.DAY_OF_MONTH) - 1;

            if (timeAgo > 31)
                timeAgo = 31;

            UsageSeries appUsage = module.tracker.getSeries(appUid);        
            if (appUsage == null)
                return null;        
        
            if (appUsage.isAvailable())
            {
                long[] mobileUsage = appUsage.getDaySeries(2);
                long[] wifiUsage = appUsage.getDaySeries(1);                
                // Window inside the current month: for day 9 (the 10th) and timeAgo 3, indexes 7
                // to 9 are summed.
                if (day >= timeAgo -1)
                {
                    for (int i=day + 1 - timeAgo; i <= day; i++)
                    {
                        info.mobileUsage += mobileUsage[i];
                        info.wifiUsage += wifiUsage[i];                        
                    }

                    info.totalUsage = info.mobileUsage + info.wifiUsage;
                    return info;
                }

                // Wrap case: first all days of the current month so far.
                for (int i=0; i <= day; i++)
                {
                    info.mobileUsage += mobileUsage[i];
                    info.wifiUsage += wifiUsage[i];                    
                }

                // Moves the calendar back one month so the tail uses the previous month's length,
                // not a fixed 31.
                calendar.add(Calendar.MONTH, -1);
                int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                // Tail start is the previous month's length minus the days still owed, e.g. day 2,
                // timeAgo 5 and a 30-day month give indexes 28 to 29.
                for (int i = maxDays - (timeAgo - day - 1); i <  maxDays; i++)
                {
                    // Skips any index at or below day, which was already summed or is negative;
                    // with day 0, timeAgo 31 and a 28-day month the start is -2, so only indexes 1
                    // to 27 are added.
                    if (i > day)
                    {   
                        info.mobileUsage += mobileUsage[i];
                        info.wifiUsage += wifiUsage[i];                        
                    }    
                }

                info.totalUsage = info.mobileUsage + info.wifiUsage;
                return info;    	                
            }
    	}
    	else if (timeUnit == TIME_UNIT_MONTH)
    	{
    	    // Calendar.MONTH is 0-based (January is 0), so it indexes the 12-slot month series
    	    // directly; the window is capped at 12.
    	    int cMonth = new GregorianCalendar().get(Calendar.MONTH);        	
            if (timeAgo > 12)
                timeAgo = 12;

            UsageSeries appUsage = module.tracker.getSeries(appUid);
            if (appUsage == null)
                return null;        
        
            if (appUsage.isAvailable())
            {
                long[] mobileUsage = appUsage.getMonthSeries(2);
                long[] wifiUsage = appUsage.getMonthSeries(1);                
    		    
                // Same ring rule; for cMonth 1 and timeAgo 4 the sum covers months 0 to 1 and then
                // 10 to 11.
                if (cMonth >= timeAgo - 1)
                {
                    for (int i=cMonth + 1 - timeAgo; i <= cMonth; i++)
                    {
                        info.mobileUsage += mobileUsage[i];
                        info.wifiUsage += wifiUsage[i];                        
                    }

                    info.totalUsage = info.mobileUsage + info.wifiUsage;
                    return info;
                }
		    
                for (int i=0; i <= cMonth; i++)
                {
                    info.mobileUsage += mobileUsage[i];
                    info.wifiUsage += wifiUsage[i];                    
                }
		    
                // Tail start is 12 minus the months still owed after slots 0..cMonth.
                for (int i= 12 - (timeAgo - cMonth - 1); i < 12; i++)
                {
                    info.mobileUsage += mobileUsage[i];
                    info.wifiUsage += wifiUsage[i];                    
                }

                info.totalUsage = info.mobileUsage + info.wifiUsage;
                return info;    	        
            }
    	}
        
        // Reached for an unknown unit or an unavailable series, returning all fields at 0.
        return info;
    }
    
    /**
     * Get an apps data usage information
     * @param pkgName Package and/or service name
     */    
    public UsageInfo getUsageInfo(String pkgName,int timeAgo, int timeUnit)
    {
        // An unresolved package gives an empty UsageInfo here even though the uid overload returns
        // null for bad arguments or a missing series.
        AppInfo info = getAppInfo(pkgName);
        if (info == null)
            return new UsageInfo();        
        
        return getUsageInfo(info.uid,timeAgo, timeUnit);
    }
    
    /**
     * Get purchase usage information
     * @param offerId The offer purchase id to get usage information for
     */    
    public PurchaseUsageInfo getPurchaseUsageInfo(String offerId)
    {
        UsageModule module = (UsageModule)manager.getModule(2);
        // Purchase record is looked up by the given id in the usage tracker; no record gives null.
        PurchaseRecord usage = module.tracker.getPurchaseRecord(offerId);
        if (usage == null)
            return null;
        
        PurchaseUsageInfo info = new PurchaseUsageInfo();
        info.pid = usage.getPid(); 
        info.expiry = usage.getExpiry();
        info.maxData = usage.getMaxData();
        info.dataUsed = usage.getDataUsed();

        return info;
    }

    public void setDataEyeCallback(DataEyeCallback callback)
    {
        // Fetches the id 3 module and discards it before registering the listener with the static
        // CallbackHub.
        manager.getModule(3);
        CallbackHub.setCallback(callback);
    }

    /**
     * Block application network traffic
     * @param pkgName Package and/or service name
     */
    public boolean blockApp(String pkgName)
    {
        // Returns false only when AppEntry.find finds no entry for the package; otherwise the
        // block is applied and true is returned.
        AppEntry app = AppEntry.find(context, pkgName);
        if (app == null)
            return false;

        app.block();
        return true;
    }

    /**
     * Unblock application network traffic
     * @param pkgName Package and/or service name
     */
    public boolean unblockApp(String pkgName)
    {
        AppEntry app = AppEntry.find(context, pkgName);
        if (app == null)
            return false;

        // After unblocking, CallbackHub is told about the uid before the VPN module's status is
        // updated for it.
        app.unblock();
        
        VpnManager vpn = (VpnManager)manager.getModule(3);
        // Permanent unblock notifies listeners and calls setStatus; unblockTemp skips the
        // notification and calls setMode instead.
        CallbackHub.onUnblocked(app.getUid());
        vpn.setStatus(app.getUid());
        return true;        
    }
    
    /**
     * Temporarily unblock application network traffic
     * @param pkgName Package and/or service name
     */    
    public boolean unblockTemp(String pkgName)
    {
        AppEntry app = AppEntry.find(context, pkgName);
        if (app == null)
            return false;

        // Same unblock as unblockApp, but the VPN module gets setMode for the uid and no
        // CallbackHub notification is sent.
        app.unblock();
        VpnManager vpn = (VpnManager)manager.getModule(3);
        vpn.setMode(app.getUid());
        return true;  
    }

    /**
     * Check if network traffic for a specific application is blocked by the SDK
     * @param pkgName Package and/or service name
     */
    public boolean isAppBlocked(String pkgName)
    {
        // An unknown package is reported as not blocked.
        AppEntry app = AppEntry.find(context, pkgName);
        if (app == null)
            return false;

        return app.isBlocked();
    }

    /**
     * Listener type declared here with a single payment flag; nothing in this class calls it.
     */
    public interface WifiZoneCallBack {
        public void onComplete(boolean isNeedPayment);
    }

    /**
     * Wi-Fi control is the enabled flag of the VPN module; isWifiControlSet reads the same flag
     * back.
     */
    public void setWifiControl(boolean isOn) {
        VpnManager vpn = (VpnManager)manager.getModule(3);
        vpn.setEnabled(isOn);
    }

    public boolean isWifiControlSet() {
        VpnManager vpn = (VpnManager)manager.getModule(3);
        return vpn.isEnabled();
    }

    /**
     * Filter must be APP_STATE_BLOCKED or APP_STATE_UNBLOCKED; any other value returns an empty
     * list.
     */
    public Collection<AppStatus> getAppList(int filter)
    {
        Collection<AppStatus> slist = new ArrayList<AppStatus>();

        AppBlockList list = (AppBlockList)manager.getModule(1);
        // Blocked rows come from the block list's blocked apps, each with its block count and last
        // block time.
        if (filter == AppStatus.APP_STATE_BLOCKED)
        {
            for (AppEntry app : list.getBlockedApps())
            {
                AppStatus item = new AppStatus();
                item.name = app.getName();
                item.packageName = app.getPackageName();
                item.status = AppStatus.APP_STATE_BLOCKED;
                item.blockCount = list.getBlockCount(app.getUid());
                // getLastBlock() must be non-null for every blocked entry, since its getTime() is
                // called without a check.
                item.lastBlock = app.getLastBlock().getTime();
                slist.add(item);
            }
        }
        else if (filter == AppStatus.APP_STATE_UNBLOCKED)
        {
            // Unblocked rows are taken from all apps whose block count is 0; apps with a nonzero
            // count are left out of this filter.
            for (AppEntry app : list.getAllApps())
            {
                if (list.getBlockCount(app.getUid()) == 0)
                {
                    AppStatus item = new AppStatus();
                    item.name = app.getName();
                    item.packageName = app.getPackageName();
                    item.status = AppStatus.APP_STATE_UNBLOCKED;
                    item.blockCount = 0;
                    item.lastBlock = 0;
                    slist.add(item);
                }
            }
        }
        // Returns a new list on each call; changing it does not affect the block list.
        return slist;
    }

    /**
     * Copies every OfferData field one by one into a new OfferInfo; apps holds whatever list
     * getApps returns, without copying it here.
     */
    private OfferInfo createOfferInfo(OfferData offer)
    {
        OfferInfo offerInfo = new OfferInfo();
        offerInfo.type = offer.getType();
        offerInfo.category = offer.getCategory();
        offerInfo.name = offer.getName();
        offerInfo.id = offer.getId();
        offerInfo.dataLimit = offer.getDataLimit();
        offerInfo.timeLimit = offer.getTimeLimit();
        offerInfo.expiry = offer.getExpiry();
        offerInfo.icon = offer.getIcon();
        offerInfo.price = offer.getPrice();
        offerInfo.description = offer.getDescription();
        offerInfo.extra = offer.getExtra();
        offerInfo.apps = offer.getApps();
        offerInfo.maxPurchase = offer.getMaxPurchase();
        offerInfo.maxSelectable = offer.getMaxSelectable();
        offerInfo.priority = offer.getPriority();
        offerInfo.start = offer.getStart();
        offerInfo.rolloverTime = offer.getRolloverTime();
        return offerInfo;
    }

    /**
     * Request to refresh the offer list from server
     */
    public void refreshOffers()
    {
        DataEyeStore db = (DataEyeStore)manager.getModule(5);
        db.refreshOffers();
    }

    /**
     * An offer counts as valid when it was bought fewer than maxPurchase times and its state is
     * neither 3 nor -1; both checks must pass.
     */
    private boolean isValidOffer(OfferData offer, HashMap<String, Integer> offerPurchaseCount  )
    {
        boolean maxPurchaseOk;
        // No entry means the offer was never bought, which passes even when maxPurchase is 0; with
        // maxPurchase 2 and a count of 2 the check fails.
        Integer c = offerPurchaseCount.get(offer.getId());
        if (c == null)
            maxPurchaseOk = true;
        else if (offer.getMaxPurchase() > c)
            maxPurchaseOk = true;
        else
            maxPurchaseOk = false;

        // states 3 and -1 mark offers that can't be purchased
        boolean statusOk;
        if (offer.getState() == 3 || offer.getState() == -1)
            statusOk = false;
        else
            statusOk = true;


        if (maxPurchaseOk && statusOk)
            return true;
        return false;
    }

    /**
     * Get the complete offer list
     */
    public Collection<OfferInfo> getOfferList()
    {
        // Offers are kept only when isValidOffer passes for them, counted against current
        // purchases, not the purchase history.
        Collection<OfferInfo> offerList = new ArrayList<OfferInfo>();

        ArrayList<PurchaseInfo> purchaseList = getPurchaseList();

        // Builds offerId to count from the purchase list, starting each new id at 1; two purchases
        // of offer A give A=2.
        HashMap<String, Integer> offerPurchaseCount = new HashMap<String, Integer>();
        for (PurchaseInfo purchase :  purchaseList)
        {
            Integer c = offerPurchaseCount.get(purchase.offerId);
            if (c == null)
                c = 1;
            else
                c++;
            offerPurchaseCount.put(purchase.offerId, c);
        }

        DataEyeStore db = (DataEyeStore)manager.getModule(5);
        // Iterates the store's offer map, so the result order follows that map's iteration order.
        for (Map.Entry<String, OfferData> entry : db.getOfferMap().entrySet())
        {
            OfferData offer = entry.getValue();
            if (!isValidOffer(offer, offerPurchaseCount))
                continue;

            offerList.add(createOfferInfo(offer));
        }

        return offerList;
    }

    /**
     * Get offer filtered by package name
     */
    public Collection<OfferInfo> getOfferList(String pkgName)
    {
        Collection<OfferInfo> offerList = new ArrayList<OfferInfo>();
        // Counts come from purchases tied to this package only, so maxPurchase is checked against
        // those.
        ArrayList<PurchaseInfo> purchaseList = getPurchaseList(pkgName);

        HashMap<String, Integer> offerPurchaseCount = new HashMap<String, Integer>();
        for (PurchaseInfo purchase :  purchaseList)
        {
            Integer c = offerPurchaseCount.get(purchase.offerId);
            if (c == null)
                c = 1;
            else
                c++;
            offerPurchaseCount.put(purchase.offerId, c);
        }

        DataEyeStore db = (DataEyeStore)manager.getModule(5);
        for (Map.Entry<String, OfferData> entry : db.getOfferMap().entrySet())
        {
            OfferData offer = entry.getValue();
            List<OfferedAppInfo> list = offer.getApps();
            // An offer is added once for each of its apps whose packageName equals pkgName, so
            // several matching entries add it several times.
            for (OfferedAppInfo info : offer.getApps())
            {
                // Entries with a null packageName never match.
                if (info.packageName == null || !info.packageName.equals(pkgName))
                    continue;
                
                if (!isValidOffer(offer, offerPurchaseCount))
                    continue;

                offerList.add(createOfferInfo(offer));
            }
        }

        return offerList;
    }

    /**
     * Get offer description
     */
    public OfferInfo getOffer(String offerId)
    {
        DataEyeStore db = (DataEyeStore)manager.getModule(5);
        // Unknown offer id gives null instead of an empty OfferInfo.
        OfferData offer = db.getOffer(offerId);
        if (offer == null)
            return null;

        return createOfferInfo(offer);
    }

    /**
     * Field-by-field copy of a purchase record; selectedApps keeps the array PurchaseData returns.
     */
    private PurchaseInfo createPurchaseInfo(PurchaseData purchase)
    {
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.offerId = purchase.getOfferId();
        purchaseInfo.id = purchase.getId();
        purchaseInfo.isExpired = purchase.isExpired();
        purchaseInfo.purchaseTime = purchase.getPurchaseTime();
        purchaseInfo.expiryTime = purchase.getExpiryTime();
        purchaseInfo.dataLimit = purchase.getDataLimit();
        purchaseInfo.dataUsed = purchase.getDataUsed();
        purchaseInfo.selectedApps = purchase.getSelectedApps();
        purchaseInfo.responseCode = purchase.getResponseCode();
        purchaseInfo.responseMsg = purchase.getResponseMsg();
        return purchaseInfo;
    }

    /**
     * Get current purchases
     */
    public ArrayList<PurchaseInfo> getPurchaseList()
    {
        // One PurchaseInfo per entry of the store's purchase map, in that map's iteration order.
        ArrayList<PurchaseInfo> purchaseList = new ArrayList<PurchaseInfo>();
        DataEyeStore db = (DataEyeStore)manager.getModule(5);
        for (Map.Entry<String, PurchaseData> entry : db.getPurchaseMap().entrySet())
            purchaseList.add(createPurchaseInfo(entry.getValue()));
        return purchaseList;
    }

    /**
     * Get current purchases list by package name
     */
    public ArrayList<PurchaseInfo> getPurchaseList(String pkgName)
    {
        ArrayList<PurchaseInfo> purchaseList = new ArrayList<PurchaseInfo>();
        DataEyeStore db = (DataEyeStore)manager.getModule(5);
        for (Map.Entry<String, PurchaseData> entry : db.getPurchaseMap().entrySet())
        {
            PurchaseData purchase = entry.getValue();
            // Purchases whose offer is no longer in the store are skipped, since their apps cannot
            // be checked.
            OfferData offer = db.getOffer(purchase.getOfferId());
            if (offer == null)
                continue;

            List<OfferedAppInfo> list = offer.getApps();
            // A purchase is added once for each matching app of its offer, so the same purchase
            // can appear more than once; getOfferList(String) then counts each copy.
            for (OfferedAppInfo info : offer.getApps())
            {
                if (info.packageName == null)
                    continue;
                // Exact, case-sensitive package match; entries with a null packageName were
                // skipped above.
                if (info.packageName.equals(pkgName))
                    purchaseList.add(createPurchaseInfo(entry.getValue()));
            }
        }
        return purchaseList;
    }

    /**
     * Get previous purchases
     */
    public Collection<PurchaseInfo> getPurchaseHistory()
    {
        Collection<PurchaseInfo> purchaseHistory = new ArrayList<PurchaseInfo>();

        DataEyeStore db = (DataEyeStore)manager.getModule(5);
        // History comes from the store as its own collection, separate from the current purchase
        // map.
        for (PurchaseData purchase : db.getPurchaseHistory())
            purchaseHistory.add(createPurchaseInfo(purchase));
        return purchaseHistory;
    }

    /**
     * Synchronize a purchase of an offer
     */
    public String syncPurchase(String offerId, String extra)
    {
        DataEyeStore db = (DataEyeStore)manager.getModule(5);
        return db.syncPurchase(offerId, extra);
    }

    /**
     * Get purchase description
     */
    public PurchaseInfo getPurchase(String purchaseId)
    {
        DataEyeStore db = (DataEyeStore)manager.getModule(5);
        PurchaseData purchase = db.getPurchase(purchaseId);
        if (purchase == null)
            return null;

        return createPurchaseInfo(purchase);
    }

    /**
     * Purchase a DataEye offer without a target msisdn
     * @param offerId The id of the offer to buy (must be non null)
     */
	public void purchaseOffer(String offerId, CompletionCallback callback)
	{
        DataEyeStore db = (DataEyeStore)manager.getModule(5);
        // Null msisdn is passed on to the store; the outcome is reported through the callback, not
        // a return value.
        db.purchase(offerId, null, callback);
	}

    /**
     * Purchase a DataEye offer
     * @param offerId The id of the offer to buy (must be non null)
     * @param msisdn The msisdn to purchase the offer to
     */
	public void purchaseOffer(String offerId, String msisdn, CompletionCallback callback)
	{
        DataEyeStore db = (DataEyeStore)manager.getModule(5);
        db.purchase(offerId, msisdn, callback);
    }

	/**
	 * Override the msisdn with user supplied input
	 * @param msisdn The msisdn to be synchronized with the server
	 * @param code Authentication code
	 */
	public int setMsisdn(String msisdn, String code)
	{
        // Returns the store's int result for the msisdn and code pair unchanged.
        DataEyeStore db = (DataEyeStore)manager.getModule(5);
        return db.setMsisdn(msisdn, code);
	}

	/**
	 * Set upsell notification timer
	 *
	 * @param time in msec
	 */
    public void setUpsellDuration(long time)
    {
        // Stored through the static VpnManager.saveNotifyTime with this instance's context.
        VpnManager.saveNotifyTime(context, time);
    }

    /**
	 * Set data limit to show dialog popup
	 *
	 * @param size of data limit in bytes
	 */
    public void setDataLimitThreshold(long size)
    {
        // The byte threshold goes to VpnManager.saveDialogTime.
        VpnManager.saveDialogTime(context, size);
    }

    /**
     * Set time limit to show notification
     *
     * @param time in ms
     */
    public void setTimeLimitThreshold(long time)
    {
        // The time threshold goes to VpnManager.saveVpnTime.
        VpnManager.saveVpnTime(context, time);
    }

    /**
     * Set time limit to show data quota dialog popup
     *
     * @param time in ms
     */
    public void setTimeExtendedThreshold(long time)
    {
        // The extended time threshold goes to VpnManager.saveStartTime.
        VpnManager.saveStartTime(context, time);
    }

    /**
     * Converts every entry of the block list, blocked or not, into an AppInfo.
     */
    public Collection<AppInfo> getAllApps()
    {
        Collection<AppInfo> appList = new ArrayList<AppInfo>();
        AppBlockList appBlockList = (AppBlockList) manager.getModule(1);
        for (AppEntry entry : appBlockList.getAllApps())
        {
            AppInfo info = new AppInfo();
            info.name = entry.getName();
            info.packageName = entry.getPackageName();
            info.uid = entry.getUid();
            // AppEntry type 0 maps to TYPE_APPLICATION and any other value to TYPE_SERVICE.
            info.type = entry.getType() == 0 ?
                    AppInfo.TYPE_APPLICATION : AppInfo.TYPE_SERVICE;
            appList.add(info);
        }

        return appList;
    }

    /**
     * Uid not held by the block list gives null.
     */
    public AppInfo getAppInfo(int uid)
    {
    	// Looks the uid up in the block list (module id 1).
    	AppBlockList appBlockList = (AppBlockList) manager.getModule(1);
    	AppEntry app = appBlockList.getAppByUid(uid);
    	if (app == null)
    		return null;
    	
        AppInfo info = new AppInfo();
        info.name = app.getName();
        info.packageName = app.getPackageName();
        info.uid = app.getUid();
        info.type = app.getType() == 0 ?
                AppInfo.TYPE_APPLICATION : AppInfo.TYPE_SERVICE;
        
        return info;
    }
    
    public AppInfo getAppInfo(String pkgName)
    {
    	PackageInfo pinfo;
		try {
			// Flags 0 asks the package manager for the basic package record only, which is enough
			// for applicationInfo.uid.
			pinfo = context.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// An uninstalled or unknown package gives null rather than an exception.
			return null;
		}
    	// Even an installed package gives null if the block list has no entry for its uid.
    	return getAppInfo(pinfo.applicationInfo.uid);
    }
    
    
    /**
     * Same conversion as getAllApps, limited to the blocked entries.
     */
    public Collection<AppInfo> getAllBlockedApps()
    {
        Collection<AppInfo> appList = new ArrayList<AppInfo>();
        AppBlockList appBlockList = (AppBlockList) manager.getModule(1);
        for (AppEntry entry : appBlockList.getBlockedApps())
        {
        	AppInfo info = new AppInfo();
            info.name = entry.getName();
            info.packageName = entry.getPackageName();
            info.uid = entry.getUid();
            info.type = entry.getType() == 0 ?
                    AppInfo.TYPE_APPLICATION : AppInfo.TYPE_SERVICE;
            appList.add(info);
        }
        
        return appList;
    }

    /**
     * Icon is loaded by AppEntry and set on the view here, so this runs on the caller's thread.
     */
    public void loadAppIcon(String packageName, ImageView view)
    {
        view.setImageDrawable(AppEntry.loadIcon(context, packageName));
    }


    /**
     * Returns the store's endScan result for the given package unchanged.
     */
    public int scannerEnd(String k_package)
    {
        DataEyeStore db = (DataEyeStore)manager.getModule(5);
        return db.endScan(k_package);
    }

    /**
     * Passes the value to the store module as is.
     */
    public void setExternalAuth(String value)
    {
        DataEyeStore db = (DataEyeStore)manager.getModule(5);
        db.setExternalAuth(value);
    }

    /**
     * Logout is handled by the store module.
     */
    public void logout()
    {
        DataEyeStore db = (DataEyeStore)manager.getModule(5);
        db.logout();
    }

    /**
     * Answer comes from the static VpnManager.isUnlocked, not from the usage module that
     * requestUsageAccessPermission uses.
     */
    public boolean isUsageAccessEnabled()
    {
        return VpnManager.isUnlocked(context);
    }

    /**
     * Permission request is made by the usage tracker of module id 2.
     */
    public void requestUsageAccessPermission()
    {
        UsageModule module = (UsageModule)manager.getModule(2);
        module.tracker.requestPermission();
    }

    /**
     * Saves the flag and interval first; turning the notification off also cancels any
     * notification already shown.
     */
    public void setUpsellNotification(boolean isOn, long notifyTime)
    {
        UpsellPrefs.setNotification(isOn, notifyTime);
        if (!isOn)
        {
            UpsellNotifier.cancel(context);
        }
    }

    /**
     * Both getters read back the values saved by setUpsellNotification through UpsellPrefs.
     */
    public boolean getUpsellNotificationStatus()
    {
        return UpsellPrefs.isNotificationEnabled();
    }

    public long getUpsellNotificationInterval()
    {
        return UpsellPrefs.getNotificationInterval();
    }

}
