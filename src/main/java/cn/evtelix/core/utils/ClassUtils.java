/*
 * Checks whether a class loads by name; bad names and load failures both give false.
 */
package cn.evtelix.core.utils;

/**
 * Class look-ups.
 */
public class ClassUtils {

    /** Whether a class of that name can be loaded (an optional SDK is packaged). */
    public static boolean isExits(String className) {
        if (className == null || className.isEmpty()) {
            return false;
        }
        try {
            // forName also initializes the class and runs its static initializers; a failure there
            // is a LinkageError and gives false.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
