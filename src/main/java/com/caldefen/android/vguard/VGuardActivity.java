/*
 * Connects the activity's lifecycle to VGuard. On creation, and only on API level 8 or higher, it
 * gets the VGuard manager and wraps it in a SingleActivityLifecycleHook. It also registers a
 * VGuardBroadcastReceiver with the local broadcast manager for an action string built by
 * decodeString. Pause and resume are forwarded to the manager together with that hook, and the
 * receiver is unregistered on destroy.
 */
package com.caldefen.android.vguard;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.caldefen.android.VGuardManager;

public class VGuardActivity extends Activity {


    public VGuardActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Below API 8 nothing is set up, so mVGuard and broadcastReceiver stay null and the null
        // checks in onPause, onResume and onDestroy skip them.
        if (Build.VERSION.SDK_INT >= 8) {
            try {
                VGuardManager manager = (VGuardManager) (mVGuard = VGuardManager.getInstance(this));

                lifecycleHook = new SingleActivityLifecycleHook(manager);
                broadcastReceiver = new VGuardBroadcastReceiver(this);

                LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(decodeString(0, 0, 1).intern()));

            } catch (Exception e) {
                // the decoded strings are computed but not used
                decodeString(1, 1, 0).intern();
                decodeString(1, 1, 0).intern();
            }

        }
    }

    @Override
    public void onDestroy() {
        // Null when setup was skipped or failed before the receiver was created, so unregistering
        // is skipped then.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVGuard != null) {
            mVGuard.onPause(lifecycleHook);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVGuard != null) {
            mVGuard.onResume(lifecycleHook);
        }

    }

    public void onVGuardException(Exception e) {
    }

    public SingleActivityLifecycleHook lifecycleHook;
    public VGuardBroadcastReceiver broadcastReceiver;
    public VGuard mVGuard;


    static {
        byte sbox[] = 
            {(byte) 0x4c,(byte) 0x51,(byte) 0x87,(byte) 0xaf,(byte) 0xf2,(byte) 0x2f,(byte) 0xed,(byte) 0x12,(byte) 0xf3,(byte) 0xde,
             (byte) 0x23,(byte) 0x12,(byte) 0xf6,(byte) 0x0e,(byte) 0xf4,(byte) 0x0c,(byte) 0x06,(byte) 0xf6,(byte) 0xfb,(byte) 0x15,
             (byte) 0xb6,(byte) 0x34,(byte) 0x0e,(byte) 0xf7,(byte) 0x0f,(byte) 0xfe,(byte) 0xfb,(byte) 0xfc,(byte) 0xcb,(byte) 0x49,
             (byte) 0xf2,(byte) 0x0f,(byte) 0xed,(byte) 0x12,(byte) 0xf3,(byte) 0xcb,(byte) 0x19,(byte) 0x24,(byte) 0x06,(byte) 0xfc,
             (byte) 0x0b,(byte) 0xf6};
             
                             
        decodeTable = sbox;  
    } 

    // Decodes an obfuscated string from the delta table
    public static String decodeString(int p, int q, int r) {
        // The first byte is p, and each next byte adds c[q+1]-1 to the previous one with byte
        // wraparound. With r=1 the result has 26 bytes and reads indices 17 to 41, which is the
        // last entry of the 42-byte table. The call (1,1,0) has q=3 and gives 14 bytes from
        // indices 4 to 16.
        p=118-(32*p);
		q=16-(13*q);      
        byte c[] = decodeTable;
        int y = r*12+14;
        byte s[] = new byte[y], u=(byte)p;
        for(int o=0;;){
            s[o++]=u;
            if(o==y){break;}
            u+=c[++q]-1;
        }
        // This byte constructor uses each byte as the low 8 bits of a char with a zero high byte,
        // so the platform charset plays no part.
        return new String(s, 0);
    }
    
    public static final byte[] decodeTable;
    
}
