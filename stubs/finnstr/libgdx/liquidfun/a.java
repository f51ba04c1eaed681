// Stand-in for gdx-liquidfun's finnstr.libgdx.liquidfun.a, a particle-body contact; ContactListener only names it, the stand-in never makes one.
package finnstr.libgdx.liquidfun;

public class a {
}
