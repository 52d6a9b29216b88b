/*
 * Numbers the binding variables densely from 0 to 17 in alphabetical order. The app's mapper turns
 * each number back into a name by array index, so the two lists must stay in the same order.
 */
package com.lanralin.snapmobileandroid;

/**
 * Ids of the variables the app's binding layouts declare, as passed to setVariable and
 * notifyPropertyChanged.
 */
public class BR {
  /**
   * Id 0 stands for every property of a binding at once.
   */
  public static final int _all = 0;
  public static final int callable = 1;
  public static final int clickHandler = 2;
  public static final int contact = 3;
  public static final int contactDetails = 4;
  public static final int context = 5;
  public static final int conversation = 6;
  public static final int detailsBinding = 7;
  public static final int duration = 8;
  public static final int extension = 9;
  public static final int fromName = 10;
  public static final int fromNumber = 11;
  public static final int iotumClick = 12;
  public static final int sortingLetterVisible = 13;
  public static final int sortingPosition = 14;
  public static final int starVisibility = 15;
  public static final int title = 16;
  public static final int voicemail = 17;
}
