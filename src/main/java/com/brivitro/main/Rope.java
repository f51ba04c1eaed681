/*
 * Builds a 16-body rope chain hanging from (10.5, 19) with a RopeView to draw it, and can hang
 * another body from the chain's last body. attachTo moves that body 1.6 units under the last body
 * and joins them with a revolute joint at the last body's position.
 */
package com.brivitro.main;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class Rope {
    private World world;
    Body tailBody;

    public Rope(World world, Stage stage) {
        this.world = world;
        Body[] bodies = BodyFactory.createRopeChain(world, 10.5f, 19f, 0.04f, 0.2f, 1f, 0.2f, 0.5f, 0.5f, 0.5f, (short)4, (short)0, "Rope", 16, 1.9f);
        // The last of the 16 chain bodies is the one others are attached to.
        tailBody = bodies[15];
        RopeView sprite = new RopeView(0.04f, Skins.worldSkin.getRegion("rope"), bodies);
        stage.addActor(sprite);
    }

    public void attachTo(Body ball) {
        // The body is moved before the joint is built, since initialize takes the anchors and
        // reference angle from the current positions.
        ball.setTransform(tailBody.getPosition().sub(0.0f, 1.6f), 0);
        RevoluteJointDef jointDef = new RevoluteJointDef();
        jointDef.initialize(tailBody, ball, tailBody.getPosition());
        // The joined bodies do not collide with each other.
        jointDef.collideConnected = false;
        // The ball may turn at most 90 degrees either way relative to the rope's end.
        jointDef.enableLimit = true;
        jointDef.lowerAngle = (float)(- Math.PI/2);
        jointDef.upperAngle = (float)(Math.PI/2);
        world.createJoint(jointDef);


    }
}
