/*
 * Runs at JVM shutdown and stops the shared worker pool from taking new tasks; shutdown does not
 * wait for running uploads.
 */
package com.dortano.iotsdk;

final class ExecutorShutdownHook extends Thread {
    @Override
    public final void run() {
        try {
            if (DataPacketParser.workerPool != null && !DataPacketParser.workerPool.isShutdown()) {
                DataPacketParser.workerPool.shutdown();
            }
        } catch (Exception ignored) {
        }
    }
}
