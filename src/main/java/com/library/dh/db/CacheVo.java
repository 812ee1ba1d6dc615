/*
 * Maps one row of the TAB_CACHE_STRING table for the xUtils DbUtils layer: the key column is the
 * row's id and the cache column holds the stored string.
 */
package com.library.dh.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "TAB_CACHE_STRING")
public class CacheVo {

    @Id(column = "key")
    private String key;

    @Column(column = "cache")
    private String cache;

    public String getKey() {
        return key;
    }

    public String getCache() {
        return cache;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCache(String cache) {
        this.cache = cache;
    }

}
