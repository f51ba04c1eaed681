// Stand-in for gdx-liquidfun's com.badlogic.gdx.physics.box2d.Manifold (libGDX Box2D API): the JBox2D manifold being reported.
package com.badlogic.gdx.physics.box2d;

/**
 * libGDX's Manifold has getPoints, getLocalNormal, getType and getPointCount; this one exposes
 * nothing.
 */
public class Manifold {
    org.jbox2d.collision.Manifold manifold;
}
