package com.vallazo.pooldreams.model;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

/**
 * Chooses shots for a computer controlled player.
 */
public final class ShotPlanner {
    /** reference to the game model */
    private final PoolTable table;

    /** the pocket mouths to which a ball can be aimed */
    private final Vector3[] pocketPoints;

    /** use to generate random numbers */
    private final Random random;

    /** the ball type to hit */
    private int ballType = -1;

    /** value between 0.0 and 1.0 indicating how difficult a shot to choose */
    private float difficulty = -1f;

    /** boolean indicating whether or not the next shot is the break shot */
    private boolean breakShot = false;

    public ShotPlanner(PoolTable table) {
        this.table = table;
        this.random = new Random();

        final float halfTableLength = 2.6f / 2;
        final float halfTableWidth = 1.3f / 2;
        final float halfCushionWidth = PoolTable.CUSHION_WIDTH / 2;
        final float x = halfTableLength - halfCushionWidth;
        final float y = halfTableWidth - halfCushionWidth;

        // the pocket mouths
        pocketPoints = new Vector3[] {
            new Vector3(x, y, 0f),
            new Vector3(x, -y, 0f),
            new Vector3(0f, -halfTableWidth, 0f),
            new Vector3(-x, -y, 0f),
            new Vector3(-x, y, 0f),
            new Vector3(0f, halfTableWidth, 0f)
        };
    }

    /**
     * Resets the shooter to a tabula rasa state in preparation for re-use.
     */
    public final void reset() {
        ballType = -1;
        difficulty = -1f;
        breakShot = false;
    }

    /**
     * Specify which type of ball this shooter should try to pocket. If this
     * method is not called, then the default behavior is to try to pocket
     * balls of type 1 or 2.
     *
     * @param ballType the type of ball to try to pocket, valid values are
     *                  1, 2, 3, or -1 for either type 1 or type 2
     */
    public final void setBallType(int ballType) {
        if (ballType != 1 &&
            ballType != 2 &&
            ballType != 3 &&
            ballType != -1) {
            throw new IllegalArgumentException("incorrect ball type");
        }

        this.ballType = ballType;
    }

    /**
     * Sets the degree of difficulty for shots that this shooter should choose.
     * A higher degree of difficulty makes the chosen shot deviate more from
     * the identified aim, so it is less likely to actually go into one of
     * the pockets.
     *
     * @param d the degree of difficulty as a floating-point value between 0.0
     * and 1.0
     */
    public final void setDifficulty(float d) {
        if (d < 0f || d > 1f) {
            throw new IllegalArgumentException("d not within range");
        }

        this.difficulty = d;
    }

    /**
     * Sets whether the next shot is the break shot. The break shot deviates as
     * much as at the highest degree of difficulty and is played with a fixed
     * power of 7.
     *
     * @param breakShot boolean indicating the break shot
     */
    public final void setBreakShot(boolean breakShot) {
        this.breakShot = breakShot;
    }

