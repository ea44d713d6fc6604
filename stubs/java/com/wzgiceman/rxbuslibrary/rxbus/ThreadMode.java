/** Stand-in for the RxBus library (com.wzgiceman, not served by any registry): the thread an event is delivered on. */
package com.wzgiceman.rxbuslibrary.rxbus;

public enum ThreadMode {
    /** The posting thread, synchronously. */
    CURRENT_THREAD,
    /** Posted to the main looper (always asynchronous). */
    MAIN
}
