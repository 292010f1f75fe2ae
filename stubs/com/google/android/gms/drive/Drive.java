// Stand-in for Google Play services (Drive), which has no jar on Maven Central. Only the app-folder
// scope that sign-in asks for when the game keeps a cloud save.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

public final class Drive {
    private Drive() {
    }

    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
}
