/** Stand-in for the Banner 1.x library (com.youth.banner, not served by any registry): page tap listener. */
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position: 0-based index in the list given to Banner.update. */
    void OnBannerClick(int position);
}
