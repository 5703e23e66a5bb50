/*
 * Turns a download task's notification into a failure notice. It stops the task through its c,
 * then reposts a notification under that same ID with an error icon, the task title plus "download
 * failed", and auto-cancel.
 */
package cn.domob.android.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

final class e
{
    c a;

    public final void a()
    {
        a.a();

        PendingIntent contentIntent = PendingIntent.getActivity(
                c.b, a.e,
                new Intent(), PendingIntent.FLAG_UPDATE_CURRENT );

        a.c.icon = android.R.drawable.stat_notify_error;
        a.c.tickerText = a.h + "下载失败";

        a.c.setLatestEventInfo( c.b,
                a.h + "下载失败", "", contentIntent );

        a.c.flags = Notification.FLAG_AUTO_CANCEL;

        // Reuses the ID that a.a() just cancelled, so the failure notice takes that task's place.
        a.d.notify( a.e, a.c );
    }
}
