/*
 * Keeps one AsyncRequest for profile loading per integer key in a static SparseArray, so callers
 * using the same key share one request object and the profile stored on it.
 */
package com.minedor.tvnet.activity.profile.fetch;

import android.util.SparseArray;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.activity.profile.UserProfile;

public class ProfileApi extends AsyncRequest<UserProfile> {

    /**
     * Set and read only through the accessors below; nothing in this class fills it from a request
     * result.
     */
    private UserProfile profile;
    private static SparseArray<ProfileApi> instances = new SparseArray<ProfileApi>();

    private ProfileApi(RequestLoader<UserProfile> loader, ResultListener<UserProfile> listener) {
        super(loader, listener);
    }

    // one shared instance per key
    public static ProfileApi getInstance(int key) {
        if (instances.get(key) == null) {
            instances.put(key, new ProfileApi(null, null));
        }
        return instances.get(key);
    }


    public UserProfile getProfile() {
        return profile;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }
}
