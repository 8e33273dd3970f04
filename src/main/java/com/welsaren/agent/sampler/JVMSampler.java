package com.welsaren.agent.sampler;

import com.welsaren.events.ISamplingEvtTypes;

import java.lang.management.ClassLoadingMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.ThreadMXBean;

/**
 * This class allows to take samples from the JVM it self using the java management API.
 */
public class JVMSampler extends SamplerSkeleton implements ISamplingEvtTypes.IJVMEvtType {

	/**
	 * Platform MXBeans are shared by every instance of this sampler.
	 */
	static MemoryMXBean memBean = ManagementFactory.getMemoryMXBean();
	static ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
	static ClassLoadingMXBean classBean = ManagementFactory.getClassLoadingMXBean();
	
	@Override
	public void takeSamples() {
		//Get heap info
		long max = memBean.getHeapMemoryUsage().getMax();
		// Max and used come from two separate reads, not from one snapshot.
		long used = memBean.getHeapMemoryUsage().getUsed();
		
		logEvent(MEM_HEAP_MAX, max);
		logEvent(MEM_HEAP_USED, used);
		// The cast avoids long division: 256 MB used of 1024 MB max gives 25.0. A max of -1 is
		// undefined, and then no percentage is logged.
		if (max > 0) logEvent(MEM_HEAP_PERC, (double) used / max * 100);
		
		//Get non heap info
		max = memBean.getNonHeapMemoryUsage().getMax();
		used = memBean.getNonHeapMemoryUsage().getUsed();
		
		logEvent(MEM_NON_HEAP_MAX, max);
		logEvent(MEM_NON_HEAP_USED, used);
		if (max > 0) logEvent(MEM_NON_HEAP_PERC, (double) used / max * 100);
		
		//Get threads and classes.
		logEvent(THREAD_COUNT, threadBean.getThreadCount());
		logEvent(THREAD_PEAK_COUNT, threadBean.getPeakThreadCount());
		logEvent(CLASS_COUNT, classBean.getLoadedClassCount());
	}

}
