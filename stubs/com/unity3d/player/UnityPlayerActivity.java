// Stand-in for the Unity engine's UnityPlayerActivity: onCreate makes it the current activity, as
// Unity's does. Never packaged.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
