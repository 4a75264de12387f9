/*
 * Plain holder pairing the heartbeat Runnable with its executor; the task is fixed when
 * constructed, and the executor field is swapped as scheduling starts and stops.
 */
package com.peldadex.sdk.adreport;

import java.util.concurrent.ScheduledExecutorService;

/**
 * The heartbeat task and the executor now running it (null while stopped).
 */
public class HeartbeatScheduler {
    public final Runnable task;
    public ScheduledExecutorService executor;

    public HeartbeatScheduler(Runnable task) {
        this.task = task;
    }
}
