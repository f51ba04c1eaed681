// Stand-in for gdx-liquidfun's com.badlogic.gdx.physics.box2d.BodyDef (libGDX Box2D API), copied into a JBox2D body def by World.
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.math.Vector2;

public class BodyDef {
    public enum BodyType {
        StaticBody, KinematicBody, DynamicBody
    }

    public BodyType type = BodyType.StaticBody;
    public final Vector2 position = new Vector2();
    public boolean fixedRotation;
    public float gravityScale = 1f;
    public float linearDamping;

    /**
     * libGDX's BodyDef also has angle, the velocities, angularDamping, allowSleep, awake, bullet
     * and active; only these five settings exist here.
     */
    org.jbox2d.dynamics.BodyDef toJBox2D() {
        org.jbox2d.dynamics.BodyDef def = new org.jbox2d.dynamics.BodyDef();
        def.type = type == BodyType.StaticBody ? org.jbox2d.dynamics.BodyType.STATIC
                : type == BodyType.KinematicBody ? org.jbox2d.dynamics.BodyType.KINEMATIC
                : org.jbox2d.dynamics.BodyType.DYNAMIC;
        def.position.set(position.x, position.y);
        def.fixedRotation = fixedRotation;
        def.gravityScale = gravityScale;
        def.linearDamping = linearDamping;
        return def;
    }
}
