/*
 * Process-wide singleton that broadcasts a uid to registered listeners. setVar iterates over a
 * copy, so listeners may remove themselves while being notified; a listener added twice is called
 * twice.
 */
package net.renlerix.ddb.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户 uid 变化时通知所有监听者（登录、退出）
 */
public class Var {
    private static final Var instance = new Var();
    private final List<BroadListener> listeners = new ArrayList<>();

    public static Var getInstance() {
        return instance;
    }

    public void addBroadListener(BroadListener listener) {
        listeners.add(listener);
    }

    public void removeBroadListener(BroadListener listener) {
        listeners.remove(listener);
    }

    public void setVar(int uid) {
        for (BroadListener listener : new ArrayList<>(listeners)) {
            listener.onSuccess(uid);
        }
    }
}
