// Stand-in for gdx-liquidfun's com.badlogic.gdx.physics.box2d.Body (libGDX Box2D API with liquidfun's particle contact flag), over a JBox2D body.
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.math.Vector2;

import org.jbox2d.common.Vec2;

/**
 * libGDX's Body also has getLinearVelocity, getType, getFixtureList, setAwake and
 * applyAngularImpulse, which are absent here.
 */
public class Body {
    final org.jbox2d.dynamics.Body body;
    boolean useParticleBodyContactListener;
    private Object userData;
    // Handed out by the getters and refreshed on every call, as libGDX does.
    private final Vector2 position = new Vector2();
    private final Vector2 worldCenter = new Vector2();

    Body(org.jbox2d.dynamics.Body body) {
        this.body = body;
        body.setUserData(this);
    }

    public Fixture createFixture(FixtureDef def) {
        return new Fixture(body.createFixture(def.toJBox2D()), this);
    }

    public Vector2 getPosition() {
        Vec2 p = body.getPosition();
        return position.set(p.x, p.y);
    }

    public Vector2 getWorldCenter() {
        Vec2 c = body.getWorldCenter();
        return worldCenter.set(c.x, c.y);
    }

    public float getAngle() {
        return body.getAngle();
    }

    public void setTransform(Vector2 position, float angle) {
        setTransform(position.x, position.y, angle);
    }

    public void setTransform(float x, float y, float angle) {
        body.setTransform(new Vec2(x, y), angle);
    }

    public void setLinearVelocity(float vX, float vY) {
        body.setLinearVelocity(new Vec2(vX, vY));
    }

    public void applyForce(Vector2 force, Vector2 point, boolean wake) {
        if (wake || body.isAwake()) {
            body.applyForce(new Vec2(force.x, force.y), new Vec2(point.x, point.y));
        }
    }

    public void applyLinearImpulse(Vector2 impulse, Vector2 point, boolean wake) {
        if (wake || body.isAwake()) {
            body.applyLinearImpulse(new Vec2(impulse.x, impulse.y), new Vec2(point.x, point.y));
        }
    }

    public void setFixedRotation(boolean flag) {
        body.setFixedRotation(flag);
    }

    public void setGravityScale(float scale) {
        body.setGravityScale(scale);
    }

    public void setLinearDamping(float linearDamping) {
        body.setLinearDamping(linearDamping);
    }

    /** Particles that reach this body are reported to the world's particle-body contact listener. */
    public void setUseParticleBodyContactListener(boolean use) {
        useParticleBodyContactListener = use;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public Object getUserData() {
        return userData;
    }
}
