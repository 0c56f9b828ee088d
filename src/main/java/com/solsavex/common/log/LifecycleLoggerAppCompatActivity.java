/*
 * AppCompatActivity base class with the same pass-through lifecycle overrides as the plain
 * Activity variant. Here onCreate, onResume and onDestroy are not final, so subclasses can
 * override those three. They must still call super, because the platform requires it for lifecycle
 * callbacks.
 */
package com.solsavex.common.log;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import unnamed.LifecycleLogger;

public class LifecycleLoggerAppCompatActivity extends AppCompatActivity 
{
	/**
	 * Set by a field initialiser, so the logger exists before any lifecycle callback runs.
	 */
	public final LifecycleLogger logger = new LifecycleLogger();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Objects.toString copes with the null Bundle passed on a fresh start.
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
	public void onResume()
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
	public void onDestroy()
	{
		super.onDestroy();
	}
}
