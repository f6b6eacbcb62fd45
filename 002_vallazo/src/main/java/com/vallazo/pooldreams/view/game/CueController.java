/*
 * Positions and orients a cue model around a ball node, using a yaw and pitch in radians and a
 * distance from the ball. The constructor loads the model from an M3G resource and detaches its
 * node, then aims the cue. Every aim change, whether from aimAtBall or from the adjust methods,
 * goes through applyAim. applyAim wraps yaw, clamps pitch and raises it to clear the nearest rail,
 * then writes the node's transform and stores the angles. applyAim and the getters are
 * synchronized on the instance.
 */
package com.vallazo.pooldreams.view.game;

import com.vallazo.pooldreams.model.MathUtils;

import java.io.IOException;

import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

public final class CueController {

  private final Node ballNode;

  private Node cueNode;

  private float yaw;

  private float pitch;

  private float distance;

  public CueController(Node ball) throws IOException {
    this.ballNode = ball;
    loadCue();
    aimAtBall();
  }

  private final void loadCue() throws IOException {
    World world = null;
    Object3D[] objects = Loader.load("/models/cue.m3g");
    for (int i = 0; i < objects.length; i++) {
      if (objects[i] instanceof World) {
        world = (World) objects[i];
      }
    }
    // Takes the object with user ID 24 and removes it from the loaded world, because an M3G node
    // can have only one parent; this frees it to be added to another group.
    cueNode = (Node) world.find(24);
    world.removeChild(cueNode);
  }

  public final Node getCueNode() {
    return cueNode;
  }

  public final synchronized float getYaw() {
    return yaw;
  }

  public final synchronized float getPitch() {
    return pitch;
  }

  public final void aimAtBall() {
    float[] pos = new float[3];
    ballNode.getTranslation(pos);
    // Yaw is atan2(-z, x) of the ball position, so the cue sits beyond the ball on the line from
    // the origin. For example, a ball at (1, y, 0) gives yaw 0 and a cue node at x = 1.1.
    float z = -pos[2];
    float x = pos[0];
    float yaw = MathUtils.atan2(z, x);
    applyAim(yaw, 0, 0.1f);
  }

  private final synchronized void applyAim(float yaw, float pitch, float distance) {
    final float PI = 3.1415927f;
    final float MIN_PITCH = 4f * PI / 180.0f;
    final float MAX_PITCH = 80.0f * PI / 180.0f;
    // Java's % keeps the dividend's sign, so a negative yaw is shifted up: -0.5 becomes about
    // 5.78. A negative pitch is not shifted and ends at the 4-degree floor.
    yaw = yaw % (2 * PI);
    pitch = pitch % (2 * PI);
    if (yaw < 0) {
      yaw += 2 * PI;
    }
    pitch = Math.min(MAX_PITCH, Math.max(MIN_PITCH, pitch));
    float[] ballPos = new float[3];
    ballNode.getTranslation(ballPos);
    float minPitch = computeMinPitch(ballPos, yaw);
    // This runs after the clamp, so the rail clearance can lift pitch above the 80-degree cap.
    pitch = Math.max(pitch, minPitch);
    float x = ballPos[0] + (float) (distance * Math.cos(pitch) * Math.cos(yaw));
    float y = ballPos[1] + distance * (float) Math.sin(pitch);
    float z = ballPos[2] - (float) (distance * Math.cos(pitch) * Math.sin(yaw));
    // setOrientation discards the earlier rotation, and preRotate multiplies the yaw turn on the
    // left. The model is therefore tilted by pitch about Z first, then swung by yaw about Y.
    cueNode.setOrientation(pitch * 180.0f / PI, 0.0f, 0.0f, 1.0f);
    cueNode.preRotate(yaw * 180.0f / PI, 0.0f, 1.0f, 0.0f);
    cueNode.setTranslation(x, y, z);
    this.yaw = yaw;
    this.pitch = pitch;
    this.distance = distance;
  }

  private final float computeMinPitch(float[] ballPos, float yaw) {
    float minPitch = 0;
    float dist = 0;
    float cosYaw = (float) Math.cos(yaw);
    float sinYaw = (float) Math.sin(yaw);
    // Table edges behind the ball along the aim direction.
    float xRail = (cosYaw > 0) ? 1.3f : -1.3f;
    float zRail = (sinYaw > 0) ? -0.65f : 0.65f;
    // The signs are dropped later by Math.abs and the square root. An infinite z distance (sinYaw
    // 0) fails the < test and an infinite x distance passes it, so the finite rail wins.
    float zRailDistance = (zRail - ballPos[2]) / sinYaw;
    float xRailDistance = (xRail - ballPos[0]) / cosYaw;
    float railDistance = (zRailDistance == Float.NaN) ? xRailDistance : (xRailDistance == Float.NaN) ? zRailDistance : (Math
        .abs(zRailDistance) < Math.abs(xRailDistance)) ? zRailDistance : xRailDistance;
    // Because cos² + sin² = 1, this equals |railDistance|. For example, a ball at x 0, z 0 with
    // yaw 0 gives dist 1.3 and minPitch atan((0.6195 - y) / 1.3).
    dist = (float) Math.sqrt((railDistance * cosYaw * railDistance * cosYaw) + (railDistance * sinYaw * railDistance * sinYaw));
    // Lowest angle at which the cue clears the rail height at that edge.
    minPitch = MathUtils.atan((0.6195f - ballPos[1]) / dist);
    return minPitch;
  }

  /**
   * Deltas in radians pass through the same wrapping and clamping in applyAim, and the distance is
   * kept.
   */
  public final void adjustYaw(float deltaYaw) {
    applyAim(yaw + deltaYaw, pitch, distance);
  }

  public final void adjustPitch(float deltaPitch) {
    applyAim(yaw, pitch + deltaPitch, distance);
  }

}
