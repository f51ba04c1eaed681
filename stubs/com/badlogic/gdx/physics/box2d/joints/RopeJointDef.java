// Stand-in for gdx-liquidfun's com.badlogic.gdx.physics.box2d.joints.RopeJointDef (libGDX Box2D API), built into JBox2D's.
package com.badlogic.gdx.physics.box2d.joints;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.JointDef;

/**
 * Both anchors start at the bodies' origins, not at libGDX's (-1, 0) and (1, 0).
 */
public class RopeJointDef extends JointDef {
    public final Vector2 localAnchorA = new Vector2();
    public final Vector2 localAnchorB = new Vector2();
    public float maxLength;

    @Override
    protected org.jbox2d.dynamics.joints.JointDef toJBox2D() {
        org.jbox2d.dynamics.joints.RopeJointDef def = fill(new org.jbox2d.dynamics.joints.RopeJointDef());
        def.localAnchorA.set(vec(localAnchorA));
        def.localAnchorB.set(vec(localAnchorB));
        def.maxLength = maxLength;
        return def;
    }
}
