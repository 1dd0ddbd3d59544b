package com.gn.codebase.customview.header;

/**
 * Where section headers are drawn relative to the rows.
 */
public enum DecorationPosition {
    UnderItems
}
