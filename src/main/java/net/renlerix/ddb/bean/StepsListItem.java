/*
 * One step record holding a step count and a date string exactly as given.
 */
package net.renlerix.ddb.bean;

/**
 * 步数记录一行（steps.html 显示）
 */
public class StepsListItem {
    private String steps;
    private String rq;

    public StepsListItem(String steps, String rq) {
        this.steps = steps;
        this.rq = rq;
    }
}
