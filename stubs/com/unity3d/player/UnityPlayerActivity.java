// Stand-in for Unity's own activity, which the game's Unity build brings: the Unity engine is not
// rebuilt here, so this is a plain Activity that lets HotSpotSection run. It is left out of the jar.
package com.unity3d.player;

import android.app.Activity;

/**
 * Unlike Unity's class, this creates no UnityPlayer view.
 */
public class UnityPlayerActivity extends Activity {
}
