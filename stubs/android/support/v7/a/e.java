/* Stand-in for the support library's action bar activity (shrunk name e), a v. */
package android.support.v7.a;

public class e extends v {
}
