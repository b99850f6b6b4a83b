/*
 * Formats one scanned beacon as a timestamped HTML line and appends it to BeaconOnlyRssiActivity's
 * logView. A new instance is made per beacon and run on the UI thread.
 */
package com.galronor.beacon.activity;

import android.text.Html;

import com.galronor.beacon.model.Beacon;
import com.galronor.beacon.util.Constants;

import java.util.Date;
import java.util.Locale;

class LogAppendRunnable implements Runnable{
    final BeaconOnlyRssiActivity activity;
    private final Beacon beacon;
    LogAppendRunnable(BeaconOnlyRssiActivity act,Beacon beacon) {
        activity = act;
        this.beacon = beacon;
    }

    @Override
    public
    void run(){
        StringBuffer sb = new StringBuffer();
        // The timestamp is the moment the line is appended, taken from the current time, not from
        // the beacon.
        sb.append("<html><font color=blue>").append(Constants.sdf4.format(new Date())).append("</font>:");
        // Uppercasing with Locale.ENGLISH keeps the UUID text the same whatever the device locale;
        // the beacon's uuid must be non-null.
        sb.append(beacon.getUuid().toUpperCase(Locale.ENGLISH)).append(",Major=").append(beacon.getMajor());
        sb.append(",Minor=").append(beacon.getMinor()).append("</html>\r\n");
        activity.logView.append(Html.fromHtml(sb.toString()));
    }
}
