/*
 * Constants only; code that stores a frame by ordinal changes meaning if kinds are reordered or
 * inserted before others.
 */
package com.lanralin.snapmobileandroid.utilities.enums;

/**
 * Kind of time frame an answering rule applies in: days of the week, specific dates, holidays, a
 * mix, or always. The order is relied on (days of week is 0, holidays is 2).
 */
public enum TimeFrame {
    TYPE_DOW, TYPE_SD, TYPE_HOLIDAYS, TYPE_SD_DOW, TYPE_CUSTOM, TYPE_UNKNOWN, TYPE_DEFAULT, TYPE_NONE, TYPE_ALWAYS
}
