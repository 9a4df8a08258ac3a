/* Stand-in for the support library's Fragment, handed on to android.app.Fragment so one transaction takes every kind. */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
