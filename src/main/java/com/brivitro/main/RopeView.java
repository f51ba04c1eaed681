/*
 * Draws a rope as textured segments between consecutive physics bodies. act records each body's
 * current position and draw then lays one stretched, rotated copy of the segment image between
 * each neighbouring pair, so act has to run before the first draw, which Game2 does by acting the
 * stage before drawing it.
 */
package com.brivitro.main;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class RopeView extends Actor {

    private TextureRegion segmentRegion;
    private Vector2[] positions;

    private Body[] bodies;

    public RopeView(float width, TextureRegion segmentRegion, Body[] bodies) {
        this.segmentRegion = segmentRegion;
        centerOrigin();
        this.bodies = bodies;
        this.positions = new Vector2[bodies.length];
        setWidth(width);

    }

    private void centerOrigin() {
        setOrigin(getWidth()/2, getHeight()/2);
    }

    private void drawSegment(Batch batch, float parentAlpha, float x0, float y0, float x1, float y1) {
        float offsetX = x0 - x1;
        float offsetY = y0 - y1;
        // Segment length is the distance between the two bodies, so the image stretches as the
        // rope stretches.
        float actualLength= (float)Math.sqrt(offsetX*offsetX+offsetY*offsetY);
        float halfLength = actualLength / 2;
        // segment angle in radians, turned so the texture runs along the rope
        float rotation = -1.5707964f + MathUtils.atan2(offsetY, offsetX);

        // Rotation is about the quad's centre, which lands 40% of the way from the first point
        // towards the second: for points (0,1) and (0,0) the offset is (0,1), the rotation is 0
        // and the centre falls at (0, 0.6).
        batch.draw(segmentRegion,
                x0 - getWidth()/2 - offsetX*0.4f,
                y0 - halfLength - offsetY*0.4f,
                getWidth()/2,
                halfLength,
                getWidth(),
                actualLength,
                getScaleX(),
                getScaleY(),
                BodyFactory.toDegrees(rotation));
    }

    @Override
    public void act (float delta) {
        // Stores the position each body reports this frame for draw to use.
        for (int i = 0; i < bodies.length; i++) {
            positions[i] = (bodies[i].getPosition());
        }
    }
    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        if (isVisible()) {
            // n bodies give n - 1 segments, each from body i back to body i - 1.
            for (int i = 1; i < positions.length; i++) {
                drawSegment(batch, parentAlpha, positions[i].x, positions[i].y, positions[i - 1].x, positions[i - 1].y);
            }

        }
    }
}
