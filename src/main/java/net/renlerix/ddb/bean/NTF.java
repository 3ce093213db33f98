package net.renlerix.ddb.bean;

/**
 * 通知栏配置，后台 ntf 接口返回
 */
public class NTF {
    /**
     * Filled by Gson in getBaseNtf; the class has no accessors.
     */
    private String title;
    private String content;
}
