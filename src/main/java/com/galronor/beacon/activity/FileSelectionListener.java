/*
 * Loads the chart data for the file picked in BeaconShowRssiActivity's spinner.
 */
package com.galronor.beacon.activity;

import android.view.View;
import android.widget.AdapterView;

class FileSelectionListener implements AdapterView.OnItemSelectedListener {
    final BeaconShowRssiActivity activity;

    FileSelectionListener(BeaconShowRssiActivity act) {
        activity = act;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {//位最新选择的结果
        // Only model 0 reads files. position indexes assetFiles, which is the same array behind
        // the spinner's adapter, so the two stay aligned.
        if (activity.modelType == 0) {//通过文件读取的方式
            activity.initChatViewResChange(activity.assetFiles[position]);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
