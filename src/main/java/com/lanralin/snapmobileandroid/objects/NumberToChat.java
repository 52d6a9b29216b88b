/*
 * Plain holder for one SMS line; def_number carries the number itself.
 */
package com.lanralin.snapmobileandroid.objects;

/**
 * One row of the SMS-line picker: a number the user can send SMS from.
 */
public class NumberToChat {
    public String def_number;
}
