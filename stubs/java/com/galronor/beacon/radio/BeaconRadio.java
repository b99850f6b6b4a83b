/*
 * Stand-in for the Bluetooth LE radio around the phone: the iBeacon transmitters that the beacon SDK
 * (com.galronor.beacon) scans for. There is no device here; the host (Robolectric's
 * BluetoothAdapter) keeps the LeScanCallbacks that BeaconScanService registers, and this class
 * delivers advertisements to them as the radio would: for every transmitter an iBeacon scan record
 * (02 01 06 1A FF 4C 00 02 15, proximity UUID, major, minor, 1 m power) with the RSSI that its
 * distance gives under free-space loss (20 dB per decade, the SDK's own model) less the phone's
 * receive offset (10 dB, the SDK's default Beacon.defaultRssiPartial).
 */
package com.galronor.beacon.radio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class BeaconRadio {

	/** One iBeacon transmitter at a distance (m) from the phone. */
	public static class Transmitter {
		final String uuid;
		final int major;
		final int minor;
		final int txPower;
		final String mac;
		volatile double distance;

		Transmitter(String uuid, int major, int minor, int txPower, String mac, double distance) {
			this.uuid = uuid;
			this.major = major;
			this.minor = minor;
			this.txPower = txPower;
			this.mac = mac;
			this.distance = distance;
		}

		/** Moves the transmitter (or the phone): the next advertisements are received from this distance. */
		public void setDistance(double distance) {
			this.distance = distance;
		}

		public double getDistance() {
			return distance;
		}
	}

	private final List<Transmitter> transmitters = new ArrayList<Transmitter>();
	private final int receiverOffset;

	public BeaconRadio() {
		this(10);
	}

	/** @param receiverOffset dB the phone reads below a beacon's calibrated 1 m power */
	public BeaconRadio(int receiverOffset) {
		this.receiverOffset = receiverOffset;
	}

	/** Switches on a transmitter with the given identity and 1 m power (dBm) at distance metres. */
	public synchronized Transmitter add(String uuid, int major, int minor, int txPower, double distance) {
		int n = transmitters.size() + 1;
		String mac = String.format(Locale.ENGLISH, "C1:4D:2C:0A:%02X:%02X", (n >> 8) & 0xFF, n & 0xFF);
		Transmitter t = new Transmitter(uuid, major, minor, txPower, mac, distance);
		transmitters.add(t);
		return t;
	}

	/** Switches a transmitter off. */
	public synchronized void remove(Transmitter t) {
		transmitters.remove(t);
	}

	/** The RSSI (dBm) the phone reads from the transmitter at its current distance. */
	public int rssiOf(Transmitter t) {
		double d = Math.max(t.distance, 0.01);
		return (int) Math.round(t.txPower - receiverOffset - 20 * Math.log10(d));
	}

	/**
	 * One advertisement of every transmitter, delivered to each callback as the scan result of the
	 * adapter's device with the transmitter's address.
	 *
	 * @return the number of advertisements delivered
	 */
	public int advertise(BluetoothAdapter adapter, Collection<BluetoothAdapter.LeScanCallback> callbacks) {
		List<Transmitter> now;
		synchronized (this) {
			now = new ArrayList<Transmitter>(transmitters);
		}
		List<BluetoothAdapter.LeScanCallback> listeners = new ArrayList<BluetoothAdapter.LeScanCallback>(callbacks);
		int count = 0;
		for (Transmitter t : now) {
			BluetoothDevice device = adapter.getRemoteDevice(t.mac);
			byte[] record = scanRecord(t.uuid, t.major, t.minor, t.txPower);
			int rssi = rssiOf(t);
			for (BluetoothAdapter.LeScanCallback callback : listeners) {
				callback.onLeScan(device, rssi, record);
				count++;
			}
		}
		return count;
	}

	/** The 62-byte scan record of an iBeacon advertisement (flags, then the Apple iBeacon frame, zero padded). */
	public static byte[] scanRecord(String uuid, int major, int minor, int txPower) {
		byte[] record = new byte[62];
		byte[] head = { 0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15 };
		System.arraycopy(head, 0, record, 0, head.length);
		String hex = uuid.replace("-", "");
		if (hex.length() != 32) {
			throw new IllegalArgumentException("uuid " + uuid);
		}
		for (int i = 0; i < 16; i++) {
			record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		record[25] = (byte) ((major >> 8) & 0xFF);
		record[26] = (byte) (major & 0xFF);
		record[27] = (byte) ((minor >> 8) & 0xFF);
		record[28] = (byte) (minor & 0xFF);
		record[29] = (byte) txPower;
		return record;
	}
}
