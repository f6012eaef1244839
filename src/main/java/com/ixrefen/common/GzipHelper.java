/*
 * Round-trips text through gzip and Base64. compress returns the Base64 of the gzipped UTF-8 bytes
 * and decompress reverses it. Null or empty input comes back unchanged.
 */
package com.ixrefen.common;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipHelper {
	public static String compress(String str) throws IOException {
		if ((str != null) && (str.length() > 0)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(str.getBytes("UTF-8"));
			// Closing the gzip stream writes its trailer, so reading out before this would yield
			// an incomplete archive.
			gzip.close();
			
			str = new String(Base64.encode(out.toByteArray(), Base64.DEFAULT));
		}
		
		return str;
	}

	public static String decompress(String str) {
		String result = str;
		
		if ((str != null) && (str.length() > 0)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ByteArrayInputStream in = new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT));
			
			try (GZIPInputStream gunzip = new GZIPInputStream(in)) {
				byte[] buffer = new byte[256];
				int n;
				while ((n = gunzip.read(buffer)) >= 0) {
					out.write(buffer, 0, n);
				}

				// The bytes become text in the platform default charset. An IOException, such as a
				// payload without a gzip header, yields null.
				result = out.toString();
			} catch (IOException e) {
				result = null;
			}
		}
		
		return result;
	}
}
