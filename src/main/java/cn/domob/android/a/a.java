/*
 * Holds one protected boolean flag, readable by classes in this package.
 */
package cn.domob.android.a;

public final class a
{
    protected boolean a;
}
