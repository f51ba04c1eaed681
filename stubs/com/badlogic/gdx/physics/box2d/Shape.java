// Stand-in for gdx-liquidfun's com.badlogic.gdx.physics.box2d.Shape (libGDX Box2D API), holding a JBox2D shape.
package com.badlogic.gdx.physics.box2d;

public abstract class Shape {
    final org.jbox2d.collision.shapes.Shape shape;

    Shape(org.jbox2d.collision.shapes.Shape shape) {
        this.shape = shape;
    }

    public float getRadius() {
        return shape.m_radius;
    }

    /** A fixture copies its shape, so there is nothing left to free: the JBox2D shape lives on the Java heap. */
    public void dispose() {
    }
}
