// Stand-in for the old Android support library's Fragment (com.android.support:support-v4, not on
// Maven Central): Glide 3.7.0 names it in its with(...) overloads; the app never passes one.
package android.support.v4.app;

/**
 * Empty, unlike the support library's Fragment, which has a full lifecycle.
 */
public class Fragment {
}
