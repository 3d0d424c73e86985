// Stand-in for a Play services feature a remote call is made for.
package calls;

public interface CallFeature {
}
