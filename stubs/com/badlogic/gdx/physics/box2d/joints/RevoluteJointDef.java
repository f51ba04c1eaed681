// Stand-in for gdx-liquidfun's com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef (libGDX Box2D API), built into JBox2D's.
package com.badlogic.gdx.physics.box2d.joints;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.JointDef;

import org.jbox2d.common.Vec2;

/**
 * Anchors and reference angle are private here and set only by initialize; libGDX has them public,
 * plus motor fields.
 */
public class RevoluteJointDef extends JointDef {
    public boolean enableLimit;
    public float lowerAngle;
    public float upperAngle;
    private Vec2 localAnchorA = new Vec2();
    private Vec2 localAnchorB = new Vec2();
    private float referenceAngle;

    /** Joins the bodies at a world point, taking their present angles as the reference. */
    public void initialize(Body bodyA, Body bodyB, Vector2 anchor) {
        this.bodyA = bodyA;
        this.bodyB = bodyB;
        localAnchorA = localPoint(bodyA, anchor);
        localAnchorB = localPoint(bodyB, anchor);
        referenceAngle = bodyB.getAngle() - bodyA.getAngle();
    }

    @Override
    protected org.jbox2d.dynamics.joints.JointDef toJBox2D() {
        org.jbox2d.dynamics.joints.RevoluteJointDef def = fill(new org.jbox2d.dynamics.joints.RevoluteJointDef());
        def.localAnchorA.set(localAnchorA);
        def.localAnchorB.set(localAnchorB);
        def.referenceAngle = referenceAngle;
        def.enableLimit = enableLimit;
        def.lowerAngle = lowerAngle;
        def.upperAngle = upperAngle;
        return def;
    }
}
