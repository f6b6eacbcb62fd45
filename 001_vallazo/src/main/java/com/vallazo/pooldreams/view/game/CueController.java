package com.vallazo.pooldreams.view.game;

import com.vallazo.pooldreams.model.AngleMath;

import java.io.IOException;

import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

/**
 * Loads the cue 3D model and provide controls to change its angle and
 * position
 */
public final class CueController {
    private final Node target;
    
    private Node cueNode;

    private float yaw, pitch, distance;

    
    public CueController(Node target) throws IOException {
        this.target = target;

        loadModel();
        
        aimAtTarget();
    }
    
    
    private final void loadModel() throws IOException {
        World loadedWorld = null;
        
        // Load the model, and find its main group
        Object3D[] objects = Loader.load("/models/cue.m3g");
        for(int index = 0; index < objects.length; index++) {
            Object3D obj = objects[index];
            if(obj instanceof World){
                loadedWorld = (World)obj;
            }
        }
        cueNode = (Node) loadedWorld.find(24);

        // Remove the cue from the loaded scene
        loadedWorld.removeChild(cueNode);
    }
    
    
    public final Node getCueNode() {
        return cueNode;
    }
    
    
    public final synchronized float getYaw(){
        return yaw;
    }
    
    
    public final synchronized float getPitch(){
        return pitch;
    }
    
    
    public final void aimAtTarget() {
        // The angle is computed from the ball's position
        float[] cueBallPos = new float[3];
        target.getTranslation(cueBallPos);
        
        // Compute the yaw angle pointing to the cue ball 
        setAim(AngleMath.atan2(-cueBallPos[2], cueBallPos[0]), 0, 0.1f);
    }
    
    
    private final synchronized void setAim(float yaw, float pitch, float distance) {
        final float PI = (float) Math.PI;
        final float PI2 = (float) PI * 2;
        
        // Limits for the tilt of the cue
        final float minAngle = 4 * PI / 180f;
        final float maxAngle = 80 * PI / 180f;

        // Constrain the angles inside their limits
        yaw = yaw % PI2;
        pitch = pitch % PI2;
        if(yaw < 0) {
            yaw += 2 * PI;
        }
        pitch = Math.min(maxAngle, Math.max(minAngle, pitch));
        
        // The position is computed from the ball's position
        float[] cueBallPos = new float[3];
        target.getTranslation(cueBallPos);

        // Get the minimum tilt for not hitting the table
        float limitAngle = computeLimit(cueBallPos, yaw);
        pitch = Math.max(pitch, limitAngle);
        
        // Set the position of the cue
        float x = cueBallPos[0] + (float)(distance * Math.cos(pitch) * Math.cos(yaw));
        float y = cueBallPos[1] + distance * (float) Math.sin(pitch);
        float z = cueBallPos[2] - (float)(distance * Math.cos(pitch) * Math.sin(yaw));
        
        // Update the transform of the cue
        cueNode.setOrientation(pitch * 180 / PI, 0.0f, 0.0f, 1.0f);
        cueNode.preRotate(yaw * 180 / PI, 0.0f, 1.0f, 0.0f);
        cueNode.setTranslation(x, y, z);
        
        // Update the local variables
        this.yaw = yaw;
        this.pitch = pitch;
        this.distance = distance;
    }
    

    private final float computeLimit(float[] cueBallPos, float yaw) {
        float wallX = 0.0f;
        float wallZ = 0.0f;
        
        float cosine = (float) Math.cos(yaw);
        float sine = (float) Math.sin(yaw);
        
        // Compute the direction where the cue is pointing to locate the first collision
        if(cosine > 0) {
            wallX = 1.3f;
        } else {
            wallX = -1.3f;
        }
        if(sine > 0) {
            wallZ = -0.65f;
        } else {
            wallZ = 0.65f;
        }
        
        // Compute the distance of the vectorial displacement
        // d = (base - target)/component
        float dz = (wallZ - cueBallPos[2]) / sine; 
        float dx = (wallX - cueBallPos[0]) / cosine;
        
        // Locate which wall is reached first
        float distance = 0.0f;
        if(dz == Float.NaN) {
            distance = dx;
        } else if(dx == Float.NaN) {
            distance = dz;
        } else {
            if(Math.abs(dz) < Math.abs(dx)) {
                distance = dz;
            } else {
                distance = dx;
            }
        }
        
        // The impact point indicates the minimum distance of the cue
        float impactX = distance * cosine; 
        float impactZ = distance * sine;
        float impactDistance = (float)Math.sqrt((impactX * distance * cosine) + (impactZ * distance * sine));
        
        // Get the relative height of the impact point
        float impactPoint = 0.6195f - cueBallPos[1];
        
        // Calculate the ideal angle for avoiding table collisions
        return AngleMath.clampedAsin( (float) (impactPoint / impactDistance));
    }
    
    
    public final void adjustYaw(float delta) {
        setAim(yaw + delta, pitch, distance);
    }
    
    
    public final void adjustPitch(float delta) {
        setAim(yaw, pitch + delta, distance);
    }
}
