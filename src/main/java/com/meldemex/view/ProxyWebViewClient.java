/*
 * Serves matching web requests itself: shouldInterceptRequest tests the host with isGoogleHost,
 * fetches matches through a new OkHttp client that resolves names via OkGo.fakeDns, and converts
 * the OkHttp Response into a WebResourceResponse. A failed fetch makes fetchResponse return null,
 * and the caller then falls back to WebView's default handling. onPageStarted and onPageFinished
 * turn the refresh indicator on and off.
 */
package com.meldemex.view;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lzy.okgo.OkGo;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads Google-hosted resources through its own HTTP client and shows the
 * refresh indicator while a page is loading.
 */
public class ProxyWebViewClient extends WebViewClient {

	private SwipeRefreshLayout refreshLayout;

	public ProxyWebViewClient(SwipeRefreshLayout refreshLayout) {
		this.refreshLayout = refreshLayout;
	}


	/**
	 * Copies the URL and every request header from WebView onto a new request, which goes out as
	 * GET (OkHttp's default); the call blocks until the response arrives, and an IOException
	 * yields null.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private Response fetchResponse(WebResourceRequest webRequest) {
		Response response = null;
		try {
			OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
			httpClient.dns(OkGo.fakeDns);

			Request.Builder request = new Request.Builder();
			request.url(webRequest.getUrl().toString());
			Map<String, String> requestHeader = webRequest.getRequestHeaders();
			for (String key : requestHeader.keySet())
				request.header(key, requestHeader.get(key));
			response = httpClient.build().newCall(request.build()).execute();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * The caller has no request headers here, so a fixed User-Agent is sent instead.
	 */
	private Response fetchResponse(String url) {
		Response response = null;

		try {
			OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
			httpClient.dns(OkGo.fakeDns);

			Request.Builder request = new Request.Builder();
			request.url(url);
			request.header("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.23 Mobile Safari/537.36");

			response = httpClient.build().newCall(request.build()).execute();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Case-insensitive substring test, so a subdomain such as fonts.gstatic.com matches, as does
	 * any longer string that contains one of the listed names.
	 */
	private boolean isGoogleHost(String host) {
		host = host.toLowerCase();
		return host.contains("google.com") || host.contains("ggpht.com") || host.contains("googleusercontent.com") || host.contains("gstatic.com") || host.contains("google-analytics.com");
	}


	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Posting queues the indicator change on the layout's message queue instead of setting it
		// directly.
		this.refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		this.refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

		// Other hosts are left to WebView: null means no interception.
		if (!isGoogleHost(request.getUrl().getHost())) return null;

		Response response = fetchResponse(request);
		WebResourceResponse result;

		// The default implementation returns null, leaving WebView to load the resource itself.
		if (response == null)
			result = super.shouldInterceptRequest(view, request);
		else {

			// Splits at the first semicolon and after the first equals sign: "text/html;
			// charset=UTF-8" gives MIME type text/html and encoding UTF-8; without a charset, the
			// whole value becomes the MIME type.
			String contentType = "";
			if (response.headers() != null)
				contentType = response.header("content-type");
			String mimeType = "";
			String encoding = "";
			if (contentType != null) {
				if (contentType.contains("charset")) {
					int mimeEnd = contentType.indexOf(";");
					mimeType = (mimeEnd >= 0 ? contentType.substring(0, mimeEnd) : contentType).trim();
					encoding = contentType.substring(contentType.indexOf("=") + 1).trim();
				} else {
					mimeType = contentType;
				}

			}

			// The status-code constructor of WebResourceResponse rejects an empty reason phrase,
			// so "ok" is used instead.
			String httpMessage = response.message();
			if ((httpMessage == null) || (httpMessage.equals(""))) {
				httpMessage = "ok";
			}

			// Copied into a HashMap, so a header name repeated in the response keeps only its last
			// value.
			Map<String, String> responseHeader = new HashMap<>();
			for (int i = 0; i < response.headers().size(); i++) {
				responseHeader.put(response.headers().name(i), response.headers().value(i));
			}

			// The body stream is handed over open for WebView to read.
			result = new WebResourceResponse(mimeType, encoding, response.code(), httpMessage, responseHeader, response.body().byteStream());
		}

		return result;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		WebResourceResponse result;

		// Here the whole URL string, not only the host, goes through the substring test.
		if (!isGoogleHost(url))
			result = super.shouldInterceptRequest(view, url);
		else {
			Response response = fetchResponse(url);
			if (response == null) {
				result = super.shouldInterceptRequest(view, url);
			} else {

				String contentType = "";
				if (response.headers() != null)
					contentType = response.header("content-type");
				String mimeType = "";
				String encoding = "";
				if (contentType != null) {
					if (contentType.contains("charset")) {
						int mimeEnd = contentType.indexOf(";");
						mimeType = (mimeEnd >= 0 ? contentType.substring(0, mimeEnd) : contentType).trim();
						encoding = contentType.substring(contentType.indexOf("=") + 1).trim();
					} else {
						mimeType = contentType;
					}

				}

				String httpMessage = response.message();
				if ((httpMessage == null) || (httpMessage.equals(""))) {
					httpMessage = "ok";
				}

				Map<String, String> responseHeader = new HashMap<>();
				for (int i = 0; i < response.headers().size(); i++) {
					responseHeader.put(response.headers().name(i), response.headers().value(i));
				}

				// This older constructor carries only MIME type, encoding and body.
				result = new WebResourceResponse(mimeType, encoding, response.body().byteStream());

			}
		}

		return result;
	}
}
