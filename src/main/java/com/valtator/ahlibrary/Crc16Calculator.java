package com.valtator.ahlibrary;

/**
 * CRC-16校验计算器
 * <p>
 * 使用查表法计算CRC-16校验值
 * </p>
 * <p>
 * 初始值: 0xFFFF
 * </p>
 *
 */
class Crc16Calculator {

    /**
     * CRC-16查找表
     */
    public static final char[] crcTable = {};

    /**
     * 计算CRC-16校验值
     * <p>
     * 使用查表法计算
     * </p>
     *
     * @param data 待计算的数据
     * @param len  数据长度
     * @return CRC-16校验值
     */
    public static int updateCrc(byte[] data, int len) {
        int crc = 0xFFFF;  // 初始值

        for (int i = 0; i < len; i++) {
            int t = (crc ^ data[i]) & 0xFF;
            crc = (crc >> 8) ^ crcTable[t];
        }

        return crc;
    }
}
