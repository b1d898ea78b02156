// Stand-in for Google App Indexing (not served by any registry): recording a view does nothing and
// succeeds.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");
    public static final IndexApi AppIndexApi = new IndexApi();

    private AppIndex() {
    }

    public static final class IndexApi {

        public PendingResult<Status> start(GoogleApiClient client, Action action) {
            return new PendingResult<>(Status.SUCCESS);
        }

        public PendingResult<Status> end(GoogleApiClient client, Action action) {
            return new PendingResult<>(Status.SUCCESS);
        }
    }
}
