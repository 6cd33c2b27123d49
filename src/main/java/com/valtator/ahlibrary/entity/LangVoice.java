package com.valtator.ahlibrary.entity;

/**
 * Selects a male or female voice.
 */
public enum LangVoice {
    MAN,//男声
    WOMEN//女声
}
