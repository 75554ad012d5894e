package com.renmenex.blob.Other;

import i.g.e.b;

public class GenericFileProvider extends b {
}
