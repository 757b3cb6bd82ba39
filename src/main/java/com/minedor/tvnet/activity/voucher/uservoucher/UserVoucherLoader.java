/*
 * Fetches one page of the user's vouchers from the server for the page cache. It keeps the total
 * count the server reports, so the list screen can tell when to stop paging. A single lazily
 * created instance is shared.
 */
package com.minedor.tvnet.activity.voucher.uservoucher;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.data.PageLoader;
import com.minedor.tvnet.network.ApiResponse;
import com.minedor.tvnet.network.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserVoucherLoader implements PageLoader<UserVoucher> {
    private static UserVoucherLoader instance;
    /**
     * Stays 0 until a page arrives; the list activity treats 0 as a total that isn't known yet.
     */
    private int totalCount;

    private UserVoucherLoader() {
        totalCount = 0;
    }

    public static UserVoucherLoader getInstance() {
        if (instance == null) {
            instance = new UserVoucherLoader();
        }

        return instance;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    @SneakyThrows
    public List<UserVoucher> loadPage(int offset, int size, UserVoucher before, UserVoucher after) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Only offset and size go to the server; the before and after items are ignored.
        params.add(new BasicNameValuePair("size", String.valueOf(size)));
        params.add(new BasicNameValuePair("offset", String.valueOf(offset)));

        String response = HttpHelper.getRequest("GetUserVoucherHandler.ashx", params);

        @SuppressWarnings("unchecked")
        ApiResponse<List<UserVoucher>> apiResponse = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, new TypeToken<ApiResponse<List<UserVoucher>>>() {
        }.getType());

        if (apiResponse.hasError()) {
            throw apiResponse.toException();
        }

        // Overwritten on every page, so it reflects the most recent reply.
        totalCount = apiResponse.getCount();

        return apiResponse.getResult();
    }
}
