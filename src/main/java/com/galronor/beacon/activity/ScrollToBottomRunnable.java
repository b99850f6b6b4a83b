/*
 * Scrolls BeaconOnlyRssiActivity's scrollView to the bottom; onCreate posts it once, half a second
 * after creation.
 */
package com.galronor.beacon.activity;

import android.widget.ScrollView;

class ScrollToBottomRunnable implements Runnable{
    final BeaconOnlyRssiActivity activity;
    ScrollToBottomRunnable(BeaconOnlyRssiActivity act) {
        activity = act;
    }

    @Override public void run(){
        activity.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
