// Stand-in for gdx-liquidfun's com.badlogic.gdx.physics.box2d.joints.WheelJointDef (libGDX Box2D API), built into JBox2D's.
package com.badlogic.gdx.physics.box2d.joints;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.JointDef;

/**
 * No anchor, motor or spring fields, unlike libGDX; the spring is fixed below.
 */
public class WheelJointDef extends JointDef {
    public final Vector2 localAxisA = new Vector2(1f, 0f);

    @Override
    protected org.jbox2d.dynamics.joints.JointDef toJBox2D() {
        org.jbox2d.dynamics.joints.WheelJointDef def = fill(new org.jbox2d.dynamics.joints.WheelJointDef());
        def.localAxisA.set(vec(localAxisA));
        // Box2D's spring along the axis: 2 Hz, damping ratio 0.7.
        def.frequencyHz = 2f;
        def.dampingRatio = 0.7f;
        return def;
    }
}
