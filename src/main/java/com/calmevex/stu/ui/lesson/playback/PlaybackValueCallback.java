/*
 * Implements a WebView string ValueCallback whose constructor keeps nothing from the activity and
 * whose onReceiveValue discards the value.
 */
package com.calmevex.stu.ui.lesson.playback;

import android.webkit.ValueCallback;

class PlaybackValueCallback implements ValueCallback<String> {
    PlaybackValueCallback(PlaybackActivity activity) {
        
    }

    @Override
    public void onReceiveValue(String value) {

    }
}
