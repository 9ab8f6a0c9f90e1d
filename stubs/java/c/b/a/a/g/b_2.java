// Stand-in for the obfuscated task library class c.b.a.a.g.b_2 (a runtime execution exception):
// wraps the exception of a failed task when its result is read.
package c.b.a.a.g;

public class b_2 extends RuntimeException {

    public b_2(Throwable cause) {
        super(cause);
    }
}
