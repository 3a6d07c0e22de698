package com.melvalin.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

	/**
	 * Closes quietly; a null stream is ignored.
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do with a stream that fails to close
			}
		}
	}
}
