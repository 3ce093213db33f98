/*
 * Result callback for a broadcast: onSuccess receives an int uid, and onFail receives a message.
 */
package net.renlerix.ddb.utils;

/**
 * 监听广播结果接口类
 */

public interface BroadListener {
   public void onSuccess(int uid);
   public void onFail(String msg);
}
