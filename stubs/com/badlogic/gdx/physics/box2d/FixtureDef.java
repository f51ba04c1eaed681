// Stand-in for gdx-liquidfun's com.badlogic.gdx.physics.box2d.FixtureDef (libGDX Box2D API), copied into a JBox2D fixture def by Body.
package com.badlogic.gdx.physics.box2d;

public class FixtureDef {
    public Shape shape;
    public float friction = 0.2f;
    public float restitution;
    public float density;
    public final Filter filter = new Filter();

    /**
     * libGDX's FixtureDef also has isSensor; it is absent here, so fixtures made from it are never
     * sensors.
     */
    org.jbox2d.dynamics.FixtureDef toJBox2D() {
        org.jbox2d.dynamics.FixtureDef def = new org.jbox2d.dynamics.FixtureDef();
        def.shape = shape.shape;
        def.friction = friction;
        def.restitution = restitution;
        def.density = density;
        def.filter.categoryBits = filter.categoryBits & 0xFFFF;
        def.filter.maskBits = filter.maskBits & 0xFFFF;
        return def;
    }
}
