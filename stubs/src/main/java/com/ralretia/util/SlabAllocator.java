/*
 * Stand-in for the framework's SlabAllocator: the process-wide pool of network buffers ("slabs"), sized once by
 * initialize() (bot clients) or initializeLowMemory() (the desktop's in-process games).
 */
package com.ralretia.util;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

public class SlabAllocator {

	private static final SlabAllocator fInstance = new SlabAllocator();

	private final ArrayDeque<ByteBuffer> fFreeSlabs = new ArrayDeque<>();
	private int fSlabSize;

	public static SlabAllocator getInstance() {
		return fInstance;
	}

	public void initialize() {
		allocate(256, 16 * 1024);
	}

	public void initializeLowMemory() {
		allocate(16, 4 * 1024);
	}

	private synchronized void allocate(int count, int size) {
		if (fSlabSize != 0)
			return;
		fSlabSize = size;
		for (int i = 0; i < count; i++)
			fFreeSlabs.add(ByteBuffer.allocateDirect(size));
		Log.logDebug("SlabAllocator: " + count + " slabs of " + size + " bytes");
	}
}
