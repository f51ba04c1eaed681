/*
 * Builds one static edge body through BodyFactory at construction and keeps it, tagging its
 * fixture with a FixtureUserData labelled "Floor" and no payload.
 */
package com.brivitro.main;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;

public class FloorBodyHolder {

  Body floorBody;

  public FloorBodyHolder (World world) {
    // the bottom floor
    floorBody = BodyFactory.createEdge(world, -21f, 2, 42f,
        2, BodyDef.BodyType.StaticBody, 0.1f, new FixtureUserData("Floor", null), (short) 1,
        (short) 10);
  }
}
