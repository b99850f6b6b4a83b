#!/usr/bin/env python3
"""Builds the Wi-Fi radio map (fingerprint data) of the sample mall, as the zip the indoor map
downloads from VersionResponse.wifiurl and unpacks into mht_bl/location/<city>/<indoorId>/.

    python3 make_wifi_radio.py [indoorId] [floor ...]     (default: 1001 F1 F2)

writes wifi_radio_<indoorId>.zip beside this script, holding
  radiometa.json    Mxy: survey pixel -> map coordinates (map x = px, map y = 40 - py)
  radio/list1.pkg   zip read by jxl.LocalLocateCore.server.LocalServer.loadData:
    list1.txt         AP<TAB>index<TAB>bssid<TAB>ssid  and  BLOCK<TAB>id<TAB>building<TAB>floor<TAB>file
    block_<n>.txt     fingerId<TAB>x<TAB>y<TAB>apIndex:rssi ...   (one line per surveyed point)

The mall is 60 x 40 (survey pixels = map units) per floor, with six access points per floor.
Readings follow a log-distance path-loss model (-35 dBm at 1, exponent 2.8, 18 dB per floor
between), plus seeded Gaussian noise (sd 1.5 dB); access points below -90 dBm are not heard.
Fingerprints lie on a 5-unit grid from (5,5) to (55,35). The output is byte-for-byte repeatable.
"""
import io
import json
import math
import os
import random
import sys
import zipfile

WIDTH, HEIGHT = 60, 40
AP_SPOTS = [(10, 10), (30, 10), (50, 10), (10, 30), (30, 30), (50, 30)]
FLOOR_SHIFT = 3          # each floor's access points sit a little further right
FLOOR_LOSS = 18.0
P0, EXPONENT, NOISE_SD, HEARD = -35.0, 2.8, 1.5, -90
STAMP = (2016, 1, 1, 0, 0, 0)


def rssi(ap, floor_index, x, y, rng):
    ax, ay, af = ap
    d = max(1.0, math.hypot(x - ax, y - ay))
    level = P0 - 10 * EXPONENT * math.log10(d) - FLOOR_LOSS * abs(af - floor_index)
    return int(round(level + rng.gauss(0, NOISE_SD)))


def access_points(floors):
    aps = []
    for f, _ in enumerate(floors):
        for k, (x, y) in enumerate(AP_SPOTS):
            aps.append((x + f * FLOOR_SHIFT, y, f))
    return aps


def write(z, name, data):
    info = zipfile.ZipInfo(name, STAMP)
    info.compress_type = zipfile.ZIP_DEFLATED
    z.writestr(info, data)


def build(indoor_id, floors):
    rng = random.Random(20160101)
    aps = access_points(floors)
    index = ["# Wi-Fi radio map of building %s: access points, then one block per floor" % indoor_id]
    for i, (x, y, f) in enumerate(aps):
        bssid = "02:4c:59:%02x:%02x:%02x" % (f + 1, i + 1, 0x10 + i)
        index.append("AP\t%d\t%s\tBL-Mall-%s-%d" % (i, bssid, floors[f], i % len(AP_SPOTS) + 1))
    blocks = {}
    finger_id = 1
    for f, floor in enumerate(floors):
        lines = ["# fingerId\tx\ty\tapIndex:rssi ..."]
        for y in range(5, HEIGHT, 5):
            for x in range(5, WIDTH, 5):
                readings = []
                for i, ap in enumerate(aps):
                    level = rssi(ap, f, x, y, rng)
                    if level >= HEARD:
                        readings.append("%d:%d" % (i, level))
                lines.append("%d\t%d\t%d\t%s" % (finger_id, x, y, "\t".join(readings)))
                finger_id += 1
        name = "block_%d.txt" % (f + 1)
        index.append("BLOCK\t%d\t%s\t%s\t%s" % (f + 1, indoor_id, floor, name))
        blocks[name] = "\n".join(lines) + "\n"
    pkg = io.BytesIO()
    with zipfile.ZipFile(pkg, "w") as z:
        write(z, "list1.txt", "\n".join(index) + "\n")
        for name in sorted(blocks):
            write(z, name, blocks[name])
    meta = {"pixelLeftTopX": 0.0, "pixelLeftTopY": float(HEIGHT), "widthPerPixel": 1.0,
            "heightPerPixel": 1.0, "coordType": "0"}
    out = os.path.join(os.path.dirname(os.path.abspath(__file__)), "wifi_radio_%s.zip" % indoor_id)
    with zipfile.ZipFile(out, "w") as z:
        write(z, "radiometa.json", json.dumps(meta, sort_keys=True))
        write(z, "radio/list1.pkg", pkg.getvalue())
    return out


if __name__ == "__main__":
    indoor = sys.argv[1] if len(sys.argv) > 1 else "1001"
    floor_names = sys.argv[2:] or ["F1", "F2"]
    print(build(indoor, floor_names))
