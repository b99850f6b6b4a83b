/*
 * Stand-in for AChartEngine 1.x (org.achartengine, Apache-2.0), which no served repository has: the
 * beacon SDK's calibration screens (RXPMainActivity, BeaconShowRssiActivity) draw their RSSI and
 * distance lines with it. Only the members those screens call are here.
 */
package org.achartengine.chart;

/** How the points of a series are marked. */
public enum PointStyle {
	CIRCLE
}
