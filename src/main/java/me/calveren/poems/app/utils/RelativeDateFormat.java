/*
 * Maps an epoch time to a Chinese "time ago" label by dividing its age in whole seconds into the
 * first bucket it fits.
 */
package me.calveren.poems.app.utils;

/**
 * Shows how long ago a moment was, in the buckets the comment list uses (CommentsAdapter's
 * formatTimeAgo): just now, seconds, minutes, hours, days, weeks, months.
 */
public class RelativeDateFormat {

    /**
     * time is epoch milliseconds. Ages up to 20 s, and times in the future, give "刚刚".
     * For example, 90 s ago gives "1分钟前" and 10 days ago gives "1周前".
     */
    public static String formatRelative(long time) {
        // Integer division drops the milliseconds and floors every unit: 40 days is 3,456,000 s,
        // which passes every test until the last and gives 1个月前, since a month here is 30 days.
        long timeAgo = (System.currentTimeMillis() - time) / 1000;
        if (timeAgo / 60 < 1)
            return timeAgo > 20 ? timeAgo + "秒前" : "刚刚";
        else if (timeAgo / 3600 < 1)
            return timeAgo / 60 + "分钟前";
        else if (timeAgo / 86400 < 1)
            return timeAgo / 3600 + "小时前";
        else if (timeAgo / 604800 < 1)
            return timeAgo / 86400 + "天前";
        else if (timeAgo / 2592000 < 1)
            return timeAgo / 604800 + "周前";
        else
            return timeAgo / 2592000 + "个月前";
    }
}
