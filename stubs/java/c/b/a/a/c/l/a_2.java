// Stand-in for the obfuscated Google sign-in library class c.b.a.a.c.l.a_2 (its logger). The app
// only reads the instance from c.b.a.a.a.a.g.d.g.a and calls nothing on it.
package c.b.a.a.c.l;

public class a_2 {

    public final String tag;

    public a_2(String tag) {
        this.tag = tag;
    }
}
