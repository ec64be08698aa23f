/*
 * Stand-in for the Unity engine's player class: only the activity that the engine sets before its
 * scripts call into the project. The engine itself is not part of this project.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;
}
