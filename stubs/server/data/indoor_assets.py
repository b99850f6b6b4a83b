#!/usr/bin/env python3
"""Builds the indoor map's bundled assets (src/main/assets), byte-for-byte repeatable:

  mht_bl.zip     unpacked into the app path on first run (IndoorMapActivity.preinitmap): the
                 engine folders mht_bl/mapdata/{style,cache}, mht_bl/marketinginfo, mht_bl/location,
                 the default style mht_bl/mapdata/style/default.style.dat (category colours) and the
                 mark images mht_bl/image/{icon_nav_start,icon_nav_end,icon_nav_pos,nav_cur_location}.png
                 (plain solid placeholders). Folder entries come before their files, since the app's
                 unzip creates a folder only for a folder entry. No mall: maps come from the server.
  localdata.db   SQLite, copied beside each downloaded map on first open: the empty tenant table
                 shop(telantId, telantName, layerNo, placeNo, createDate, updateDate, state), filled
                 by the tenant update (ibmFindStoreList) after the map opens.

    python3 stubs/server/data/indoor_assets.py      (from the repository root)
"""
import json
import os
import sqlite3
import struct
import zipfile
import zlib

STAMP = (2016, 1, 1, 0, 0, 0)
ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "..", "..", "src", "main", "assets")


def png(w, h, rgba):
    raw = b"".join(b"\x00" + bytes(rgba) * w for _ in range(h))

    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def entry(z, name, data=None):
    info = zipfile.ZipInfo(name, STAMP)
    if data is None:
        info.external_attr = 0o40755 << 16 | 0x10
        z.writestr(info, b"")
    else:
        info.compress_type = zipfile.ZIP_DEFLATED
        z.writestr(info, data)


def bundle(path):
    style = {"colors": {"background": "#E0E0E0", "link": "#FFFFFF", "highlight": "#FF9800", "route": "#1E88E5",
                        "poi": "#1565C0", "990001": "#F5F5F5"}}
    with zipfile.ZipFile(path, "w") as z:
        for d in ["mht_bl/", "mht_bl/mapdata/", "mht_bl/mapdata/style/", "mht_bl/mapdata/cache/",
                  "mht_bl/marketinginfo/", "mht_bl/location/", "mht_bl/image/"]:
            entry(z, d)
        entry(z, "mht_bl/mapdata/style/default.style.dat", json.dumps(style, sort_keys=True))
        entry(z, "mht_bl/image/icon_nav_start.png", png(32, 32, (0x2E, 0x7D, 0x32, 0xFF)))
        entry(z, "mht_bl/image/icon_nav_end.png", png(32, 32, (0xC6, 0x28, 0x28, 0xFF)))
        entry(z, "mht_bl/image/icon_nav_pos.png", png(32, 32, (0x6A, 0x1B, 0x9A, 0xFF)))
        entry(z, "mht_bl/image/nav_cur_location.png", png(32, 32, (0x00, 0x83, 0x8F, 0x80)))


def database(path):
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.execute("CREATE TABLE android_metadata (locale TEXT)")
    db.execute("INSERT INTO android_metadata VALUES ('zh_CN')")
    db.execute("CREATE TABLE shop (_id INTEGER PRIMARY KEY AUTOINCREMENT, telantId TEXT, telantName TEXT, "
               "layerNo TEXT, placeNo TEXT, createDate TEXT, updateDate TEXT, state TEXT)")
    db.execute("CREATE INDEX shop_telant ON shop (telantId)")
    db.execute("CREATE INDEX shop_place ON shop (placeNo)")
    db.commit()
    db.execute("VACUUM")
    db.close()


if __name__ == "__main__":
    bundle(os.path.join(ROOT, "mht_bl.zip"))
    database(os.path.join(ROOT, "localdata.db"))
    print(os.path.normpath(ROOT))
