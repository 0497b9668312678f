// Stand-in for the Unity engine's UnityPlayer: only the field the plug-in reads. Never packaged.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
