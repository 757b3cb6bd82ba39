/*
 * Provides a shared AsyncRequest yielding Boolean for profile updates, created on first use with
 * null loader and listener. The constructor is public, so separate instances with their own loader
 * and listener can also be built.
 */
package com.minedor.tvnet.activity.profile.update;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

public class ProfileUpdater extends AsyncRequest<Boolean> {
    private static ProfileUpdater instance;

    public ProfileUpdater(RequestLoader<Boolean> loader, ResultListener<Boolean> listener) {
        super(loader, listener);
    }

    public static ProfileUpdater getInstance(){
        if(instance == null){
            instance = new ProfileUpdater(null,null);
        }
        return instance;
    }
}
