/*
 * Holds label-and-code pairs for pick lists, ordered by code when sorted and searched linearly by
 * code.
 */
package com.dallelin.pogowifi.model;

import java.util.List;

/**
 * One entry of a pick list: a label and its code. Lists sort by code.
 */
public class Picker implements Comparable<Picker> {

    private String name;
    private int code;

    public Picker(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    @Override
    public int compareTo(Picker another) {
        // Compares rather than subtracts, so codes far apart, such as Integer.MIN_VALUE and 1,
        // cannot overflow into the wrong sign.
        return code < another.code ? -1 : (code == another.code ? 0 : 1);
    }

    /**
     * Returns the picker with the given code, or null when none has it.
     */
    public static Picker findPickerByCode(List<Picker> pickers, int code) {
        // With duplicate codes the first in list order wins; a null list throws.
        for (Picker picker : pickers) {
            if (picker.getCode() == code) {
                return picker;
            }
        }
        return null;
    }
}
