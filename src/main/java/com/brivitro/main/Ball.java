/*
 * Builds the ball: a dynamic circle body from BodyFactory at (10.5, 6.48), tagged with a "Ball"
 * FixtureUserData and free to rotate, plus a 3.2 by 3.2 BodySprite2 for that body on the stage.
 */
package com.brivitro.main;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class Ball {

    Body body;

    public Ball(World world, Stage stage) {
        body = BodyFactory.createDampedCircle(world, 10.5f, 6.48f, 1.6f, BodyDef.BodyType.DynamicBody, 1f, 0.1f, 0.5f, 1f, 0.8f, (short)2, (short)9, null);
        body.setUserData(new FixtureUserData("Ball", body));
        body.setFixedRotation(false);
        stage.addActor(new BodySprite2(10.5f, 6.48f, 3.2f, 3.2f, Skins.worldSkin.getRegion("ball"), body));

    }

}
