/*
 * Categories of error reported through onReceiveException: scanning, data transfer and parsing.
 */
package com.valtator.ahlibrary.entity;

public enum ErrorType {
    /**
     * 扫描失败
     */
    SCAN,

    /**
     * 收发数据异常
     */
    DATA,

    /**
     * 数据解析异常
     */
    PARSE,


}
