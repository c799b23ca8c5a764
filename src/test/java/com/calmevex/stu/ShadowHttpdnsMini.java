package com.calmevex.stu;

import com.alibaba.sdk.android.oss.common.utils.HttpdnsMini;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for the OSS SDK's HTTPDNS, a public lookup service at a fixed address: it finds
 * nothing, so the SDK connects by host name, which the test JVM's hosts file answers.
 */
@Implements(value = HttpdnsMini.class, isInAndroidSdk = false)
public class ShadowHttpdnsMini {

    @Implementation
    protected String getIpByHostAsync(String host) {
        return null;
    }
}
