/*
 * Runs background dispatch under JobScheduler: each started job gets a DispatchJob that observes
 * the shared AnalyticsManager's state, forces a dispatch if its first notification is Ready, and
 * finishes at a later Ready. Stop requests and service destruction unregister the observers while
 * holding the job list's lock.
 */
package com.zalsavel.payments.android.analytics

import android.app.job.JobParameters
import android.app.job.JobService
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.util.Log

/**
 *
 * Optional Job Service which can be added to your `AndroidManifest.xml` file in order to dispatch events in background using  [android.app.job.JobScheduler]
 */
class AnalyticsJobService : JobService() {
  internal inner class DispatchJob(val jobParameters: JobParameters,
                                   private val manager: AnalyticsManager) {

    /**
     * True only until the first state notification, which separates the initial check from the
     * Ready that follows a dispatch.
     */
    private var pending = true

    private val stateObserver = object : StateObserver<AnalyticsManager.State> {
      override fun onNext(state: AnalyticsManager.State) {
        val ready = state is AnalyticsManager.State.Ready
        if (ready && pending) {
          //Forcing a dispatch to check if there are any pending event
          manager.startDispatching()
        }
        // Reads pending before it is cleared below, so the notification that triggered
        // startDispatching does not also finish the job.
        if (ready && !pending) {
          stop()
          // Passing true asks JobScheduler to reschedule this job.
          jobFinished(jobParameters, true)
        }
        pending = false
      }
    }

    fun start() {
      Log.analytics.d("Starting Job with jobId ${jobParameters.jobId}")
      manager.state.addObserver(stateObserver)
    }

    fun stop() {
      Log.analytics.d("Stopping Job with jobId ${jobParameters.jobId}")
      manager.state.removeObserver(stateObserver)
    }
  }

  private val jobs: MutableList<DispatchJob> = mutableListOf()

  override fun onStopJob(params: JobParameters): Boolean {
    synchronized(jobs) {
      val temporaryJobList: MutableList<DispatchJob> = mutableListOf()
      for (job in jobs) {
        if (job.jobParameters.jobId == params.jobId) {
          temporaryJobList += job
        }
      }
      for (job in temporaryJobList) {
        job.stop()
      }
      // Returning true asks JobScheduler to reschedule the stopped job.
      return true
    }
  }

  override fun onStartJob(params: JobParameters): Boolean {
    synchronized(jobs) {
      val job = DispatchJob(params, AnalyticsManager.getInstance(this))
      job.start()
      jobs += job
      // Returning true tells the system the work goes on asynchronously until jobFinished is
      // called.
      return true
    }
  }

  override fun onDestroy() {
    synchronized(jobs) {
      super.onDestroy()
      for (job in jobs) {
        job.stop()
      }
    }
  }
}
