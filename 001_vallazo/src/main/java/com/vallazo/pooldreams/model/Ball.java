package com.vallazo.pooldreams.model;

/**
 * This class represents a ball on the Table. It stores a position, a linear velocity, and spin.
 * 
 * <p>
 * Subclassing is not recommended.
 */
public final class Ball {
    
    /**
     * Constant representing the idle state of a Ball, which is its initial state.
     */
    public static final int BALL_IDLE = 0;
    
    /**
     * The Ball's index.
     */
    private final int index;
    
    /**
     * This attribute stores the number representing the Ball's group.
     */
    private final int group;

    /**
     * This attribute represents the Ball's position in 3-dimensional space.
     */
    private Vector3 position;
    
    /**
     * This attribute represents the Ball's rate of motion in 3-dimensional space.
     */
    private Vector3 velocity;
    
    /**
     * This attribute represents the Ball's spin.
     */
    private Vector3 spin;

    /**
     * Stores the Ball's current state.
     */
    private int state;

    /**
     * Creates a new Ball.
     * 
     * @param i the ball's <code>index</code>
     * @param g the ball's <code>group</code>
     * @param p the ball's initial <code>position</code>
     */
    public Ball(int i, int g, Vector3 p) {
        index = i;
        group = g;
        position = p;
        velocity = new Vector3();
        spin = new Vector3();
        state = BALL_IDLE;
    }

    /**
     * Returns the position vector.
     * 
     * @return the vector
     */
    public final Vector3 getPosition() {
        return position;
    }

    /**
     * Returns the velocity vector.
     * 
     * @return the vector
     */
    public final Vector3 getVelocity() {
        return velocity;
    }

    /**
     * Returns the spin vector.
     * 
     * @return the vector
     */
    public final Vector3 getSpin() {
        return spin;
    }

    /**
     * Sets the value of the position vector.
     * 
     * @param v the vector to reference
     */
    public final void setPosition(Vector3 v) {
        position = v;
    }

    /**
     * Sets the value of the velocity vector.
     * 
     * @param v the vector to reference
     */
    public final void setVelocity(Vector3 v) {
        velocity = v;
    }

    /**
     * Sets the value of the spin vector.
     * 
     * @param v the vector to reference
     */
    public final void setSpin(Vector3 v) {
        spin = v;
    }

    /**
     * Sets the value of <code>state</code>.
     * 
     * @param s the value of <code>state</code>
     */
    public final void setState(int s) {
        state = s;
    }

    /**
     * Gets the value of <code>state</code>.
     * 
     * @return the value of <code>state</code>
     */
    public final int getState() {
        return state;
    }

    /**
     * Gets the value of <code>group</code>.
     * 
     * @return the value of <code>group</code>
     */
    public final int getGroup() {
        return group;
    }

    /**
     * Gets the value of <code>index</code>.
     * 
     * @return the value of <code>index</code>
     */
    public final int getIndex() {
        return index;
    }
}
