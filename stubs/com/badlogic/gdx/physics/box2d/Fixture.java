// Stand-in for gdx-liquidfun's com.badlogic.gdx.physics.box2d.Fixture (libGDX Box2D API), over a JBox2D fixture.
package com.badlogic.gdx.physics.box2d;

/**
 * Only getBody is offered; libGDX's Fixture also has getShape, getUserData, setFilterData and
 * testPoint.
 */
public class Fixture {
    final org.jbox2d.dynamics.Fixture fixture;
    private final Body body;

    Fixture(org.jbox2d.dynamics.Fixture fixture, Body body) {
        this.fixture = fixture;
        this.body = body;
        fixture.setUserData(this);
    }

    public Body getBody() {
        return body;
    }
}
