// Stand-in for gdx-liquidfun's com.badlogic.gdx.physics.box2d.Joint (libGDX Box2D API), over a JBox2D joint.
package com.badlogic.gdx.physics.box2d;

/**
 * libGDX's Joint has getBodyA, getBodyB and getAnchorA; this one exposes nothing.
 */
public class Joint {
    final org.jbox2d.dynamics.joints.Joint joint;

    Joint(org.jbox2d.dynamics.joints.Joint joint) {
        this.joint = joint;
    }
}
