/*
 * Reflective ViewModelProvider factory for view models whose public constructor takes only the
 * Application.
 */
package com.lanralin.snapmobileandroid.objects;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds the app's view models that take the Application in their constructor.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;

    public ViewModelFactory(Application application) {
        this.application = application;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        try {
            // getConstructor finds only public constructors. A missing constructor, or an
            // exception thrown inside one, lands in the catch below.
            return modelClass.getConstructor(Application.class).newInstance(application);
        } catch (ReflectiveOperationException e) {
            // Rethrown unchecked with the class name, since create cannot declare checked
            // exceptions.
            throw new IllegalArgumentException("Cannot create " + modelClass.getName(), e);
        }
    }
}
