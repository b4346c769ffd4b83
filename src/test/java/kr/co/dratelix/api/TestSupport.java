package kr.co.dratelix.api;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** Request maps and a readable text form of message bytes for the tests. */
public final class TestSupport {

    public static final Charset EUC_KR = Charset.forName("EUC-KR");

    private TestSupport() {
    }

    /** A request map from key, value, key, value, ... */
    public static HashMap<String, String> map(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Message bytes as text, one char a byte: STX '<', ETX '>', FS '|', sub-separator 0x0F '~'. */
    public static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1).replace('\u0002', '<').replace('\u0003', '>')
                .replace('\u001C', '|').replace('\u000F', '~');
    }

    /** The reverse of text, with the rest encoded as EUC-KR. */
    public static byte[] bytes(String text) {
        return text.replace('<', '\u0002').replace('>', '\u0003').replace('|', '\u001C').getBytes(EUC_KR);
    }
}
