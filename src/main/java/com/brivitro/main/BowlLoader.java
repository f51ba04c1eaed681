/*
 * Builds Box2D fixtures from a JSON description of unit-sized polygons. The constructor parses the
 * whole file once. attachFixture can then be called for any number of bodies, each time scaling
 * the unit polygons to the size wanted.
 */
package com.brivitro.main;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Reads named bodies from a JSON file. Each name maps to a list of convex polygons, each a flat
 * list of x, y pairs in units of 0..1 (at most 8 points, the Box2D limit).
 */
public class BowlLoader {

    private JsonValue bodies;

    public BowlLoader(FileHandle file) {
        bodies = new JsonReader().parse(file);
    }

    /**
     * Adds one fixture per polygon of the named body, with the points multiplied by scale. The
     * fixture definition's shape is replaced for each polygon.
     */
    public void attachFixture(Body body, String name, FixtureDef fixtureDef, float scale) {
        // get returns null for a name that is missing from the file, and this for-each then throws
        // NullPointerException. With scale 4, the point 0.5, 0.25 becomes 2, 1.
        for (JsonValue polygon : bodies.get(name)) {
            float[] vertices = polygon.asFloatArray();
            for (int i = 0; i < vertices.length; i++) {
                vertices[i] *= scale;
            }
            PolygonShape shape = new PolygonShape();
            shape.set(vertices);
            fixtureDef.shape = shape;
            body.createFixture(fixtureDef);
            // The fixture keeps its own copy of the shape.
            shape.dispose();
        }
    }

}
