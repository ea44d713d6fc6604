/** Stand-in for the OkGo 2.x HTTP library (not served by any registry): the cache modes of a request. */
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Network only: nothing is read from or kept in the cache. */
    NO_CACHE,
    /** Cached body if any, and then no request; otherwise network. */
    IF_NONE_CACHE_REQUEST,
    /** Cached body (if any) first, then network. */
    FIRST_CACHE_THEN_REQUEST
}
