package com.brivitro.main;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class GeometryUtils {

    /**
     * Wraps the angle into [0, 2π] before converting. For example, -π/2 becomes 3π/2, which is
     * 270°. Exactly 2π stays and gives 360.
     */
    static float toDegrees(float radians){
        while(radians > MathUtils.PI2){
            radians -= MathUtils.PI2;
        }
        while(radians < 0){
            radians += MathUtils.PI2;
        }
        return radians * MathUtils.radiansToDegrees;
    }

    // A body's position is its centre; subtract half the actor's size to get
    // the actor's lower-left corner.
    private static Vector2 offsetCorner(Vector2 vecIn, float dx, float dy){
        return new Vector2(vecIn).sub(dx/2f, dy/2f);
    }

    static Vector2 getActorOrigin(Body body, Actor actor){
        return offsetCorner(body.getPosition(), actor.getWidth(), actor.getHeight());
    }

}
