/*
 * Turns a push message into a system notification. onMessage parses the JSON and, for type 1 only,
 * copies its content into a PushPageInfo; the send number becomes both the notification id and the
 * PendingIntent request code. If an icon URL is present, the icon is fetched through the
 * controller's image fetcher and the notification is posted from the callback, with or without a
 * bitmap; otherwise it is posted at once. Tapping it opens the media activity with a fragment
 * class and arguments chosen by page type.
 */
package com.zaltatro.game.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.volley.VolleyError;
import com.zaltatro.common.volley.toolbox.ImageLoader.ImageContainer;
import com.zaltatro.common.volley.toolbox.ImageLoader.ImageListener;
import com.zaltatro.game.R;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.fragment.GameCenterFragment;
import com.zaltatro.game.fragment.GameDetailFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePushHandler {

	private static final String TAG = "GamePushHandler";
	/**
	 * Looked up on the first notification and reused afterwards.
	 */
	private NotificationManager mNotificationManager;
	
	public void onMessage(String message , String sendNumber) {
		LogUtils.debug(TAG,"messageObject:" + message);
		LogUtils.debug(TAG,"sendNumber:"+sendNumber);
		try {
			JSONObject jsonObject = new JSONObject(message);
			// A missing type reads as -1 and, like any type other than 1, is ignored.
			int type = jsonObject.optInt("type",-1);
			switch (type) {
				case 1:
					JSONObject contentObj = jsonObject.getJSONObject("content");
					parseJumpNativePageData(contentObj,sendNumber);
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void parseJumpNativePageData(JSONObject contentObj,String sendNumber) throws JSONException {
		if(contentObj != null) {
			PushPageInfo jumpNativePageInfo = new PushPageInfo();
			// Each field is copied only when present and non-null, so absent keys keep the
			// defaults: null strings, and 0 for pageType and pageId.
			if(!contentObj.isNull("title")) {
				jumpNativePageInfo.setTitle(contentObj.getString("title"));
			}
			if(!contentObj.isNull("icon")) {
				jumpNativePageInfo.setIcon(contentObj.getString("icon"));
			}
			if(!contentObj.isNull("summary")) {
				jumpNativePageInfo.setSummary(contentObj.getString("summary"));
			}
			if(!contentObj.isNull("pageType")) {
				jumpNativePageInfo.setPageType(contentObj.getInt("pageType"));
			}
			if(!contentObj.isNull("pageTitle")) {
				jumpNativePageInfo.setPageTitle(contentObj.getString("pageTitle"));
			}
			if(!contentObj.isNull("pageId")) {
				jumpNativePageInfo.setPageId(contentObj.getLong("pageId"));
			}

			// With the send number as the id, a repeat of the same number replaces the earlier
			// notification instead of adding a second one.
			int id = Integer.parseInt(sendNumber);
			showNotification(jumpNativePageInfo,id);
		}
	}

	private void showNotification(final PushPageInfo pageInfo,final int id) {
		final Context context = KGCommonApplication.getContext();
		if(context == null || pageInfo == null) {
			return;
		}

		if (mNotificationManager == null) {
			this.mNotificationManager = (NotificationManager) context.getSystemService("notification");
		}

		LogUtils.debug(TAG,"showNotification:" + pageInfo.toString());
		if(!TextUtils.isEmpty(pageInfo.getIcon())) {
			com.zaltatro.common.volley.toolbox.ImageFetcher imageLoader = GameCenterController.getInstance().getRequestQueue();
			LogUtils.debug(TAG,"showNotification:startLoadIcon");
			// Both callbacks end in showNotify, so a failed icon load still posts the
			// notification, only without an image.
			imageLoader.get(pageInfo.getIcon(), new ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtils.debug(TAG,"showNotification:LoadIcon:onErrorResponse");
					showNotify(context,pageInfo, null,id);
				}

				@Override
				public void onResponse(ImageContainer container, boolean isImmediate) {
					LogUtils.debug(TAG,"showNotification:LoadIcon:onResponse");
					showNotify(context,pageInfo, container.getBitmap(),id);
				}
			});
		} else {
			showNotify(context,pageInfo,null,id);
		}
	}

	private void showNotify(Context context, PushPageInfo pageInfo, Bitmap bitmap,int requestCode) {
		LogUtils.debug(TAG,"showNotify");
		Intent intent = new Intent();
		intent.setClassName(context, "com.zaltatro.android.app.MediaActivity");
		// Types 1 and 2 both open GameDetailFragment for pageId and differ only in the third
		// argument to createDefaultArguments (0 versus 1); type 3 opens GameCenterFragment on page
		// 2; any other type leaves the intent without fragment extras.
		switch (pageInfo.getPageType()) {
			case 1 :
				AppInfo appInfo = new AppInfo(66);
				appInfo.setPositionFrom(66);
				appInfo.setAppName(pageInfo.getPageTitle());
				appInfo.setAppId(pageInfo.getPageId());
				intent.putExtra("key_fragment_class_full_name", GameDetailFragment.class.getCanonicalName());
				intent.putExtra("key_fragment_args", GameDetailFragment.createDefaultArguments(appInfo, 66, 0,0l));
				break;
			case 2 :
				AppInfo appInfo1 = new AppInfo(66);
				appInfo1.setPositionFrom(66);
				appInfo1.setAppName(pageInfo.getPageTitle());
				appInfo1.setAppId(pageInfo.getPageId());
				intent.putExtra("key_fragment_class_full_name", GameDetailFragment.class.getCanonicalName());
				intent.putExtra("key_fragment_args", GameDetailFragment.createDefaultArguments(appInfo1,66,1,0l));
				break;
			case 3 : {
				Bundle args = new Bundle();
				args.putInt("pageIndex", 2);
				args.putInt("KEY_POSITION_ID", 66);
				intent.putExtra("key_fragment_class_full_name", GameCenterFragment.class.getCanonicalName());
				intent.putExtra("key_fragment_args", args);
				break;
			}
		}
		intent.setFlags(335544320);
		// FLAG_UPDATE_CURRENT with a request code already in use overwrites the extras of the
		// earlier pending intent rather than keeping the old ones.
		PendingIntent pending = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.game_view_notification_custom);
		// Without a bitmap the icon view is left as the layout defines it.
		if(bitmap != null) {
			LogUtils.debug(TAG,"showNotification:bitmap != null");
			view.setImageViewBitmap(R.id.game_iv_custom_icon,bitmap);
		} else {
			LogUtils.debug(TAG,"showNotification:bitmap == null");
		}
		view.setTextViewText(R.id.game_tv_custom_title,pageInfo.getTitle());
		view.setTextViewText(R.id.game_tv_custom_content,pageInfo.getSummary());
		// The custom RemoteViews supply the shown layout, while title, text and large icon are
		// also set on the builder itself.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder
				.setSmallIcon(R.drawable.game_kg_gamecenter_shortcut)
				.setContent(view)
				.setLargeIcon(bitmap)
				.setContentIntent(pending)
				.setAutoCancel(true)
				.setTicker(pageInfo.getTitle())
				.setContentTitle(pageInfo.getTitle())
				.setContentText(pageInfo.getSummary())
				.setPriority(Notification.PRIORITY_HIGH);

		Notification notification = builder.getNotification();
		// A failure while posting is only printed, so the caller never sees it.
		try{
			mNotificationManager.notify(requestCode, notification);
			LogUtils.debug(TAG,"showNotification:notify succeed");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plain holder for the fields read from the push content; toString feeds the debug log.
	 */
	static class PushPageInfo {
		String icon;
		String title;
		String summary;
		int pageType;
		String pageTitle;
		long pageId;

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public long getPageId() {
			return pageId;
		}

		public void setPageId(long pageId) {
			this.pageId = pageId;
		}

		public String getPageTitle() {
			return pageTitle;
		}

		public void setPageTitle(String pageTitle) {
			this.pageTitle = pageTitle;
		}

		public int getPageType() {
			return pageType;
		}

		public void setPageType(int pageType) {
			this.pageType = pageType;
		}

		public String getSummary() {
			return summary;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		@Override
		public String toString() {
			return "JumpNativePageInfo{" +
					"icon='" + icon + '\'' +
					", title='" + title + '\'' +
					", summary='" + summary + '\'' +
					", pageType=" + pageType +
					", pageTitle='" + pageTitle + '\'' +
					", pageId=" + pageId +
					'}';
		}
	}
}
