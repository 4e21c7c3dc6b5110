/*
 * Binder IPC contract for a payment callback with two methods, onSuccess and onFailed, each
 * carrying one string. The receiving process subclasses Stub, whose onTransact unpacks each
 * incoming Parcel and calls the matching method. The sending process gets a Proxy from
 * asInterface, which packs the string behind the interface token and transacts with the same code.
 * Both sides must agree on DESCRIPTOR and on transaction codes 1 and 2, or calls are rejected or
 * reach the wrong method.
 */
package com.dalvoza.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PayResultListener2
        extends IInterface
{
    public abstract void onSuccess(String result)
            throws RemoteException;

    public abstract void onFailed(String result)
            throws RemoteException;

    public static abstract class Stub
            extends Binder
            implements PayResultListener2
    {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface in onTransact.
         * It is also the key attachInterface registers, so queryLocalInterface only matches this
         * exact string.
         */
        private static final String DESCRIPTOR = "com.dalvoza.pluginsdk.server.IPayResultListener";
        static final int TRANSACTION_onSuccess = 1;
        static final int TRANSACTION_onFailed = 2;
        
        public Stub()
        {
            // Registering this object under DESCRIPTOR lets asInterface return it directly when
            // caller and implementation share a process, which skips Parcel marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        // Returns the local implementation when in the same process, otherwise a proxy to the remote binder.
        public static PayResultListener2 asInterface(IBinder binder)
        {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((localInterface != null) && ((localInterface instanceof PayResultListener2))) {
                return (PayResultListener2)localInterface;
            }
            return new Proxy(binder);
        }
        
        public IBinder asBinder()
        {
            return this;
        }
        
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                default:
                    return super.onTransact(code, data, reply, flags);
                // Answers the framework's descriptor query without checking any token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    onSuccess(data.readString());
                    // Reports a normal return to the Proxy's readException call, which would
                    // otherwise rethrow an exception recorded in the reply.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFailed:
                    data.enforceInterface(DESCRIPTOR);
                    onFailed(data.readString());
                    reply.writeNoException();
                    return true;
            }
            
        }
        
        private static class Proxy
                implements PayResultListener2
        {
            private IBinder remote;
            
            Proxy(IBinder remote)
            {
                this.remote = remote;
            }
            
            public void onFailed(String s) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(s);
                    // Flags 0 makes this a synchronous call: the thread blocks until the receiving
                    // onTransact returns and fills reply.
                    remote.transact(TRANSACTION_onFailed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onSuccess(String s) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(s);
                    remote.transact(TRANSACTION_onSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            public IBinder asBinder()
            {
                // Returns the wrapped remote binder, so passing this proxy into another binder
                // call sends the original object rather than a new one.
                return remote;
            }
            
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
        }
    }
}
