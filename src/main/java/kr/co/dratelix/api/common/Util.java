package kr.co.dratelix.api.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Byte helpers shared by the CAT and server messages: writing fields into a buffer, padding,
 * checksum, little-endian numbers and reading separated fields back out.
 */
public class Util {

    /** 필드 구분자 (FS) */
    public static final byte FS = 0x1C;
    /** 금액 상세 영역의 하위 필드 구분자 */
    public static final byte SUB_FS = 0x0F;
    public static final byte ETX = 0x03;

    private static final String BUILD_VERSION = "1.0.0";

    public int putByte(byte[] buf, int off, byte b) {
        buf[off] = b;
        return off + 1;
    }

    public int putBytes(byte[] buf, int off, byte[] src, int len) {
        System.arraycopy(src, 0, buf, off, len);
        return off + len;
    }

    /** src 다음에 FS */
    public int putField(byte[] buf, int off, byte[] src, int len) {
        return putByte(buf, putBytes(buf, off, src, len), FS);
    }

    /** src 다음에 하위 구분자 0x0F */
    public int putTextField(byte[] buf, int off, byte[] src, int len) {
        return putByte(buf, putBytes(buf, off, src, len), SUB_FS);
    }

    /** src를 width 만큼 공백으로 채운 뒤 하위 구분자 0x0F */
    public int putPaddedField(byte[] buf, int off, byte[] src, int len, int width) {
        return putByte(buf, putPaddedBytes(buf, off, src, len, width), SUB_FS);
    }

    public int putPaddedBytes(byte[] buf, int off, byte[] src, int len, int width) {
        byte[] field = new byte[width];
        fillText(field, Arrays.copyOf(src, len), width);
        return putBytes(buf, off, field, width);
    }

    /** len 바이트: 왼쪽 정렬, 공백 채움 (null이면 모두 공백) */
    public void fillText(byte[] dest, byte[] src, int len) {
        Arrays.fill(dest, 0, len, (byte) ' ');
        if (src != null) {
            System.arraycopy(src, 0, dest, 0, Math.min(src.length, len));
        }
    }

    /** len 바이트: 오른쪽 정렬, '0' 채움 (null이면 모두 '0') */
    public void fillNumber(byte[] dest, byte[] src, int len) {
        Arrays.fill(dest, 0, len, (byte) '0');
        if (src != null) {
            int n = Math.min(src.length, len);
            System.arraycopy(src, src.length - n, dest, len - n, n);
        }
    }

    /** buf[end]에 STX 다음부터 ETX까지의 XOR 값을 쓰고 end + 1을 돌려준다. */
    public int appendChecksum(byte[] buf, int end) {
        byte lrc = 0;
        for (int i = 1; i < end; i++) {
            lrc ^= buf[i];
        }
        return putByte(buf, end, lrc);
    }

    /** little-endian 4 bytes */
    public int bytesToInt(byte[] four) {
        return (four[0] & 0xFF) | (four[1] & 0xFF) << 8 | (four[2] & 0xFF) << 16 | (four[3] & 0xFF) << 24;
    }

    /** little-endian 4 bytes */
    public byte[] intToBytes(int v) {
        return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
    }

    /**
     * data[0..size)에서 n번째 sep 다음부터 다음 sep, ETX 또는 size까지. n번째 sep이 없으면 빈 배열.
     * work is the caller's previous field and is not read.
     */
    public byte[] getField(byte[] data, byte[] work, int size, int n, int sep) {
        return fieldAfter(data, size, n, sep, 0);
    }

    /** getField with FS, counting separators from start. */
    public byte[] nextField(byte[] data, byte[] work, int size, int n, int start) {
        return fieldAfter(data, size, n, FS, start);
    }

    private byte[] fieldAfter(byte[] data, int size, int n, int sep, int start) {
        int pos = start;
        for (int found = 0; found < n; pos++) {
            if (pos >= size) {
                return new byte[0];
            }
            if (data[pos] == sep) {
                found++;
            }
        }
        int end = pos;
        while (end < size && data[end] != sep && data[end] != ETX) {
            end++;
        }
        return Arrays.copyOfRange(data, pos, end);
    }

    /** 16 바이트 헤더 + offset 11의 4자리 전문길이 */
    public int totalLength(byte[] buf, int len) {
        return 16 + toInt(new String(buf, 11, 4));
    }

    public String getBuildInfo() {
        return BUILD_VERSION;
    }

    public static int toInt(String value) {
        return toIntOrDefault(value, 0);
    }

    public static int toIntOrDefault(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** 파일 전체, 읽을 수 없으면 null */
    public static byte[] readFile(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            return null;
        }
    }
}
