/*
 * Lets another process ask the running client, over Binder, whether it runs and about its buddies
 * and recent contacts. Stub turns an incoming transaction into a call on the implementing service,
 * and Proxy turns a call into a transaction on a remote IBinder. For each call, Proxy writes the
 * interface token and an optional string, then Stub checks the token, reads the argument and calls
 * the method. Stub then writes a no-exception header and the result, and Proxy reads them back in
 * that same order.
 */
package com.tencent.gqq2010.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What other applications may ask the running client through its bound service (action
 * "android.qq.service"): whether it runs, and about the buddies and recent contacts. Written
 * the way the AIDL tool lays out an interface: Stub is the service side, Stub.Proxy the client
 * side.
 */
public interface IQQService extends IInterface {

    boolean isRunning() throws RemoteException;

    boolean isBuddy(String uin) throws RemoteException;

    boolean isBuddyOnline(String uin) throws RemoteException;

    boolean isRecentContact(String uin) throws RemoteException;

    /** Four strings per buddy: uin, nickname, alert name, signature; null without buddies. */
    String[] getBuddyInfos() throws RemoteException;

    abstract class Stub extends Binder implements IQQService {
        /**
         * Proxy writes this token at the start of every call, and the stub checks it with
         * enforceInterface, so both sides must use the same string for calls to succeed.
         */
        private static final String DESCRIPTOR = "com.tencent.gqq2010.core.IQQService";

        /**
         * Proxy and Stub share these codes, numbered up from FIRST_CALL_TRANSACTION; a caller
         * built with other numbers would reach the wrong method or fall to the default branch.
         */
        static final int TRANSACTION_isRunning = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_isBuddy = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isBuddyOnline = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isRecentContact = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getBuddyInfos = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this
            // object itself when the caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object in this process, or a proxy for a remote one. */
        public static IQQService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from another process yields null here, so the caller gets a Proxy that
            // marshals each call.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IQQService) {
                return (IQQService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The framework's descriptor query is answered before any token check, since it
                // carries no token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isRunning:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    // Booleans travel as an int, 1 or 0; Proxy reads them back with != 0.
                    reply.writeInt(isRunning() ? 1 : 0);
                    return true;
                case TRANSACTION_isBuddy:
                    data.enforceInterface(DESCRIPTOR);
                    boolean buddy = isBuddy(data.readString());
                    reply.writeNoException();
                    reply.writeInt(buddy ? 1 : 0);
                    return true;
                case TRANSACTION_isBuddyOnline:
                    data.enforceInterface(DESCRIPTOR);
                    boolean online = isBuddyOnline(data.readString());
                    reply.writeNoException();
                    reply.writeInt(online ? 1 : 0);
                    return true;
                case TRANSACTION_isRecentContact:
                    data.enforceInterface(DESCRIPTOR);
                    boolean recent = isRecentContact(data.readString());
                    reply.writeNoException();
                    reply.writeInt(recent ? 1 : 0);
                    return true;
                case TRANSACTION_getBuddyInfos:
                    data.enforceInterface(DESCRIPTOR);
                    String[] infos = getBuddyInfos();
                    reply.writeNoException();
                    // A null array is written as length -1, so createStringArray on the proxy side
                    // returns null again.
                    reply.writeStringArray(infos);
                    return true;
                default:
                    // Codes not listed here are left to Binder.onTransact, which answers the
                    // framework's own codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IQQService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Shared by the four boolean calls; hasArg false (isRunning) sends the token alone,
             * matching the stub, which reads no string for that code.
             */
            private boolean callBoolean(int code, String arg, boolean hasArg) throws RemoteException {
                // The reply is obtained first and each Parcel is recycled in its own finally
                // block, so both return to the pool even when transact or readException throws.
                Parcel reply = Parcel.obtain();
                try {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        if (hasArg) {
                            data.writeString(arg);
                        }
                        // Flags 0 make a blocking call that returns only after the stub has filled
                        // reply.
                        remote.transact(code, data, reply, 0);
                        // This rethrows an exception the service recorded, and it must come before
                        // readInt because the stub writes that header ahead of the result.
                        reply.readException();
                        return reply.readInt() != 0;
                    } finally {
                        data.recycle();
                    }
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isRunning() throws RemoteException {
                return callBoolean(TRANSACTION_isRunning, null, false);
            }

            @Override
            public boolean isBuddy(String uin) throws RemoteException {
                return callBoolean(TRANSACTION_isBuddy, uin, true);
            }

            @Override
            public boolean isBuddyOnline(String uin) throws RemoteException {
                return callBoolean(TRANSACTION_isBuddyOnline, uin, true);
            }

            @Override
            public boolean isRecentContact(String uin) throws RemoteException {
                return callBoolean(TRANSACTION_isRecentContact, uin, true);
            }

            @Override
            public String[] getBuddyInfos() throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        remote.transact(TRANSACTION_getBuddyInfos, data, reply, 0);
                        reply.readException();
                        // This yields null when the service had no buddies and wrote a null array.
                        return reply.createStringArray();
                    } finally {
                        data.recycle();
                    }
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
