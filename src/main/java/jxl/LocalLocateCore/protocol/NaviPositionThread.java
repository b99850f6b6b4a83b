/*
 * Runs one navigation fix on its own thread and broadcasts the result. The slow locate call runs
 * outside any lock. Freshness checks, filter updates and intent filling happen while holding the
 * handler lock, so concurrent fix threads cannot interleave their updates. The broadcast itself is
 * sent after the lock is released.
 */
package jxl.LocalLocateCore.protocol;

import android.content.Intent;

/**
 * 导航中的一次定位：用一个扫描周期的结果定位，经卡尔曼滤波平滑后广播 ACT_UPDATE_LOCAL
 * {TYPE -2004746236, STATUS 0, FLOOR, X, Y}；定位失败时 STATUS 为 -1。
 * 计算期间导航已停止，或更晚开始的定位已先广播时，结果丢弃。两次定位相隔超过
 * naviTimeIntervalThreshold 时滤波器重新开始，不沿用过时的速度。
 */
final class NaviPositionThread extends Thread {

	private final LGY_Handler handler;
	private final String building;
	private final RadioInfo radioInfo;

	NaviPositionThread(LGY_Handler handler, String threadName, String building,
			RadioInfo radioInfo) {
		super(threadName);
		this.handler = handler;
		this.building = building;
		this.radioInfo = radioInfo;
	}

	@Override
	public void run() {
		// Taken before locate, so ordering between threads reflects when each fix started, not
		// when it finished.
		long started = System.currentTimeMillis();
		LocationPoint location = handler.locate(building, radioInfo);
		Intent intent = new Intent("ACT_UPDATE_LOCAL");
		intent.putExtra("TYPE", -2004746236);
		// 位置只发给本应用
		intent.setPackage(handler.context.getPackageName());
		synchronized (handler) {
			// A thread that started earlier than the last published fix exits without
			// broadcasting, so an out-of-order result never overwrites a newer one.
			if (!handler.navigating || started < handler.lastNaviTime) {
				return;
			}
			handler.lastNaviTime = started;
			// Negative coordinates are reported as a failure in the same way as a null result.
			if (location == null || location.Xcor < 0 || location.Ycor < 0) {
				intent.putExtra("STATUS", -1);
			} else {
				double timeInterval = handler.timeStep;
				// The first fix, or a gap above the threshold, resets the filter instead of
				// carrying old velocity forward. A normal gap is converted to seconds, e.g. 1500
				// ms becomes 1.5. A time that did not advance keeps the default timeStep.
				if (handler.lastFixTime == 0
						|| location.Time - handler.lastFixTime > handler.naviTimeIntervalThreshold) {
					handler.positionFilter.resetFilter();
				} else if (location.Time > handler.lastFixTime) {
					timeInterval = (location.Time - handler.lastFixTime) / 1000.0;
				}
				handler.lastFixTime = location.Time;
				location = handler.filterLocation(location, timeInterval);
				intent.putExtra("STATUS", 0);
				String floor = location.Floor;
				// 与单次定位相同：含 "(" 的楼层名去掉末尾三个字符
				if (floor != null && floor.indexOf("(") >= 0) {
					// Removes the last three characters, e.g. "F1(A)" becomes "F1".
					floor = floor.substring(0, floor.length() - 3);
				}
				intent.putExtra("FLOOR", floor);
				intent.putExtra("X", location.Xcor);
				intent.putExtra("Y", location.Ycor);
			}
		}
		handler.context.sendBroadcast(intent);
	}
}
