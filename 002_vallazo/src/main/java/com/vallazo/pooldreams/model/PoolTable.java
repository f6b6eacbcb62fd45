package com.vallazo.pooldreams.model;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

/**
 * This class represents the simulated model of a pool table.<br/>
 */
public final class PoolTable {
    public static final float CUSHION_WIDTH = 0.14F * (float) Math.sqrt(0.5D);

    /** From a ball's centre down to its contact point with the cloth. */
    private final Vector3 tableNormal;
    private Vector balls;
    private Vector pocketedBalls;
    private Ball cueBall;
    private boolean moving;
    /** One bit per ball id for the balls of the last zero-time collision. */
    private int collisionFlags;

    // the following members allow us to precompute a turn (fast-forward)
    private final Vector snapshots;
    private boolean precomputed = false;
    private int replayIndex;

    /** The elapsed time since the cue ball was struck. */
    private float elapsedTime;
    /** Contains the Float times that each index in pocketOrder was pocketed. */
    private Vector pocketTimes;
    /** The index of the pocket that most recently pocketed a ball. */
    private int lastPocketIndex;

    /** The first object ball hit by the cue ball. */
    private Ball firstContactBall;
    /** The order in which balls were pocketed. */
    private Vector pocketOrder;

    public PoolTable() {
        balls = new Vector(16);
        pocketedBalls = new Vector(16);
        pocketOrder = new Vector();
        pocketTimes = new Vector();
        snapshots = new Vector(250);

        tableNormal = new Vector3(0.0f, 0.0f, -0.028575F);
        moving = false;

        setupRack();
    }

    public final synchronized void reset() {
        // prepare for a new shot
        moving = false;

        // reset replay data
        precomputed = false;
        replayIndex = 0;

        lastPocketIndex = -1;
        elapsedTime = 0;
        firstContactBall = null;
        snapshots.removeAllElements();
        pocketOrder.removeAllElements();
        pocketTimes.removeAllElements();

        // setup the rack with all pocketed balls returns to play
        setupRack();
    }

    public final synchronized Vector getBalls() {
        return balls;
    }

    public final synchronized Vector getPocketedBalls() {
        return pocketedBalls;
    }

    public final synchronized Ball getCueBall() {
        return cueBall;
    }

    private final void setupRack() {
        // build up the net list of balls needed for the configuration
        final int[] rack = new int[13];
        for (int i = 0; i < rack.length; i++)
            rack[i] = i + 2;

        // OK we have to replace number 8 with the number 15
        rack[6] = 15;

        // remove all existing balls
        balls.removeAllElements();
        pocketedBalls.removeAllElements();

        // setup the cue ball
        cueBall = new Ball(0, 0, new Vector3(-0.65F, 0.0f, 0.0f));
        balls.addElement(cueBall);

        // shuffle the remaining balls into a pile
        final Random r = new Random();
        for (int swap = 0; swap < 10; swap++) {
            final int i1 = (r.nextInt() & 0x3fffffff) % rack.length;
            final int i2 = (r.nextInt() & 0x3fffffff) % rack.length;
            final int temp = rack[i1];
            rack[i1] = rack[i2];
            rack[i2] = temp;
        }

        // put balls into rack
        int ballNumberIndex = 0;
        for (int layer = 0; layer < 5; layer++) {
            for (int position = 0; position < layer + 1; position++) {
                int rackSlot = (layer * layer + layer) / 2 + position + 1;
                int typeID, ballNumber;
                if (rackSlot == 1) {
                    // the apex of the rack holds ball 1
                    typeID = 1;
                    ballNumber = 1;
                } else if (rackSlot == 5) {
                    // the centre of the rack holds the eight ball, which has a type of its own
                    typeID = 3;
                    ballNumber = 8;
                } else {
                    // all other positions are randomly assigned
                    ballNumber = rack[ballNumberIndex++];
                    typeID = ballNumber < 8 ? 1 : 2;
                }

                // each layer of the triangle lies further along the x-axis; its balls are spread along the y-axis
                float xBias = (float) (layer * Math.sqrt(3) * 0.029575F) + 0.65F;
                Vector3 ballPosition = new Vector3(xBias, layer * 0.029575F - position * 2 * 0.029575F, 0.0f);
                Ball b = new Ball(ballNumber, typeID, ballPosition);
                balls.addElement(b);
            }
        }
    }

