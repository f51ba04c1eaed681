// Stand-in for gdx-liquidfun's com.badlogic.gdx.physics.box2d.PolygonShape (libGDX Box2D API) over JBox2D's polygon.
package com.badlogic.gdx.physics.box2d;

import org.jbox2d.common.Vec2;

public class PolygonShape extends Shape {
    public PolygonShape() {
        super(new org.jbox2d.collision.shapes.PolygonShape());
    }

    public void setAsBox(float hx, float hy) {
        ((org.jbox2d.collision.shapes.PolygonShape) shape).setAsBox(hx, hy);
    }

    /** Vertices as x, y pairs; at most 8 points, made into their convex hull. */
    public void set(float[] vertices) {
        Vec2[] points = new Vec2[vertices.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Vec2(vertices[2 * i], vertices[2 * i + 1]);
        }
        ((org.jbox2d.collision.shapes.PolygonShape) shape).set(points, points.length);
    }
}
