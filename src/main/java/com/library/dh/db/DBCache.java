/*
 * Stores strings in the CacheVo table by key and reads them back, either raw or parsed as a JSON
 * object or array. Every method catches its database or parse exception and prints it. It then
 * reports failure as false or null rather than throwing.
 */
package com.library.dh.db;

import android.text.TextUtils;

import com.library.dh.BaseApplication;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBCache {

    /**
     * Read once from the application when the single instance is created, so every later call uses
     * that same DbUtils.
     */
    private DbUtils db = BaseApplication.getDbUtils();
    private static DBCache INSTANSE = null;
    /**
     * One row object is reused by every save, and its key and content are overwritten before each
     * saveOrUpdate.
     */
    private CacheVo cacheRow = new CacheVo();

    public static DBCache getInstanse() {
        if (INSTANSE == null)
            INSTANSE = new DBCache();
        return INSTANSE;
    }

    public boolean deleteCache() {
        boolean deleteResult = true;
        try {
            db.deleteAll(CacheVo.class);
        } catch (DbException e) {
            e.printStackTrace();
            deleteResult = false;
        }
        return deleteResult;
    }

    public boolean saveOrUpdateCache(String key, String content) {
        boolean result = true;
        this.cacheRow.setKey(key);
        this.cacheRow.setCache(content);
        try {
            // Because key is the id column, saving an existing key replaces that row's content
            // instead of adding a second row.
            db.saveOrUpdate(this.cacheRow);
        } catch (DbException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public String getCache(String key) {
        try {
            CacheVo cache = db.findById(CacheVo.class, key);
            if (cache != null)
                return cache.getCache();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the key is missing, the stored text is empty, or the text is not a valid
     * JSON object; the array variant below works the same way.
     */
    public JSONObject getJsonObjectCache(String key) {
        String content = getCache(key);
        JSONObject response = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                response = new JSONObject(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    public JSONArray getJsonArrayCache(String key) {
        String content = getCache(key);
        JSONArray response = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                response = new JSONArray(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

}
