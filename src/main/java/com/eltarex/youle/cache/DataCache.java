package com.eltarex.youle.cache;

import com.eltarex.youle.bean.CommentsEntity;
import com.eltarex.youle.bean.DataListEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory store that hands lists between screens. Getters return the very instance that was put,
 * so changes made by one screen show in every other that reads it.
 */
public class DataCache {

    private static final String KEY_DATA_LIST = "datalist";
    private static final String KEY_COMMENT_LIST = "commentdatalist";

    private static volatile DataCache instance;

    private final Map<String, Object> cache = new HashMap<>();

    private DataCache() {
    }

    public static DataCache getInstance() {
        if (instance == null) {
            synchronized (DataCache.class) {
                if (instance == null) {
                    instance = new DataCache();
                }
            }
        }
        return instance;
    }

    public void put(String key, Object value) {
        cache.put(key, value);
    }

    /**
     * The feed list put under "datalist" (an ArrayList), or null when none was put.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<DataListEntity> getDataList() {
        return (ArrayList<DataListEntity>) cache.get(KEY_DATA_LIST);
    }

    /**
     * The comment list put under "commentdatalist", or null when none was put.
     */
    @SuppressWarnings("unchecked")
    public List<CommentsEntity> getCommentList() {
        return (List<CommentsEntity>) cache.get(KEY_COMMENT_LIST);
    }
}
