/*
 * Draws a texture region at a snapshot of the actor's placement. Position, size and rotation are
 * copied into the sprite fields only when updateSprite runs, while draw reads those copies
 * together with the live origin and scale. Callers therefore move or turn the actor and then call
 * updateSprite before the next draw. Until the first call every copy is 0, so the region is drawn
 * at 0, 0 with zero size.
 */
package com.brivitro.main;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An actor placed by its lower-left corner, as GeometryUtils.getActorOrigin gives it for a body.
 * It draws what updateSprite last took from its position, size and rotation.
 */
public class BodySprite extends Actor {

    private TextureRegion region;
    private float spriteX, spriteY, spriteWidth, spriteHeight, spriteRotation;

    public BodySprite(float width, float height, TextureRegion region){
        this.setSize(width, height);
        this.region = region;
        // Runs after setSize, so the sprite turns about its centre.
        centerOrigin();
    }

    private void centerOrigin(){
        this.setOrigin(this.getWidth()/2f, this.getHeight()/2f);
    }

    /**
     * Moves the actor's lower-left corner to the given point; the rotation origin stays at the
     * centre.
     */
    public void setOrigin(Vector2 corner){
        this.setPosition(corner.x, corner.y);
    }

    public void updateSprite(){
        spriteX = this.getX();
        spriteY = this.getY();
        spriteWidth = this.getWidth();
        spriteHeight = this.getHeight();
        spriteRotation = this.getRotation();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a);
        // The colour is set on the batch even when the actor is hidden, and it stays on the batch
        // for whatever is drawn next.
        if(isVisible()){
            batch.draw(region,
                    spriteX, spriteY,
                    this.getOriginX(), this.getOriginY(),
                    spriteWidth, spriteHeight,
                    this.getScaleX(), this.getScaleY(), spriteRotation);
        }
    }

}
