// Stand-in for Google App Indexing's Action (not served by any registry): a user action on a page.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private Action() {
    }

    /**
     * All arguments are ignored, unlike the library, which keeps them.
     */
    public static Action newAction(String actionType, String objectName, Uri objectUrl, Uri objectAppUri) {
        return new Action();
    }
}