    public final synchronized void placeCueBall() {
        final Vector3 position = new Vector3(-0.65F, 0.0f, 0.0f);
        // push the cue ball away from any ball it overlaps, for at most three rounds
        boolean collided = true;
        for (int i = 0; i < 3 && collided; i++) {
            collided = false;
            for (final Enumeration e = balls.elements(); e.hasMoreElements();) {
                final Ball b = (Ball) e.nextElement();
                final Vector3 coincidence = Vector3.difference(position, b.getPosition());
                final float length = coincidence.length();
                if (length < 0.05715F) {
                    coincidence.normalize();
                    coincidence.scale(0.05715F - length);
                    position.add(coincidence);
                    collided = true;
                }
            }
        }

        cueBall.setPosition(position);
        cueBall.setState(0);
        pocketedBalls.removeElement(cueBall);
        balls.addElement(cueBall);
    }


    /**
     * Calculates and returns what type of object (if any) the cue ball will strike first, based upon the given
     * starting direction. The triplet (x,y,z) is the coordinate at which the object (should it exist) would be hit by
     * the ball.
     *
     * @param ball      the ball whose position is the starting point
     * @param direction the direction in which to hit the ball
     * @param impact    receives the position at which it is expected that the object will be hit
     * @return 1 if an object ball will be hit first, 2 if a cushion, 0 if nothing
     */
    public final synchronized int findFirstHit(final Ball ball, final Vector3 direction,
                                               final Vector3 impact) {
        // Set up a probe for testing purposes
        final Ball probe = new Ball(-1, 0, ball.getPosition());
        probe.setVelocity(direction);

        // check for collisions with other balls
        float shortest = Float.MAX_VALUE;
        int hit = 0;
        for (int i = 0; i < balls.size(); i++) {
            final Ball b = (Ball) balls.elementAt(i);
            // Make sure not to check for collision with itself!
            if (!b.getPosition().equals(probe.getPosition())) {
                final float time = timeToBallCollision(probe, b);
                if (time >= 0 && time < shortest) {
                    shortest = time;
                    hit = 1;
                }
            }
        }

        // Calculate contact expectances with cushions
        for (int wall = 0; wall < 2; wall++) {
            final float time = timeToCushionCollision(probe, wall);
            if (time >= 0 && time < shortest) {
                shortest = time;
                hit = 2;
            }
        }

        if (hit != 0) {
            impact.set(Vector3.sum(probe.getPosition(), Vector3.scaled(shortest, direction)));
        }

        return hit;
    }

    /**
     * Starts the cue ball rolling on the felt by striking it. This involves striking the cue ball with a given cue
     * direction and actual hit position offset.<br/>
     * The arguments take the form of a 3-tuple (x,y,z) that represents a direction in 3D space. Both arguments are
     * modified.
     *
     * @param hitDirection the direction at which the cueball is hit normalized to the cueball origin
     * @param hitPosition  the actual offset hit location
     */
    public final synchronized void strikeCueBall(final Vector3 hitDirection, final Vector3 hitPosition)
            throws IllegalStateException {
        // make sure the balls have actually stopped moving
        if (moving)
            throw new IllegalStateException("balls are still moving");

        // project the cue direction onto the z = 0 plane
        final Vector3 direction = new Vector3(hitDirection.getX(), hitDirection.getY(), 0);

        // scale the direction
        cueBall.setVelocity(Vector3.scaled(-0.5F, direction));

        // initial spin from where the cue meets the ball
        hitDirection.scale(-50.0F);
        hitPosition.crossWith(hitDirection);
        hitPosition.scale(30.617344F);

        cueBall.setSpin(hitPosition);
        cueBall.setState(1);
        lastPocketIndex = -1;
        elapsedTime = 0;
        firstContactBall = null;
        pocketOrder.removeAllElements();
        pocketTimes.removeAllElements();
        moving = true;
    }

    public final synchronized boolean isMoving() {
        return moving;
    }

