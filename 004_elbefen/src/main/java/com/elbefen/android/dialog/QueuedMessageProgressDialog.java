/*
 * Progress dialog that shows a queue of messages one at a time, each for a set duration or until
 * it is dismissed. Queuing onto an empty queue shows the dialog with that message. After that, the
 * owner must keep calling process, which drops the head once it has outlived its duration and
 * shows the next one, closing the dialog when the queue is empty. The head of the queue is the
 * message on screen.
 */
package com.elbefen.android.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.Vector;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class QueuedMessageProgressDialog extends ProgressDialog {
	private static boolean D = false;
	private static String TAG = QueuedMessageProgressDialog.class.getSimpleName();

	private static int DEFAULT_MESSAGE_DURATION_MS = 500;
	/**
	 * Marks a message that process never times out; only dismissCurrentMessage or dismiss removes
	 * it.
	 */
	public static int MESSAGE_DURATION_INFINITE = -1;
	
	class Message {
		String mMessage;
		int mDurationMs;
		/**
		 * Stays 0 until the message reaches the head and is shown; its age is measured from this
		 * time.
		 */
		long mDisplayedOnTimeStamp;

		Message(String message, int durationMs) {
			mMessage = message; mDurationMs = durationMs; mDisplayedOnTimeStamp = 0;
		}

		
		public long getAgeOfMessage() {
			return SystemClock.elapsedRealtime() - mDisplayedOnTimeStamp;
	    }

		public void expire() {
			mDurationMs = 0;
		}
		
		/**
		 * The test is strictly greater: a 500 ms message shown at 1000 ms expires from 1501 ms on,
		 * and a duration of 0 expires after any elapsed millisecond.
		 */
		public boolean expired() {
			if (getAgeOfMessage() > mDurationMs)
				return true;
			return false;
		}
		
		public String toString() {
			return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
		}
		
	}

	private Vector<Message> mMessageQueue;

	public QueuedMessageProgressDialog(Context context, int capacity, int capacityIncrement) {
		super(context);
		mMessageQueue = new Vector<Message>(capacity, capacityIncrement);
	}

	
	public void queueMessage(String newMessage, int messageDuration) {
		if (D) Log.i(TAG, "queueMessage( message='"+newMessage+"', duration="+messageDuration);
		mMessageQueue.add(new Message(newMessage, messageDuration));
		// Only the first message of an empty queue is shown here; later ones wait for process to
		// promote them.
		if (mMessageQueue.size() == 1) {
			setMessage(newMessage);
			mMessageQueue.get(0).mDisplayedOnTimeStamp = SystemClock.elapsedRealtime();
			show();			
		}
	}

	protected void removeFirstItem() {
		if (D) Log.i(TAG, "removeFirstItem()");
		mMessageQueue.remove(0);
		// Each removal leaves the dialog cancelable and hides and disables its negative button, if
		// one exists.
		setCancelable(true);
		Button button = getButton(DialogInterface.BUTTON_NEGATIVE);
		if (button != null) {
			button.setVisibility(View.INVISIBLE);
			button.setEnabled(false);
		}
	}


	public void queueMessage(String newMessage) {
		queueMessage(newMessage, DEFAULT_MESSAGE_DURATION_MS);
	}

	
	public void queueInfiniteMessage(String newMessage) {
		queueMessage(newMessage, MESSAGE_DURATION_INFINITE);
	}
	
	
	@Override
	public void dismiss() {
		// The queue is emptied first, so a later process call finds nothing to show.
		while(!mMessageQueue.isEmpty()) {
			removeFirstItem();
		}
		super.dismiss();
	}

	
	public void dismissCurrentMessage() {
		if (!mMessageQueue.isEmpty()) {
			if (D) Log.i(TAG, "dismissCurrentMessage()");
			// Setting the duration to 0 also clears the infinite marker, so the following process
			// call removes the message.
			mMessageQueue.get(0).expire();
			process();
		}
	}
	
	
	public void process() {
		if (mMessageQueue.isEmpty())
			return;
		if (MESSAGE_DURATION_INFINITE == mMessageQueue.get(0).mDurationMs)
			return;
		// Taken before the removal, so the next message's display time starts at this check.
		long now = SystemClock.elapsedRealtime();
		if (mMessageQueue.get(0).expired()) {
			removeFirstItem();
			if (!mMessageQueue.isEmpty()) {
				setMessage(mMessageQueue.get(0).mMessage);
				mMessageQueue.get(0).mDisplayedOnTimeStamp = now;
			} else {
				// Calls the parent dismiss directly, because the overriding dismiss would only
				// loop over an already empty queue.
				super.dismiss();
			}
		}
	}

}
