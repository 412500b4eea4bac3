package com.velvato.game.push;

public class KJPushConfig {
    // least time between two pulls from the server
    public static final long PULL_INTERVAL = 10 * 60 * 1000L;

    public static final String ACTION_PULL_DATA = "com.velvato.game.push.PULL_DATA";
}
