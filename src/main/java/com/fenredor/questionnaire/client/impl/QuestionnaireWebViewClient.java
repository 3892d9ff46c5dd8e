package com.fenredor.questionnaire.client.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenredor.questionnaire.client.QuestionnaireInfo;
import com.fenredor.questionnaire.client.QuestionnaireService;

public class QuestionnaireWebViewClient extends WebViewClient {

    private QuestionnaireService  questionnaireService = null;

    private Context               context              = null;
    private String                qUrl                 = null;

    /**
     * Set the first time the exact questionnaire URL starts loading.
     */
    private boolean               pageStarted          = false;
    /**
     * Set by the first onPageFinished after pageStarted, for any URL.
     */
    private boolean               pageFinished         = false;
    /**
     * Limits finish to one attempt per client instance.
     */
    private boolean               doFinished           = false;
    /**
     * Only a QuestionnaireDialog or QuestionnaireActivity here is closed; anything else is
     * ignored.
     */
    private Object                container            = null;

    public QuestionnaireWebViewClient(Context context, String url, QuestionnaireService service,
                                      Object container) {
        this.context = context;
        this.qUrl = url;
        this.questionnaireService = service;
        this.pageStarted = false;
        this.pageFinished = false;
        this.doFinished = false;
        this.container = container;
    }

    private void doQuestionnaireFinish() {
        try {
            // A service of any other class throws ClassCastException here, which is only logged,
            // so nothing is finished.
            QuestionnaireServiceImpl service = (QuestionnaireServiceImpl) questionnaireService;
            service.doQuestionnaireFinish();
        } catch (Exception e) {
            Log.w(QuestionnaireWebViewClient.class.getName(), "Exception when doQuestionnaireFinish()", e);
        }
    }

    private void doQuestionnaireFinishAsync() {
        synchronized (this) {
            if (!this.doFinished) {
                try {
                    Thread backTask = new Thread(new Runnable() {
                        public void run() {
                            doQuestionnaireFinish();
                        }
                    }, "QUESTIONNAIRE_FINISHED_THREAD");
                    backTask.start();
                } catch (Exception e) {
                    Log.w(QuestionnaireWebViewClient.class.getName(), "Exception when doQuestionnaireFinishAsync()", e);
                } finally {
                    // Set in finally so that even a thread that failed to start is never retried
                    // by this client.
                    this.doFinished = true;
                }
            }
        }
    }

    private String getUrlPath(String sourceString) {
        String result = sourceString;
        if (result == null) {
            result = "";
        } else {
            if (result.indexOf("https://") == 0) {
                result = result.substring(8);
            }
            if (result.indexOf("http://") == 0) {
                result = result.substring(7);
            }
            if (result.indexOf("www.") == 0) {
                result = result.substring(4);
            }
            int strMaxIndex = result.indexOf("?");
            if (strMaxIndex > 0) {
                result = result.substring(0, strMaxIndex);
            }
            if (result.endsWith("/")) {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    private boolean isQuestionnaireAutoClosePage(String url) {
        return TextUtils.equals(this.getUrlPath(url), this.getUrlPath(QuestionnaireConfig.QUESTIONNAIRE_AUTO_CLOSE_URL));
    }

    private boolean isQuestionnaireFinishPage(String sourceUrl) {
        boolean result = false;

        // 页面加载完成后，跟callbackUrl比较，相同则完成
        if (this.pageFinished == true) {
            QuestionnaireInfo info = this.questionnaireService.getQuestionnaireInfo();
            if (null != info) {
                String url = info.getUrl();
                String callbackUrl = info.getCallbackUrl();
                String destUrlPath = this.getUrlPath(callbackUrl);
                String sourceUrlPath = this.getUrlPath(sourceUrl);
                String mainPageUrlPath = this.getUrlPath(url);
                // Requiring the callback path to differ from the main page path stops the
                // questionnaire page itself from counting as finished.
                if (TextUtils.equals(destUrlPath, sourceUrlPath) && !TextUtils.equals(destUrlPath, mainPageUrlPath)) {
                    result = true;
                }

            }
        }
        return result;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Log.i(QuestionnaireDialog.class.getName(), "onLoadResource:" + url);
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i(QuestionnaireDialog.class.getName(), "onPageFinished:" + url);

        this.onQuestionnairePageFinished(url);

        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.i(QuestionnaireDialog.class.getName(), "onPageStarted:" + url);
        // Exact string match, so only the unmodified questionnaire URL sets pageStarted.
        if (this.qUrl.equals(url)) {
            this.onQuestionnairePageStarted(url);
        }

        // Checked when navigation starts, so finish fires as soon as the callback page begins
        // loading.
        if (isQuestionnaireFinishPage(url)) {
            this.doQuestionnaireFinishAsync();
            // 如果使用该链接作为关闭时候使用该链接
            if (this.isQuestionnaireAutoClosePage(url) && this.container != null) {

                if (this.container instanceof QuestionnaireDialog) {
                    ((QuestionnaireDialog) this.container).dismiss();
                } else if (this.container instanceof QuestionnaireActivity) {
                    ((QuestionnaireActivity) container).finish();
                }
            }
        }

        super.onPageStarted(view, url, favicon);
    }

    protected void onQuestionnairePageFinished(String url) {
        if (this.pageStarted == true && this.pageFinished == false) {
            this.pageFinished = true;
        }
    }

    /**
     * Only the first start resets pageFinished; later loads of the same URL change nothing.
     */
    protected void onQuestionnairePageStarted(String url) {
        if (this.pageStarted == false) {
            this.pageStarted = true;
            this.pageFinished = false;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.w(QuestionnaireWebViewClient.class.getName(), "Exception when onReceivedError():" + errorCode + description);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        Log.w(QuestionnaireWebViewClient.class.getName(), "Exception when onReceivedSslError():"
                + error.toString());
        super.onReceivedSslError(view, handler, error); // Android默认的处理方式
    }
}
