/*
 * Tracks reference counts for an owner object, split by calling class, but only when
 * AppDebug.mDebuggable is true at construction. addRef and releaseRef capture the caller's stack,
 * key it by the class name in the first kept frame, move that class's counter up or down and store
 * the stack in an add or a release log. hasLeaks and dumpLeaks then look for classes whose counter
 * is not zero, and dispose empties every log and the map.
 */
package com.garnebex.djcore.util;

import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcore.data.AppDebug;

public class RefCountTracker {
	private final static Logger logger = LoggerFactory.getLogger(RefCountTracker.class);
	/**
	 * Largest number of frames kept per call, above the three that are skipped; shared by all
	 * trackers.
	 */
	private static int gStackLevel = 5;
	protected Object mTraceObject = null;
	/**
	 * Fixed at construction, so changing AppDebug.mDebuggable later does not switch tracing on or
	 * off for this tracker.
	 */
	protected boolean mEnableTrace = false;
	/**
	 * Keyed by class name; the concurrent skip list lets addRef and releaseRef run from several
	 * threads without a lock on the map.
	 */
	protected ConcurrentSkipListMap<String, RefCountEntry> mRefItems = new ConcurrentSkipListMap<String, RefCountEntry>();
	
	public RefCountTracker(Object who)
	{
		mTraceObject = who;
		mEnableTrace = AppDebug.mDebuggable;
	}
	
	
	/**
	 * Returns up to gStackLevel frames above the public caller. The first three frames are
	 * skipped, which leaves stackTrace[0] as the class that called the owner's method that called
	 * addRef or releaseRef (every owner calls them from its own wrapper methods). With 6 frames
	 * and a level of 5, only 3 are kept.
	 */
	protected StackTraceElement[] captureCallerStack()
	{
		Exception ex = new Exception();
		StackTraceElement[] stackTraceElements = ex.getStackTrace(); 
		
		int nLevel = gStackLevel;
		if (stackTraceElements.length < 3 + nLevel) {
			nLevel -= (3 + nLevel - stackTraceElements.length);
		}
		
		StackTraceElement[] stackTrace = new StackTraceElement[nLevel];
		for (int i=0;i<nLevel;i++)
		{
			stackTrace[i] = stackTraceElements[i+3];
		}
		
		return stackTrace;
	}
	
	public void addRef() {
		if (!mEnableTrace) {
			return;
		}
		
		StackTraceElement[] stackTrace = captureCallerStack();
		
		getOrAddEntry(stackTrace[0].getClassName()).addTrace(stackTrace);
	}
	
	public void releaseRef()
	{
		if (!mEnableTrace) {
			return;
		}

		StackTraceElement[] stackTrace = captureCallerStack();
		
		
		// Releases are counted under the class that releases, so adds and releases must come from
		// the same class to balance: an addRef from A and a releaseRef from B leave A at 1 and B
		// at -1, and both are reported.
		getOrAddEntry(stackTrace[0].getClassName()).removeTrace(stackTrace);
	}

	/**
	 * The entry of a class, added if there is none; when two threads add at once, both get the
	 * entry that was put first.
	 */
	private RefCountEntry getOrAddEntry(String className) {
		RefCountEntry entry = mRefItems.get(className);
		if (entry == null) {
			entry = new RefCountEntry();
			entry.mClassName = className;
			RefCountEntry existing = mRefItems.putIfAbsent(className, entry);
			if (existing != null) {
				entry = existing;
			}
		}
		return entry;
	}
	
	public void dumpLeaks() {
		if (mRefItems.size() <= 0) {
			return;
		}
		
		Collection<RefCountEntry> items = mRefItems.values();
		for (RefCountEntry entry: items) {
			// Negative counts, from more releases than adds, are dumped as well.
			if (entry.mRefCount.get() != 0) {
				entry.dump(mTraceObject);
			}
		}
	}
	
	public boolean hasLeaks() {
		if (mRefItems.size() <= 0) {
			return false;
		}
		
		Collection<RefCountEntry> items = mRefItems.values();
		for (RefCountEntry entry: items) {
			if (entry.mRefCount.get() != 0) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Once the map is cleared, a later addRef starts a new entry.
	 */
	public void dispose()
	{
		if (mRefItems.size() <= 0) {
			return;
		}
		
		Collection<RefCountEntry> items = mRefItems.values();
		for (RefCountEntry entry: items) {
			entry.clearTraces();
		}
		mRefItems.clear();
		
		mTraceObject = null;
	}
	
	private static class RefCountEntry {
		/**
		 * Atomic because entries are reached from several threads; the two logs guard themselves
		 * with their own monitors.
		 */
		public AtomicInteger mRefCount = new AtomicInteger(0);
		public String mClassName = "";
		public StackTraceLog mAddRefItem = new StackTraceLog();
		public StackTraceLog mReleaseRefItem = new StackTraceLog();
		
		public void clearTraces() {
			mAddRefItem.clearAll();
			mReleaseRefItem.clearAll();
			
			mAddRefItem = null;
			mReleaseRefItem = null;
		}
		
		public int addTrace(StackTraceElement[] stack) {
			 mAddRefItem.add2(stack);
			 return mRefCount.incrementAndGet();
		}
		
		public int removeTrace(StackTraceElement[] stack)
		{
			mReleaseRefItem.add2(stack);
			return mRefCount.decrementAndGet();			
		}
		
		public void dump(Object who)
		{
			// Each call adds one stack to one log and moves the counter by one, so the add size
			// minus the del size equals the counter.
			logger.error("{} {} : add({})/del({})", who, mClassName, mAddRefItem.size(),  mReleaseRefItem.size());
			logger.error("dump add stack trace");
			mAddRefItem.printAll();
			logger.error("dump del stack trace");
			mReleaseRefItem.printAll();
		}
	}
	
	private static class StackTraceLog
	{
		public LinkedList<StackTraceElement[]> mStackTraceElements = new LinkedList<StackTraceElement[]>();
		public synchronized void clearAll() {
			// Frames and list slots are nulled before the list is cleared, dropping the references
			// to the captured stacks.
			for (int i=0; i<mStackTraceElements.size(); i++) {
				StackTraceElement[] item = mStackTraceElements.get(i);
				if (item != null) {
					for (int k=0; k<item.length; k++) {
						item[k] = null;
					}
					mStackTraceElements.set(i, null);
				}
			}
			mStackTraceElements.clear();
		}
		
		public synchronized int size() {
			return mStackTraceElements.size();
		}
		
		public synchronized void add2(StackTraceElement[] stack) {
			mStackTraceElements.add(stack);
		}
		
		protected synchronized void printAll()
		{
			// One exception is reused with its stack replaced for each entry, so each printout
			// shows one recorded call; printStackTrace writes to standard error, not to the
			// logger.
			Exception ex = new Exception();
			for (StackTraceElement[] stack: mStackTraceElements)
			{
				ex.setStackTrace(stack);
				ex.printStackTrace();
			}
		}
	}
}
