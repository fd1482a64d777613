package com.lf.controler.tools.download.helper;

import java.util.HashMap;

/**
 * A loader that reports each load to a listener instead of broadcasting it.
 */
public abstract class BaseCallBackLoader {

    public interface LoaderListener {
        /**
         * Called on the main thread; result holds the parameters the load was made with.
         */
        void onloadOver(boolean isSuccess, String errorMsg, HashMap<String, String> result, BaseCallBackLoader baseCallBackLoader);
    }

    public abstract LoaderListener getLoaderListener();

    /** Reads the server's answer; "OK" means success, anything else is the error message. */
    public abstract String parse(String result, Object... objs);
}
