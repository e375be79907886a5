/*
 * Checks the IPublic binder contract from the caller's side. remote() wraps a Recorder stub in a
 * forwarding Binder, so every call is marshalled by the Proxy, and the test then reads back what
 * the Recorder stored: strings, DkmUserInfo in both directions, and null. A second test pins
 * Utils.getPhoneStatus to 1 for eleven digits starting with 1 and to -1 for everything else.
 */
package cc.sylerel;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import cc.sylerel.publicclass.publicutils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IPublic contract as a plugin in another process sees it: calls go through the Proxy. */
@RunWith(RobolectricTestRunner.class)
public class IPublicContractTest {

    /** A plugin-side implementation that records what arrives. */
    static class Recorder extends AbstractIPublicImpl {
        String type, data;
        DkmUserInfo user;
        /**
         * Starts non-null so that the final assertNull proves a null sent through setUserInfo
         * really arrives as null.
         */
        DkmUserInfo received = new DkmUserInfo();

        @Override public void ExtendedFunctions(String t, String d) { type = t; data = d; }
        @Override public DkmUserInfo getUserInfo() { return user; }
        @Override public void setUserInfo(DkmUserInfo info) { received = info; }
        @Override public void sdkVivoPushData(String data) { }
        @Override public void sdkOppoPushData(String data) { }
    }

    /** A binder with no local interface, so asInterface builds the Proxy as for a remote peer. */
    private static IPublic remote(final Binder stub) {
        IBinder wire = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Passes the raw code and parcels to the stub's transact, so the stub unmarshals
                // them exactly as it would for a call from another process.
                return stub.transact(code, data, reply, flags);
            }
        };
        return IPublic.Stub.asInterface(wire);
    }

    @Test
    public void callsThroughProxyArriveAndAnswer() throws Exception {
        Recorder impl = new Recorder();
        IPublic proxy = remote(impl);
        // A distinct object proves that the calls below travel through parcels rather than
        // straight into the Recorder.
        assertNotSame(impl, proxy);

        proxy.ExtendedFunctions("open", "{\"a\":1}");
        assertEquals("open", impl.type);
        assertEquals("{\"a\":1}", impl.data);

        DkmUserInfo user = new DkmUserInfo();
        user.setUserId("1001");
        user.setUserName("player");
        user.setSdkToken("tok");
        user.setPhone("13800000000");
        user.setIdCheck(1);
        user.setBindPhone(DkmUserInfo.BIND);
        impl.user = user;
        // The answer is rebuilt from the reply parcel; checking all six fields shows that each one
        // is both written and read.
        DkmUserInfo back = proxy.getUserInfo();
        assertEquals("1001", back.getUserId());
        assertEquals("player", back.getUserName());
        assertEquals("tok", back.getSdkToken());
        assertEquals("13800000000", back.getPhone());
        assertEquals(1, back.getIdCheck());
        assertEquals(DkmUserInfo.BIND, back.getBindPhone());

        proxy.setUserInfo(user);
        assertEquals("player", impl.received.getUserName());

        impl.user = null;
        assertNull(proxy.getUserInfo());
        // Null must survive both ways: an absent user comes back as null, and a null argument is
        // delivered as null.
        proxy.setUserInfo(null);
        assertNull(impl.received);
    }

    @Test
    public void phoneStatusAcceptsElevenDigitsStartingWithOne() {
        assertEquals(1, Utils.getPhoneStatus("13800000000"));
        assertEquals(-1, Utils.getPhoneStatus(""));
        assertEquals(-1, Utils.getPhoneStatus("23800000000"));
        assertEquals(-1, Utils.getPhoneStatus("1380000000"));
        assertEquals(-1, Utils.getPhoneStatus("1380000000a"));
        assertEquals(-1, Utils.getPhoneStatus("+8613800000"));
    }
}
