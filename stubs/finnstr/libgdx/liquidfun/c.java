// Stand-in for gdx-liquidfun's finnstr.libgdx.liquidfun.c, a contact between two particles; ContactListener only names it, the stand-in never makes one.
package finnstr.libgdx.liquidfun;

public class c {
}
