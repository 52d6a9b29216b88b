/*
 * Thin wrapper whose only state is the helper returned by AnsweringRuleHelper.getInstance.
 */
package com.lanralin.snapmobileandroid.repositories;

import android.app.Application;

import com.lanralin.snapmobileandroid.helpers.AnsweringRuleHelper;

/**
 * Gives the answering-rule screens the shared AnsweringRuleHelper, which fetches and reorders the
 * rules on the server and holds them in its rulesLiveData.
 */
public class AnsweringRuleRepository {
    public static AnsweringRuleRepository instance;

    public final AnsweringRuleHelper store;

    public AnsweringRuleRepository(Application application) {
        // Each repository built here gets whatever helper getInstance returns for this
        // application.
        store = AnsweringRuleHelper.getInstance(application);
    }
}
