/*
 * Logs one snapshot of memory use at level 2: Java heap figures from Runtime and native heap
 * figures from android.os.Debug, each on its own log line.
 */
package app.memory;

import android.os.Debug;

import app.log.Log2;
import app.print.layout.transform.NupLayouter;

public final class MemoryReporter {
	
	public static void logMemory() {
		Log2.logStaticCall(2, MemoryReporter.class, "reportMemory", "check memory");
		
		// freeMemory is the free part of the heap currently reserved (totalMemory), which can grow
		// up to maxMemory, so free alone does not show all the memory still available.
		final Runtime runtime = Runtime.getRuntime();

		final long total = runtime.totalMemory();
		final long max = runtime.maxMemory();
		final long free = runtime.freeMemory();
		
		Log2.logClassCall(2, NupLayouter.class, "reportMemory", "[[Java]]" + 
				"totalMemory = " + total + ", maxMemory = " + max + ", freeMemory = " + free);
		
		
		// These three native heap sizes come from the Android native allocator and are separate
		// from the Java heap values above.
		final long heapSize = Debug.getNativeHeapSize();
		final long heapFree = Debug.getNativeHeapFreeSize();
		final long heapAlloc = Debug.getNativeHeapAllocatedSize();
		Log2.logClassCall(2, NupLayouter.class, "reportMemory", "[[Native]]" + 
				"nativeHeapSize = " + heapSize 
				+ ", nativeHeapFreeSize = " + heapFree 
				+ ", nativeHeapAllocatedSize = " + heapAlloc);
	}
}
