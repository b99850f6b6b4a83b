/*
 * Turns one raw BLE scan record into a Beacon. It walks the record's AD structures until a
 * manufacturer frame parses, then fills uuid, major, minor and rxp from that frame. fromScanData
 * always returns a Beacon stamped with the given rssi and the current time, never null. parseFrame
 * reports success, and the walk stops at the first frame that matches.
 */
package com.galronor.beacon;

import android.bluetooth.BluetoothDevice;

import com.galronor.beacon.model.Beacon;

import java.util.Locale;

/**
 * 解析BLE广播数据：iBeacon（苹果厂商数据 4C 00 02 15）和AltBeacon（BE AC）格式。
 * The scan record is a list of AD structures [length][type][data]; the beacon frame is the
 * manufacturer-specific one (type 0xFF): company id (2 bytes, little endian), frame code,
 * 16-byte proximity UUID, major and minor (2 bytes each, big endian) and the signed 1 m power.
 * A record without such a frame gives a Beacon with no uuid and major/minor -1, which no
 * monitored region accepts.
 */
public class AltBeaconParser {

	private static final int TYPE_MANUFACTURER_DATA = 0xFF;

	/**
	 * A lazily created singleton; the parser holds no per-scan state, so one instance serves every
	 * call.
	 */
	private static AltBeaconParser instance = null;

	private AltBeaconParser() {
	}

	public static synchronized AltBeaconParser getInstance() {
		if (instance == null) {
			instance = new AltBeaconParser();
		}
		return instance;
	}

	public Beacon fromScanData(byte[] scanData, int rssi, BluetoothDevice device) {
		Beacon beacon = new Beacon();
		// -1 stays when no beacon frame is found, marking the result as unparsed.
		beacon.setMajor(-1);
		beacon.setMinor(-1);
		beacon.setRssi(rssi);
		beacon.setDate(System.currentTimeMillis());
		if (scanData == null) {
			return beacon;
		}
		int pos = 0;
		while (pos < scanData.length) {
			// The length byte counts the type byte plus data and is masked to 0..255. For example,
			// 1A FF followed by 25 bytes gives length 26, type FF and dataLength 25, and the next
			// structure starts 27 bytes later.
			int length = scanData[pos] & 0xFF;
			// A zero length ends the meaningful part of the record. A structure running past the
			// array end stops the walk instead of reading out of bounds.
			if (length == 0 || pos + 1 + length > scanData.length) {
				break;
			}
			int type = scanData[pos + 1] & 0xFF;
			int dataStart = pos + 2;
			int dataLength = length - 1;
			if (type == TYPE_MANUFACTURER_DATA) {
				// A manufacturer frame that is not a beacon returns false, and the walk moves on
				// to later structures.
				if (parseFrame(scanData, dataStart, dataLength, beacon)) {
					return beacon;
				}
			}
			pos += length + 1;
		}
		return beacon;
	}

	/**
	 * iBeacon: 4C 00 | 02 15 | uuid(16) | major(2) | minor(2) | tx(1)；
	 * AltBeacon: 任意厂商id | BE AC | id1(16) | id2(2) | id3(2) | tx(1) | 保留(1)
	 */
	private boolean parseFrame(byte[] data, int start, int length, Beacon beacon) {
		// 25 bytes = 2 company id + 2 frame code + 16 uuid + 2 major + 2 minor + 1 tx. AltBeacon
		// also needs its reserved byte, hence 26.
		if (length < 25) {
			return false;
		}
		int code1 = data[start + 2] & 0xFF;
		int code2 = data[start + 3] & 0xFF;
		// iBeacon also requires the company id bytes 4C 00, while AltBeacon accepts any company
		// id.
		boolean iBeacon = (data[start] & 0xFF) == 0x4C && (data[start + 1] & 0xFF) == 0x00 && code1 == 0x02
				&& code2 == 0x15;
		boolean altBeacon = code1 == 0xBE && code2 == 0xAC && length >= 26;
		if (!iBeacon && !altBeacon) {
			return false;
		}
		int uuidStart = start + 4;
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			// Masking stops sign extension: without it, byte 0xAB would print as FFFFFFAB instead
			// of AB.
			hex.append(String.format(Locale.ENGLISH, "%02X", data[uuidStart + i] & 0xFF));
		}
		// The 32 hex characters are split 8-4-4-4-12 into the usual UUID form.
		String uuid = hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
				+ hex.substring(16, 20) + "-" + hex.substring(20, 32);
		// Big endian: bytes 01 02 give (1 << 8) | 2 = 258.
		int major = ((data[uuidStart + 16] & 0xFF) << 8) | (data[uuidStart + 17] & 0xFF);
		int minor = ((data[uuidStart + 18] & 0xFF) << 8) | (data[uuidStart + 19] & 0xFF);
		// No mask here, so the byte stays signed: 0xC5 gives -59.
		int txPower = data[uuidStart + 20];
		beacon.setUuid(uuid);
		beacon.setMajor(major);
		beacon.setMinor(minor);
		beacon.setRxp(txPower);
		return true;
	}
}
