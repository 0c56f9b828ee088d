/*
 * Activity base class that sends every content-view, title, menu and several lifecycle calls to
 * one AppCompatDelegate. In onCreate the delegate runs before super. For post-create, post-resume,
 * configuration, stop and destroy, the Activity superclass runs first and the delegate afterwards.
 * The content-view, menu-inflater and invalidate calls skip Activity's own code and go only to the
 * delegate.
 */
package com.solsavex.common.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Routes content, title, menu and lifecycle calls through one AppCompatDelegate created on
 * first use.
 */
public abstract class AppCompatDelegatingActivity extends Activity {

    /**
     * Null until the first getDelegate call. Read it through getDelegate rather than directly, or
     * an early read can see null.
     */
    public AppCompatDelegate delegate;

    public final AppCompatDelegate getDelegate() {

        if (delegate == null) {
            // AppCompatDelegate keeps its static registry of active delegates itself
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    public final void onCreate(Bundle paramBundle) {

        // The view factory must be installed before super.onCreate, so that views inflated from
        // then on go through AppCompat.
        getDelegate().installViewFactory();
        getDelegate().onCreate(paramBundle);
        super.onCreate(paramBundle);
    }

    @Override
    public final void onTitleChanged(CharSequence paramCharSequence, int paramInt) {

        super.onTitleChanged(paramCharSequence, paramInt);
        // Passes the new title on so the delegate's action bar shows it as well as the window.
        getDelegate().setTitle(paramCharSequence);
    }

    @Override
    public final void setContentView(int paramInt) {

        getDelegate().setContentView(paramInt);
    }

    /**
     * Unlike the other setContentView overloads this one is not final, so subclasses may override
     * it.
     */
    @Override
    public void setContentView(View paramView) {

        getDelegate().setContentView(paramView);
    }

    @Override
    public final void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams) {

        getDelegate().setContentView(paramView, paramLayoutParams);
    }

    @Override
    public final void onPostCreate(Bundle paramBundle) {

        super.onPostCreate(paramBundle);
        getDelegate().onPostCreate(paramBundle);
    }

    @Override
    public final void onPostResume() {

        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public final void addContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams) {

        getDelegate().addContentView(paramView, paramLayoutParams);
    }

    @Override
    public final void onConfigurationChanged(Configuration paramConfiguration) {

        super.onConfigurationChanged(paramConfiguration);
        getDelegate().onConfigurationChanged(paramConfiguration);
    }

    @Override
    public final MenuInflater getMenuInflater() {

        return getDelegate().getMenuInflater();
    }

    @Override
    public final void onStop() {

        super.onStop();
        getDelegate().onStop();
    }

    @Override
    public final void invalidateOptionsMenu() {

        // Does not call super; the delegate alone decides how the options menu is rebuilt.
        getDelegate().invalidateOptionsMenu();
    }
}
