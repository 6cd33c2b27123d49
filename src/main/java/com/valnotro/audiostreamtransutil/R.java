package com.valnotro.audiostreamtransutil;

public final class R {
    private R() {}
}
