package com.welrarix.bomc.common.util;

/**
 * 数组工具
 */
public class ArrayUtil {

    /**
     * Returns the index of the first element equal to value, or -1 when there is none.
     */
    public static int indexOf(Object[] array, Object value) {
        for (int i = 0; i < array.length; i++) {
            // A null element matches only a null value; other elements are compared with equals.
            if (array[i] == null ? value == null : array[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
