/*
 * Runs the add-comment request asynchronously with a Boolean result. The public constructor lets
 * callers supply the loader and listener, while getInstance lazily builds one shared instance with
 * a null loader and a null listener.
 */
package com.minedor.tvnet.activity.comment.request;

import com.dalvenor.framework.components.data.async.AsyncRequest;
import com.dalvenor.framework.components.data.async.RequestLoader;
import com.dalvenor.framework.components.data.async.ResultListener;

public class AddCommentTask extends AsyncRequest<Boolean> {

    private static AddCommentTask instance;

    public AddCommentTask(RequestLoader<Boolean> loader, ResultListener<Boolean> listener) {
        super(loader, listener);
    }


    public static AddCommentTask getInstance() {
        if (instance == null) {
            instance = new AddCommentTask(null, null);
        }

        return instance;
    }
}
