/*
 * Gives one constant to each screen of the login flow, from sign-in through echo canceller
 * calibration.
 */
package com.lanralin.snapmobileandroid.login;

/**
 * The screens the login activity can show.
 */
public enum LoginFragmentsEnum {
    LOGIN,
    FORGOT_LOGIN,
    FORGOT_PASSWORD,
    WELCOME,
    QRCODE_READER,
    ECHO_CANCELLER_CALIBRATION
}
