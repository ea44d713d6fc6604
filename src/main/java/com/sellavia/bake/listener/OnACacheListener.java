package com.sellavia.bake.listener;

/**
 * Result of an asynchronous ACache read. obj is null when nothing is stored under key.
 */
public interface OnACacheListener {
    void onData(String key, Object obj);
}
