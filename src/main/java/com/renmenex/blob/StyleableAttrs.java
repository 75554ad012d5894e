package com.renmenex.blob;

/**
 * Attribute sets of the project's own views (indices as declared in values/attrs_game.xml).
 */
public class StyleableAttrs {
    /** 0 expShowText, 1 expShowIcon, 2 expShowXpSuffix. */
    public static final int[] ExperienceView = R.styleable.ExperienceView;
}
