package com.google.zxing.k.b;

public enum a {
    L(1),
    M(0),
    Q(3),
    H(2);

    private final int d;

    a(int d) {
        this.d = d;
    }

    public int d() {
        return d;
    }
}
