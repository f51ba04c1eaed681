// Stand-in for gdx-liquidfun's com.badlogic.gdx.physics.box2d.ContactListener (libGDX Box2D API plus liquidfun's particle contact callbacks).
package com.badlogic.gdx.physics.box2d;

import finnstr.libgdx.liquidfun.ParticleSystem;

public interface ContactListener {
    void beginContact(Contact contact);

    void endContact(Contact contact);

    void preSolve(Contact contact, Manifold oldManifold);

    void postSolve(Contact contact, ContactImpulse impulse);

    void beginParticleBodyContact(ParticleSystem system, finnstr.libgdx.liquidfun.a contact);

    void endParticleBodyContact(Fixture fixture, ParticleSystem system, int index);

    void beginParticleContact(ParticleSystem system, finnstr.libgdx.liquidfun.c contact);

    void endParticleContact(ParticleSystem system, int indexA, int indexB);
}
