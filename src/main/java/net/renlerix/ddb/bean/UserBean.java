/*
 * Gson target for user data, which setUser caches in MyApp and posts on EventBus.
 */
package net.renlerix.ddb.bean;

import java.util.Map;

/**
 * 用户信息，后台 user/login 接口返回
 */
public class UserBean {
    private String id;
    private String nickname;
    private String avatar;
    /**
     * Kept as a decimal string; updateUserGold parses it as a long, adds the change and stores the
     * sum back as text.
     */
    private String gold;
    /**
     * Primitive, so it is 0 when the key is missing.
     */
    private int popStyle;
    private Map<String, String> vars; // 后台保存的用户变量，写入本地 vars 表

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public int getPopStyle() {
        return popStyle;
    }

    public Map<String, String> getVars() {
        return vars;
    }
}
