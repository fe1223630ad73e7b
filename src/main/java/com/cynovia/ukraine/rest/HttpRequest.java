/*
 * Sends a gift order to the OrderGifts endpoint with HttpURLConnection on an AsyncTask, outside
 * Volley. The worker thread posts the JSON, reads the body only on HTTP 200, parses it with the
 * nested ResponseParser into a Session (also stored in ApiHelper.mSession) and turns that into a
 * Response for the listener. ERROR_OK and ERROR_FAIL are error_num values inside the JSON body,
 * not HTTP statuses.
 */
package com.cynovia.ukraine.rest;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.JsonNode;
import com.cynovia.ukraine.parsers.Parser;
import com.cynovia.ukraine.utils.L;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class HttpRequest {

    public static final int ERROR_OK = 200;
    public static final int ERROR_FAIL = 201;

    /**
     * Result handed to onResponse: the server's error_num and either its error_text or the result
     * message.
     */
    public static class Response {
        public Response(int errorNum, String text) {
            this.errorNum = errorNum;
            message = text;
        }

        public int errorNum;
        public String message;
    }

    public interface OnResponseListener {

        void onResponse(Response response);

        /**
         * Takes no details; the caller only learns that no readable reply came back.
         */
        void onError();
    }

    /**
     * A non-200 HTTP status, a body that is not JSON and any exception end in onError. Otherwise
     * onResponse gets the error number and message parsed from the body.
     */
    public static void orderGiftsRequest(final JSONObject jsonObject, final OnResponseListener listener) {
        // doInBackground runs off the main thread, so the blocking network calls happen there;
        // onPostExecute gets its return value back on the main thread.
        AsyncTask<Void, Void, Response> async = new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                String answer = "";
                Session session;
                HttpURLConnection conn = null;
                try {
                    URL url = new URL("https://api.bonus-club.example/index.php?r=api/OrderGifts");

                    conn = (HttpURLConnection) url.openConnection();
                    // Both timeouts are in milliseconds: 15 seconds to connect and 15 seconds
                    // between reads.
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);


                    // Send the JSON as a url-encoded "json" form field
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(URLEncoder.encode("json", "UTF-8") + "=" + URLEncoder.encode(jsonObject.toString(), "UTF-8"));
                    writer.flush();
                    writer.close();
                    os.close();

                    // getResponseCode waits for the server's status; any status but 200 returns
                    // null, and the finally block still disconnects.
                    int responseCode = conn.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

                        String line;
                        while ((line = br.readLine()) != null) {
                            // Lines are joined without separators, which is enough for JSON since
                            // its line breaks are only whitespace.
                            answer += line;
                        }
                        br.close();
                    } else {
                        return null;
                    }

                    session = new ResponseParser().parse(answer);


                    L.log("response", answer);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Built from the Session that ResponseParser just built; an answer it cannot read
                // ends in onError.
                return session == null ? null : new Response(session.getErrorNumber(), session.getMessage());
            }

            @Override
            protected void onPostExecute(Response smartResponse) {
                super.onPostExecute(smartResponse);
                // Nothing is reported when no listener was given.
                if (listener != null) {
                    if (smartResponse == null) {
                        listener.onError();
                    } else {
                        listener.onResponse(smartResponse);
                    }
                }
            }
        };
        async.execute();
    }


    static class ResponseParser extends Parser<Session> {
        @SuppressWarnings("NullableProblems")
        @Override
        protected Session parse(JsonNode jsonNodeMain) {
            Session session = ApiHelper.mSession = new Session();
            // error_num is searched anywhere in the body; a value other than 201 or 200 sets
            // nothing, so the Session keeps its default error number and message.
            int error_num = jsonNodeMain.findValue("error_num").asInt();
            if (error_num == ERROR_FAIL) {
                String text = jsonNodeMain.findValue("error_text").asText();

                session.setErrorNumber(error_num);
                session.setMessage(text);
            } else if (error_num == ERROR_OK) {
                // On success the message comes from inside "result", while the failure text is
                // looked up from the top of the body.
                JsonNode jsonNode = jsonNodeMain.path("result");
                String text = jsonNode.findValue("message").asText();

                session.setErrorNumber(error_num);
                session.setMessage(text);
            }
            return session;
        }
    }
}
