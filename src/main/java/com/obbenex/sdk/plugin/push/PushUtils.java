/*
 * Schedules JobPushService as a periodic JobScheduler job that is kept across device reboots.
 */
package com.obbenex.sdk.plugin.push;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

public class PushUtils {
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void startPush(Context context, long periodTime) {
		if (context != null) {
			JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			ComponentName jobService = new ComponentName(context, JobPushService.class);
			// The job id is fixed at 1, so calling startPush again replaces the earlier job with
			// one using the new period instead of adding a second job.
			JobInfo.Builder builder = new JobInfo.Builder(1, jobService);
			builder.setPeriodic(periodTime);
			builder.setPersisted(true);
			scheduler.schedule(builder.build());
		}
	}
}
