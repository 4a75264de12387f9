/*
 * Sends a periodic heartbeat report for the current play session. startHeartbeat resets the
 * counter and beat type, opens a new random session id, replaces any running executor, and
 * schedules HeartbeatTask every 120 seconds. stopHeartbeat shuts the executor down and queues a
 * final quit beat. Each HeartbeatTask run reads sessionId, beatType and sendCount from the manager
 * that created it, posts the report, and on a success code queues FlushTask to send cached data.
 * These state fields are public and shared between the calling thread and the executor thread.
 */
package com.peldadex.sdk.adreport;

import android.util.Log;

import com.peldadex.sdk.adreport.data.bean.ReportBean;
import com.peldadex.sdk.adreport.data.bean.BeanFactory;
import com.peldadex.sdk.adreport.enu.HeartBeatType;
import com.xiaomi.mgp.sdk.utils.SdkUtils;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HeartbeatManager {
    public static HeartbeatManager instance;
    public int sendCount;
    public boolean running;
    public String sessionId;
    public HeartBeatType beatType = HeartBeatType.init;
    /**
     * Holds the executor together with the task it runs; start and stop swap the executor, but
     * every start reuses this one task.
     */
    public HeartbeatScheduler scheduler = new HeartbeatScheduler(new HeartbeatTask());


    public HeartbeatManager() {
    }

    public static HeartbeatManager getInstance() {
        if (instance == null) {
            synchronized (HeartbeatManager.class) {
                if (instance == null) {
                    instance = new HeartbeatManager();
                }
            }
        }
        return instance;
    }

    public void startHeartbeat() {
        if (scheduler != null) {
            running = true;
            beatType = HeartBeatType.init;
            sendCount = 0;
            sessionId = UUID.randomUUID().toString();
            HeartbeatScheduler scheduler = this.scheduler;
            ScheduledExecutorService oldExecutor = scheduler.executor;
            if (oldExecutor != null) {
                // Shutting the previous executor down first keeps a repeated start from leaving
                // two schedules beating at the same time.
                oldExecutor.shutdownNow();
                scheduler.executor = null;
            }
            ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, Executors.defaultThreadFactory());
            scheduler.executor = executor;
            // The first beat runs at once. With a fixed delay, each following beat starts 120
            // seconds after the previous run ends, so a slow request pushes later beats back.
            executor.scheduleWithFixedDelay(scheduler.task, 0, 120, TimeUnit.SECONDS);
            Log.i("FC_ADREPORT", "HeartbeatService start");
        }
    }

    public void stopHeartbeat() {
        HeartbeatScheduler scheduler = this.scheduler;
        if (scheduler != null) {
            ScheduledExecutorService executor = scheduler.executor;
            if (executor != null) {
                executor.shutdownNow();
                scheduler.executor = null;
            }
            running = false;
            beatType = HeartBeatType.quit;
            Log.i("FC_ADREPORT", "HeartbeatService stop");
            // After the schedule stops, one last beat of type quit is sent on the shared pool, for
            // a copy of the ending session, so a start before it runs cannot change what it sends
            // or count it in the new session.
            HeartbeatManager ended = new HeartbeatManager();
            ended.sessionId = sessionId;
            ended.sendCount = sendCount;
            ended.beatType = HeartBeatType.quit;
            SdkUtils.getThreadPool().submit(ended.new HeartbeatTask());
        }
    }

    public class FlushTask implements Runnable {

        @Override
        public void run() {
            try {
                AdReportDeviceInfo.reportCachedData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the scheduler thread, or on the shared pool for the quit beat, and reads and updates
     * the fields of whichever manager instance created it.
     */
    public class HeartbeatTask implements Runnable {
        @Override
        public void run() {
            try {
                Log.i("FC_ADREPORT", "HeartbeatService send request start");
                Log.i("FC_ADREPORT", "HeartbeatService isBackground 1:" + SdkUtils.isBackground());
                String userId = "" + ReportHelper.getInstance().getUserId();
                ReportBean beatBean = BeanFactory.createHeartbeatBean(userId, sessionId, beatType, 120, sendCount);
                // Only the first beat of a session carries type init; every later beat is play
                // until stopHeartbeat switches to quit.
                if (beatType == HeartBeatType.init) {
                    beatType = HeartBeatType.play;
                }
                HttpResponse httpResponse = AdReportDeviceInfo.sendBeanReport("https://report-api.example" + "/adapi/adsdk/heartbeat", beatBean);
                if (httpResponse != null && httpResponse.code == 1) {
                    // The first successful beat (count 0) does not mark the report state active;
                    // from the second beat on, any success does.
                    if (sendCount > 0) {
                        ReportState.setActive(true);
                    }
                    SdkUtils.getThreadPool().submit(new FlushTask());
                }
                Log.i("FC_ADREPORT", "HeartbeatService send request end");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The count rises even when the request fails or throws, so sendCount numbers
            // attempts: the third run sends 2.
            sendCount++;
        }
    }
}
