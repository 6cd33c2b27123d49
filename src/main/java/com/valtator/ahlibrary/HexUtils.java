/*
 * Converts between byte arrays and uppercase hexadecimal text at two characters per byte, so
 * passing toHex output to fromHex gives back the same bytes.
 */
package com.valtator.ahlibrary;

public class HexUtils {
    //16进制byte 转String
    private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    /**
     * bytes转换成十六进制字符串
     */
    public static String toHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking drops sign extension, so byte -1 becomes 255 and is written as "FF" instead
            // of producing a negative array index.
            int v = data[i] & 0xFF;
            out[i * 2] = hexDigits[v >>> 4];
            out[i * 2 + 1] = hexDigits[v & 0xF];
        }
        return new String(out);
    }

    //16进制String 转byte

    /**
     * 十六进制字符串转换成bytes
     */
    public static byte[] fromHex(String in) {
        if (in.length() % 2 != 0) {
            throw new IllegalArgumentException("Must have an even length");
        }
        byte[] out = new byte[in.length() / 2];
        for (int i = 0; i < in.length(); i += 2) {
            String token = in.substring(i, i + 2);
            // Both upper and lower case digits parse, so "ff" casts back to byte -1. A pair that
            // is not hex throws NumberFormatException.
            int value = Integer.parseInt(token, 16);
            out[i / 2] = (byte) value;
        }
        return out;
    }

}
