/*
 * Takes threads from the default factory but marks them daemon, so queued uploads never keep the
 * JVM running.
 */
package com.dortano.iotsdk;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class DaemonThreadFactory implements ThreadFactory {
    public final Thread newThread(Runnable r) {
        Thread th = Executors.defaultThreadFactory().newThread(r);
        th.setDaemon(true);
        return th;
    }
}