    /**
     * Chooses a shot. The algorithm used to choose a shot is relatively
     * simple, but effective nonetheless. The algorithm proceeds as follows:
     *
     * It considers each ball on the table that has the proper color.
     * It then considers each pocket as an aimpoint.
     *
     *
     * @return vector representing the direction and magnitude of the chosen
     * shot
     */
    public final Vector3 chooseShot() {
        if (difficulty == -1f) {
            throw new IllegalStateException("difficulty not set yet");
        }

        // get the set of balls on the table
        Vector balls = table.getBalls();
        Ball ball;
        Ball cueball = table.getCueBall();
        Vector3 shot;
        Vector3 pocket;

        float distance;
        float score;
        int type;

        Vector3 bestShot = null;
        float bestScore = 0f;
        Vector3 bestBounce = null;
        float bestBounceScore = 0f;

        // for each ball on the table, aim at all of the pockets and
        // see which shot yields the best score
        for (Enumeration e = balls.elements(); e.hasMoreElements();) {
            ball = (Ball) e.nextElement();

            if ((type = ball.getType()) != ballType) {
                if (ballType != -1 || (type != 2 && type != 1)) {
                    continue;
                }
            }

            for (int i = 0; i < pocketPoints.length; i++) {
                pocket = pocketPoints[i];

                // direct the ball from its position to the aiming point
                shot = Vector3.difference(pocket, ball.getPosition());

                // compute the distance of this shot
                distance = shot.length();

                // find out whether the ball hits anything on its way
                Vector3 place = new Vector3();

                int objectBallHit = table.findFirstHit(ball, shot, place);

                // a vector from the center of the ball towards the aiming
                // point, of length 0.05715
                shot.normalize().scale(0.05715f);

                // the point the cueball has to reach to play the ball
                Vector3 aimPoint = Vector3.difference(ball.getPosition(), shot);

                Vector3 contactPoint = Vector3.difference(
                        aimPoint,
                        cueball.getPosition()
                    );

                // compute the "score" of this shot by finding the total
                // distance to the ball location
                score = distance + contactPoint.length();

                // test to see if cueball will collide with the object ball at
                // the specified point
                Vector3 hitpoint = new Vector3();

                if (table.findFirstHit(cueball, contactPoint, hitpoint) != 0
                        && Vector3.difference(hitpoint, aimPoint).length() < 0.00142875f) {
                    // do the angle test
                    float cosAngle = Math.abs(shot.normalize().negate().dot(contactPoint.normalize()));

                    // cosine of about 82 degrees
                    if (cosAngle < (float) Math.cos(1.4311699867248535)) {
                        // shot may be due to collisions between cueball and
                        // object ball, aim past the ball and aim for the
                        // cushion
                        shot = Vector3.difference(ball.getPosition(),
                                Vector3.difference(ball.getPosition(),
                                cueball.getPosition()).normalize().scale(0.05715f));

                        // find the contact point
                        contactPoint = Vector3.difference(
                                shot, cueball.getPosition());

                        if (table.findFirstHit(
                                    cueball, contactPoint, hitpoint) != 0) {
                            // compute distance from the hit point to the
                            // point the cueball is aimed at
                            distance = Vector3.difference(
                                hitpoint, shot).length();

                            // see if this is the best "bounce shot"
                            if (cosAngle > bestBounceScore && distance < 0.00142875f) {
                                // keep track of this shot
                                bestBounceScore = cosAngle;
                                bestBounce = contactPoint.negate().normalize();
                                bestBounce.scale((2.0f + score));
                            }
                        }
                    } else if (objectBallHit == 0) {
                        // check if angle is better
                        if (cosAngle > bestScore) {
                            bestScore = cosAngle;
                            bestShot = contactPoint.negate().normalize();
                            bestShot.scale((5.0f - cosAngle * 3.0f) + 2.0f * score);
                        }
                    } else {
                        if (cosAngle > bestBounceScore) {
                            bestBounceScore = cosAngle;
                            bestBounce = contactPoint.negate().normalize();
                            bestBounce.scale((5.0f - cosAngle * 3.0f) + 1.0f * score);
                        }
                    }
                }
            }
        }

        if (bestShot != null) {
            jitterAim(difficulty, bestShot);
            return bestShot;
        } else if (bestBounce != null) {
            jitterAim(difficulty, bestBounce);
            return bestBounce;
        }

        // if we can't find any good shots, try to hit some ball with some
        // vector
        float randomY = 2.0f * random.nextFloat() - 1.0f;
        float randomX = 2.0f * random.nextFloat() - 1.0f;
        float power = 7f * random.nextFloat();

        shot = new Vector3(randomX, randomY, 0f);

        shot.normalize().scale(power);

        return shot;
    }

    /**
     * Adds some randomization to an aim point.
     *
     * @param d the degree of difficulty for this shot
     * @param v the vector to modify
     */
    private final void jitterAim(float d, Vector3 v) {
        // the break shot deviates as at the highest difficulty
        if (breakShot) {
            d = 1.0f;
        }

        float maxJitter = (float) Math.PI * 1.5f / 180.0f;
        float theta = MathUtils.atan2(v.getY(), v.getX()) + (d * (2.0f * random.nextFloat() - 1.0f)) * maxJitter;

        if (theta > (float) Math.PI) {
            theta -= 2.0f * (float) Math.PI;
        } else if (theta < -(float) Math.PI) {
            theta += 2.0f * (float) Math.PI;
        }

        float length = breakShot ? 7f : v.length();

        v.setY(length * (float) Math.sin(theta));
        v.setX(length * (float) Math.cos(theta));
    }
}
