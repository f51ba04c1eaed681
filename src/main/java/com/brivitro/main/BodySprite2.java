/*
 * Keeps a scene2d actor drawn over a Box2D body. Each act call copies the body's centre position
 * and its angle, turned into degrees, onto the actor. Draw then shifts that centre to the
 * lower-left corner, so the body must be set before the stage first acts.
 */
package com.brivitro.main;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class BodySprite2 extends Actor {

    private TextureRegion region;
    private Body body;

    public BodySprite2(float x, float y, float w, float h,TextureRegion region, Body body){
        this.setPosition(x, y);
        this.setSize(w, h);
        this.region = region;
        // Must follow setSize, since the origin is half of the current width and height; rotation
        // then pivots about the region's centre.
        centerOrigin();
        this.body = body;
    }

    private void centerOrigin(){
        this.setOrigin(this.getWidth()/2f, this.getHeight()/2f);
    }
    
    public void syncPosition(Vector2 vec){
        this.setPosition(vec.x,vec.y);
    }

    @Override
    public void act(float delta) {
        syncPosition(body.getPosition());
        // Angle is wrapped into 0 to 2π before converting, so -π/2 becomes 3π/2, giving 270
        // degrees.
        setRotation(BodyFactory.toDegrees(body.getAngle()));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a);
        // The batch colour is changed even when the actor is hidden.
        if(isVisible()){
            batch.draw(region, 
                    this.getX()-this.getWidth()/2f,
                    this.getY()-this.getHeight()/2f, 
                    this.getOriginX(), this.getOriginY(), 
                    this.getWidth(), this.getHeight(), 
                    this.getScaleX(),this.getScaleY(),this.getRotation());
        }
		
    }
    
}
