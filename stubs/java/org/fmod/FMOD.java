// Stand-in for FMOD's Java class (stubs/: FMOD is an audio engine that no registry serves).
package org.fmod;

import android.content.Context;

/**
 * The real class hands the Android context to FMOD's native library for the device's audio
 * output. The stand-in library (stubs/fmod) needs no context, so there is nothing to hand on.
 */
public class FMOD {
    public static void init(Context context) {
    }

    public static void close() {
    }
}
