/*
 * Gson target for one task entry; every value, including num and gold, stays a string for callers
 * to parse.
 */
package net.renlerix.ddb.bean;

/**
 * 知客任务配置（vars 表 zhike_url2 中的 JSON 列表）
 */
public class ZhiKe {
    private String rewardType;
    private String title;
    private String rewardTitle; // 金币明细中的标题
    private String desc;
    private String num;
    private String gold;
    private String url;

    public String getRewardType() {
        return rewardType;
    }

    public String getTitle() {
        return title;
    }

    public String getRewardTitle() {
        return rewardTitle;
    }

    public String getDesc() {
        return desc;
    }

    public String getNum() {
        return num;
    }

    public String getGold() {
        return gold;
    }

    public String getUrl() {
        return url;
    }
}
