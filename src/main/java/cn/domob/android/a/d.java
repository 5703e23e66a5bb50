/*
 * Holds a volatile stop flag that a() raises for other threads to see.
 */
package cn.domob.android.a;

// 任务的下载
final class d
{
    // 下载已停止
    private volatile boolean b;

    // 停止下载
    final void a()
    {
        b = true;
    }
}
