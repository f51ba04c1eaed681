// Stand-in for gdx-liquidfun's com.badlogic.gdx.physics.box2d.ContactImpulse (libGDX Box2D API): the JBox2D impulse being reported.
package com.badlogic.gdx.physics.box2d;

/**
 * libGDX's ContactImpulse has getNormalImpulses, getTangentImpulses and getCount; this one exposes
 * nothing.
 */
public class ContactImpulse {
    org.jbox2d.callbacks.ContactImpulse impulse;
}
