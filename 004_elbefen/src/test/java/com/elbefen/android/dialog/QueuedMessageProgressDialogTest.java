/*
 * Checks the queued progress dialog under Robolectric's clock. Messages queued with a time are
 * shown in turn as the shadow clock moves on and process() is called. An infinite message stays
 * until dismissCurrentMessage() is called. The dialog closes once the queue has run out.
 */
package com.elbefen.android.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QueuedMessageProgressDialogTest {

	private QueuedMessageProgressDialog dialog;

	/** moves the clock on, lets the dialog process its queue and returns the message shown */
	private String after(Duration time) {
		// The clock is moved first, so process() sees the new time when it decides whether the
		// current message has run its course.
		ShadowSystemClock.advanceBy(time);
		dialog.process();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void messagesShowInTurnAndAnInfiniteOneWaitsForDismissal() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		dialog = new QueuedMessageProgressDialog(activity, 4, 4);

		dialog.queueMessage("connecting", 1000);
		dialog.queueInfiniteMessage("waiting for device");
		dialog.queueMessage("ready");
		// Queuing the first message shows the dialog with it at once, before any process() call.
		assertTrue(dialog.isShowing());
		assertEquals("connecting", shadowOf(dialog).getMessage().toString());

		assertEquals("connecting", after(Duration.ofMillis(900)));
		// 900 ms plus 200 ms makes 1100 ms, which is past the 1000 ms of the first message, so the
		// next message in the queue is shown.
		assertEquals("waiting for device", after(Duration.ofMillis(200)));
		// An hour later the infinite message still shows, because it has no time after which
		// process() would drop it.
		assertEquals("waiting for device", after(Duration.ofHours(1)));

		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		dialog.dismissCurrentMessage();
		assertEquals("ready", shadowOf(dialog).getMessage().toString());

		// The test expects "ready", which was queued with no time of its own, to be gone and the
		// dialog closed once 501 ms have passed.
		after(Duration.ofMillis(501));
		assertFalse(dialog.isShowing());
	}
}
