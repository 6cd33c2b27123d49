package com.valtator.ahlibrary;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256哈希工具类
 *
 */
class Sha256Hex {

    /**
     * 十六进制字符数组（小写）
     */
    private static final char[] lowerHexChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 十六进制字符数组（大写）
     */
    private static final char[] upperHexChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * 验证哈希
     * <p>
     * 通过比较计算的哈希和提供的哈希来验证哈希值
     * </p>
     *
     * @param macStr 设备MAC地址
     * @param salt1  盐1
     * @param hash   提供的哈希值
     * @return 验证结果，true表示通过，false表示失败
     */
    public static boolean verifyHash(String macStr, String salt1, String hash) {
        // 构建输入字符串：去掉冒号后的MAC第7到12个字符 + salt1
        String input = macStr.replaceAll(":", "")
                .substring(6, 12) + salt1;

        // 计算SHA-256哈希
        String sha256Result = sha256Hex(input.getBytes(Charset.defaultCharset()));
        // 比较哈希（忽略大小写）
        return hash.equalsIgnoreCase(sha256Result);
    }

    /**
     * 将字节数组转换为十六进制字符串
     *
     * @param data 字节数组
     * @return 十六进制字符串
     */
    public static String toHexString(byte[] data) {
        return new String(toLowerHexChars(data));
    }

    /**
     * 计算SHA-256哈希
     *
     * @param data 待计算的数据
     * @return SHA-256哈希字节数组
     */
    public static byte[] sha256Bytes(byte[] data) {
        MessageDigest digest = sha256Digest();
        return digest.digest(data);
    }

    /**
     * 计算SHA-256哈希并返回十六进制字符串
     *
     * @param data 待计算的数据
     * @return SHA-256哈希的十六进制字符串
     */
    public static String sha256Hex(byte[] data) {
        return toHexString(sha256Bytes(data));
    }

    /**
     * 获取SHA-256消息摘要
     *
     * @return 消息摘要实例
     */
    public static MessageDigest sha256Digest() {
        return getDigest("SHA-256");
    }

    /**
     * 获取指定算法的消息摘要
     *
     * @param algorithm 算法名称
     * @return 消息摘要实例
     */
    public static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 将字节数组转换为小写十六进制字符数组
     *
     * @param data 字节数组
     * @return 十六进制字符数组
     */
    public static char[] toLowerHexChars(byte[] data) {
        return toHexChars(data, true);
    }

    /**
     * 将字节数组转换为十六进制字符数组
     *
     * @param data          字节数组
     * @param toLowerCase   是否转换为小写
     * @return 十六进制字符数组
     */
    public static char[] toHexChars(byte[] data, boolean toLowerCase) {
        return encodeHexWith(data, toLowerCase ? lowerHexChars : upperHexChars);
    }

    /**
     * 使用指定的字符数组编码为十六进制
     *
     * @param data  字节数组
     * @param chars 十六进制字符数组
     * @return 十六进制字符数组
     */
    public static char[] encodeHexWith(byte[] data, char[] chars) {
        char[] result = new char[data.length << 1];
        encodeHexInto(data, 0, data.length, chars, result, 0);
        return result;
    }

    /**
     * 将字节数组编码为十六进制到目标数组
     *
     * @param data      字节数组
     * @param startIdx  起始索引
     * @param len       长度
     * @param chars     十六进制字符数组
     * @param target    目标数组
     * @param targetIdx 目标起始索引
     */
    private static void encodeHexInto(byte[] data, int startIdx, int len, char[] chars, char[] target, int targetIdx) {
        for (int i = startIdx; i < startIdx + len; ++i) {
            byte value = data[i];
            target[targetIdx++] = chars[(value & 0xF0) >>> 4];
            target[targetIdx++] = chars[value & 15];
        }
    }
}
