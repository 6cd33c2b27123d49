package com.valtator.ahlibrary.entity;

/**
 * Selects the release or debug environment.
 */
public enum UrlType {
    //正式环境 体验环境
    RELEASE,
    DEBUG
}
