/*
 * Stores memos as ORMLite rows in the Memo table and converts lists of memos to and from a JSON
 * array of objects keyed memo, picture and timestamp. Only those three fields go through JSON:
 * toJson does not write id, parentId or type, and toList does not set them, so they stay at 0.
 */
package com.dallelin.pogowifi.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Memo")
public class Memo implements Serializable {

    private static final String MEMO = "memo";
    private static final String PICTURE = "picture";
    public static final String TIMESTAMP = "timestamp";

    private static final long serialVersionUID = 1L;

    public enum MemoType {ZONE, CUPLOCATION, SPRINKLER, LANDMARK, PATH}

    /**
     * generatedId lets the database assign the id when a row is inserted, so new memos need no id
     * set.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int parentId;

    @DatabaseField
    private String memo;

    @DatabaseField()
    private String picture;

    @DatabaseField
    private String timestamp;

    @DatabaseField
    private int type;

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static JSONArray toJson(List<Memo> memos) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (Memo memo : memos) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(MEMO, memo.getMemo());
                // Every ".jpg" in the picture name is removed, so "tree.jpg" is written as "tree".
                // A null picture throws NullPointerException here, which the JSONException catch
                // does not handle.
                jsonObj.put(PICTURE, memo.getPicture().replace(".jpg",""));
                jsonObj.put(TIMESTAMP, memo.getTimestamp());
                jsonArray.put(jsonObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    public static List<Memo> toList(String memoList) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(memoList);
        } catch (JSONException e) {
            e.printStackTrace();
            // Text that is not a JSON array is treated as an empty array, giving an empty list
            // instead of an error.
            jsonArray = new JSONArray();
        }
        List<Memo> memos = new ArrayList<>();
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Memo memo = new Memo();
                    memo.setMemo(jsonObject.getString(MEMO));
                    // The picture is kept as read, so a name stripped by toJson comes back without
                    // ".jpg".
                    memo.setPicture(jsonObject.getString(PICTURE));
                    memo.setTimestamp(jsonObject.getString(TIMESTAMP));
                    memos.add(memo);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return memos;
    }
}
