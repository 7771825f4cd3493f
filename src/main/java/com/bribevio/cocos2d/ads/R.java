package com.bribevio.cocos2d.ads;

public final class R {
    private R() {}
}
