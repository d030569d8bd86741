/*
 * Fans each SDK event out to the listeners registered per Context, keyed by the Context's toString
 * value, so one Context holds at most one listener. All methods synchronize on the single shared
 * wrapper, so registration and dispatch do not interleave across threads.
 */
package com.ct108.tcysdk;

import android.content.Context;

import com.ct108.tcysdk.tools.LogTcy;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

//有的游戏可能在不同的Context上注册接收消息的类，使用Wrapper来遍历所有注册过的类，把回调给这些类都发一遍
public class TcysdkListenerWrapper
{
    private static TcysdkListenerWrapper wrapper = null;
    /**
     * Adding again for the same context string replaces the earlier listener.
     */
    HashMap<String, TcysdkListener> map = null;
    private TcysdkListenerWrapper()
    {
        map = new HashMap<String, TcysdkListener>();
    }
    
    public synchronized static TcysdkListenerWrapper getInstance()
    {
        if(wrapper == null)
            wrapper = new TcysdkListenerWrapper();
        return wrapper;
    }
    
    public synchronized void addListener(Context c, TcysdkListener listener)
    {
        // A null context or listener is ignored silently, which is what happens when Tcysdk.login
        // runs before any onResume.
        if(c == null || listener == null)
            return;
        map.put(c.toString(), listener);
    }
    
    public synchronized void removeListener(Context c)
    {
        if(c == null)
            return;
        String key = c.toString();
        if(map.containsKey(key))
        {
            map.remove(key);
        }
    }
    
    /**
     * Calls every listener with identical arguments in HashMap order, which is unspecified.
     * Listeners should not add or remove listeners from inside onCallback, since the map is being
     * iterated under the lock held on the calling thread.
     */
    public synchronized void onCallback(int code, String message, Hashtable<String, Object> data)
    {
        LogTcy.LogD("onCallback code = " + code);
        if(map == null)
            return;
        Collection<TcysdkListener> col = map.values();
        Iterator<TcysdkListener> it = col.iterator();
        while(it.hasNext())
        {
            it.next().onCallback(code, message, data);
        }
    }
}
