/*
 * Loads the VGuard native libraries through ReLinker and hands out the VGuardManager, passing load
 * and setup failures to a VGExceptionHandler. The deprecated getVGuard(Context) loads two
 * libraries synchronously and throws on failure. getVGuard(Context, Builder) starts a forced load
 * instead, and its listener chain of LibraryLoadCallback, LoadCallback and PermissionCallback2
 * carries the context and builder onward. Failures go through notifyException, which prefers a
 * Context that is itself a handler over the Builder's handler. Library names and messages come
 * from decodeString reading the static decodeTable, which is initialised before the instance
 * fields that call it.
 */
package com.caldefen.android.vguard;

import android.content.Context;
import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;
import com.caldefen.android.LibraryLoadCallback;
import com.caldefen.android.LoadCallback;
import com.caldefen.android.PermissionCallback2;
import com.caldefen.android.VGuardManager;
import com.caldefen.android.VosHolder;

public class VGuardFactory {

    public static boolean debug;

    public VGuardFactory() {
    }

    /**
     * RelinkLogger.log calls this through its reference to the outer factory.
     */
    public static String getLibraryName( VGuardFactory factory ) {
        return factory.nativeLibraryName;
    }

    public static VGuardFactory.RelinkLogger getRelinkLogger(VGuardFactory factory) {
        return factory.relinkLogger;
    }

    /**
     * Loads no native library itself, unlike both getVGuard methods.
     */
    public static VGuardManager getInstance() {
        return VGuardManager.getInstance();
    }

    @Deprecated
    public VGuard getVGuard(Context context) throws Exception {
        try {
            // Without a listener, ReLinker loads on the calling thread; the two libraries load in
            // this order, and if the first throws, the second is not attempted.
            ReLinker.log(relinkLogger).loadLibrary(context, decodeString(115, -decodeTable[45], 141));
            ReLinker.log(relinkLogger).loadLibrary(context, decodeString(121, 49, 152));
        } catch (Exception e) {
            // rethrow is true here, so once the handlers have been told, a VGException is thrown
            // and the manager below is never fetched.
            this.notifyExceptionAndMaybeThrow(context, null, e, true);
        }

        return VGuardManager.getInstance(context);
    }

    // the flag is not passed on; failures reported here are never rethrown
    public static void delegateFailure(VGuardFactory factory, Context context, Builder builder, Throwable e, boolean rethrow) throws Exception {
        factory.notifyExceptionAndMaybeThrow(context, builder, e, false);
    }

    /**
     * Static bridge to the private checkTroubleshootingId.
     */
    public static boolean delegateTroubleshootingCheck(VGuardFactory factory, Context context, Builder builder) {
        return factory.checkTroubleshootingId(context, builder);
    }

    public void getVGuard(Context context, Builder builder) throws Exception {
        // The callbacks are built innermost first: PermissionCallback2, then LoadCallback wrapping
        // it, then LibraryLoadCallback wrapping that. Only the outermost one is given to ReLinker.
        PermissionCallback2 permissionCallback = new PermissionCallback2(this, context, builder, context, builder);

        try {

            LoadCallback loadCallback = new LoadCallback(this, context, builder, permissionCallback);
            LibraryLoadCallback libraryLoadCallback = new LibraryLoadCallback(this, context, builder, context, loadCallback);
            // force() makes ReLinker redo extraction instead of reusing an earlier copy. Only the
            // first of the deprecated method's two libraries is requested here. With a listener,
            // ReLinker loads off the calling thread, so this method returns before the outcome is
            // known and results arrive only through the callbacks.
            ReLinker.log(relinkLogger).force().loadLibrary(context, decodeString(115, -decodeTable[45], 141), libraryLoadCallback);
        } catch (Exception e) {
            // Only exceptions thrown while starting the load reach this point, and they are
            // reported without being rethrown.
            this.notifyException(context, builder, e);
        }

    }

    private boolean checkTroubleshootingId(Context context, Builder builder) {
        try {
            // Returns true when constructing the holder and fetching the id both complete without
            // an exception; the id value is discarded.
            VosHolder holder = new VosHolder(context);
            holder.vos.getTroubleshootingId();
            return true;
        } catch (Exception e) {
            this.notifyException(context, builder, e);
            return false;
        }
    }

    private void notifyException(Context context, Builder builder, Throwable e) {
        String stackTrace = Log.getStackTraceString(e);
        StringBuilder message = new StringBuilder();
        byte t = decodeTable[37];
        // the built message is not used further
        message.append(decodeString(t, t|0x21, decodeTable[0]-1)).append(stackTrace);
        // A Context that implements VGExceptionHandler wins. Otherwise the Builder's handler is
        // used when both the builder and its handler are non-null. With neither, the failure is
        // dropped silently. Each VGException keeps the caught throwable as its cause.
        if (context instanceof VGExceptionHandler) {
            ((VGExceptionHandler)context).handleException(new VGException(decodeString(122, decodeTable[37], decodeTable[83]), e));
        } else {
            if (builder != null && Builder.getExceptionHandlerOf(builder) != null) {
                Builder.getExceptionHandlerOf(builder).handleException(new VGException(decodeString(122, decodeTable[37], decodeTable[83]), e));
            }

        }
    }