    /**
     * Runs the balls of the table forward until they come to a stand-still, and stores the state of every ball after
     * each step internally for a later replay. The table is then put back to its state at the start of the turn.
     *
     * @param dt the amount of delta-time to advance each frame
     */
    public final synchronized void precompute(final float dt) {
        if (!moving)
            throw new IllegalStateException("strikeCueBall should be called first");
        if (precomputed)
            throw new IllegalStateException("precompute was already called");

        // store the starting positions
        BallStateSnapshot start = new BallStateSnapshot(balls, pocketedBalls);

        // walk the table forward
        while (moving) {
            // advance the table with a static dt, the balls coming to rest ends this loop
            advance(dt);

            // store the state of the balls quickly for later replay
            final BallStateSnapshot snapshot = new BallStateSnapshot(balls, pocketedBalls);
            snapshots.addElement(snapshot);
        }

        // reset the balls to their starting positions
        applySnapshot(start);

        // and make it look like a shot was just taken on this table
        moving = true;
        precomputed = true;
    }

    private final void applySnapshot(final BallStateSnapshot snapshot) {
        // sync up the active balls first
        balls = snapshot.getActiveBalls();
        pocketedBalls = snapshot.getPocketedBalls();
        final Vector3[] positions = snapshot.getPositions();
        for (final Enumeration e = balls.elements(); e.hasMoreElements();) {
            final Ball b = (Ball) e.nextElement();
            final Vector3 position = positions[b.getId()];
            b.setPosition(position);
            b.setState(0);
        }

        // sync up the pocketed balls
        for (final Enumeration e = pocketedBalls.elements(); e.hasMoreElements();) {
            final Ball b = (Ball) e.nextElement();
            final Vector3 position = positions[b.getId()];
            b.setPosition(position);
            b.setState(-1);
        }
    }

    public final synchronized Vector getPocketTimes() {
        return pocketTimes;
    }

    public final synchronized int getLastPocketIndex() {
        return lastPocketIndex;
    }

    public final synchronized Ball getFirstContactBall() {
        return firstContactBall;
    }

    public final synchronized Vector getPocketOrder() {
        return pocketOrder;
    }

    public final synchronized int countBallsOfType(final int typeID) {
        int count = 0;
        for (final Enumeration e = balls.elements(); e.hasMoreElements();) {
            final Ball b = (Ball) e.nextElement();
            if (b.getType() == typeID) {
                count++;
            }
        }
        return count;
    }

    /**
     * Advances the state of the table by the requested amount of time. After precompute( ) each call replays the
     * next stored step instead.
     *
     * @param dt The amount of time by which to move the world in seconds. (Real world time)
     */
    public final synchronized void advance(final float dt) {
        if (precomputed) {
            final int count = snapshots.size();
            if (replayIndex < count)
                applySnapshot((BallStateSnapshot) snapshots.elementAt(replayIndex++));
            else {
                // replay is finished
                moving = false;
                precomputed = false;
                replayIndex = 0;
                snapshots.removeAllElements();
            }
            return;
        }

        // increment the elapsed time since the cue ball was struck
        elapsedTime += dt;

        // progress the motion of the balls
        simulateTime(dt);

        // start by assuming moving is false
        boolean anyMoving = false;

        for (final Enumeration e = balls.elements(); e.hasMoreElements();) {
            final Ball b = (Ball) e.nextElement();

            // is the ball moving?
            if (b.getState() == 0)
                continue;

            // get the relevant vectors
            final Vector3 velocity = b.getVelocity();
            final Vector3 spin = b.getSpin();

            // this "slip" is the velocity of the contact point relative to the cloth
            Vector3 slip = Vector3.cross(spin, tableNormal);
            slip.add(velocity);

            // without slip the ball rolls
            if (slip.length() == 0)
                b.setState(2);

            if (b.getState() == 1) {
                // at least one ball is still moving
                anyMoving = true;

                // friction acts against the slip
                Vector3 contact = Vector3.normalized(slip);
                contact.scale(-0.49050003F);

                // friction changes both the velocity and the spin of the ball
                final Vector3 slipAcceleration = Vector3.scaled(dt / 0.5F, contact);
                final Vector3 angularAcceleration = Vector3.cross(tableNormal, contact);
                angularAcceleration.scale(5.0F * dt / 0.0008165306F);

                // update state safely
                velocity.add(slipAcceleration);
                spin.add(angularAcceleration);
                final Vector3 newSlip = Vector3.cross(spin, tableNormal);
                newSlip.add(velocity);

                // if slip changes direction, then we must be rolling now.
                if (slip.dot(newSlip) < 0) {
                    b.setState(2);
                    b.setVelocity(Vector3.cross(tableNormal, spin));
                }
            } else if (b.getState() == 2) {
                // the ball rolls; rolling resistance slowly takes away its spin
                anyMoving = true;

                boolean stop = false;
                final Vector3 rimVelocity = Vector3.cross(spin, tableNormal);
                if (rimVelocity.length() == 0)
                    stop = true;
                else {
                    // always resist the spin
                    Vector3 contact = Vector3.normalized(rimVelocity);
                    contact.scale(-0.053955004F);
                    Vector3 angularChange = Vector3.scaled(5.0F * dt / 0.0008165306F,
                            Vector3.cross(tableNormal, contact));
                    Vector3 omega = Vector3.sum(spin, angularChange);
                    final Vector3 rollingVelocity = Vector3.cross(tableNormal, omega);
                    if (velocity.dot(rollingVelocity) < 0)
                        stop = true; // the ball would roll backwards, so it stops
                    else {
                        b.setSpin(omega);
                        b.setVelocity(rollingVelocity);
                    }
                }

                if (stop) {
                    b.getVelocity().setZero();
                    b.getSpin().setZero();
                    b.setState(0);
                }
            }
        }

        if (!anyMoving)
            moving = false;
    }

