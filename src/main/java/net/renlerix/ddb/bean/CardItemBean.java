/*
 * Serializable data holder for one card, with snake_case getters and setters over its fields. In
 * the card list, cover_gold is shown as the row's coin amount, and big_img supplies the file name
 * of the bundled row image; small_img holds the card's smaller images.
 */
package net.renlerix.ddb.bean;

import java.io.Serializable;
import java.util.List;

public class CardItemBean implements Serializable {

    private int index;
    private int play_video;
    private int multiple_gold;
    private int num;
    private int cover_gold;
    private int gold;
    /**
     * Only the part after the last slash is used by the list adapter, with jpg renamed to webp.
     */
    private String big_img;
    private List<CardItemImageBean> small_img;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPlay_video() {
        return play_video;
    }

    public void setPlay_video(int play_video) {
        this.play_video = play_video;
    }

    public int getMultiple_gold() {
        return multiple_gold;
    }

    public void setMultiple_gold(int multiple_gold) {
        this.multiple_gold = multiple_gold;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getCover_gold() {
        return cover_gold;
    }

    public void setCover_gold(int cover_gold) {
        this.cover_gold = cover_gold;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public String getBig_img() {
        return big_img;
    }

    public void setBig_img(String big_img) {
        this.big_img = big_img;
    }

    public List<CardItemImageBean> getSmall_img() {
        return small_img;
    }

    public void setSmall_img(List<CardItemImageBean> small_img) {
        this.small_img = small_img;
    }
}
