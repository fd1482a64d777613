/*
 * Wraps the exchange order endpoints. Each method builds a URL and parameters, fills a
 * DownloadTask, starts it through DownloadCenter, and hands results to a DataResponse on the main
 * thread through a Handler. The two order methods POST their parameters with a cookie path and, on
 * success, broadcast "com.lf.mm.exchange.success" carrying the negated server value. The list and
 * detail methods put every parameter in the URL and parse "data" into beans. Server or network
 * errors arrive as onErr from ApiResponseInserter; parse failures never do, and are reported
 * instead as an empty or partial list, as success, or as a null bean.
 */
package com.lf.mm.control.exchange;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lf.controler.tools.DeviceData;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.coupon.logic.data.AppPath;
import com.lf.coupon.logic.data.LocalConsts;
import com.lf.mm.control.exchange.bean.ExchangeDetailBean;
import com.lf.mm.control.exchange.bean.GoodsBean;
import com.lf.mm.control.exchange.bean.GoodsDetailBean;
import com.lf.mm.control.tool.ApiResponseInserter;
import com.lf.mm.control.tool.DataResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeImpl {

    /**
     * Used for device and package data, the cookie path, the DownloadCenter instance and sending
     * the success broadcast.
     */
    private Context context;
    /**
     * Bound to the main looper, so every DataResponse callback posted through it runs on the UI
     * thread whatever thread DownloadCenter calls back on.
     */
    private Handler handler;

    public ExchangeImpl(Context context) {
        this.context = context;

        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Places a goods order. The user id goes in the URL and everything else in the POST body. The
     * caller receives onSuccess(true) whenever ApiResponseInserter reports success, even if the
     * "data.value" field could not be read.
     */
    public void requestExchangeGoods(final String userId, String productId, String productFormatId,
                                     String addressId, int num, final DataResponse<Boolean> response) {
        String url = ExchangeUrl.EXCHANGE_GOODS_URL + "?user_id="
                + userId;
        // The body string starts with "&" and joins each value directly, so every value shown here
        // reaches the server exactly as its toString gives it.
        String param = "&codeversion=1" + "&product_formatId=" + productFormatId + "&product_id=" + productId + "&num=" + num + "&address_id=" + addressId
                + "&appKey=" + LocalConsts.APP_KEY_EXCHANGE + "&imei="
                + DeviceData.getImei(context) + "&packageName=" + context.getPackageName() + "&market="
                + SoftwareData.getMetaData("market", context) + "&version=" + SoftwareData.getVersionName(context)
                + "&template=" + SoftwareData.getMetaData("template", context) + "&templateVersion=" + SoftwareData.getMetaData("update", context);
        DownloadTask task = new DownloadTask();
        task.mIsSimple = true;
        task.isPost = true;
        task.queryString = param;
        // Appending the current time in milliseconds gives each call its own tag and id, unless
        // two calls land in the same millisecond.
        task.mTag = "requestExchangeGoods" + System.currentTimeMillis();
        task.mId = "requestExchangeGoods" + System.currentTimeMillis();
        task.mUrl = url;
        task.cookiePath = AppPath.getCookiePath(context);
        task.cookieStatus = 2;

        DownloadCenter.getInstance(context).start(task, new ApiResponseInserter() {
            @Override
            public void onErr(final int status, final String err) {
                // The base handler runs first, before the error is passed on to the caller.
                super.onErr(status, err);

                // status and err are final so the posted Runnable can read them; the caller's
                // onErr is delivered on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            response.onErr(status, err);
                        }
                    }
                });

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                try {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // A missing "data" object or "value" field throws JSONException, which skips
                    // the broadcast; the finally block still reports success.
                    double balance = data.getDouble("value");

                    Intent it = new Intent("com.lf.mm.exchange.success");
                    // The server value is negated before broadcasting: a value of 50.0 goes out as
                    // -50.0.
                    it.putExtra("value", -balance);
                    context.sendBroadcast(it);

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Running in finally means the caller is told success both after the broadcast
                    // and after a parse failure.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null) {
                                response.onSuccess(true);
                            }
                        }
                    });
                }


            }
        });


    }

    /**
     * Orders virtual goods through the same flow as requestExchangeGoods, but it sends number and
     * pay_name in place of address_id, to the virtual-goods endpoint.
     */
    public void requestExchangeVirtualGoods(final String userId, String productId, String productFormatId,
                                     String number, String pay_name, int num, final DataResponse<Boolean> response) {
        String url = ExchangeUrl.EXCHANGE_VIRTUAL_GOODS_URL + "?user_id="
                + userId;
        String param = "&codeversion=1" + "&product_formatId=" + productFormatId + "&number=" + number + "&pay_name=" + pay_name + "&num=" + num + "&product_id=" + productId
                + "&appKey=" + LocalConsts.APP_KEY_EXCHANGE + "&imei="
                + DeviceData.getImei(context) + "&packageName=" + context.getPackageName() + "&market="
                + SoftwareData.getMetaData("market", context) + "&version=" + SoftwareData.getVersionName(context)
                + "&template=" + SoftwareData.getMetaData("template", context) + "&templateVersion=" + SoftwareData.getMetaData("update", context);
        DownloadTask task = new DownloadTask();
        task.mIsSimple = true;
        task.isPost = true;
        task.queryString = param;
        // The tag and id reuse the "requestExchangeGoods" prefix, so tasks from both order methods
        // are told apart only by the time suffix.
        task.mTag = "requestExchangeGoods" + System.currentTimeMillis();
        task.mId = "requestExchangeGoods" + System.currentTimeMillis();
        task.mUrl = url;
        task.cookiePath = AppPath.getCookiePath(context);
        task.cookieStatus = 2;

        DownloadCenter.getInstance(context).start(task, new ApiResponseInserter() {
            @Override
            public void onErr(final int status, final String err) {
                super.onErr(status, err);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            response.onErr(status, err);
                        }
                    }
                });

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                try {
                    JSONObject data = jsonObject.getJSONObject("data");
                    double balance = data.getDouble("value");

                    Intent it = new Intent("com.lf.mm.exchange.success");
                    it.putExtra("value", -balance);
                    context.sendBroadcast(it);

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null) {
                                response.onSuccess(true);
                            }
                        }
                    });
                }


            }
        });


    }
    /**
     * Fetches one page of the user's orders with startPage and pageCount passed through unchanged.
     * A null or empty userId sends no request and calls onErr(-9, ...) straight away on the
     * caller's thread, not through the handler.
     */
    public void requestGetExchangeList(final String userId, final int startPage, final int pageCount,
                                       final DataResponse<List<ExchangeDetailBean>> response){
        if(userId != null && !userId.equals("")){
            String url = ExchangeUrl.EXCHANGE_LIST_URL;
            // This request is not a POST, so the whole query, starting with "?", is added to the
            // URL.
            String param = "?user_id="
                    + userId
                    + "&packageName=" + context.getPackageName() + "&market="
                    + SoftwareData.getMetaData("market", context) + "&version=" + SoftwareData.getVersionName(context) +
                    "&startPage=" + startPage + "&size=" + pageCount +
                    "&appKey=" + LocalConsts.APP_KEY_EXCHANGE;
            url = url + param;
            DownloadTask task = new DownloadTask();
            task.mIsSimple = true;
            task.mTag = "requestGetExchangeList" + System.currentTimeMillis();
            task.mId = "requestGetExchangeList" + System.currentTimeMillis();
            task.mUrl = url;
            DownloadCenter.getInstance(context).start(task, new ApiResponseInserter() {
                @Override
                public void onErr(final int status, final String err) {
                    super.onErr(status, err);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null) {
                                response.onErr(status, err);
                            }
                        }
                    });

                }

                @Override
                public void onSuccess(final JSONObject json) {
                    super.onSuccess(json);
                    // Parsing happens inside the posted Runnable, on the main thread, whereas
                    // requestGetAllExchangeBean parses before posting.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<ExchangeDetailBean> list = new ArrayList<>();
                            try {
                                // json.get throws when "data" is absent, and a JSON null is
                                // skipped; both cases deliver an empty list rather than an error.
                                if(!JSONObject.NULL.equals(json.get("data"))){
                                    JSONArray jsonArray = json.getJSONArray("data");
                                    int len = jsonArray.length();
                                    // A bad element stops the loop but keeps the beans already
                                    // added: if element 2 of 5 is not an object, the caller
                                    // receives elements 0 and 1.
                                    for(int i = 0; i < len ; i ++){
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        ExchangeDetailBean bean = new ExchangeDetailBean(obj);
                                        list.add(bean);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // The caller always receives a list here, which may be full,
                                // partial or empty, and never onErr for a parse failure.
                                if (response != null) {
                                    response.onSuccess(list);
                                }
                            }
                        }
                    });
                }
            });
        }
        else {
            if(response != null) {
                response.onErr(-9, "请先登录");
            }
        }
    }

    /**
     * Fetches one page of all exchangeable goods. userId is not checked, so a null value is sent
     * as the text "null".
     */
    public void requestGetAllExchangeBean(String userId, int start, int size, final DataResponse<List<GoodsBean>> response){
        String url = ExchangeUrl.GET_ALL_EXCHANGE_URL;
        String param = "?startPage=" + start +
                "&size=" + size +
                "&appKey=" + LocalConsts.APP_KEY_EXCHANGE +
                "&user_id=" + userId;
        url = url + param;
        // Every space is removed from the whole URL, the host and userId included.
        url = url.replace(" ", "");
        DownloadTask task = new DownloadTask();
        task.mIsSimple = true;
        task.mTag = "requestGetAllExchangeBean" + System.currentTimeMillis();
        task.mId = "requestGetAllExchangeBean" + System.currentTimeMillis();
        task.mUrl = url;
        DownloadCenter.getInstance(context).start(task, new ApiResponseInserter() {
            @Override
            public void onErr(final int status, final String err) {
                super.onErr(status, err);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            response.onErr(status, err);
                        }
                    }
                });

            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                // The list is built on the callback thread before posting, and the Runnable
                // captures it as an effectively final local.
                List<GoodsBean> list = new ArrayList<>();
                try {
                    JSONArray jsonArray = json.getJSONArray("data");
                    int len = jsonArray.length();
                    for(int i = 0; i < len ; i ++){
                        JSONObject obj = jsonArray.getJSONObject(i);
                        GoodsBean bean = new GoodsBean(obj);
                        list.add(bean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Posted from finally, so a parse error still delivers whatever beans were
                    // parsed before it, possibly none.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null) {
                                response.onSuccess(list);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches one product's details by id. The tag reuses the "requestGetAllExchangeBean" prefix.
     */
    public void requestGetExchangeBeanById(String id,final DataResponse<GoodsDetailBean> response){
        String url = ExchangeUrl.GET_EXCHANGE_BY_ID_URL;
        String param = "?productId=" + id +
                "&appKey=" + LocalConsts.APP_KEY_EXCHANGE;
        url = url + param;
        DownloadTask task = new DownloadTask();
        task.mIsSimple = true;
        task.mTag = "requestGetAllExchangeBean" + System.currentTimeMillis();
        task.mId = "requestGetAllExchangeBean" + System.currentTimeMillis();
        task.mUrl = url;
        DownloadCenter.getInstance(context).start(task, new ApiResponseInserter() {
            @Override
            public void onErr(final int status, final String err) {
                super.onErr(status, err);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            response.onErr(status, err);
                        }
                    }
                });

            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                try {
                    // A missing or non-object "data" throws JSONException and leads to
                    // onSuccess(null), so callers must treat a null bean as a failed load.
                    JSONObject obj = json.getJSONObject("data");
                    // Declared final so the posted Runnable can capture it.
                    final GoodsDetailBean bean = new GoodsDetailBean(obj);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null) {
                                response.onSuccess(bean);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null) {
                                response.onSuccess(null);
                            }
                        }
                    });
                }
            }
        });
    }
}
