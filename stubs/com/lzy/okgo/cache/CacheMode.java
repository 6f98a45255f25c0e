// Stand-in for the unpublished OkGo fork's cache modes (the stand-in keeps no HTTP cache).
package com.lzy.okgo.cache;

public enum CacheMode {
    /**
     * OkGo also has modes that read and write its cache; this stub has only NO_CACHE.
     */
    NO_CACHE
}
