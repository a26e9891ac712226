/*
 * Stand-in for the framework's ProgressInputStream: a stream that reports how much of it was read, and the
 * callback through which loaders (images, maps) report their progress.
 */
package com.ralretia.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends FilterInputStream {

	public interface ProgressCallback {
		void update(int current, int max);
	}

	private final ProgressCallback fCallback;
	private final int fMax;
	private int fRead;

	public ProgressInputStream(InputStream in, int max, ProgressCallback callback) {
		super(in);
		fMax = max;
		fCallback = callback;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b >= 0) {
			progress(1);
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		if (n > 0) {
			progress(n);
		}
		return n;
	}

	private void progress(int n) {
		fRead += n;
		if (fCallback != null) {
			fCallback.update(Math.min(fRead, fMax), fMax);
		}
	}
}
