package com.cynovia.ukraine.rest;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley queue of the app and the Session that the last parsed answer left.
 */
public class ApiHelper {

    /**
     * Each parser replaces it with a new Session before it reads its answer.
     */
    public static Session mSession = new Session();

    private static RequestQueue requestQueue;

    public static void init(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public static void request(Request request) {
        requestQueue.add(request);
    }
}
