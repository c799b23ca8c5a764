package com.calmevex.encrypt;

import android.content.Context;

public class EncryptUtils {

    // Loads the 'encrypt' native library when the class is loaded.
    static {
        // If this load fails, the class cannot be initialized and none of the native methods below
        // can be used.
        System.loadLibrary("encrypt");
    }

    /**
     * Implemented by the 'encrypt' native library.
     */
    public native String getToken(Context context, String timeStamp);

    public native String encryptString(String input);

    public native String getSignaturesSha1(Context context);

    public native boolean checkSha1(Context context);
}
