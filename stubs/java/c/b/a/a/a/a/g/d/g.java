// Stand-in for the obfuscated Google sign-in library class c.b.a.a.a.a.g.d.g (sign-in common
// helper). Only its static logger field a is read by the app.
package c.b.a.a.a.a.g.d;

import c.b.a.a.c.l.a_2;

public class g {

    public static final a_2 a = new a_2("GoogleSignInCommon");
}
