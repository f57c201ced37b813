// Stand-in for the host app's SDK: three values, each one open to change.
package tcs;

public class Triple<A, B, C> {

    public A first;
    public B second;
    public C third;

    public Triple(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
