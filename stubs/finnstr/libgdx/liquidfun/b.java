// Stand-in for gdx-liquidfun's finnstr.libgdx.liquidfun.b, the world's particle-body contact listener.
package finnstr.libgdx.liquidfun;

public interface b {
    /** Particle particleIndex has reached a body that asked to hear of it; contactAddress is 0 in the stand-in. */
    void a(long contactAddress, int particleIndex);
}
