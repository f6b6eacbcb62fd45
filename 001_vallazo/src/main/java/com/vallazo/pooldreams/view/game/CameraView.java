/*
 * Six fixed camera presets, each an immutable yaw, pitch and distance plus a localized label.
 * randomPreset picks one of them, and loadLabels fills their labels from a string store, so
 * toString yields null until loadLabels has run.
 */
package com.vallazo.pooldreams.view.game;

import com.vallazo.util.KeyValueStore;

import java.util.Random;

/**
 * This defines a predetermined camera view, which exactly specifies the camera's yaw, pitch, and distance.
 */
public final class CameraView {
    public static final CameraView VIEW_1 = new CameraView(3.4415927f, 0.7f, 3.0f);
    public static final CameraView VIEW_2 = new CameraView(0.0f, 1.7951958f, 4.3f);
    public static final CameraView VIEW_3 = new CameraView(2.4f, 0.8f, 3.5f);
    public static final CameraView VIEW_4 = new CameraView(0.75f, 1.0f, 3.8f);
    public static final CameraView VIEW_5 = new CameraView(0.0f, 0.8f, 3.2f);
    public static final CameraView VIEW_6 = new CameraView(5.7831855f, 0.5f, 3.0f);
    
    private static final CameraView[] PRESETS = {
        VIEW_1, VIEW_2, VIEW_3, VIEW_4, VIEW_5, VIEW_6
    };
    
    private static int instances = 0;
    
    private final float yaw;
    private final float pitch;
    private final float distance;
    private String label;
    
    private CameraView(final float yaw, final float pitch, final float distance) {
        instances++;
        this.yaw = yaw;
        this.pitch = pitch;
        this.distance = distance;
    }
    
    /**
     * Returns a single camera view, chosen randomly.
     */
    public final static CameraView randomPreset() {
        // The unsigned shift clears the sign bit so the modulo is never negative; for nextInt() =
        // -1 the shift gives 2147483647, and 2147483647 % 6 = 1, choosing VIEW_2.
        final int index = (new Random().nextInt() >>> 1) % PRESETS.length;
        return PRESETS[index];
    }
    
    public final float getYaw() {
        return yaw;
    }
    
    public final float getPitch() {
        return pitch;
    }
    
    public final float getDistance() {
        return distance;
    }
    
    public final String toString() {
        return label;
    }
    
    public final static void loadLabels(final KeyValueStore strings) {
        for (int i = 0; i < PRESETS.length; i++) {
            final CameraView view = PRESETS[i];
            // Keys run from cameraview_1 to cameraview_6, following the order of PRESETS.
            view.label = strings.get(new StringBuffer()
                    .append("cameraview_").append(i+1).toString());
        }
    }
}
