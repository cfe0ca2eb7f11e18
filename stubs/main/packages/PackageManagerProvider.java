// Stand-in for Play services code that can't be had here (app/connection uses it): gives the
// context whose package manager is asked about packages.
package packages;

import android.content.Context;

public final class PackageManagerProvider {
    public final Context context;

    private PackageManagerProvider(Context context) {
        this.context = context;
    }

    public static PackageManagerProvider forContext(Context context) {
        return new PackageManagerProvider(context);
    }
}
