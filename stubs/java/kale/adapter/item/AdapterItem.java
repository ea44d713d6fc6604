/** Stand-in for the CommonAdapter library (kale.adapter, not served by any registry): one kind of list cell. */
package kale.adapter.item;

import android.view.View;

public interface AdapterItem<T> {
    /** Layout inflated once per created view. */
    int getLayoutResId();

    /** Called once with the inflated root. */
    void bindViews(View root);

    /** Called once after bindViews. */
    void setViews();

    /** Called on every bind. */
    void handleData(T t, int position);
}
