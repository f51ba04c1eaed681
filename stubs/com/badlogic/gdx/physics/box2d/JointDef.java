// Stand-in for gdx-liquidfun's com.badlogic.gdx.physics.box2d.JointDef (libGDX Box2D API); each joint def builds its JBox2D def.
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.math.Vector2;

import org.jbox2d.common.Vec2;

public abstract class JointDef {
    public Body bodyA;
    public Body bodyB;
    public boolean collideConnected;

    /** The JBox2D def for World.createJoint. */
    protected abstract org.jbox2d.dynamics.joints.JointDef toJBox2D();

    /** Fills in the bodies and collideConnected of a JBox2D def. */
    protected <T extends org.jbox2d.dynamics.joints.JointDef> T fill(T def) {
        def.bodyA = bodyA.body;
        def.bodyB = bodyB.body;
        def.collideConnected = collideConnected;
        return def;
    }

    /** A world point in body's own frame. */
    protected static Vec2 localPoint(Body body, Vector2 worldPoint) {
        return body.body.getLocalPoint(vec(worldPoint));
    }

    /** A world direction in body's own frame. */
    protected static Vec2 localVector(Body body, Vector2 worldVector) {
        return body.body.getLocalVector(vec(worldVector));
    }

    protected static Vec2 vec(Vector2 v) {
        return new Vec2(v.x, v.y);
    }
}
