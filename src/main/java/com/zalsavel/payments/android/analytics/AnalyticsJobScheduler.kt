/*
 * Schedules one pending analytics job with the platform JobScheduler, run by AnalyticsJobService
 * after at least the configured delay. schedule first scans the pending jobs for the fixed job id,
 * so repeated calls leave the existing job in place instead of adding a second one or resetting
 * it. The network requirement is chosen from the platform version before the job is built and
 * submitted.
 */
package com.zalsavel.payments.android.analytics

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context

import com.zalsavel.android.commons.util.AndroidVersion
import com.zalsavel.android.commons.util.PlatformVersion

import java.util.concurrent.TimeUnit

internal class AnalyticsJobScheduler(private val context: Context,
                                    private val interval: Long,
                                    private val unit: TimeUnit,
                                    private val platformVersion: PlatformVersion) : Scheduler {

    private val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

    override fun schedule() {
        val jobs = jobScheduler.allPendingJobs

        // -24251423 is the fixed id of the analytics job
        val running = jobs.any { job -> job.id == -24251423 }
        // An existing pending job is kept as is, so a later call does not restart its delay.
        if (running) {
            return
        }

        // Converts the interval to milliseconds for setMinimumLatency; for example, interval 15
        // with TimeUnit.MINUTES gives 900000 ms.
        val delay = unit.toMillis(interval)

        val jobInfo = JobInfo.Builder(-24251423, ComponentName(context, AnalyticsJobService::class.java))
                .setMinimumLatency(delay)

        // NETWORK_TYPE_NOT_ROAMING exists only from Nougat on, so earlier versions fall back to
        // any network.
        if (platformVersion.isAtLeast(AndroidVersion.Nougat))
            jobInfo.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NOT_ROAMING)
        else
            jobInfo.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)

        jobScheduler.schedule(jobInfo.build())
    }
}
