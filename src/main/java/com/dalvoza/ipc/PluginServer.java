/*
 * Binder IPC contract for a plugin service with two calls: launch takes a data string, and pay
 * takes payment info plus a PayResultListener2 that reports the outcome back across processes. The
 * caller's Proxy writes the interface token, then the arguments, then for pay the listener's
 * binder. The service's Stub reads them in the same order in onTransact and invokes its own
 * implementation. Because the listener travels as a binder, the service's later onSuccess or
 * onFailed calls cross back into the caller's process.
 */
package com.dalvoza.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PluginServer
        extends IInterface
{
    public abstract void launch(String data)
            throws RemoteException;

    public abstract void pay(String payInfo, PayResultListener2 listener)
            throws RemoteException;

    public static abstract class Stub
            extends Binder
            implements PluginServer
    {
        /**
         * The token checked by enforceInterface on every launch and pay transaction, so the Proxy
         * and the Stub must use the same string.
         */
        private static final String DESCRIPTOR = "com.dalvoza.pluginsdk.server.IPluginServer";
        static final int TRANSACTION_launch = 1;
        static final int TRANSACTION_pay = 2;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same local-or-proxy choice as PayResultListener2.Stub.asInterface: a null binder gives
         * null, and a Stub in the same process is returned as is.
         */
        public static PluginServer asInterface(IBinder binder)
        {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((localInterface != null) && ((localInterface instanceof PluginServer))) {
                return (PluginServer)localInterface;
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
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_launch:
                    data.enforceInterface(DESCRIPTOR);
                    launch(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pay:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the string before the binder, matching the Proxy's write order.
                    // asInterface turns the binder into a local listener or a PayResultListener2
                    // proxy, and a null binder from the caller yields a null listener.
                    pay(data.readString(), PayResultListener2.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
            }

        }

        private static class Proxy
                implements PluginServer
        {
            private IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            public void launch(String s)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(s);
                    remote.transact(TRANSACTION_launch, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void pay(String s, PayResultListener2 listener)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(s);

                    // A null listener is sent as a null binder rather than failing here, and the
                    // service side then receives null.
                    IBinder b = null;
                    if(listener != null)
                        b = listener.asBinder();

                    data.writeStrongBinder(b);
                    // Synchronous call with flags 0: it returns once the service's pay
                    // implementation returns, not when the payment result later arrives through
                    // the listener.
                    remote.transact(TRANSACTION_pay, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder()
            {
                return remote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
        }
    }
}
