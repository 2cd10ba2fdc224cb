/*
 * Keeps a process-wide list of open message boxes so they can all be closed at once. Each entry
 * wraps a MessageBox and installs a dismiss listener on its dialog that first forwards to an
 * optional caller listener, then drops the entry from the list and clears its references. Entries
 * are found by equals, so tracking the same box twice reuses one entry.
 */
package com.garnebex.djcoreview.widget.messagebox;

import android.content.DialogInterface;

import java.util.LinkedList;

public class DialogTracker
{
	/**
	 * New entries go to the front, so dismissAll dismisses the most recently tracked box first.
	 */
	private static LinkedList<TrackerEntry> gTrackerList = new LinkedList<TrackerEntry>();

	private static TrackerEntry getOrCreateTracker(MessageBox msgBox)
	{
		for (TrackerEntry entry : gTrackerList)
		{
			if (entry.mMessageBox.equals(msgBox))
			{
				return entry;
			}
		}

		TrackerEntry entry = new TrackerEntry(msgBox);
		gTrackerList.addFirst(entry);

		return entry;
	}

	public static void track(MessageBox msgBox)
	{
		TrackerEntry entry = getOrCreateTracker(msgBox);
		// Re-installs the wrapper with the listener the entry already holds, so showing a box
		// again keeps a listener set earlier.
		entry.attachListener(entry.mListener);
	}

	public static void trackWithListener(MessageBox msgBox, DialogInterface.OnDismissListener listener)
	{
		TrackerEntry entry = getOrCreateTracker(msgBox);
		entry.attachListener(listener);
	}

	public static void dismissAll()
	{
		if (gTrackerList.size() == 0)
			return;

		// copy a list because dismiss() will trigger an onDismiss() callback which will change list
		LinkedList<TrackerEntry> copySet = new LinkedList<TrackerEntry>(gTrackerList);

		// Iterating the copy means entries removed by each onDismiss callback do not disturb the
		// loop.
		for (TrackerEntry entry : copySet)
		{
			entry.dismiss();
		}
	}

	public static void remove(TrackerEntry entry)
	{
		gTrackerList.remove(entry);
	}

	private static class TrackerEntry
	{
		private MessageBox mMessageBox;
		private DialogInterface.OnDismissListener mListener;

		public TrackerEntry(MessageBox msgBox)
		{
			mMessageBox = msgBox;
		}

		public void attachListener(DialogInterface.OnDismissListener listener)
		{
			this.mListener = listener;

			// A dialog holds a single dismiss listener, so this wrapper replaces whatever listener
			// was set on it before.
			mMessageBox.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener()
			{

				@Override
				public void onDismiss(DialogInterface dialog)
				{
					if (mListener != null)
						mListener.onDismiss(dialog);

					remove(TrackerEntry.this);
					mMessageBox = null;
					mListener = null;
				}
			});
		}

		public void dismiss()
		{
			if (mMessageBox != null)
				mMessageBox.getDialog().dismiss();
		}
	}
}
