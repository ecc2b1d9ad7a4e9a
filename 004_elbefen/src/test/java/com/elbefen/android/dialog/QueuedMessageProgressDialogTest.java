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

	@Test
	public void messagesShowInTurnAndAnInfiniteOneWaitsForDismissal() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		QueuedMessageProgressDialog dialog = new QueuedMessageProgressDialog(activity, 4, 4);

		dialog.queueMessage("connecting", 1000);
		dialog.queueInfiniteMessage("waiting for device");
		dialog.queueMessage("ready");
		assertTrue(dialog.isShowing());
		assertEquals("connecting", shadowOf(dialog).getMessage().toString());

		ShadowSystemClock.advanceBy(Duration.ofMillis(900));
		dialog.process();
		assertEquals("connecting", shadowOf(dialog).getMessage().toString());

		ShadowSystemClock.advanceBy(Duration.ofMillis(200));
		dialog.process();
		assertEquals("waiting for device", shadowOf(dialog).getMessage().toString());

		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		dialog.process();
		assertEquals("waiting for device", shadowOf(dialog).getMessage().toString());

		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		dialog.dismissCurrentMessage();
		assertEquals("ready", shadowOf(dialog).getMessage().toString());

		ShadowSystemClock.advanceBy(Duration.ofMillis(501));
		dialog.process();
		assertFalse(dialog.isShowing());
	}
}
