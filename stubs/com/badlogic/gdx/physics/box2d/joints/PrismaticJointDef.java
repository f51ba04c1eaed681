// Stand-in for gdx-liquidfun's com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef (libGDX Box2D API), built into JBox2D's.
package com.badlogic.gdx.physics.box2d.joints;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.JointDef;

import org.jbox2d.common.Vec2;

/**
 * Anchors, axis and reference angle are private here and set only by initialize; libGDX has them
 * public, plus limit and motor fields.
 */
public class PrismaticJointDef extends JointDef {
    private Vec2 localAnchorA = new Vec2();
    private Vec2 localAnchorB = new Vec2();
    private Vec2 localAxisA = new Vec2(1f, 0f);
    private float referenceAngle;

    /** Lets bodyB slide along a world axis through a world anchor, without turning against bodyA. */
    public void initialize(Body bodyA, Body bodyB, Vector2 anchor, Vector2 axis) {
        this.bodyA = bodyA;
        this.bodyB = bodyB;
        localAnchorA = localPoint(bodyA, anchor);
        localAnchorB = localPoint(bodyB, anchor);
        localAxisA = localVector(bodyA, axis);
        referenceAngle = bodyB.getAngle() - bodyA.getAngle();
    }

    @Override
    protected org.jbox2d.dynamics.joints.JointDef toJBox2D() {
        org.jbox2d.dynamics.joints.PrismaticJointDef def = fill(new org.jbox2d.dynamics.joints.PrismaticJointDef());
        def.localAnchorA.set(localAnchorA);
        def.localAnchorB.set(localAnchorB);
        def.localAxisA.set(localAxisA);
        def.referenceAngle = referenceAngle;
        return def;
    }
}
