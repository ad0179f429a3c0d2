package com.talravik.wingman.targeting;

/**
 * One user action, queued by WingmanTargeting and sent, by its name, with the next dispatch.
 */
public class Action {

    private final String name;

    public Action(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
