/*
 * Serializable holder for one small card image: its URL plus flags for whether it is a coin image
 * and whether it animates.
 */
package net.renlerix.ddb.bean;

import java.io.Serializable;

public class CardItemImageBean implements Serializable {
    private String imageUrl;
    private boolean isCoin;
    private boolean isNeedAnim;//此金币图是否需要播放动画


    public boolean isNeedAnim() {
        return isNeedAnim;
    }

    public void setNeedAnim(boolean needAnim) {
        isNeedAnim = needAnim;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isCoin() {
        return isCoin;
    }

    public void setCoin(boolean coin) {
        isCoin = coin;
    }
}
