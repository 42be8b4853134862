/*
 * Handles the version-update notify broadcast. For a nonzero notification id it clears that
 * download session and cancels the notification. When the download is finished and a file path is
 * given, it also opens the package installer on the file.
 */
package com.zentavo.mobile.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zentavo.mobile.log.SGLog;

import java.io.File;

public class SGVersionUpdateNotify extends BroadcastReceiver
{
	public static final String NOTIFY_ACTION = "android.intent.sg.sns.commplatform.versionupdate.notify";
	

	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		mContext = context.getApplicationContext();

		if (intent.getAction().equals(NOTIFY_ACTION))
		{
			NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

			SGLog.i("WdVersionUpdateNotify receive");

			int notifyId = 0;
			int sessionId = 0;
			boolean isDownloadFinished = false;
			String appFilePath = null;

			try
			{
				notifyId = intent.getIntExtra("nd2snsNotifyId", 0);
				sessionId = intent.getIntExtra("nd2snsSessionid", 0);
				isDownloadFinished = intent.getBooleanExtra("nd2downfinishFlag", false);
				appFilePath = intent.getStringExtra("nd2appFilePath");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			SGLog.i(notifyId + "|" + sessionId + "|" + isDownloadFinished + "|" + appFilePath);

			// An id of 0 means the extra was missing or could not be read, so nothing is done.
			if (notifyId != 0)
			{
				SGCheckEnvironment.getInstance().clearUrlConnection(sessionId, null);

				notificationManager.cancel(notifyId);

				if (isDownloadFinished && appFilePath != null && !appFilePath.trim().equals(""))
				{
					Uri uri = Uri.fromFile(new File(appFilePath));
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					// Needed because startActivity is called on the application context from a
					// receiver, not from an activity.
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					installIntent.setDataAndType(uri, "application/vnd.android.package-archive");

					mContext.startActivity(installIntent);
				}

				SGVersionUpdateService.mMap.remove(notifyId);

				System.gc();
			}
		}
	}
}
