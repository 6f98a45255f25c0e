/*
 * Posts requests to the market API and keeps successful replies on disk as an offline fallback.
 * Each public method fills a send model with its data and a fresh DefaultUserSendModel, then goes
 * through request (cache time 0) or straight to sendRequest with -1, which turns caching off for
 * registration and login. sendRequest sends the data and user parts as two JSON form fields to
 * buildUrl(path), parses the reply into the caller's receive model class, stores the returned user
 * with AccountManager, hands the model to the callback and then saves it with saveCache. On a
 * network error loadCache may deliver a stored reply first, and onError follows in every case.
 */
package com.meldemex;

import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.meldemex.API.CallBack;
import com.meldemex.API.DefaultListSendData;
import com.meldemex.API.DefaultListSendModel;
import com.meldemex.API.DefaultReceiveModel;
import com.meldemex.API.DefaultSendModel;
import com.meldemex.API.DefaultUserReceiveModel;
import com.meldemex.API.DefaultUserSendModel;
import com.meldemex.API.PackagesSendData;
import com.meldemex.API.PackagesSendModel;
import com.meldemex.API.RootReceiveModel;
import com.meldemex.API.RootSendModel;
import com.meldemex.API.SingleNumberData;
import com.meldemex.API.article.ArticleListReceiveModel;
import com.meldemex.API.article.ArticleReceiveModel;
import com.meldemex.API.article.ArticleSendData;
import com.meldemex.API.article.ArticleSendModel;
import com.meldemex.API.article.LearnAndroidReceiveModel;
import com.meldemex.API.index.ActionButtonReceiveModel;
import com.meldemex.API.index.ExtraResourcesReceiveModel;
import com.meldemex.API.index.FestivalReceiveModel;
import com.meldemex.API.index.IndexReceiveModel;
import com.meldemex.API.market.CustomAppListCountReceiveModel;
import com.meldemex.API.market.CustomAppListCountSendModel;
import com.meldemex.API.market.CustomAppListReceiveModel;
import com.meldemex.API.market.CustomAppListSendData;
import com.meldemex.API.market.CustomAppListSendModel;
import com.meldemex.API.market.CustomAppReceiveModel;
import com.meldemex.API.market.CustomAppSendModel;
import com.meldemex.API.market.PlayAppCountReceiveModel;
import com.meldemex.API.market.PlayAppListReceiveModel;
import com.meldemex.API.market.PlayAppReceiveModel;
import com.meldemex.API.market.PlayAppSearchSendData;
import com.meldemex.API.market.PlayAppSearchSendModel;
import com.meldemex.API.market.PlayAppSendData;
import com.meldemex.API.market.PlayAppSendModel;
import com.meldemex.API.market.PlayAppVideoReceiveModel;
import com.meldemex.API.user.Register1SendModel;
import com.meldemex.API.user.Register2ORLoginReceiveModel;
import com.meldemex.API.user.Register2ORLoginSendModel;
import com.meldemex.API.user.UserAuthModel;
import com.meldemex.API.user.UserRegister1SendModel;
import com.meldemex.API.user.UserRegister2ORLoginSendModel;
import com.meldemex.API.version.VersionReceiveModel;

import com.meldemex.app.MoeApplication;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Request;

import java.io.File;
import java.util.ArrayList;

/**
 * API工作类
 *
 */
public class ApiClient {

    /**
     * Used only for the warning logged by getInstance.
     */
    private static final String TAG = "API";
    /**
     * Sent with every request as the api_v query parameter by buildUrl.
     */
    private static final int API_VER = 5;

    //是否开启HTTPS
    private static final boolean HTTPS = Build.VERSION.SDK_INT >= 14;

    public static String session;
    static String apiUrl;
    /**
     * buildUrl uses this HTTPS base on API level 14 and up, and a hard-coded plain HTTP base below
     * that.
     */
    static String apiBaseUrl = "https://api.market.example/";
    static String siteBaseUrl = "https://market.example/";
    /**
     * Created on the first getInstance call; the request methods themselves read only static
     * state.
     */
    private static ApiClient instance;

