/*
 * Defines a Binder interface with a single call, mCheck(int) returning int. Stub is the receiving
 * side: it unpacks transactions in onTransact and calls mCheck. Proxy is the calling side: it
 * writes the interface token and the argument into a Parcel and reads the reply. asInterface
 * returns the local object or a Proxy, and Default answers 0. Both sides build the interface token
 * with their own decryptString, not with DESCRIPTOR, so the two calls must produce the same string
 * or enforceInterface rejects the call.
 */
package vkey.android.vos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMgService extends IInterface{
    abstract class Stub extends Binder implements IMgService{
        public static int stringKey = 79;
        public static final byte[] encryptedStrings =
                new byte[] {
                    88, 118, 11, 106, 10, 5, -21, 74, -52, -14, 9, -15, 2, 5,
                    4, 53, -73, 6, -5, 68, -28, -5, -27, 19, -19, -14, -5, 12,
                    5, -3,
                };
        public static final String DESCRIPTOR = "vkey.android.vos.IMgService";

        // Decodes a string out of encryptedStrings
        public static String decryptString(int start, int length, int base) {
            // Output length is 27 + 2*length and the first char is 118 + 2*start; each later char
            // subtracts encryptedStrings[j] + 1 from the one before, with j starting at base + 5.
            int currentIndex = 118 + start * 2;
            int byteCounter = 27 + length * 2;
            int j = base + 4;
            byte[] byteArray = new byte[byteCounter];
            int i;
            if (encryptedStrings == null) {
                currentIndex = byteCounter + -currentIndex - 1;
                i = 0;
            } else {
                i = 0;
            }
            for (;;) {
                // The cast keeps only the low 8 bits, so the running value can wrap without
                // failing.
                byteArray[i] = (byte) currentIndex;
                i++;
                j++;
                if (i == byteCounter) {
                    return new String(byteArray, 0);
                }
                currentIndex += -encryptedStrings[j] - 1;
            }
        }

        /**
         * Code shared by Proxy.mCheck and onTransact; both must use the same value.
         */
        public static final int TRANSACTION_mCheck = 1;

        public static class Proxy implements IMgService {
            public static int stringKey = 236;
            /**
             * Static fallback shared by every Proxy, set at most once through setDefaultImpl.
             */
            public static IMgService sDefaultImpl;
            public static final byte[] encryptedStrings =
                    new byte[] {
                        65, -41, -41, -20, 10, 5, -21, 74, -52, -14, 9, -15, 2, 5,
                        4, 53, -73, 6, -5, 68, -28, -5, -27, 19, -19, -14, -5, 12,
                        5, -3,
                    };
            public IBinder mRemote;

            // Decodes a string out of encryptedStrings
            public static String decryptString(int offset, int length, int iterations) {
                // Output length is 27 - 2*offset and the first char is 118 + 2*iterations; bytes
                // are read from index 2*length + 4 upward, each subtracting its value plus 1.
                int currentIteration = iterations * 2 + 118;
                int previousIteration = 27 - offset * 2;
                int j = length * 2 + 4;
                byte[] byteArray = new byte[previousIteration];
                int last = previousIteration - 1;
                int k;
                if (encryptedStrings == null) {
                    currentIteration = currentIteration + -j - 1;
                    j++;
                    k = 0;
                } else {
                    k = 0;
                }
                while (true) {
                    byteArray[k] = (byte) currentIteration;
                    if (k == last) {
                        return new String(byteArray, 0);
                    }
                    currentIteration += -encryptedStrings[j++] - 1;
                    k++;
                }
            }

            public Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return decryptString(0, 0, 0).intern();
            }

            @Override
            public int mCheck(int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token written here is checked by enforceInterface in Stub.onTransact, so
                    // it must match Stub's string.
                    data.writeInterfaceToken(decryptString(0, 0, 0).intern());
                    data.writeInt(value);
                    // The default implementation is used only when transact returns false and a
                    // default has been set; otherwise the reply is read.
                    if (!this.mRemote.transact(Stub.TRANSACTION_mCheck, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().mCheck(value);
                    }
                    // Rethrows an exception that the remote side wrote with writeException, before
                    // the result is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when the call
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registering the token lets queryLocalInterface in the same process return this
            // object directly.
            attachInterface(this, decryptString(0, 0, -1).intern());
        }

        public static IMgService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(decryptString(0, 0, -1).intern());
            // A local match avoids parcel marshalling; any other binder, or a local object of
            // another type, is wrapped in a Proxy.
            return (localInterface == null || !(localInterface instanceof IMgService)) ? new Proxy(iBinder) : (IMgService) localInterface;
        }

        public static IMgService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IMgService iMgService) {
            // Only the first non-null implementation is kept; later calls return false.
            if (Proxy.sDefaultImpl != null || iMgService == null) {
                return false;
            }
            Proxy.sDefaultImpl = iMgService;
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = decryptString(0, 0, -1).intern();
            if (code != TRANSACTION_mCheck) {
                // Answers descriptor queries.
                if (code == INTERFACE_TRANSACTION) {
                    reply.writeString(descriptor);
                    return true;
                }
                // Other codes go to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
            }
            // Throws if the caller's token differs from this side's string.
            data.enforceInterface(descriptor);
            int result = mCheck(data.readInt());
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
    }

    int mCheck(int value) throws RemoteException;

    /**
     * Fallback with no binder whose mCheck always answers 0.
     */
    class Default implements IMgService {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public int mCheck(int value) {
            return 0;
        }
    }
}
