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
			NotificationManager tempNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

			SGLog.i("WdVersionUpdateNotify receive");

			int tempNotifyId = 0;
			int tempSessionId = 0;
			boolean tempIsDownloadFinished = false;
			String tempAppFilePath = null;

			try
			{
				tempNotifyId = intent.getIntExtra("nd2snsNotifyId", 0);
				tempSessionId = intent.getIntExtra("nd2snsSessionid", 0);
				tempIsDownloadFinished = intent.getBooleanExtra("nd2downfinishFlag", false);
				tempAppFilePath = intent.getStringExtra("nd2appFilePath");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			SGLog.i(tempNotifyId + "|" + tempSessionId + "|" + tempIsDownloadFinished + "|" + tempAppFilePath);

			if (tempNotifyId != 0)
			{
				SGCheckEnvironment.getInstance().clearUrlConnection(tempSessionId, null);

				tempNotificationManager.cancel(tempNotifyId);

				if (tempIsDownloadFinished && tempAppFilePath != null && !tempAppFilePath.trim().equals(""))
				{
					Uri tempUri = Uri.fromFile(new File(tempAppFilePath));
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					installIntent.setDataAndType(tempUri, "application/vnd.android.package-archive");

					mContext.startActivity(installIntent);
				}

				SGVersionUpdateService.mMap.remove(Integer.valueOf(tempNotifyId));

				System.gc();
			}
		}
	}
}
