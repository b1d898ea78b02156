/*
 * Hands out notification ids from one shared static counter, starting at 1.
 */
package net.brasatia.touchone.touchonemessaging.SupportClasses;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Use this to generate unique notification ids.
 */
public class NotificationIdGenerator {

    private static AtomicInteger counter = new AtomicInteger(0);

    public static int getID() {
        int curC = counter.incrementAndGet();
        // Counting restarts at 1 once Integer.MAX_VALUE is reached, so that value is never
        // returned and ids stay positive.
        if (curC == Integer.MAX_VALUE) {
            counter = new AtomicInteger(0);
            curC = counter.incrementAndGet();
        }
        return curC;
    }
}
