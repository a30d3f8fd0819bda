/*
 * Converts a boxed Integer array to an int array, element by element.
 */
package cn.evtelix.support;

/**
 * Boxed/unboxed array conversion.
 */
public class IntegerUtils {

    /** Unboxes the array; a null element becomes 0, a null array stays null. */
    public static int[] integerArray2Int(Integer[] values) {
        if (values == null) {
            return null;
        }
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            // Example: {1, null, 3} becomes {1, 0, 3}.
            result[i] = values[i] == null ? 0 : values[i];
        }
        return result;
    }
}
