package com.vallazo.pooldreams.view.game;

import com.vallazo.util.Preferences;

import java.util.Random;

/**
 * Enumeration class that represents different camera view presets.
 */
public final class CameraPreset {
    /** the first preset */
    public final static CameraPreset presetOne =
        new CameraPreset(3.4415927f, 0.7f, 3.0f);

    /** the second preset */
    public final static CameraPreset presetTwo =
        new CameraPreset(0.0f, 1.7951958f, 4.3f);

    /** the third preset */
    public final static CameraPreset presetThree =
        new CameraPreset(2.4f, 0.8f, 3.5f);

    /** the fourth preset */
    public final static CameraPreset presetFour =
        new CameraPreset(0.75f, 1.00f, 3.8f);

    /** the fifth preset */
    public final static CameraPreset presetFive =
        new CameraPreset(0.0f, 0.80f, 3.2f);

    /** the sixth preset */
    public final static CameraPreset presetSix =
        new CameraPreset(5.7831855f, 0.5f, 3.0f);

    /** all presets, in order */
    private final static CameraPreset presets[] = new CameraPreset[] {
        presetOne, presetTwo, presetThree, presetFour, presetFive, presetSix
    };

    /** counts the created instances */
    private static int instanceCount = 0;

    /** amount of yaw for the direction of the opening vector */
    private final float yaw;

    /** amount of pitch to apply to the direction vector */
    private final float pitch;

    /** the default distance to place the camera */
    private final float distance;

    /** label for this camera view description */
    private String label;

    /**
     * Private constructor for this class.
     */
    private CameraPreset(float yaw, float pitch, float distance) {
        instanceCount++;

        // initialize fields
        this.yaw = yaw;
        this.pitch = pitch;
        this.distance = distance;
    }

    /**
     * Utility method for picking a random camera preset type.
     *
     * @return CameraPreset selected at random
     */
    public static final CameraPreset pickRandom() {
        // select a random view
        int index = ((new Random().nextInt()) >>> 1) % presets.length;
        return presets[index];
    }

    /**
     * Returns the yaw angle in radians.
     *
     * @return yaw angle of this camera preset
     */
    public final float getYaw() {
        return yaw;
    }

    /**
     * Returns the pitch angle in radians.
     *
     * @return pitch angle of this camera preset
     */
    public final float getPitch() {
        return pitch;
    }

    /**
     * Returns the distance of the camera from the center of the screen.
     *
     * @return distance from center of screen of this camera preset.
     */
    public final float getDistance() {
        return distance;
    }

    /**
     * Returns a descriptor for this <tt>CameraPreset</tt> object.
     *
     * @return human readable description of this camera preset
     */
    public final String toString() {
        return label;
    }

    /**
     * Loads the label for the camera views.
     *
     * @param prefs the preferences to use to assign labels
     */
    public static final void loadLabels(Preferences prefs) {
        CameraPreset preset;

        for (int i = 0; i < presets.length; i++) {
            preset = presets[i];

            preset.label = prefs.get("cameraview_" + (i + 1));
        }
    }
}
