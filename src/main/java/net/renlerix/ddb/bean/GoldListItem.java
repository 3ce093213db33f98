/*
 * Holds one gold-detail row as four strings, set only by the constructor, with no getters.
 */
package net.renlerix.ddb.bean;

/**
 * 金币明细一行（goldList.html 显示）
 */
public class GoldListItem {
    private String rq;
    private String gold_title;
    private String gold;
    private String gold_type_zhui;

    public GoldListItem(String rq, String gold_title, String gold, String gold_type_zhui) {
        this.rq = rq;
        this.gold_title = gold_title;
        this.gold = gold;
        this.gold_type_zhui = gold_type_zhui;
    }
}
