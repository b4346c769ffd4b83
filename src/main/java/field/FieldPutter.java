package field;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Stores a field's bytes in the map as text in the given charset.
 */
public class FieldPutter {

    public static void put(byte[] bytes, String charset, HashMap<String, String> map, String key)
            throws UnsupportedEncodingException {
        map.put(key, new String(bytes, charset));
    }
}
