/*
 * Pairs a dynamic 0.6 by 0.3 box body with a BodySprite2 of the same size on the stage. setWall
 * replaces the body's user data with a link to the owning BrickWall, and destroy removes the body
 * from the world and the sprite from its stage.
 */
package com.brivitro.main;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class Brick {

    private BodySprite2 view;
    private World world;
    Body body;


    public Brick(World world, Stage stage, float x, float y) {
        this.world = world;
        body = BodyFactory.createBox(world, x, y, 0.6f, 0.3f, BodyDef.BodyType.DynamicBody, 2f, 0.01f, 0.9f, (short)8, (short)11, null);
        view = new BodySprite2(x, y, 0.6f, 0.3f, Skins.worldSkin.getRegion("brick"), body);
        stage.addActor(view);
    }
    public void destroy() {
        world.destroyBody(body);
        view.remove();
    }
    public void setWall(BrickWall wall) {
        body.setUserData(new FixtureUserData("BallBrickWall", wall));
    }

}
