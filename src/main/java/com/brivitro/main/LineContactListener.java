/*
 * Box2D contact listener that suspends scoring while a body tagged "Line" touches one tagged
 * "EdgeBottom". A contact beginning stops the ScoreTimer's scoring and turns the line actor white;
 * the contact ending restarts scoring and gives the actor ThemeColors.highlightColor. Bodies are
 * recognised only by their String user data, in either fixture order, and all particle and solve
 * callbacks do nothing.
 */
package com.brivitro.main;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.scenes.scene2d.Actor;

import finnstr.libgdx.liquidfun.ParticleSystem;

public class LineContactListener implements ContactListener {

    private ScoreTimer timer;
    private Actor lineActor;

    public LineContactListener(ScoreTimer timer, Actor lineActor) {
        this.timer = timer;
        this.lineActor = lineActor;
    }

    /**
     * Both orders are tested because Box2D does not fix which body ends up in fixture A and which
     * in B.
     */
    private void onLineBottomBegin(String a, String b) {
        if ((a.equals("Line") && b.equals("EdgeBottom"))
                || (b.equals("Line") && a.equals("EdgeBottom"))) {
            timer.stopScoring();
            lineActor.setColor(Color.WHITE);
        }

    }

    private void onLineBottomEnd(String a, String b) {
        if ((a.equals("Line") && b.equals("EdgeBottom"))
                || (b.equals("Line") && a.equals("EdgeBottom"))) {
            // ScoreTimer.startScoring returns early when already scoring, so a second end event
            // with no begin in between does not restart the scoring span.
            timer.startScoring();
            lineActor.setColor(ThemeColors.highlightColor);
        }

    }

    @Override
    public void beginContact(Contact contact) {
        // User data must be a String or null; any other type makes this cast throw
        // ClassCastException.
        String a = (String) contact.getFixtureA().getBody().getUserData();
        String b = (String) contact.getFixtureB().getBody().getUserData();

        // Untagged bodies are skipped here, which also keeps the equals calls that follow from
        // running on null.
        if (a == null || b == null)
            return;

        onLineBottomBegin(a, b);
    }

    @Override
    public void beginParticleBodyContact(ParticleSystem system, finnstr.libgdx.liquidfun.a contact) {

    }

    @Override
    public void beginParticleContact(ParticleSystem system, finnstr.libgdx.liquidfun.c contact) {

    }

    @Override
    public void endContact(Contact contact) {
        String a = (String) contact.getFixtureA().getBody().getUserData();
        String b = (String) contact.getFixtureB().getBody().getUserData();

        if (a == null || b == null)
            return;

        onLineBottomEnd(a, b);
    }

    @Override
    public void endParticleBodyContact(Fixture fixture, ParticleSystem system, int index) {

    }

    @Override
    public void endParticleContact(ParticleSystem system, int indexA, int indexB) {

    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {

    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {

    }
}