    public static ApiClient getInstance() {
        // Only a warning: the client is still returned when FileUtils is not initialised, although
        // saveCache and loadCache build their paths from FileUtils.cacheDirPath.
        if (!FileUtils.initialized) {
            Log.e(TAG, "FileUtils not ready,you should call FileUtils.initWorkFolder() first");
        }
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    //region 正常网络请求专用方法
    public static String buildUrl(String uri) {
        // Appends the API and app versions as query parameters. Example: buildUrl("index/version")
        // with version code 12 on API level 14+ gives apiBaseUrl +
        // "index/version?api_v=5&code_v=12".
        return (HTTPS ? apiBaseUrl : "http://api.market.example/") + uri + "?" + "api_v" + "=" + API_VER + "&" + "code_v" + "=" + SystemUtils.getVersionCode();
    }

    private static void request(String url, RootSendModel data, CallBack callBack, Class<? extends RootReceiveModel> receiveModelClass) {
        // Cache time 0 turns caching on for every ordinary request; only a negative value skips
        // both saving the reply and the fallback read on error.
        sendRequest(url, data, callBack, receiveModelClass, 0);
    }
    //endregion

    private static void sendRequest(final String url, final RootSendModel data, final CallBack callBack, final Class<? extends RootReceiveModel> receiveModelClass, final int timeout) {
        // The body carries two form fields, data and user, each the Gson JSON of that part of the
        // send model.
        Gson gson = new Gson();
        OkGo.post(buildUrl(url)).params("data", gson.toJson(data.getData())).params("user", gson.toJson(data.getUser()))
                .execute(new StringCallback() {
            public void handleResponse(boolean isFromCache, String response, Request req, Response resp) {
                Gson gson = new Gson();
                try {
                    // Gson returns null for an empty body and throws JsonSyntaxException for
                    // malformed JSON. Every rejection path below shows a toast and then calls
                    // onError, so the caller's loading state ends.
                    RootReceiveModel receiveModel = gson.fromJson(response, receiveModelClass);
                    if (receiveModel != null) {
                        // Status and user are both required; a reply missing either never reaches
                        // onResponse, AccountManager or the cache.
                        if (receiveModel.getStatus() == null) {
                            Toast.makeText(MoeApplication.getAppContext(), "接口发生数据类型不匹配情况[数据丢弃]", Toast.LENGTH_SHORT).show();
                            callBack.onError(resp, new JsonSyntaxException("no status"));
                        } else {
                            if (receiveModel.getUser() == null) {
                                Toast.makeText(MoeApplication.getAppContext(), "接口发生数据类型不匹配情况[数据丢弃]", Toast.LENGTH_SHORT).show();
                                callBack.onError(resp, new JsonSyntaxException("no user"));
                            } else {
                                // The account state is updated before onResponse runs, so the
                                // callback already sees the user the server returned.
                                AccountManager.saveFromModel(receiveModel.getUser());
                                callBack.onResponse(receiveModel);

                                //如果用户或者API想要缓存数据,就尝试缓存请求到的数据
                                if (timeout > -1) {
                                    // saveCache alters this same model object after onResponse has
                                    // returned: it sets the cache flag and timeout and swaps the
                                    // user for an empty one, so a callback that keeps the model
                                    // will later see those values.
                                    saveCache(url, data, receiveModel, timeout);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(MoeApplication.getAppContext(), "接口发生数据类型不匹配情况[数据丢弃]", Toast.LENGTH_SHORT).show();
                        callBack.onError(resp, new JsonSyntaxException("empty body"));
                    }
                } catch (JsonSyntaxException e) {
                    Toast.makeText(MoeApplication.getAppContext(), "接口发生数据类型不匹配情况[数据丢弃]", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    callBack.onError(resp, e);
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }

                // With caching on, loadCache runs synchronously before the final onError, so a
                // cache hit gives the caller onCache, then onResponse, then onError, in that
                // order.
                if (timeout > -1) {
                    Toast.makeText(MoeApplication.getAppContext(), "网络发生错误,尝试从缓存读取", Toast.LENGTH_SHORT).show();
                    loadCache(url, data, receiveModelClass, new CacheCallback() {
                        @Override
                        public void onNoCache() {
                            //不用处理
                        }

                        @Override
                        public void onCacheHit(RootReceiveModel cacheModel) {
                            callBack.onCache();
                            callBack.onResponse(cacheModel);
                        }

                        @Override
                        public void onCacheExpired(String absolutePath) {
                            // An expired or unreadable file is deleted, so the next failure of the
                            // same request finds no cache rather than the same bad file.
                            Toast.makeText(MoeApplication.getAppContext(), "尝试从缓存中读取请求,但缓存已过期", Toast.LENGTH_SHORT).show();
                            (new File(absolutePath)).delete();
                        }

                        @Override
                        public void onCacheCorrupt(String absolutePath) {
                            Toast.makeText(MoeApplication.getAppContext(), "尝试从缓存中读取请求,但缓存文件错误", Toast.LENGTH_SHORT).show();
                            (new File(absolutePath)).delete();
                        }
                    });
                }
                //无论是否读取到缓存,都调用失败的回调
                callBack.onError(response, e);
            }

            @Override
            public void onResponse(boolean isFromCache, Object response, Request req, Response resp) {
                // OkGo hands the body over as an Object; it is cast to String and sent through the
                // validation in handleResponse.
                handleResponse(isFromCache, (String) response, req, resp);
            }
        });
    }

    private static void saveCache(String url, RootSendModel data, RootReceiveModel receiveModel, int timeout) {
        Gson gson = new Gson();

        // The key is the md5 of the unbuilt path plus the JSON of the whole send model, user part
        // included, so loadCache must hash the same two values to find the file; two pages of one
        // list, for example, get separate files.
        String cachedFileName = DisplayUtils.md5(url + gson.toJson(data));

        //更改时间成缓存时间
        receiveModel.setCache(true);
        // The stored timeout is what isTimeout checks when the file is loaded; ordinary requests
        // store 0.
        receiveModel.setTimeout(timeout);
        // The user is replaced with an empty model so account data never reaches the cache file. A
        // cache hit therefore carries an empty user and does not go through
        // AccountManager.saveFromModel.
        DefaultUserReceiveModel clearUserModel = new DefaultUserReceiveModel();
        receiveModel.setUser(clearUserModel);

        // The stored text is gzipped. loadCache must apply DisplayUtils.gunzipToString first.
        byte[] content = DisplayUtils.gzipString(gson.toJson(receiveModel));
        // Files go under cacheDirPath/network/, the directory loadCache reads from.
        FileUtils.writeFile(content, FileUtils.cacheDirPath + "/network/", cachedFileName);
    }

    private static void loadCache(String url, RootSendModel data, Class<? extends RootReceiveModel> receiveModelClass, CacheCallback callback) {
        Gson gson = new Gson();
        String cachedFilePath = FileUtils.cacheDirPath + "/network/" + DisplayUtils.md5(url + gson.toJson(data));
        File cache = new File(cachedFilePath);
        // A missing file is reported as onNoCache, which sendRequest's error path ignores.
        if (!cache.exists()) {
            callback.onNoCache();
        } else {
            // Any exception in here is reported as a corrupt cache: a read, gunzip or Gson
            // failure, a file whose JSON parses to null (isTimeout then throws
            // NullPointerException), and also an exception thrown by the onCacheHit callback
            // itself.
            try {
                String content = DisplayUtils.gunzipToString(FileUtils.readFile(cachedFilePath));
                RootReceiveModel receiveModel = gson.fromJson(content, receiveModelClass);
                if (receiveModel.isTimeout()) {
                    //timeout
                    callback.onCacheExpired(cache.getAbsolutePath());
                } else {
                    //read
                    callback.onCacheHit(receiveModel);

                }
            } catch (Exception e) {
                callback.onCacheCorrupt(cache.getAbsolutePath());
                e.printStackTrace();
            }
        }
    }

    //region 应用市场模块
    public void addDownloadCount(int appID) {
        // Fire-and-forget: all three callback methods are empty, so the caller learns nothing of
        // success or failure; the reply still goes through the account update and caching in
        // sendRequest.
        CustomAppSendModel sendModel = new CustomAppSendModel();
        SingleNumberData sendData = new SingleNumberData();
        sendData.setNumber(appID);
        sendModel.setData(sendData);
        sendModel.setUser(new DefaultUserSendModel());
        request("CustomApp/addDownloadCount", sendModel, new CallBack() {
            @Override
            public void onResponse(RootReceiveModel receiveModel) {

            }

            @Override
            public void onCache() {

            }

            @Override
            public void onError(Response responseObject, Exception e) {

            }
        }, DefaultReceiveModel.class);
    }

    public enum AppType {
        APP,
        GAME
    }

    public void getArticleList(int page, CallBack callBack) {
        DefaultListSendModel sendModel = new DefaultListSendModel();
        DefaultListSendData sendData = new DefaultListSendData();
        sendData.setPage(page);
        sendModel.setData(sendData);
        sendModel.setUser(new DefaultUserSendModel());
        request("article/getArticleList", sendModel, callBack, ArticleListReceiveModel.class);
    }

    public void getAppList(int page, AppType appType, CallBack callBack) {
        DefaultListSendModel sendModel = new DefaultListSendModel();
        DefaultListSendData sendData = new DefaultListSendData();
        sendData.setPage(page);
        sendModel.setData(sendData);
        sendModel.setUser(new DefaultUserSendModel());
        // Both list kinds send the same page model; AppType only picks the endpoint, GAME giving
        // the game list path.
        request(appType == AppType.APP ? "app/getAppList" : "app/getGameList", sendModel, callBack, PlayAppListReceiveModel.class);
    }

    public void getBasicInfo(CallBack callBack) {
        DefaultSendModel sendModel = new DefaultSendModel();
        sendModel.setUser(new DefaultUserSendModel());
        request("User/getBasicInfo", sendModel, callBack, Register2ORLoginReceiveModel.class);
    }

    //region Play商店模块

    public void getCustomAppList(String keyword, int page, int type, CallBack callBack) {
        CustomAppListSendModel sendModel = new CustomAppListSendModel();
        CustomAppListSendData sendData = new CustomAppListSendData();
        // The condition holds for any non-empty keyword, which must not be null. Splitting on
        // single spaces: "a b" gives keywords a and b, "a  b" gives a, an empty string and b, and
        // " " gives none, because split drops trailing empty strings.
        if (keyword.contains(" ") || keyword.replace(" ", "").length() > 0) {
            String[] parts = keyword.split(" ");
            for (String s : parts) {
                sendData.addKeywords(s);
            }
        }
        sendData.setPage(page);
        sendData.setType(type);
        sendModel.setData(sendData);
        sendModel.setUser(new DefaultUserSendModel());
        request("CustomApp/getList", sendModel, callBack, CustomAppListReceiveModel.class);
    }

    public void searchApps(String keyword, int page, CallBack callBack) {
        PlayAppSearchSendModel sendModel = new PlayAppSearchSendModel();
        PlayAppSearchSendData sendData = new PlayAppSearchSendData();
        sendData.setKeyword(keyword);
        sendData.setPage(page);
        sendModel.setData(sendData);
        sendModel.setUser(new DefaultUserSendModel());
        request("app/searchAll", sendModel, callBack, PlayAppListReceiveModel.class);
    }

    public void getAppVideoUrl(String packageName, CallBack callBack) {
        PlayAppSendModel sendModel = new PlayAppSendModel();
        PlayAppSendData sendData = new PlayAppSendData();
        sendData.setPackageName(packageName);
        sendModel.setData(sendData);
        sendModel.setUser(new DefaultUserSendModel());
        request("app/getAppVideoUrl", sendModel, callBack, PlayAppVideoReceiveModel.class);
    }

    /**
     * Step 1 fills only the user part, with username and email; -1 keeps the reply out of the
     * cache and skips the cache fallback on failure.
     */
    public void registerStep1(String username, String email, CallBack callBack) {
        Register1SendModel register1SendModel = new Register1SendModel();
        UserAuthModel authModel = new UserAuthModel();
        authModel.setUsername(username);
        authModel.setEmail(email);
        UserRegister1SendModel user = new UserRegister1SendModel();
        user.setData(authModel);
        register1SendModel.setUser(user);
        sendRequest("User/registerStep1", register1SendModel, callBack, DefaultReceiveModel.class, -1);
    }

    public void registerStep2(String username, String email, String csr, CallBack callBack) {
        Register2ORLoginSendModel register2SendModel = new Register2ORLoginSendModel();
        UserAuthModel authModel = new UserAuthModel();
        authModel.setUsername(username);
        authModel.setEmail(email);
        authModel.setCsr(csr);
        UserRegister2ORLoginSendModel user = new UserRegister2ORLoginSendModel();
        user.setData(authModel);
        register2SendModel.setUser(user);
        // Step 2 adds the csr value to username and email and expects a
        // Register2ORLoginReceiveModel, so the returned user reaches AccountManager like any other
        // reply; again nothing is cached.
        sendRequest("User/registerStep2", register2SendModel, callBack, Register2ORLoginReceiveModel.class, -1);
    }

    public void getAppsByPackages(ArrayList<String> packages, CallBack callBack) {
        PackagesSendModel sendModel = new PackagesSendModel();
        PackagesSendData sendData = new PackagesSendData();
        sendData.setPackageName(packages);
        sendModel.setData(sendData);
        sendModel.setUser(new DefaultUserSendModel());
        request("app/getListByPackages", sendModel, callBack, PlayAppListReceiveModel.class);
    }

    public void getArticle(int id, CallBack callBack) {
        ArticleSendModel sendModel = new ArticleSendModel();
        ArticleSendData sendData = new ArticleSendData();
        sendData.setId(id);
        sendModel.setData(sendData);
        sendModel.setUser(new DefaultUserSendModel());
        request("article/getArticle", sendModel, callBack, ArticleReceiveModel.class);
    }

    public void getVersion(CallBack callBack) {
        DefaultSendModel sendModel = new DefaultSendModel();
        sendModel.setUser(new DefaultUserSendModel());
        request("index/version", sendModel, callBack, VersionReceiveModel.class);
    }

    public void getCustomAppCount(String keyword, int type, CallBack callBack) {
        CustomAppListCountSendModel sendModel = new CustomAppListCountSendModel();
        CustomAppListSendData sendData = new CustomAppListSendData();
        // Same keyword splitting as getCustomAppList; the count request sets no page.
        if (keyword.contains(" ") || (keyword.replace(" ", "").length() > 0)) {
            String[] parts = keyword.split(" ");
            for (String s : parts) {
                sendData.addKeywords(s);
            }
        }

        sendData.setType(type);
        sendModel.setData(sendData);
        sendModel.setUser(new DefaultUserSendModel());
        request("CustomApp/getCount", sendModel, callBack, CustomAppListCountReceiveModel.class);
    }

    public void getApp(String packageName, CallBack callBack) {
        PlayAppSendModel sendModel = new PlayAppSendModel();
        PlayAppSendData sendData = new PlayAppSendData();
        sendData.setPackageName(packageName);
        sendModel.setData(sendData);
        sendModel.setUser(new DefaultUserSendModel());
        request("app/getApp", sendModel, callBack, PlayAppReceiveModel.class);
    }

    public void clientLogin(String email, String passwordHash, CallBack callBack) {
        Register2ORLoginSendModel register2SendModel = new Register2ORLoginSendModel();
        UserAuthModel authModel = new UserAuthModel();
        authModel.setEmail(email);
        // The password hash travels in the csr field of the same auth model used for registration
        // step 2, and no username is set.
        authModel.setCsr(passwordHash);
        UserRegister2ORLoginSendModel user = new UserRegister2ORLoginSendModel();
        user.setData(authModel);
        register2SendModel.setUser(user);
        sendRequest("User/clientLogin", register2SendModel, callBack, Register2ORLoginReceiveModel.class, -1);
    }
//endregion

    //region 自定义应用模块

    public void getCustomApp(int appID, CallBack callBack) {
        CustomAppSendModel sendModel = new CustomAppSendModel();
        SingleNumberData sendData = new SingleNumberData();
        sendData.setNumber(appID);
        sendModel.setData(sendData);
        sendModel.setUser(new DefaultUserSendModel());
        request("CustomApp/getApp", sendModel, callBack, CustomAppReceiveModel.class);
    }
    //endregion

    //region 互动模块

    public void getIndex(CallBack callBack) {
        DefaultSendModel sendModel = new DefaultSendModel();
        sendModel.setUser(new DefaultUserSendModel());
        // Like the other index requests, this sends only the default user part with no data, so
        // all calls share one cache file.
        request("index/getIndex", sendModel, callBack, IndexReceiveModel.class);
    }

    //endregion

    //region 额外资源模块

    public void getExtraResourcesList(CallBack callBack) {
        DefaultSendModel sendModel = new DefaultSendModel();
        sendModel.setUser(new DefaultUserSendModel());
        request("index/getExtraResourcesList", sendModel, callBack, ExtraResourcesReceiveModel.class);
    }

    //endregion

    //region ACTION模块

    public void getIndexActionButtonList(CallBack callBack) {
        DefaultSendModel sendModel = new DefaultSendModel();
        sendModel.setUser(new DefaultUserSendModel());
        request("index/getIndexActionButtonList", sendModel, callBack, ActionButtonReceiveModel.class);
    }

    //endregion

    //region 节日模块

    public void getFestivalInfo(CallBack callBack) {
        DefaultSendModel sendModel = new DefaultSendModel();
        sendModel.setUser(new DefaultUserSendModel());
        request("index/getFestivalInfo", sendModel, callBack, FestivalReceiveModel.class);
    }

    //endregion

    public void learnAndroid(CallBack callBack) {
        DefaultSendModel sendModel = new DefaultSendModel();
        sendModel.setUser(new DefaultUserSendModel());
        request("article/learnAndroid", sendModel, callBack, LearnAndroidReceiveModel.class);
    }

    public void getListTotalCount(CallBack callBack) {
        DefaultSendModel sendModel = new DefaultSendModel();
        sendModel.setUser(new DefaultUserSendModel());
        request("app/getListTotalCount", sendModel, callBack, PlayAppCountReceiveModel.class);
    }

    /**
     * Outcomes of one loadCache call; the only implementation is in sendRequest's error path,
     * which delivers a hit to the caller and deletes the file on the expired and corrupt outcomes.
     */
    private interface CacheCallback {
        void onNoCache();

        void onCacheHit(RootReceiveModel cacheModel);

        void onCacheExpired(String absolutePath);

        void onCacheCorrupt(String absolutePath);
    }
}
