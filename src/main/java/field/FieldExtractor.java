package field;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Copies a fixed-width field out of a message and stores it in the map as text.
 */
public class FieldExtractor {

    public static void extract(byte[] src, int srcPos, byte[] dest, int destPos, int len, byte[] value,
            String charset, HashMap<String, String> map, String key) throws UnsupportedEncodingException {
        System.arraycopy(src, srcPos, dest, destPos, len);
        FieldPutter.put(value, charset, map, key);
    }
}
