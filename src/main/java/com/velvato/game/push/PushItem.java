package com.velvato.game.push;

/**
 * A pulled message; time is in milliseconds. Sorts soonest first.
 */
public class PushItem implements Comparable<PushItem> {
    public long Id;
    public String title;
    public String content;
    public long time;

    @Override
    public int compareTo(PushItem other) {
        return Long.compare(time, other.time);
    }
}
