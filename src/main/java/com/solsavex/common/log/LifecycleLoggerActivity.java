/*
 * Activity base class whose lifecycle overrides call straight through to Activity. The save and
 * restore hooks, and onCreate, first turn their Bundle into a string. Every override is final, so
 * a subclass cannot override any of these callbacks. Each instance creates its own LifecycleLogger
 * in the constructor.
 */
package com.solsavex.common.log;

import android.app.Activity;
import android.os.Bundle;

import java.util.Objects;

import unnamed.LifecycleLogger;

public class LifecycleLoggerActivity extends Activity
{
	public final LifecycleLogger logger;

	public LifecycleLoggerActivity()
	{
		// Reading SHARED makes sure the LifecycleLogger class is initialised before this activity
		// creates its own logger.
		Object shared = LifecycleLogger.SHARED;
		// The class's own name: getLocalClassName needs the base context, not attached yet here.
		getClass().getSimpleName();
		logger = new LifecycleLogger();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// Objects.toString returns "null" for a null Bundle, so a first launch with no saved state
		// does not throw here.
		Objects.toString(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onRestart()
	{
		super.onRestart();
	}

	@Override
	public final void onStart()
	{
		super.onStart();
	}

	@Override
	public final void onResume()
	{
		super.onResume();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		Objects.toString(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState)
	{
		Objects.toString(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public final void onStop()
	{
		super.onStop();
	}

	@Override
	public final void onPause()
	{
		super.onPause();
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
	}
}
