// Stand-in for gdx-liquidfun's com.badlogic.gdx.physics.box2d.EdgeShape (libGDX Box2D API) over JBox2D's edge.
package com.badlogic.gdx.physics.box2d;

import org.jbox2d.common.Vec2;

public class EdgeShape extends Shape {
    public EdgeShape() {
        super(new org.jbox2d.collision.shapes.EdgeShape());
    }

    public void set(float v1X, float v1Y, float v2X, float v2Y) {
        ((org.jbox2d.collision.shapes.EdgeShape) shape).set(new Vec2(v1X, v1Y), new Vec2(v2X, v2Y));
    }
}
