/** Stand-in for FlycoDialog's OnBtnClickL (not served by any registry): a dialog button click. */
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
