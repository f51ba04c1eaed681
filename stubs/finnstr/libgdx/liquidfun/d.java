// Stand-in for gdx-liquidfun's finnstr.libgdx.liquidfun.d, the particle definition; only its particle flags (enum a) are used.
package finnstr.libgdx.liquidfun;

public class d {
    /**
     * Water alone; LiquidFun has more flags.
     */
    public enum a {
        b2_waterParticle
    }
}
