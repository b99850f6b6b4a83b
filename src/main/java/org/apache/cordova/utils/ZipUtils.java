/*
 * Gzips strings and gunzips them back. The compressed bytes travel inside a String through
 * ISO-8859-1, which maps each byte 0–255 to exactly one char, so the round trip is lossless. Null
 * or empty input is returned unchanged. Errors are logged rather than thrown.
 */
package org.apache.cordova.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.cordova.LOG;

public class ZipUtils {
    private final static String TAG = "ZipUtils";

    public static String compressFile(String str) {
        if (str == null || str.length()==0) {
            return str;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip;
        try {
            gzip = new GZIPOutputStream(out);
            // Uses the platform default charset. unCompressFile decodes with out.toString(), also
            // the default charset, so both ends agree on the same device.
            gzip.write(str.getBytes());
            gzip.close();
        } catch (IOException e) {
            LOG.e(TAG, e.getMessage());
        }
        str = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        return str;
    }
 
    public static String unCompressFile(String str) {
        if (str ==null || str.length() == 0) {
        	
            return str;
        }
 
         ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Recovers exactly the bytes that compressFile wrapped, one byte per char.
		byte[] b = str.getBytes(StandardCharsets.ISO_8859_1);
		// Clearing str here means a decompression failure returns null rather than the compressed
		// input.
		str = null;
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(b);
			GZIPInputStream ginzip = new GZIPInputStream(in);

			byte[] buffer = new byte[1024];
			int offset = -1;
			// Reads in 1024-byte chunks until read() returns -1 at the end of the gzip stream.
			while ((offset = ginzip.read(buffer)) != -1) {
				out.write(buffer, 0, offset);
			}
			str = out.toString();
			if (!StringUtil.checkNull(ginzip))
				ginzip.close();
			if (!StringUtil.checkNull(ginzip))
				in.close();
			out.close();
		} catch (IOException e) {
			LOG.e(TAG, e.getMessage());
		}

		return str;

    }
}
