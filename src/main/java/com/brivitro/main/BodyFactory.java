package com.brivitro.main;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef;

/**
 * Factory class for creating Bodies of various shapes
 */
public class BodyFactory {

    /**
     * Same wrapping as GeometryUtils.toDegrees: -π/2 gives 270, and exactly 2π gives 360.
     */
    static float toDegrees(float radians){
        while(radians > MathUtils.PI2){
            radians -= MathUtils.PI2;
        }
        while(radians < 0){
            radians += MathUtils.PI2;
        }
        return radians * MathUtils.radiansToDegrees;
    }


    /**
     * Creates and returns a polygon Body in a physics world.
     *
     * @param world physics world to create polygon in.
     * @param x x-position of polygon in meters.
     * @param y y-position of polygon in meters.
     * @param width width of polygon in meters.
     * @param height height of polygon in meters.
     * @param bodyType type of body (static,dynamic or kinematic).
     * @param density density of the polygon (e.g. 1.0).
     * @param friction friction of the polygon.
     * @param restitution bounciness of the polygon.
     * @param categoryBits collision category bits of the polygon.
     * @param maskBits collision mask bits of the polygon.
     * @return Body with polygon shape inside world.
     */
    public static Body createBox(World world, float x, float y, float width, float height,
                                 BodyDef.BodyType bodyType,
                                 float density,
                                 float restitution,
                                 float friction,
                                 short categoryBits,
                                 short maskBits,
                                 Object UserData
    ) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = bodyType;
        // x and y are the box centre, because setAsBox centres the shape on the body origin.
        bodyDef.position.set(x, y);
        Body body = world.createBody(bodyDef);
        body.setUserData(UserData);
        PolygonShape box = new PolygonShape();
        // setAsBox takes half extents, so width and height here are full sizes.
        box.setAsBox(width/2f, height/2f);
        FixtureDef fixture = new FixtureDef();
        fixture.shape = box;
        fixture.density = density;
        fixture.restitution = restitution;
        fixture.friction = friction;
        fixture.filter.categoryBits = categoryBits;
        fixture.filter.maskBits = maskBits;
        body.createFixture(fixture);
        // The fixture keeps its own copy of the shape, so the native shape can be freed once
        // createFixture returns.
        box.dispose();
        return body;
    }

    /**
     * Creates and returns an edge Body in a physics world.
     * @param world physics world to create edge in.
     * @param x1 x-value of first point in the edge.
     * @param y1 y-value of first point in the edge.
     * @param x2 x-value of second point in the edge.
     * @param y2 y-value of second point in the edge.
     * @param bodyType type of body (static,dynamic or kinematic).
     * @param friction friction of the edge.
     * @param categoryBits collision category bits of the edge.
     * @param maskBits collision mask bits of the edge.
     * @return Body with edge shape inside world.
     */
    public static Body createEdge(World world, float x1, float y1, float x2, float y2,
                                  BodyDef.BodyType bodyType,
                                  float friction,
                                  Object userdata,
                                  short categoryBits,
                                  short maskBits
                                  ) {
        BodyDef edgeDef = new BodyDef();
        edgeDef.type = bodyType;
        // The body sits at the first point and the edge runs from local 0,0 to the offset. This
        // puts the shape's world points at exactly (x1, y1) and (x2, y2).
        edgeDef.position.set(x1, y1);
        Body edge = world.createBody(edgeDef);
        EdgeShape edgeShape = new EdgeShape();
        edgeShape.set(0.0f, 0.0f, x2-x1, y2-y1);
        FixtureDef fixture = new FixtureDef();
        fixture.shape = edgeShape;
        fixture.friction = friction;

        fixture.filter.categoryBits = categoryBits;
        fixture.filter.maskBits = maskBits;

        edge.createFixture(fixture);
        edgeShape.dispose();
        edge.setUserData(userdata);
        return edge;
    }

    /**
     * Creates a circular Body, then sets its gravity scale and linear damping.
     */
    public static Body createDampedCircle(World world, float x, float y, float radius,
                                          BodyDef.BodyType bodyType,
                                          float density,
                                          float restitution,
                                          float friction,
                                          float gravityScale,
                                          float damping,
                                          short categoryBits,
                                          short maskBits,
                                          Object userData
    )
    {
        Body body = createCircle(world, x, y, radius,
                bodyType,
                density,
                restitution,
                friction,
                categoryBits,
                maskBits,
                userData
        );
        // Applied to the finished body, after createCircle has already added its fixture.
        body.setGravityScale(gravityScale);
        body.setLinearDamping(damping);
        return body;
    }

    /**
     * Creates and returns a circular Body in a physics world.
     * @param world physics world to create circle in.
     * @param x x-position.
     * @param y y-position.
     * @param radius radius of circle.
     * @return Body in shape of a circle inside world.
     */
    public static Body createCircle(World world, float x, float y, float radius,
                                    BodyDef.BodyType bodyType,
                                    float density,
                                    float restitution,
                                    float friction,
                                    short categoryBits,
                                    short maskBits,
                                    Object userData
    ) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = bodyType;
        // x and y are the circle centre.
        bodyDef.position.set(x, y);
        Body body = world.createBody(bodyDef);
        CircleShape shape = new CircleShape();
        shape.setRadius(radius);
        FixtureDef fixture = new FixtureDef();
        fixture.shape = shape;
        fixture.density = density;
        fixture.restitution = restitution;
        fixture.friction = friction;
        fixture.filter.categoryBits = categoryBits;
        fixture.filter.maskBits = maskBits;
        body.createFixture(fixture);
        shape.dispose();
        body.setUserData(userData);

        return body;
    }


    /**
     * ropeLength must be at least 1, because the last segment is used after the loop. bodies[0] is
     * the static anchor, and each later segment hangs below the one before.
     */
    public static Body[] createRopeChain(World world, float x, float y, float width, float height,
                                      float density,
                                      float restitution,
                                      float friction,
                                      float gravityScale,
                                      float linearDamping,
                                      short categoryBits,
                                      short maskBits,
                                      Object userData,
                                      int ropeLength,
                                      float ropeCutoffLengthFactor
    ){
        // Create segments, each linked to the previous one; the first is static
        Body body = null;
        Body[] bodies = new Body[ropeLength];

        for (int i = 0; i < ropeLength; i++) {
            // Create link segment body
            BodyDef bdef= new BodyDef();
            if (i == 0) {
                bdef.type = BodyDef.BodyType.StaticBody;
            } else {
                bdef.type = BodyDef.BodyType.DynamicBody;
            }
            bdef.position.set(x,y);
            // Each segment is placed 2 × height below the last. Since height is a half extent
            // here, the boxes touch end to end. For example, y = 10 and height = 0.25 give centres
            // at 10, 9.5 and 9.0.
            y -= height*2f;
            // Segments cannot spin, so the rope bends only through the joints between centres.
            bdef.fixedRotation  = true;
            bdef.gravityScale = gravityScale;
            bdef.linearDamping = linearDamping;
            Body seg = world.createBody(bdef);

            // Create fixture
            PolygonShape pshape = new PolygonShape();
            // Here width and height are half extents, unlike createBox, which halves its
            // arguments.
            pshape.setAsBox(width, height);
            FixtureDef fdef = new FixtureDef();
            fdef.density = density;
            fdef.restitution = restitution;
            fdef.friction = friction;
            fdef.shape = pshape;
            fdef.filter.categoryBits = categoryBits;
            fdef.filter.maskBits = maskBits;
            seg.createFixture(fdef);

            // Join segment to rest of rope...
            if (body != null) {
                DistanceJointDef distJoint = new DistanceJointDef();
                distJoint.initialize(body, seg, body.getWorldCenter(), seg.getWorldCenter());
                // Neighbouring segments touch, so they are kept from colliding with each other.
                distJoint.collideConnected = false;
                distJoint.dampingRatio = 0.05f;
                // A frequency of 0 makes the distance joint rigid, holding the spacing between
                // centres fixed.
                distJoint.frequencyHz = 0f;
                world.createJoint(distJoint);
                RopeJointDef rjd = new RopeJointDef();
                // This is measured from the creation positions, so it equals 2 × height. With
                // height 0.25 and a factor of 1.1, maxLength is 0.55.
                float segDist = seg.getPosition().dst(body.getPosition());
                rjd.maxLength = segDist * ropeCutoffLengthFactor;
                // The anchors are at the body origins, which are the segment centres, matching the
                // distance joint.
                rjd.localAnchorA.set(Vector2.Zero);
                rjd.localAnchorB.set(Vector2.Zero);
                rjd.bodyA = body;
                rjd.bodyB = seg;
                world.createJoint(rjd);
            }
            pshape.dispose();
            bodies[i] =  seg;
            body = seg;
        }
        // Only the last, free-hanging segment gets userData; the other segments have none.
        body.setUserData(userData);

        return bodies;
    }

}