    private void notifyExceptionAndMaybeThrow(Context context, Builder builder, Throwable e, boolean rethrow) throws Exception {
        // Handlers are notified before any throw, so they see the failure even when the caller
        // also gets a VGException; the thrown exception carries no cause.
        this.notifyException(context, builder, e);
        if (rethrow) {
            byte t = decodeTable[37];
            throw new VGException(decodeString(122, t, decodeTable[83]));
        }
    }

    public static final byte decodeTable[] = 
        {(byte) 0x10,(byte) 0xea,(byte) 0xd7,(byte) 0x55,(byte) 0xf2,(byte) 0x2f,(byte) 0xed,(byte) 0x12,(byte) 0xf3,(byte) 0xe3,
                     (byte) 0x1c,(byte) 0x03,(byte) 0x12,(byte) 0xfc,(byte) 0x04,(byte) 0x08,(byte) 0xff,(byte) 0x01,(byte) 0x05,(byte) 0xfe,
                     (byte) 0x1d,(byte) 0xff,(byte) 0xf9,(byte) 0x10,(byte) 0xf5,(byte) 0x02,(byte) 0x06,(byte) 0xfa,
             (byte) 0xba, (byte) 0x58,(byte) 0xef,(byte) 0x0a,(byte) 0x07,(byte) 0xad,(byte) 0x58,(byte) 0xfc,(byte) 0xfe,(byte) 0x00,
             (byte) 0xfa,(byte) 0xba, (byte) 0x58,(byte) 0xf2,(byte) 0x02,(byte) 0x04,(byte) 0xfa,(byte) 0xbc,(byte) 0x53,(byte) 0xf4,
                     (byte) 0x08,(byte) 0xfe,(byte) 0x06,(byte) 0xfe,(byte) 0xff,(byte) 0x06,(byte) 0xfa,(byte) 0xba, (byte) 0x56,(byte) 0xff,
                     (byte) 0xf7,(byte) 0x06,(byte) 0xfa,(byte) 0xba, (byte) 0x33,(byte) 0x14,(byte) 0x08,(byte) 0xfe,(byte) 0x06,(byte) 0xfe,
                     (byte) 0xfb,(byte) 0x0e,(byte) 0xaf,(byte) 0x09,(byte) 0x46,(byte) 0x03,(byte) 0x05,(byte) 0x02,(byte) 0xad,(byte) 0x51,
                     (byte) 0x03,(byte) 0xfe,(byte) 0xf4,(byte) 0x00,(byte) 0x02,(byte) 0x0b,(byte) 0x0e,(byte) 0xa8,(byte) 0x42,(byte) 0x0e,
                     (byte) 0xb3,(byte) 0x36,(byte) 0x1a,(byte) 0x06,(byte) 0xef,(byte) 0x14,(byte) 0xf6,(byte) 0x0b,(byte) 0xf4,(byte) 0x04,
                     (byte) 0xfd,(byte) 0x00,(byte) 0xe9,(byte) 0x1e,(byte) 0x06,(byte) 0xfe,(byte) 0xdb,(byte) 0x2e,(byte) 0x01,(byte) 0xfe,
                     (byte) 0x04,(byte) 0xaf,(byte) 0x50,(byte) 0x04,(byte) 0xaf,(byte) 0x2e,(byte) 0x1d,(byte) 0x0b,(byte) 0x01,(byte) 0xf7,
                     (byte) 0x06,(byte) 0xfa,(byte) 0xe6,(byte) 0x1e,(byte) 0xfa,(byte) 0x11,(byte) 0xf0,(byte) 0x12,(byte) 0x08,(byte) 0xcd,
                     (byte) 0x34,(byte) 0xec,(byte) 0x03,(byte) 0x0c,(byte) 0x05,(byte) 0xf6,(byte) 0x07,(byte) 0x00,(byte) 0xbc,(byte) 0x06,
                     (byte) 0xf3,(byte) 0x35,(byte) 0x1f,(byte) 0xf0,(byte) 0x03,(byte) 0x03,(byte) 0xd6,(byte) 0xe7,(byte) 0xfa,(byte) 0x05,
                     (byte) 0xe5,(byte) 0x1c,(byte) 0xf0,(byte) 0x10,(byte) 0x01,(byte) 0xf6,(byte) 0x0e,(byte) 0xd4,(byte) 0x34,(byte) 0x06,
                     (byte) 0xfe, (byte) 0xff,(byte) 0x09,(byte) 0x09
        };       
    
