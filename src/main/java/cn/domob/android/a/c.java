package cn.domob.android.a;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Hashtable;

public final class c
{
    // 上下文
    static Context b = null;

    // 通知管理器
    NotificationManager d;

    // 通知对象
    Notification c;

    // 通知ID
    int e;

    private static int f = 0;

    // 任务标题
    String h;

    private d k;

    public static Hashtable a = new Hashtable();

    private static Hashtable g = new Hashtable();

    Handler j;

    private String i;

    // 停止下载并取消通知
    public final void a()
    {
        if ( Log.isLoggable( "DomobSDK", Log.DEBUG ) )
        {
            Log.d( "DomobSDK", "stop download  cancel notify " + e );
        }

        // k may be unset, so it is only called when present.
        if (k != null) k.a();
        // Cancels the notification posted under id e.
        d.cancel( e );

        // Drops this task's entry, keyed by i, from the shared static table. Like k, i may be unset.
        if (i != null) a.remove( i );

    }

}
