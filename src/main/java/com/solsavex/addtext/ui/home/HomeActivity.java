package com.solsavex.addtext.ui.home;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import unnamed.AppDelegate;
import unnamed.CompactSet;
import unnamed.ConfigHolder;

public class HomeActivity extends AppCompatActivity

{
  // Reads these static fields so their classes are initialised together with this activity.
  static {
    // Only the field reads matter; removing them drops the early class initialisation.
    CompactSet<WeakReference<AppDelegate>> sessions = AppDelegate.instances;
    int configValue = ConfigHolder.value;
  }
	
}
