/*
 * A process-wide static map from a key to an image path. The map starts as null, so a HashMap must
 * be assigned to it before any get, add or remove call.
 */
package com.fenvatia.aipim.b.other;

import java.io.Serializable;
import java.util.HashMap;

public class SrcImgPathList implements Serializable {

    private static final long serialVersionUID = 1L;

    public static HashMap<String, String> map = null;

    public static String getValues(String key) {
        return map.get(key);
    }

    public static void addValues(String key, String path) {
        map.put(key, path);
    }

    public static void removeValues(String key) {
        map.remove(key);
    }
}
