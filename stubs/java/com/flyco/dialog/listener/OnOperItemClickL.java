/** Stand-in for FlycoDialog's OnOperItemClickL (not served by any registry): a click on a row of a list dialog. */
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
