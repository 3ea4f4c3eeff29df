/*
 * Turns two parallel resource arrays, landmark names and integer codes, into LandmarkType objects
 * and then into Picker entries built from the same name and code, so a code can be looked up as a
 * Picker. Every static call reads the resources again and returns new lists.
 */
package com.dallelin.pogowifi.model;

import android.content.Context;

import com.dallelin.pogowifi.R;

import java.util.ArrayList;
import java.util.List;

public class LandmarkType {

    private int code;
    private String type;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public LandmarkType(int code, String type) {
        this.code = code;
        this.type = type;
    }

    public LandmarkType() {

    }

    public static List<LandmarkType> getLandmarkType(Context context) {
        List<LandmarkType> types = new ArrayList<>();
        // Names and codes pair up by index, so R.array.landmark_type must hold at least as many
        // entries as R.array.landmark_type_code; surplus names are ignored.
        String[] typeName = context.getResources().getStringArray(R.array.landmark_type);
        int[] typeCode = context.getResources().getIntArray(R.array.landmark_type_code);
        for (int i = 0; i < typeCode.length; i++) {
            types.add(new LandmarkType(typeCode[i], typeName[i]));
        }
        return types;
    }

    public static List<Picker> convertToPickers(Context context) {
        List<LandmarkType> types = getLandmarkType(context);
        List<Picker> pickers = new ArrayList<>();
        for (LandmarkType landmarkType : types) {
            pickers.add(new Picker(landmarkType.getType(), landmarkType.getCode()));
        }
        return pickers;
    }

    public static Picker findPickerByCode(Context context, int code) {
        List<Picker> pickers = convertToPickers(context);
        for (Picker picker : pickers) {
            if (picker.getCode() == code) {
                return picker;
            }
        }
        // Any code that is not found falls back to the first entry; with empty resource arrays
        // this get(0) throws IndexOutOfBoundsException.
        return pickers.get(0);
    }

}