    /**
     * Simulates the time-evolution of the table.
     *
     * @param t the delta time of the table
     */
    private final void simulateTime(float t) {
        collisionFlags = 0;

        while (t > 0) {
            t = advanceToNextEvent(t);
        }
    }

    /**
     * Advances the table one collision cycle.
     *
     * @param t the amount of time available for advancing the clock
     * @return the amount of time remaining after processing the collision cycle
     */
    private final float advanceToNextEvent(final float t) {
        Ball b0 = null;
        Ball b1 = null;
        float shortest = t;
        int wall = -1;

        // check for collisions between this ball and all the other balls on the table
        for (int ball1 = 0; ball1 < balls.size(); ball1++) {
            final Ball b = (Ball) balls.elementAt(ball1);
            // is the ball stationary?
            if (b.getState() == 0)
                continue; // nothing to do with stationary balls

            for (int ball2 = 0; ball2 < balls.size(); ball2++) {
                // Ignore current ball
                if (ball2 == ball1)
                    continue;

                // a pair of moving balls is only checked once
                final Ball bo = (Ball) balls.elementAt(ball2);
                if (bo.getState() != 0 && ball2 < ball1)
                    continue;

                final float time = timeToBallCollision(b, bo);

                if (time >= 0 && time < shortest) {
                    // ignore a repeated zero-time hit between balls that have just collided
                    if (time == 0 && (collisionFlags & 1 << b.getId()) != 0 &&
                            (collisionFlags & 1 << bo.getId()) != 0)
                        continue;
                    b0 = b;
                    b1 = bo;
                    wall = -1;
                    shortest = time;
                }
            }

            // check for collisions against all table cushions, record which wall generates a collision
            for (int i = 0; i < 2; i++) {
                final float time = timeToCushionCollision(b, i);
                if (time >= 0 && time < shortest) {
                    b0 = b;
                    wall = i;
                    shortest = time;
                }
            }
        }

        // next, advance the balls to the point of impact and determine what action to take
        moveBalls(shortest);

        // clear the collision flags, because time has moved on
        if (shortest != 0)
            collisionFlags = 0;

        if (wall != -1) {
            // only resolve the cushion hit for a ball that is not stationary
            if (b0.getState() != 0)
                resolveCushionCollision(b0, wall);
        } else if (b0 != null) {
            // resolve the collision between the two balls
            final boolean conserve = resolveBallCollision(b0, b1);
            if (conserve) {
                collisionFlags |= 1 << b0.getId();
                collisionFlags |= 1 << b1.getId();
            }
            if (firstContactBall == null) {
                // the cue ball should never be the objectBall
                if (b0.getType() == 0)
                    firstContactBall = b1;
                else
                    firstContactBall = b0;
            }
        }

        return t - shortest;
    }