    /**
     * Computed once per factory from the static table, which is already filled when instance
     * fields initialise.
     */
    public String nativeLibraryName = decodeString(114, 36, decodeTable[16]);  
    /**
     * One logger per factory, shared by all three ReLinker calls this class makes.
     */
    public VGuardFactory.RelinkLogger relinkLogger = new VGuardFactory.RelinkLogger();

    /**
     * Base for the ReLinker listeners: it carries the load's context and builder, success does
     * nothing by default, and failure reports through the factory's handlers without rethrowing.
     */
    public abstract class Callback implements ReLinker.LoadListener {
        public VGuardFactory outerFactory = VGuardFactory.this;
        public Context context;
        public Builder builder;

        /**
         * The marker byte is ignored; this only forwards to the two-argument constructor.
         */
        public Callback(Context context, Builder builder, byte marker) {
            this(context, builder);
        }

        public Callback(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
        }

        @Override
        public void success() {
        }

        @Override
        public void failure(Throwable e) {
            try {
                VGuardFactory.delegateFailure(outerFactory, this.context, this.builder, e, false);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
    }

    public class RelinkLogger implements ReLinker.Logger {
        public VGuardFactory outerFactory = VGuardFactory.this;

        RelinkLogger() {
        }

        @Override
        public void log(String message) {
           // the message itself is not logged
           VGuardFactory.getLibraryName(outerFactory);
        }
    }

    /**
     * Setters return the same Builder so calls can be chained. No value is validated, so negative
     * retries or wait times are stored as given.
     */
    public static class Builder {
        public boolean debugable = false;
        public VGExceptionHandler exceptionHandler;
        public MemoryConfiguration memoryConfiguration;
        public boolean arbitraryNetworking;
        public int setupRetries;
        public long retriesWaitTime;
        public int networkRetry;

        /**
         * Defaults are the DEFAULT memory configuration, arbitrary networking off, one setup
         * retry, a wait time of 50 and a networkRetry of -1.
         */
        public Builder() {
            this.memoryConfiguration = MemoryConfiguration.DEFAULT;
            this.arbitraryNetworking = false;
            this.setupRetries = 1;
            this.retriesWaitTime = 50L;
            this.networkRetry = -1;
        }

        /**
         * Static accessors read the fields directly; getExceptionHandlerOf returns the same value
         * as getVgExceptionHandler.
         */
        public static boolean isDebugable(Builder builder) {
            return builder.debugable;
        }

        public static VGExceptionHandler getExceptionHandlerOf(Builder builder) {
            return builder.exceptionHandler;
        }


        public VGuardFactory.Builder setDebugable(boolean debugable) {
            this.debugable = debugable;
            return this;
        }

        public MemoryConfiguration getMemoryConfiguration() {
            return this.memoryConfiguration;
        }

        public VGuardFactory.Builder setMemoryConfiguration(MemoryConfiguration memoryConfiguration) {
            this.memoryConfiguration = memoryConfiguration;
            return this;
        }

        public boolean isAllowsArbitraryNetworking() {
            return this.arbitraryNetworking;
        }

        public VGuardFactory.Builder setAllowsArbitraryNetworking(boolean arbitraryNetworking) {
            this.arbitraryNetworking = arbitraryNetworking;
            return this;
        }

        public VGuardFactory.Builder setVGExceptionHandler(VGExceptionHandler exceptionHandler) {
            this.exceptionHandler = exceptionHandler;
            return this;
        }

        /**
         * Returns the setup retry count stored by setSetupRetries.
         */
        public int getRetriesTime() {
            return this.setupRetries;
        }

        public VGuardFactory.Builder setSetupRetries(int setupRetries) {
            this.setupRetries = setupRetries;
            return this;
        }

        public long getRetriesWaitTime() {
            return this.retriesWaitTime;
        }

        public VGuardFactory.Builder setRetriesWaitTime(long retriesWaitTime) {
            this.retriesWaitTime = retriesWaitTime;
            return this;
        }

        public int getNetworkRetry() {
            return this.networkRetry;
        }

        public VGuardFactory.Builder setNetworkRetry(int networkRetry) {
            this.networkRetry = networkRetry;
            return this;
        }

        public VGExceptionHandler getVgExceptionHandler() {
            return this.exceptionHandler;
        }
    }

    // Decodes an obfuscated string from the delta table
    public static String decodeString( int a, int b, int m) {
        // The result has 127-a bytes. The first byte is 50+b, and each next byte adds
        // decodeTable[m+5+k]-1 to the previous one. For example, (121, 49, 152) gives 6 bytes
        // reading indices 157 to 161, the last five entries of the 162-entry table. Results are
        // interned, so equal strings share one instance.
        int i=127 - a;
        a=50+(b);
		m=4+(m);
        byte[] s =new byte[i];
        int q = i-1,p=-1;
        byte u = (byte) a;
        for(;;){
            s[++p]= (byte)u;
            if(p==q)
                return new String(s,0).intern();
            u=(byte) (u+decodeTable[++m]-1);
            }   
        }

}
