/*
 * Checks under Robolectric that a() on a c, given a notice id, file name, key and d, clears the
 * posted notice, removes the key from the shared map c.a and sets the d's stop flag. It then
 * checks that a following e.a() posts exactly one notice with the failure title and ticker, the
 * error icon and only the auto-cancel flag. Fields are set directly where visible and through
 * reflection where private.
 */
package cn.domob.android.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	@Test
	public void stoppedDownloadPostsTheFailureNotice() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notices = shadowOf(manager);
		c.b = context;
		c task = new c();
		task.d = manager;
		task.c = new Notification();
		task.e = 3;
		task.h = "fish.apk";
		set(task, "i", "http://localhost/fish.apk");
		d download = new d();
		set(task, "k", download);
		c.a.put("http://localhost/fish.apk", task);
		// A notice under id 3, matching task.e, is posted first so there is something to cancel; a
		// size of 0 afterwards proves it went.
		manager.notify(3, new Notification.Builder(context).setContentTitle("fish.apk").build());

		task.a();
		assertEquals(0, notices.size());
		assertFalse(c.a.containsKey("http://localhost/fish.apk"));
		// TRUE is exactly what d.a() leaves in the private b.
		assertEquals(Boolean.TRUE, get(download, "b"));

		// With no key set, the stop still cancels and the failure notice is still posted.
		set(task, "i", null);
		e failure = new e();
		failure.a = task;
		failure.a();

		assertEquals(1, notices.size());
		Notification notice = notices.getNotification(3);
		// Title and ticker both are the file name with a fixed suffix.
		assertEquals("fish.apk下载失败", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("fish.apk下载失败", notice.tickerText.toString());
		assertEquals(android.R.drawable.stat_notify_error, notice.icon);
		// assertEquals on flags fails if any flag besides FLAG_AUTO_CANCEL is set.
		assertEquals(Notification.FLAG_AUTO_CANCEL, notice.flags);
	}

	/**
	 * Looks only at fields the object's own class declares, not inherited ones.
	 */
	private static void set(Object owner, String name, Object value) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	private static Object get(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
