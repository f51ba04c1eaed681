// Stand-in for gdx-liquidfun's com.badlogic.gdx.physics.box2d.World (libGDX Box2D API with liquidfun's particle additions); JBox2D simulates the bodies.
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import org.jbox2d.common.Vec2;

import finnstr.libgdx.liquidfun.ParticleSystem;

/**
 * libGDX's World also has setGravity, getBodies, getBodyCount and QueryAABB, which are absent
 * here.
 */
public class World {
    final org.jbox2d.dynamics.World world;
    private final Array<ParticleSystem> particleSystems = new Array<ParticleSystem>();
    private finnstr.libgdx.liquidfun.b particleBodyContactListener;
    private final Vector2 gravity = new Vector2();

    public World(Vector2 gravity, boolean doSleep) {
        world = new org.jbox2d.dynamics.World(new Vec2(gravity.x, gravity.y));
        world.setAllowSleep(doSleep);
    }

    public Body createBody(BodyDef def) {
        return new Body(world.createBody(def.toJBox2D()));
    }

    public void destroyBody(Body body) {
        world.destroyBody(body.body);
    }

    public Joint createJoint(JointDef def) {
        return new Joint(world.createJoint(def.toJBox2D()));
    }

    public void destroyJoint(Joint joint) {
        world.destroyJoint(joint.joint);
    }

    public int getJointCount() {
        return world.getJointCount();
    }

    public Vector2 getGravity() {
        Vec2 g = world.getGravity();
        return gravity.set(g.x, g.y);
    }

    /** Steps the bodies, then moves the particles of each particle system in particleIterations sub-steps. */
    public void step(float timeStep, int velocityIterations, int positionIterations, int particleIterations) {
        // libGDX's World also has the three-argument step(timeStep, velocityIterations,
        // positionIterations); here only this four-argument form exists.
        world.step(timeStep, velocityIterations, positionIterations);
        for (int i = 0; i < particleSystems.size; i++) {
            particleSystems.get(i).step(timeStep, Math.max(1, particleIterations));
        }
    }

    /** Reports each fixture the segment from point1 to point2 crosses, with the point, normal and fraction of the way. */
    public void rayCast(final RayCastCallback callback, Vector2 point1, Vector2 point2) {
        final Vector2 point = new Vector2();
        final Vector2 normal = new Vector2();
        world.raycast(new org.jbox2d.callbacks.RayCastCallback() {
            @Override
            public float reportFixture(org.jbox2d.dynamics.Fixture fixture, Vec2 p, Vec2 n, float fraction) {
                return callback.reportRayFixture((Fixture) fixture.getUserData(), point.set(p.x, p.y), normal.set(n.x, n.y), fraction);
            }
        }, new Vec2(point1.x, point1.y), new Vec2(point2.x, point2.y));
    }

    public void setContactListener(final ContactListener listener) {
        if (listener == null) {
            world.setContactListener(null);
            return;
        }
        final Contact contact = new Contact();
        final Manifold manifold = new Manifold();
        final ContactImpulse contactImpulse = new ContactImpulse();
        world.setContactListener(new org.jbox2d.callbacks.ContactListener() {
            @Override
            public void beginContact(org.jbox2d.dynamics.contacts.Contact c) {
                contact.contact = c;
                listener.beginContact(contact);
            }

            @Override
            public void endContact(org.jbox2d.dynamics.contacts.Contact c) {
                contact.contact = c;
                listener.endContact(contact);
            }

            @Override
            public void preSolve(org.jbox2d.dynamics.contacts.Contact c, org.jbox2d.collision.Manifold oldManifold) {
                contact.contact = c;
                manifold.manifold = oldManifold;
                listener.preSolve(contact, manifold);
            }

            @Override
            public void postSolve(org.jbox2d.dynamics.contacts.Contact c, org.jbox2d.callbacks.ContactImpulse impulse) {
                contact.contact = c;
                contactImpulse.impulse = impulse;
                listener.postSolve(contact, contactImpulse);
            }
        });
    }

    /** Hears of particles reaching bodies that called setUseParticleBodyContactListener(true). */
    public void setParticleBodyContactListener(finnstr.libgdx.liquidfun.b listener) {
        particleBodyContactListener = listener;
    }

    /** Stand-in wiring, called by ParticleSystem's constructor: the system then moves on each step. */
    public void addParticleSystem(ParticleSystem system) {
        particleSystems.add(system);
    }

    /**
     * Stand-in wiring, called by ParticleSystem when its particle index reaches fixture: passes it on
     * to the particle-body contact listener if the fixture's body asked for it. There is no native
     * contact, so its address is 0.
     */
    public void reportParticleContact(Fixture fixture, int index) {
        if (particleBodyContactListener != null && fixture.getBody().useParticleBodyContactListener) {
            particleBodyContactListener.a(0L, index);
        }
    }

    /** Lets go of the listeners and particle systems; the JBox2D world holds nothing native to free. */
    public void dispose() {
        world.setContactListener(null);
        particleBodyContactListener = null;
        particleSystems.clear();
    }
}
