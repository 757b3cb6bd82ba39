package com.minedor.tvnet.activity.profile.avatar;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

/**
 * Holds one shared AsyncRequest for avatar uploads that yields a String, created on the first
 * getInstance call with null for both loader and result listener.
 */
public class AvatarUploader extends AsyncRequest<String> {
    private static AvatarUploader instance;

    private AvatarUploader(RequestLoader<String> loader, ResultListener<String> listener) {
        super(loader, listener);
    }

    public static AvatarUploader getInstance() {
        if (instance == null) {
            instance = new AvatarUploader(null, null);
        }
        return instance;
    }
}
