// Stand-in for gdx-liquidfun's finnstr.libgdx.liquidfun.g, the particle system definition.
package finnstr.libgdx.liquidfun;

/**
 * Radius only; no density or pressure.
 */
public class g {
    /** The particles' radius. */
    public float e = 1f;
}
