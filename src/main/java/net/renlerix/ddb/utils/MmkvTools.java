/*
 * Returns MMKV's default instance, the shared key-value store that callers read and write.
 */
package net.renlerix.ddb.utils;

import com.tencent.mmkv.MMKV;

public class MmkvTools {

    public static MMKV getInstance() {
        return MMKV.defaultMMKV();
    }
}
