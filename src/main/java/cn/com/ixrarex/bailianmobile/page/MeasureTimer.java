/*
 * A Timer that, once started, counts in 100 ms steps and shows the count in two TextViews on the
 * UI thread. The first view stops updating once script reports device ready through the shared
 * BLExposeJsApi. The second keeps counting until the timer is cancelled, for example by
 * stopCounter after setCounter.
 */
package cn.com.ixrarex.bailianmobile.page;

import android.app.Activity;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

class MeasureTimer extends Timer {
	private BLExposeJsApi myJsApi;
	private TextView tCounter;
	private TextView tCounter2;
	private Activity myActivity;

	static final long COUNT_STEP = 100;

	public MeasureTimer(BLExposeJsApi api, Activity activity, TextView counterTxt, TextView counterTxt2) {
		super();
		this.myJsApi = api;
		this.tCounter = counterTxt;
		this.tCounter2 = counterTxt2;
		this.myActivity = activity;
	}

	public void start() {
		// The first tick comes after 100 ms and then every 100 ms with fixed delay; after n ticks
		// the count is n×100, so five ticks show "500ms".
		schedule(new TimerTask() {
			private long tcount = 0;
			private BLExposeJsApi jsApi = MeasureTimer.this.myJsApi;

			@Override
			public void run() {
				tcount += COUNT_STEP;
				// The TextViews are only touched on the UI thread; tcount is read there after the
				// timer thread has incremented it.
				MeasureTimer.this.myActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (jsApi.isDeviceReady() == false) {
							MeasureTimer.this.tCounter.setText(String.valueOf(tcount) + "ms");
						}
						MeasureTimer.this.tCounter2.setText(String.valueOf(tcount) + "ms");
					}
				});
			}
		}, COUNT_STEP, COUNT_STEP);
	}

}
