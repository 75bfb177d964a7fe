package com.tencent.qq;

class Placeholder {
    Placeholder() {
        super();
    }
}
