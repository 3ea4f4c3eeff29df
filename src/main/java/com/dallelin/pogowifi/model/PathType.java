/*
 * Builds path types from paired name and code resource arrays and offers them as Picker entries
 * and as a code-to-name lookup. It also gives fixed lists of pipe diameters whose Picker code is
 * the size in inches. Each call reads the resources or builds its list anew, so callers get fresh
 * lists.
 */
package com.dallelin.pogowifi.model;

import android.content.Context;

import com.dallelin.pogowifi.R;

import java.util.ArrayList;
import java.util.List;

public class PathType {

    public static final int IRRIGATION_LINE = 5;
    public static final int DRAIN_LINE = 6;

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

    public PathType(int code, String type) {
        this.code = code;
        this.type = type;
    }

    public PathType() {

    }

    public static List<PathType> getPathType(Context context) {
        // Names and codes pair up by index; the name array must be at least as long as the code
        // array, and extra names are ignored.
        String[] typeName = context.getResources().getStringArray(R.array.path_type);
        int[] typeCode = context.getResources().getIntArray(R.array.path_type_code);
        List<PathType> types = new ArrayList<>();
        for (int i = 0; i < typeCode.length; i++) {
            types.add(new PathType(typeCode[i], typeName[i]));
        }
        return types;
    }


    public static String findTypeByCode(Context context, int code) {
        List<PathType> types = getPathType(context);
        for (PathType type : types) {
            if (type.getCode() == code) {
                return type.getType();
            }
        }
        // Unknown codes fall back to the first type's name, and an empty code array makes this
        // get(0) throw IndexOutOfBoundsException.
        return types.get(0).getType();
    }

    public static List<Picker> convertToPickers(Context context) {
        List<PathType> types = getPathType(context);
        List<Picker> pickers = new ArrayList<>();
        for (PathType pathType : types) {
            pickers.add(new Picker(pathType.getType(), pathType.getCode()));
        }
        return pickers;
    }


    // 1” ( 2.54 cm ) to 18” ( 45.72 cm )
    public static List<Picker> getIrrigationLineDiameters() {
        // Labels give inches and centimetres at 2.54 cm per inch, so 8 gives 20.32 cm. Sizes step
        // by 1 up to 6 and by 2 from 6 to 18, so 7 and 9 are not offered.
        List<Picker> types = new ArrayList<>();
        types.add(new Picker("1” ( 2.54 cm )", 1));
        types.add(new Picker("2” ( 5.08 cm )", 2));
        types.add(new Picker("3” ( 7.62 cm )", 3));
        types.add(new Picker("4” ( 10.16 cm )", 4));
        types.add(new Picker("5” ( 12.70 cm )", 5));
        types.add(new Picker("6” ( 15.24 cm )", 6));
        types.add(new Picker("8” ( 20.32 cm )", 8));
        types.add(new Picker("10” ( 25.40 cm )", 10));
        types.add(new Picker("12” ( 30.48 cm )", 12));
        types.add(new Picker("14” ( 35.56 cm )", 14));
        types.add(new Picker("16” ( 40.64 cm )", 16));
        types.add(new Picker("18” ( 45.72 cm )", 18));
        return types;
    }

    // 2” ( 5.08 cm ) to 16” ( 40.64 cm )
    public static List<Picker> getDrainPipeDiameters() {
        // Only even sizes from 2 to 16 are listed, and each label shows inches times 2.54, so 10
        // gives 25.40 cm.
        List<Picker> types = new ArrayList<>();
        types.add(new Picker("2” ( 5.08 cm )", 2));
        types.add(new Picker("4” ( 10.16 cm )", 4));
        types.add(new Picker("6” ( 15.24 cm )", 6));
        types.add(new Picker("8” ( 20.32 cm )", 8));
        types.add(new Picker("10” ( 25.40 cm )", 10));
        types.add(new Picker("12” ( 30.48 cm )", 12));
        types.add(new Picker("14” ( 35.56 cm )", 14));
        types.add(new Picker("16” ( 40.64 cm )", 16));
        return types;
    }
}
