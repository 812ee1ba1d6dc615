/*
 * Tests PullToRefreshBase through TextPtr, a subclass whose readiness at each end comes from two
 * plain flags, so the test decides when a drag belongs to the pull. Drags go through TestEnv.drag
 * from one y to another, and settle runs 500 ms of looper time so scroll animations finish before
 * the scroll position is read. The calls list records which end's listener fired and in what
 * order, across pulls from the top, from the bottom, a refresh started from code and a disabled
 * mode.
 */
package com.library.dh.widget.ptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.TestEnv;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshBaseTest {

	/**
	 * Mode.BOTH allows pulls at both ends; each pull only starts when the matching flag is true.
	 */
	static class TextPtr extends PullToRefreshBase<TextView> {
		boolean atTop, atBottom;

		TextPtr(Context context) {
			super(context, Mode.BOTH, AnimationStyle.FLIP);
		}

		@Override
		protected TextView createRefreshableView(Context context, AttributeSet attrs) {
			return new TextView(context);
		}

		@Override
		protected boolean isReadyForPullStart() {
			return atTop;
		}

		@Override
		protected boolean isReadyForPullEnd() {
			return atBottom;
		}
	}

	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void pullFromEachEndCallsItsListenerUntilComplete() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final TextPtr ptr = new TextPtr(activity);
		final List<String> calls = new ArrayList<String>();
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<TextView>() {
			public void onPullDownToRefresh(PullToRefreshBase<TextView> v) { calls.add("down"); }
			public void onPullUpToRefresh(PullToRefreshBase<TextView> v) { calls.add("up"); }
		});
		activity.setContentView(ptr, new ViewGroup.LayoutParams(320, 460));
		shadowOf(Looper.getMainLooper()).idle();
		// The refreshable view fills the full 460 px height given to the widget.
		assertEquals(460, ptr.getRefreshableView().getHeight());

		// not at the top: the pull is the content's
		TestEnv.drag(ptr, 50, 400);
		assertFalse(ptr.isRefreshing());
		// at the top: a short pull springs back, a long one refreshes and shows the header
		ptr.atTop = true;
		// A 40 px pull is too short: it springs back to scroll 0 and no listener runs.
		TestEnv.drag(ptr, 50, 90);
		settle();
		assertEquals(0, ptr.getScrollY());
		assertEquals("[]", calls.toString());
		TestEnv.drag(ptr, 50, 400);
		settle();
		assertTrue(ptr.isRefreshing());
		// A negative scroll means the header is showing above the content during the refresh.
		assertTrue(ptr.getScrollY() < 0);
		assertEquals("[down]", calls.toString());
		// no second refresh while one runs
		TestEnv.drag(ptr, 50, 400);
		assertEquals("[down]", calls.toString());
		ptr.onRefreshComplete();
		settle();
		assertFalse(ptr.isRefreshing());
		assertEquals(0, ptr.getScrollY());

		// at the bottom: pulled up, the footer refreshes
		ptr.atTop = false;
		ptr.atBottom = true;
		// A pull upwards from 400 to 50 at the bottom reveals the footer, so scroll is positive,
		// and calls the pull-up listener.
		TestEnv.drag(ptr, 400, 50);
		settle();
		assertTrue(ptr.getScrollY() > 0);
		assertEquals("[down, up]", calls.toString());
		ptr.onRefreshComplete();

		// from code, and not at all when disabled
		ptr.setRefreshing();
		assertEquals("[down, up, down]", calls.toString());
		ptr.onRefreshComplete();
		ptr.setMode(PullToRefreshBase.Mode.DISABLED);
		TestEnv.drag(ptr, 400, 50);
		// With the mode DISABLED the pull calls nothing: the count stays 3.
		assertEquals(3, calls.size());
	}
}
