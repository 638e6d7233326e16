// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.app;

/** A fragment under another name. */
public class ar extends Fragment {}
