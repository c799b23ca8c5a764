package com.calmevex.stu;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric answers android.net.InetAddresses.isNumericAddress true for any text, so the OSS
 * SDK takes every https endpoint for a bare IP and refuses it; this tells addresses from host names
 * as the device does.
 */
@Implements(android.net.InetAddresses.class)
public class ShadowInetAddresses {

    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || address.matches("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*");
    }
}
