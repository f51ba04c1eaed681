/*
 * A scene2d actor that draws a sprite loaded from fish.png, copying the actor's position, rotation
 * and size onto that sprite through the change hooks so the sprite is always drawn where the actor
 * is.
 */
package com.brivitro.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class FishActor extends Actor {
    Sprite fishSprite;

    public FishActor() {
        super();
        // Each FishActor loads its own Texture from the internal file.
        fishSprite = new Sprite(new Texture(Gdx.files.internal("fish.png")));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.setColor(this.getColor().r, this.getColor().g, this.getColor().b, this.getColor().a);
        fishSprite.draw(batch);
    }

    @Override
    protected void positionChanged() {
        fishSprite.setPosition(getX(), getY());
        super.positionChanged();
    }

    @Override
    protected void rotationChanged() {
        fishSprite.setRotation(getRotation());
        super.rotationChanged();
    }

    @Override
    protected void sizeChanged() {
        fishSprite.setSize(getWidth(), getHeight());
        super.sizeChanged();

    }

}
