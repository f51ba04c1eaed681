// Stand-in for gdx-liquidfun's com.badlogic.gdx.physics.box2d.Box2DDebugRenderer (libGDX Box2D API): draws each fixture's outline with a ShapeRenderer.
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.EdgeShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Transform;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.BodyType;

public class Box2DDebugRenderer {
    private ShapeRenderer renderer;
    private final Vec2 point = new Vec2();

    /** Outlines every fixture of world in world units: static bodies green, kinematic blue, dynamic red, asleep grey. */
    public void render(World world, Matrix4 projMatrix) {
        // The ShapeRenderer is made on the first render, unlike libGDX, which makes it in the
        // constructor, so dispose before any render frees nothing.
        if (renderer == null) {
            renderer = new ShapeRenderer();
        }
        renderer.setProjectionMatrix(projMatrix);
        renderer.begin(ShapeRenderer.ShapeType.Line);
        // Only fixture outlines are drawn; libGDX's renderer also draws joints by default and uses
        // paler colours.
        for (org.jbox2d.dynamics.Body b = world.world.getBodyList(); b != null; b = b.getNext()) {
            renderer.setColor(b.getType() == BodyType.STATIC ? Color.GREEN
                    : b.getType() == BodyType.KINEMATIC ? Color.BLUE
                    : b.isAwake() ? Color.RED : Color.GRAY);
            Transform xf = b.getTransform();
            for (org.jbox2d.dynamics.Fixture f = b.getFixtureList(); f != null; f = f.getNext()) {
                drawShape(f.getShape(), xf);
            }
        }
        renderer.end();
    }

    public void dispose() {
        if (renderer != null) {
            renderer.dispose();
        }
    }

    private void drawShape(org.jbox2d.collision.shapes.Shape shape, Transform xf) {
        if (shape instanceof CircleShape) {
            Transform.mulToOut(xf, ((CircleShape) shape).m_p, point);
            renderer.circle(point.x, point.y, shape.m_radius, 20);
        } else if (shape instanceof EdgeShape) {
            EdgeShape edge = (EdgeShape) shape;
            Transform.mulToOut(xf, edge.m_vertex1, point);
            float x1 = point.x, y1 = point.y;
            Transform.mulToOut(xf, edge.m_vertex2, point);
            renderer.line(x1, y1, point.x, point.y);
        } else if (shape instanceof PolygonShape) {
            PolygonShape polygon = (PolygonShape) shape;
            float[] vertices = new float[polygon.m_count * 2];
            for (int i = 0; i < polygon.m_count; i++) {
                Transform.mulToOut(xf, polygon.m_vertices[i], point);
                vertices[2 * i] = point.x;
                vertices[2 * i + 1] = point.y;
            }
            renderer.polygon(vertices);
        }
    }
}
