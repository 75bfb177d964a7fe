package com.tencent.qq;

public final class R {
}
