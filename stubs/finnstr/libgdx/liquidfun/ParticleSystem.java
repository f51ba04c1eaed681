// Stand-in for gdx-liquidfun's finnstr.libgdx.liquidfun.ParticleSystem: plain particles that fall with the world's gravity and stop at the fixtures they reach (no fluid forces between them).
package finnstr.libgdx.liquidfun;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

/**
 * Unlike LiquidFun, particles never push on each other or on bodies, and the group flags are
 * ignored.
 */
public class ParticleSystem {
    private static class Particle {
        float x, y, vx, vy;
        float r, g, b, a;
        boolean stopped;
        boolean destroyed;
    }

    private final World world;
    private final float radius;
    private float setting;
    private final Array<Particle> particles = new Array<Particle>();
    private float[] buffer = new float[0];

    private final Vector2 from = new Vector2();
    private final Vector2 to = new Vector2();
    private final Array<Fixture> hitFixtures = new Array<Fixture>();
    private final FloatArray hitFractions = new FloatArray();
    private final RayCastCallback collectHits = new RayCastCallback() {
        @Override
        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
            hitFixtures.add(fixture);
            hitFractions.add(fraction);
            return 1f;
        }
    };

    /** A system in world whose particles have the radius def.e; it moves on each World.step. */
    public ParticleSystem(World world, g def) {
        this.world = world;
        radius = def.e;
        world.addParticleSystem(this);
    }

    /** The particles' radius. */
    public float a() {
        return radius;
    }

    /** The number of particles, counting those destroyed since the last step. */
    public int b() {
        return particles.size;
    }

    /** A setting of the system; it is kept but plays no part in the plain motion. */
    public void b(float value) {
        setting = value;
    }

    /**
     * Adds a group: particles one diameter apart, one of them at def.c, filling the circle of the
     * group shape's radius around def.c (the callers' group shapes are CircleShapes), with def's
     * velocity and colour.
     */
    public void a(f def) {
        float stride = 2f * radius;
        float r = def.i.getRadius();
        // Only the shape's radius is read, so any shape is filled as a circle, unlike LiquidFun,
        // which fills the shape itself.
        int n = (int) (r / stride);
        for (int j = -n; j <= n; j++) {
            for (int i = -n; i <= n; i++) {
                float x = i * stride;
                float y = j * stride;
                if (x * x + y * y <= r * r) {
                    Particle p = new Particle();
                    p.x = def.c.x + x;
                    p.y = def.c.y + y;
                    p.vx = def.e.x;
                    p.vy = def.e.y;
                    p.r = def.g.r;
                    p.g = def.g.g;
                    p.b = def.g.b;
                    p.a = def.g.a;
                    particles.add(p);
                }
            }
        }
    }

    /** Destroys particle index at the end of the next step; until then the indices stay as they are. */
    public void a(int index) {
        particles.get(index).destroyed = true;
    }

    /**
     * The particles as six floats each, x, y and the colour's r, g, b, a, the layout of
     * ParticleRenderer's mesh. With update the buffer is first rewritten from the particles;
     * without it comes as last written.
     */
    public float[] a(boolean update) {
        if (update) {
            if (buffer.length != particles.size * 6) {
                buffer = new float[particles.size * 6];
            }
            for (int i = 0; i < particles.size; i++) {
                Particle p = particles.get(i);
                int k = i * 6;
                buffer[k] = p.x;
                buffer[k + 1] = p.y;
                buffer[k + 2] = p.r;
                buffer[k + 3] = p.g;
                buffer[k + 4] = p.b;
                buffer[k + 5] = p.a;
            }
        }
        return buffer;
    }

    /** The particle sub-steps for a step of timeStep: enough that no particle moves more than its radius in one, at most 8. */
    public int a(float timeStep) {
        float fastest = 0f;
        for (int i = 0; i < particles.size; i++) {
            Particle p = particles.get(i);
            fastest = Math.max(fastest, p.vx * p.vx + p.vy * p.vy);
        }
        float speed = (float) Math.sqrt(fastest) + world.getGravity().len() * timeStep;
        return MathUtils.clamp(MathUtils.ceil(speed * timeStep / radius), 1, 8);
    }

    /**
     * Stand-in wiring, called by World.step: moves the moving particles by gravity in iterations
     * sub-steps, stops each at the first fixture its edge reaches (telling the world, which passes
     * it on to the particle-body contact listener), then removes the destroyed particles.
     */
    public void step(float timeStep, int iterations) {
        Vector2 gravity = world.getGravity();
        float h = timeStep / iterations;
        for (int s = 0; s < iterations; s++) {
            for (int i = 0; i < particles.size; i++) {
                Particle p = particles.get(i);
                // A stopped particle never moves again, even if its fixture moves away or is
                // destroyed; LiquidFun particles keep reacting to bodies.
                if (p.stopped || p.destroyed) {
                    continue;
                }
                // Gravity applies at full scale; no gravity scale or damping is read.
                p.vx += gravity.x * h;
                p.vy += gravity.y * h;
                move(p, i, p.vx * h, p.vy * h);
            }
        }
        for (int i = particles.size - 1; i >= 0; i--) {
            if (particles.get(i).destroyed) {
                particles.removeIndex(i);
            }
        }
    }

    private void move(Particle p, int index, float dx, float dy) {
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length == 0f) {
            return;
        }
        // The ray reaches one radius further, so the particle stops where its edge meets a fixture.
        float reach = length + radius;
        from.set(p.x, p.y);
        to.set(p.x + dx / length * reach, p.y + dy / length * reach);
        hitFixtures.clear();
        hitFractions.clear();
        world.rayCast(collectHits, from, to);
        if (hitFixtures.size == 0) {
            p.x += dx;
            p.y += dy;
            return;
        }
        float nearest = hitFractions.get(0);
        for (int j = 1; j < hitFractions.size; j++) {
            nearest = Math.min(nearest, hitFractions.get(j));
        }
        float travel = Math.max(0f, nearest * reach - radius);
        p.x += dx / length * travel;
        p.y += dy / length * travel;
        // A hit zeroes the velocity instead of bouncing or sliding as in LiquidFun.
        p.vx = 0f;
        p.vy = 0f;
        p.stopped = true;
        // Every fixture met within a radius of the nearest is reached too (fixtures can overlap).
        for (int j = 0; j < hitFixtures.size; j++) {
            if ((hitFractions.get(j) - nearest) * reach <= radius) {
                world.reportParticleContact(hitFixtures.get(j), index);
            }
        }
    }
}
