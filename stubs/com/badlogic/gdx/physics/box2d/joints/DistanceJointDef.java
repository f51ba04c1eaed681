// Stand-in for gdx-liquidfun's com.badlogic.gdx.physics.box2d.joints.DistanceJointDef (libGDX Box2D API), built into JBox2D's.
package com.badlogic.gdx.physics.box2d.joints;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.JointDef;

import org.jbox2d.common.Vec2;

public class DistanceJointDef extends JointDef {
    public float length = 1f;
    public float frequencyHz;
    public float dampingRatio;
    /**
     * In libGDX, localAnchorA and localAnchorB are public Vector2 fields; here the anchors can
     * only be set through initialize.
     */
    private Vec2 localAnchorA = new Vec2();
    private Vec2 localAnchorB = new Vec2();

    /** Anchors given in world points; the length is their present distance. */
    public void initialize(Body bodyA, Body bodyB, Vector2 anchorA, Vector2 anchorB) {
        this.bodyA = bodyA;
        this.bodyB = bodyB;
        localAnchorA = localPoint(bodyA, anchorA);
        localAnchorB = localPoint(bodyB, anchorB);
        length = anchorA.dst(anchorB);
    }

    @Override
    protected org.jbox2d.dynamics.joints.JointDef toJBox2D() {
        org.jbox2d.dynamics.joints.DistanceJointDef def = fill(new org.jbox2d.dynamics.joints.DistanceJointDef());
        def.localAnchorA.set(localAnchorA);
        def.localAnchorB.set(localAnchorB);
        def.length = length;
        def.frequencyHz = frequencyHz;
        def.dampingRatio = dampingRatio;
        return def;
    }
}
