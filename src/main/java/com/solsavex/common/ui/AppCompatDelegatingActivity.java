package com.solsavex.common.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import unnamed.ActivityDelegate;
import unnamed.ActivityDelegateImpl;
import unnamed.Registry;

/**
 * Routes content, title, menu and lifecycle calls through one ActivityDelegateImpl created on
 * first use.
 */
public abstract class AppCompatDelegatingActivity extends Activity {

    public ActivityDelegateImpl delegate;

    public final ActivityDelegate getDelegate() {

        // Every override reaches the delegate through this getter, so it is built once, on
        // whichever call comes first, and reused afterwards.
        if (delegate == null) {
            // Touches the static delegate registry before the first delegate is created
            Registry<WeakReference<ActivityDelegate>> instances = ActivityDelegate.instances;
            delegate = new ActivityDelegateImpl(this, null, null, this);
        }
        return delegate;
    }

    @Override
    public final void onCreate(Bundle paramBundle) {

        // The delegate runs its create steps before the platform onCreate, while the other
        // lifecycle hooks call super first.
        getDelegate().beforeCreate();
        getDelegate().onCreate();
        super.onCreate(paramBundle);
    }

    @Override
    public final void onTitleChanged(CharSequence paramCharSequence, int paramInt) {

        super.onTitleChanged(paramCharSequence, paramInt);
        getDelegate().setTitle(paramCharSequence);
    }

    @Override
    public final void setContentView(int paramInt) {

        // Content-view calls skip the platform implementation; the delegate alone installs the
        // views.
        getDelegate().setContentView(paramInt);
    }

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

        // The cast always holds because the field is declared as ActivityDelegateImpl.
        super.onPostCreate(paramBundle);
        ((ActivityDelegateImpl) getDelegate()).onPostCreate();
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
        getDelegate().onConfigurationChanged();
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

        getDelegate().invalidateOptionsMenu();
    }
}