    /**
     * Steps all the moving balls on the table forward by a specified amount of real-world time. This method also
     * pockets the balls that reach a pocket.
     *
     * @param dt The amount of real world time to advance, in seconds
     */
    private final void moveBalls(final float dt) {
        for (int i = 0; i < balls.size(); i++) {
            final Ball b = (Ball) balls.elementAt(i);
            // stationary balls don't move
            if (b.getState() == 0)
                continue;

            // move the ball along its velocity
            final Vector3 position = b.getPosition();
            position.add(Vector3.scaled(dt, b.getVelocity()));

            final float x = position.getX();
            final float y = position.getY();
            final float absx = Math.abs(x);
            final float absy = Math.abs(y);

            final float edge_x = 1.271425F;
            final float edge_y = 0.621425F;
            final float eps = 0.0001F;

            // Ball should get pocketed
            if (absx > 1.3f || absy > 0.65f ||
                    (absx > edge_x + eps && absy < 0.65F - (CUSHION_WIDTH - 0.028575F)) ||
                    (absy > edge_y + eps && absx > 0.041425F)) {
                // clear velocity vectors
                b.getVelocity().setZero();
                b.getSpin().setZero();

                // put ball back out of active play
                b.setState(-1);
                balls.removeElementAt(i--);
                pocketedBalls.addElement(b);
                pocketOrder.addElement(b);
                pocketTimes.addElement(new Float(elapsedTime));

                // track which pocket has received the last ball:
                // 0 / 1 at x > 0.65, 4 / 3 at x < -0.65, 5 / 2 in between, the first of each pair for y > 0
                if (x > 0.65f) {
                    if (y > 0)
                        lastPocketIndex = 0;
                    else
                        lastPocketIndex = 1;
                } else if (x < -0.65f) {
                    if (y > 0)
                        lastPocketIndex = 4;
                    else
                        lastPocketIndex = 3;
                } else {
                    if (y > 0)
                        lastPocketIndex = 5;
                    else
                        lastPocketIndex = 2;
                }
            }
        }
    }

    /**
     * Resolves the collision of two touching balls.
     *
     * @param b1 one of the balls which is intersecting
     * @param b2 one of the balls which is intersecting
     * @return <code>true</code> if both balls had the same velocity component along the line of centres and
     *         <code>false</code> otherwise.
     * @preaction the balls should be at the collision point, and so the vector between them should be of length
     *            twice the ball radius
     * @postaction both balls have their new velocities and spins
     */
    private final boolean resolveBallCollision(final Ball b1, final Ball b2) {
        final Vector3 normal = Vector3.difference(b1.getPosition(), b2.getPosition());
        normal.normalize();
        final Vector3 e = Vector3.negated(normal);

        boolean conserve = false;

        // Calculate change in vectors
        final Vector3 e0a = b1.getVelocity();
        final Vector3 e0b = b2.getVelocity();
        Vector3 ua = Vector3.scaled(e0a.dot(e), e);
        Vector3 ub = Vector3.scaled(e0b.dot(normal), normal);

        // calculate the velocity components across the line of centres
        Vector3 v0a = Vector3.difference(e0a, ua);
        Vector3 v0b = Vector3.difference(e0b, ub);

        // radvector1 points from the centre of the first ball to the contact point, radvector2 from the second
        final Vector3 radvector1 = Vector3.scaled(0.028575F, e);
        final Vector3 radvector2 = Vector3.scaled(0.028575F, normal);

        // the relative velocity comprising the velocity of the rim with respect to its center
        final Vector3 spin1 = b1.getSpin();
        final Vector3 spin2 = b2.getSpin();
        final Vector3 rimVelocity1 = Vector3.cross(spin1, radvector1);
        final Vector3 rimVelocity2 = Vector3.cross(spin2, radvector2);

        Vector3 newslip1 = Vector3.difference(rimVelocity1, rimVelocity2);
        Vector3 newslip2 = Vector3.difference(rimVelocity2, rimVelocity1);
        final Vector3 newslip3 = Vector3.difference(v0a, v0b);
        final Vector3 newslip4 = Vector3.difference(v0b, v0a);

        // used for spin calculations
        final float relUN = -0.05F * Vector3.difference(ua, ub).length();

        // cueball and object have slipping contact point, so friction acts on both of them
        newslip1.add(newslip3);
        newslip2.add(newslip4);
        if (newslip1.length() != 0) {
            Vector3 contact = newslip1.normalize();
            contact.scale(relUN);
            spin1.add(Vector3.cross(radvector1, contact).scale(5.0f * 0.05F / 0.0008165306F));
            contact.setZ(0);
            contact.scale(0.05F / 0.5F);
            v0a.add(contact);
        }
        if (newslip2.length() != 0) {
            Vector3 contact = newslip2.normalize();
            contact.scale(relUN);
            spin2.add(Vector3.cross(radvector2, contact).scale(5.0f * 0.05F / 0.0008165306F));
            contact.setZ(0);
            contact.scale(0.05F / 0.5F);
            v0b.add(contact);
        }

        // the balls exchange their velocity components along the line of centres
        b1.setVelocity(Vector3.sum(v0a, ub));
        b2.setVelocity(Vector3.sum(v0b, ua));

        if (ub.equals(ua)) conserve = true;

        // Let's get them rolling again!
        b1.setState(1);
        b2.setState(1);

        return conserve;
    }


