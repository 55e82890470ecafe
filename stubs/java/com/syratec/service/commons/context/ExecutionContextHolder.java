package com.syratec.service.commons.context;

/**
 * Stand-in for the execution-context library, which no registry serves: holds the current thread's
 * FAT and CAT. Compiled for the tests and the example, left out of the jar.
 */
public final class ExecutionContextHolder {
    private static final ThreadLocal<String> FAT = new ThreadLocal<>();
    private static final ThreadLocal<String> CAT = new ThreadLocal<>();

    private ExecutionContextHolder() {
    }

    public static String getFat() {
        return FAT.get();
    }

    public static void setFat(String fat) {
        FAT.set(fat);
    }

    public static String getCat() {
        return CAT.get();
    }

    public static void setCat(String cat) {
        CAT.set(cat);
    }

    public static void clear() {
        FAT.remove();
        CAT.remove();
    }
}
