/** Stand-in for BadgeView's Badge interface (not served by any registry): a number badge shown over a target view. */
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {
    /** 0 hides the badge, a negative number shows a dot, above 99 shows "99+". */
    Badge setBadgeNumber(int number);

    Badge setBadgeGravity(int gravity);

    Badge setBadgeTextSize(float size, boolean isSp);

    Badge bindTarget(View target);
}