    private final void resolveCushionCollision(final Ball b, final int wall) {
        Vector3 rnorm;

        // velocity along normal
        Vector3 velocity = b.getVelocity();

        float component;
        if (wall == 0) {
            component = velocity.getX();
            rnorm = new Vector3(component, 0, 0);
        } else {
            component = velocity.getY();
            rnorm = new Vector3(0, component, 0);
        }

        Vector3 v0 = Vector3.difference(velocity, rnorm);

        // from the ball's centre to the cushion contact point, a radius away and raised above the centre
        final Vector3 radvector = Vector3.scaled(0.963F, rnorm);
        radvector.setZ(0.27F * Math.abs(component));
        radvector.normalize().scale(0.028575F);

        Vector3 spin = b.getSpin();
        Vector3 newslip = Vector3.cross(spin, radvector);
        newslip.add(v0);

        // friction at the cushion contact
        final float relUN = -0.05F * rnorm.length();
        if (newslip.length() != 0) {
            Vector3 contact = newslip.normalize();
            contact.scale(relUN);
            spin.add(Vector3.cross(radvector, contact).scale(5.0f * 0.05F / 0.0008165306F));
            contact.setZ(0);
            contact.scale(0.05F / 0.5F);
            v0.add(contact);
        }

        // reflect the normal component with a loss of energy
        Vector3 normal_velocity = Vector3.scaled((float) Math.sqrt(1.0F - 0.2F), rnorm.negate());
        b.setVelocity(Vector3.sum(v0, normal_velocity));

        b.setState(1);
    }


    private final float timeToBallCollision(final Ball b1,
                                            final Ball b2) {
        final Vector3 velocity = Vector3.difference(b1.getVelocity(), b2.getVelocity());
        final Vector3 position = Vector3.difference(b1.getPosition(), b2.getPosition());

        final float a = velocity.dot(velocity);
        final float k = position.dot(velocity) / a;

        // quadratic equation
        final float x = position.dot(position) - 0.0032661224F;
        final float t = (float) Math.sqrt(k * k - x / a);

        return Math.min(-k + t, -k - t);
    }


    private final float timeToCushionCollision(final Ball b,
                                               final int wall) {
        //Define variables depending on wall used
        float pos1, speed1, wall1, pos2, speed2, wall2;
        if (wall == 0) {//cushions at x = +-1.3
            pos1 = b.getPosition().getX();
            speed1 = b.getVelocity().getX();
            wall1 = 1.3f;
            pos2 = b.getPosition().getY();
            speed2 = b.getVelocity().getY();
            wall2 = 0.65f;
        } else {//cushions at y = +-0.65
            pos1 = b.getPosition().getY();
            speed1 = b.getVelocity().getY();
            wall1 = 0.65f;
            pos2 = b.getPosition().getX();
            speed2 = b.getVelocity().getX();
            wall2 = 1.3f;
        }

        //Work out how long it takes to hit this wall
        final float time = (speed1 / Math.abs(speed1) * (wall1 - 0.028575F) - pos1) /
                speed1;

        //There is no cushion where the ball would reach a pocket opening
        final float posAtTime = Math.abs(pos2 + time * speed2);
        final float top = wall2 - (CUSHION_WIDTH - 0.028575F);
        final double bottom = 0.046425000876188276;

        if (posAtTime > top || (wall1 == 0.65f && posAtTime < bottom)) {
            return Float.NaN;
        } else {
            return time;
        }
    }

}
