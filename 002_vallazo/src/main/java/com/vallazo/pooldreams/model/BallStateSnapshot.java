package com.vallazo.pooldreams.model;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Captures the location and state of all balls on the table at a given moment.
 */
public final class BallStateSnapshot {
    private final Vector activeBalls = new Vector(16);
    private final Vector pocketedBalls = new Vector(16);
    private final Vector3[] positions = new Vector3[16];

    public BallStateSnapshot(final Vector balls, final Vector pocketedBalls) {
        // store all relevant ball state information
        for (final Enumeration e = balls.elements(); e.hasMoreElements();) {
            // first cache the ball in the list
            final Ball b = (Ball) e.nextElement();
            activeBalls.addElement(b);

            // now cache the ball's position (allows quick displacement of balls when re-walking the replay data)
            final Vector3 position = b.getPosition();
            positions[b.getId()] = new Vector3(position.getX(), position.getY(), position.getZ());
        }

        // cache the pocketed balls as well
        for (final Enumeration e = pocketedBalls.elements(); e.hasMoreElements();) {
            // first cache the ball in the list
            final Ball b = (Ball) e.nextElement();
            this.pocketedBalls.addElement(b);

            // now cache the ball's position (allows quick displacement of balls when re-walking the replay data)
            final Vector3 position = b.getPosition();
            positions[b.getId()] = new Vector3(position.getX(), position.getY(), position.getZ());
        }
    }

    public final Vector getActiveBalls() {
        return activeBalls;
    }

    public final Vector getPocketedBalls() {
        return pocketedBalls;
    }

    public final Vector3[] getPositions() {
        return positions;
    }
}
