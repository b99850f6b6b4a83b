/*
 * Delivers a Parcelable by starting a service with an explicit Intent. The constructor targets
 * class com.galronor.beacon.BeaconIntentProcessor in the given package, and call adds the value as
 * an extra and starts that service.
 */
package com.galronor.beacon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

public class Callback {
	private String TAG = "Callback";
    private Intent intent;

    public Callback(String intentPackageName) {
        // A null package leaves intent null, so call sends nothing and returns false.
        if (intentPackageName != null) {
            intent = new Intent();    
            intent.setComponent(new ComponentName(intentPackageName, "com.galronor.beacon.BeaconIntentProcessor"));
        }
    }

    public boolean call(Context context, String dataName, Parcelable dataValue) {
        boolean ran = false;
            
        if (intent != null) {
        	Log.d(TAG, "attempting callback via intent: "+intent.getComponent());
            // We have an intent.  We'll use it.
            intent.putExtra(dataName, dataValue);
            context.startService(intent);
            ran = true;            
        }
        return ran;

    }

	public Intent getIntent() {
		return intent;
	}

	/**
	 * Replaces the target. Setting null makes call return false.
	 */
	public void setIntent(Intent intent) {
		this.intent = intent;
	}
	
}
