/*
 * Holds one ball's fixed id and type, plus its mutable position, velocity, spin and motion state;
 * the getters and setters pass the stored Vector3 objects themselves, so changes made through a
 * returned vector alter the ball directly.
 */
package com.vallazo.pooldreams.model;

public final class Ball {

    private final int type, id;
    // 0 = stationary, 1 = sliding, 2 = rolling, -1 = pocketed
    private int state;
    private Vector3 position, velocity, spin;

    public Ball(final int id, final int type, final Vector3 startPosition) {
        this.id = id;
        this.type = type;

        // The given vector is kept as it is, not copied, so later edits to it move this ball.
        position = startPosition;
        // A new ball starts at rest, with zero velocity and spin.
        velocity = new Vector3();
        spin = new Vector3();
        state = 0;
    }

    public final Vector3 getPosition() {
        return position;
    }

    public final Vector3 getVelocity() {
        return velocity;
    }

    public final Vector3 getSpin() {
        return spin;
    }

    public final void setPosition(final Vector3 position) {
        this.position = position;
    }

    public final void setVelocity(final Vector3 velocity) {
        this.velocity = velocity;
    }

    public final void setSpin(final Vector3 spin) {
        this.spin = spin;
    }

    public final void setState(final int state) {
        this.state = state;
    }

    public final int getState() {
        return state;
    }

    public final int getType() {
        return type;
    }

    public final int getId() {
        return id;
    }
}
