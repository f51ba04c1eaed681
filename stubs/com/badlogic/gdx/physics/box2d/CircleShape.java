// Stand-in for gdx-liquidfun's com.badlogic.gdx.physics.box2d.CircleShape (libGDX Box2D API) over JBox2D's circle.
package com.badlogic.gdx.physics.box2d;

/**
 * libGDX's CircleShape also has setPosition and getPosition, which are absent here.
 */
public class CircleShape extends Shape {
    public CircleShape() {
        super(new org.jbox2d.collision.shapes.CircleShape());
    }

    public void setRadius(float radius) {
        shape.m_radius = radius;
    }
}
