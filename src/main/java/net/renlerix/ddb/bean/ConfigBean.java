/*
 * Gson target for the config response's data object. getAppConfig fills it, and
 * BaseActivity.onCreate rebuilds it from the saved JSON. The fields are set only by Gson and
 * exposed through getters, so a key missing from the JSON leaves its field null, or false for the
 * boolean.
 */
package net.renlerix.ddb.bean;

import java.util.List;

/**
 * 后台配置，config 接口返回（同时存于 MMKV myConfig）
 */
public class ConfigBean {
    /**
     * Read by index, and GoldVideoActivity takes the fifth entry, so the order in the JSON
     * matters.
     */
    private List<AdBean> ad;
    private OtherBean other;
    private ChannelBean channel;
    private UpdateBean update;
    /**
     * getAppConfig also saves this list separately in MMKV.
     */
    private List<String> scratchPercent;

    public List<AdBean> getAd() {
        return ad;
    }

    public OtherBean getOther() {
        return other;
    }

    public ChannelBean getChannel() {
        return channel;
    }

    public UpdateBean getUpdate() {
        return update;
    }

    public List<String> getScratchPercent() {
        return scratchPercent;
    }

    // 广告位
    public static class AdBean {
        private String platform;
        private String code;
        private String json1;
        /**
         * Comma-separated type,code pairs, split by callers and read through getAdCode and
         * getAdCodeWithNum.
         */
        private String json2;
        /**
         * A percentage string that getAdStatus parses as an int.
         */
        private String append1;

        public String getPlatform() {
            return platform;
        }

        public String getCode() {
            return code;
        }

        public String getJson1() {
            return json1;
        }

        public String getJson2() {
            return json2;
        }

        public String getAppend1() {
            return append1;
        }
    }

    public static class OtherBean {
        private String scratchRed;
        private String earnRed;
        private String sm;
        private String popDistance1;
        private String popDistance2;

        public String getScratchRed() {
            return scratchRed;
        }

        public String getEarnRed() {
            return earnRed;
        }

        public String getSm() {
            return sm;
        }

        public String getPopDistance1() {
            return popDistance1;
        }

        public String getPopDistance2() {
            return popDistance2;
        }
    }

    // 渠道开关（开屏广告）
    public static class ChannelBean {
        private String db_status;
        private String p1;

        public String getDb_status() {
            return db_status;
        }

        public String getP1() {
            return p1;
        }
    }

    public static class UpdateBean {
        private String version;
        private String url;
        /**
         * Primitive, so it reads false when the key is absent.
         */
        private boolean apk_exists;
        private String app_update_desc;

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }

        public boolean isApk_exists() {
            return apk_exists;
        }

        public String getApp_update_desc() {
            return app_update_desc;
        }
    }
}
