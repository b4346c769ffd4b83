package kr.co.dratelix.api.security;

/**
 * Standard Base64 text of a byte array, handed on to java.util.Base64.
 */
public class Base64 {

    public String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
