/*
 * Media notification style that hands rendering to the framework Notification.MediaStyle on API 21
 * and later, and builds its own RemoteViews on older versions. The setters store the compact
 * action indices, the cancel intent and the session token, and each returns this so calls can be
 * chained. On 21 and later, apply configures a framework MediaStyle from those fields and both
 * make*View methods return null. Below 21, makeContentView and makeBigContentView build the
 * compact and big layouts from mBuilder's actions, and the cancel button appears only when
 * showCancelButton is true.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.media.session.MediaSession;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.RemoteViews;

import androidx.media.R;

public class MediaNotificationStyle extends androidx.core.app.NotificationCompat.Style {
	/**
	 * Null means no buttons in the compact view; below API 21 at most the first three indices are
	 * used.
	 */
	int[] compactActionIndices = null;
	PendingIntent cancelIntent;
	MediaSessionCompat.Token token;
	boolean showCancelButton;
	
	private RemoteViews createActionRemoteViews(androidx.core.app.NotificationCompat.Action action) {
		// True when action.getActionIntent() is null. The click intent is attached only when action.getActionIntent() is
		// non-null.
		boolean hasIntentAction = action.getActionIntent() == null;
		// A fresh single-button view is inflated for each action.
		RemoteViews button = new RemoteViews(mBuilder.mContext.getPackageName(), R.layout.notification_media_action);
		final int id = R.id.action0;
		button.setImageViewResource(id, action.getIcon());
		if (!hasIntentAction) {
			button.setOnClickPendingIntent(id, action.getActionIntent());
		}
		// The content description is set only on API 15 and later.
		if (Build.VERSION.SDK_INT >= 15) {
			button.setContentDescription(id, action.getTitle());
		}
		return button;
	}
	
	@Override
	public RemoteViews makeBigContentView(androidx.core.app.NotificationBuilderWithBuilderAccessor builder) {
		// Returning null on API 21 and later leaves the framework MediaStyle set in apply to draw
		// the view.
		if (Build.VERSION.SDK_INT >= 21) return null;
		return createBigContentRemoteViews();
	}
	
	RemoteViews createCompactRemoteViews() {
		RemoteViews expanded = applyStandardTemplate(false, getContentLayoutId(), true);
		final int numActionsInCompact = mBuilder.mActions.size();
		// For example, indices {4, 0, 2, 1} give three buttons, for actions 4, 0 and 2.
		int actionCount2 = compactActionIndices == null ? 0 : Math.min(compactActionIndices.length, 3);
		expanded.removeAllViews(R.id.media_actions);
		if (actionCount2 > 0) {
			for (int i = 0; i < actionCount2; i++) {
				// Throws once the loop position reaches the size of mBuilder.mActions. For example, with two
				// entries and three indices, i = 2 throws.
				if (i >= numActionsInCompact) {
					throw new IllegalArgumentException(
							String.format(
									"setShowActionsInCompactView: action %d out of bounds (max %d)",
									i, numActionsInCompact - 1));
				}
				// The stored index, not the loop position, picks the action, so buttons follow the
				// order given to setShowActionsInCompactView.
				final androidx.core.app.NotificationCompat.Action action = mBuilder.mActions.get(compactActionIndices[i]);
				final RemoteViews button = createActionRemoteViews(action);
				expanded.addView(R.id.media_actions, button);
			}
		}
		if (showCancelButton) {
			// The end padder and the cancel action are always toggled opposite to each other, and
			// the cancel button's alpha comes from an integer resource.
			expanded.setViewVisibility(R.id.end_padder, View.GONE);
			expanded.setViewVisibility(R.id.cancel_action, View.VISIBLE);
			expanded.setOnClickPendingIntent(R.id.cancel_action, cancelIntent);
			expanded.setInt(R.id.cancel_action, "setAlpha", mBuilder.mContext.getResources().getInteger(R.integer.cancel_button_image_alpha));
		} else {
			expanded.setViewVisibility(R.id.end_padder, View.VISIBLE);
			expanded.setViewVisibility(R.id.cancel_action, View.GONE);
		}
		return expanded;
	}
	
	int getContentLayoutId() {
		return R.layout.notification_template_media;
	}
	
	Notification.MediaStyle configureStyle(Notification.MediaStyle notificationStyle) {
		// The indices go to the framework unchanged, without the three-button cap used in the
		// compact layout.
		if (compactActionIndices != null) notificationStyle.setShowActionsInCompactView(compactActionIndices);
		// Nothing is set when no token was given. Otherwise the result of token.getToken() is cast to the
		// framework MediaSession.Token.
		if (token != null) notificationStyle.setMediaSession((MediaSession.Token) token.getToken());
		return notificationStyle;
	}
	
	/**
	 * The intent is used only by the layouts built below API 21, and only when showCancelButton is
	 * true.
	 */
	public MediaNotificationStyle setCancelButtonIntent(PendingIntent pendingIntent) {
		cancelIntent = pendingIntent;
		return this;
	}
	
	@Override
	public void apply(androidx.core.app.NotificationBuilderWithBuilderAccessor builder) {
		// Below API 21 no framework style is set, and a shown cancel button makes the notification
		// ongoing.
		if (Build.VERSION.SDK_INT >= 21) builder.getBuilder().setStyle(configureStyle(new Notification.MediaStyle()));
		else if (showCancelButton) builder.getBuilder().setOngoing(true);
	}
	
	RemoteViews createBigContentRemoteViews() {
		// The first five actions are shown in list order, so seven actions give five buttons and
		// none give an empty row.
		final int actionCount = Math.min(mBuilder.mActions.size(), 5);
		RemoteViews compact = applyStandardTemplate(false,
						getBigLayoutId(actionCount), false);
		compact.removeAllViews(R.id.media_actions);
		if (actionCount > 0) {
			for (int i = 0; i < actionCount; i++) {
				androidx.core.app.NotificationCompat.Action action = mBuilder.mActions.get(i);
				final RemoteViews button = createActionRemoteViews(action);
				compact.addView(R.id.media_actions, button);
			}
		}
		if (showCancelButton) {
			compact.setViewVisibility(R.id.cancel_action, View.VISIBLE);
			compact.setInt(R.id.cancel_action, "setAlpha", mBuilder.mContext.getResources().getInteger(R.integer.cancel_button_image_alpha));
			compact.setOnClickPendingIntent(R.id.cancel_action, cancelIntent);
		} else {
			compact.setViewVisibility(R.id.cancel_action, View.GONE);
		}
		return compact;
	}
	
	public MediaNotificationStyle setMediaSession(MediaSessionCompat.Token token) {
		this.token = token;
		return this;
	}
	
	int getBigLayoutId(int actionCount) {
		// Up to three actions use the narrow big layout, and four or five use the wide one.
		return actionCount <= 3 ?
				R.layout.notification_template_big_media_narrow : R.layout.notification_template_big_media;
	}
	
	public MediaNotificationStyle setShowActionsInCompactView(int... actions) {
		// The array is stored as given; calling with no arguments stores an empty array, which
		// gives zero compact buttons.
		compactActionIndices = actions;
		return this;
	}
	
	@Override
	public RemoteViews makeContentView(androidx.core.app.NotificationBuilderWithBuilderAccessor builder) {
		if (Build.VERSION.SDK_INT >= 21) return null;
		return createCompactRemoteViews();
	}
}
