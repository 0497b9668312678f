// Stand-in for the R class that an app build generates for androidx.core: only the dimens that
// NotificationCompat reads below API 26, pointing at the framework's. Never packaged.
package androidx.core;

public final class R {
	public static final class dimen {
		public static final int compat_notification_large_icon_max_height = android.R.dimen.notification_large_icon_height;
		public static final int compat_notification_large_icon_max_width = android.R.dimen.notification_large_icon_width;
	}
}
