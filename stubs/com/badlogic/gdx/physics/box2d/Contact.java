// Stand-in for gdx-liquidfun's com.badlogic.gdx.physics.box2d.Contact (libGDX Box2D API): the JBox2D contact being reported.
package com.badlogic.gdx.physics.box2d;

/**
 * Only the two fixtures are exposed; libGDX's Contact also has getWorldManifold, isTouching and
 * setEnabled.
 */
public class Contact {
    org.jbox2d.dynamics.contacts.Contact contact;

    public Fixture getFixtureA() {
        return (Fixture) contact.getFixtureA().getUserData();
    }

    public Fixture getFixtureB() {
        return (Fixture) contact.getFixtureB().getUserData();
    }
}
