/*
 * Runs one HTTP GET or form-encoded POST and returns the whole response body as a string, or null
 * when anything fails. For https URLs both methods first call trustAllHosts and set DO_NOT_VERIFY
 * on the connection before opening it. The body is read line by line, so every line in the result,
 * including the last, ends in a single newline.
 */
package com.zendavel.qmobile.mediacenter.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpRequestUtil {
    private static final String TAG = "HttpRequestUtil";

    /**
     * Makes the default HTTPS socket factory accept every certificate. Also used by
     * controller.HttpRequestSSL.
     */
    public static void trustAllHosts() {
        X509TrustManager easyTrustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(
                X509Certificate[] chain,
                String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(
                X509Certificate[] chain,
                String authType) throws CertificateException {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[] {};
            }
        };

        TrustManager[] trustAllCerts = new TrustManager[] { easyTrustManager };

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            // This replaces the default for every HttpsURLConnection created afterwards in the
            // process, not only the ones opened here; each call installs a fresh context.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            // A failure to build the context is only printed, and the previously installed default
            // factory stays in place.
            e.printStackTrace();
        }
    }
    /**
     * Accepts every host name. Also used by controller.HttpRequestSSL.
     */
    public final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };
    /**
     * Example: a body of "a\r\nb" comes back as "a\nb\n", since readLine drops each line ending
     * and one newline is appended per line; a malformed URL, a failed connection, a timeout or a
     * read error gives null.
     */
    public static String getURLResponse(String requestURL){
        String result=null;
        Log.i(TAG, "URL: " + requestURL);
        String strLine;
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader in = null;
        try{
            URL url = new URL(requestURL);
            HttpURLConnection con;
            if (url.getProtocol().toLowerCase().equals("https")) {
                trustAllHosts();
                // The verifier is set on this one connection, unlike the socket factory, which
                // trustAllHosts sets for the whole process.
                HttpsURLConnection https = (HttpsURLConnection)url.openConnection();
                https.setHostnameVerifier(DO_NOT_VERIFY);
                con = https;
            } else {
                con = (HttpURLConnection) url.openConnection();
            }
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setConnectTimeout(30*1000);
            // 30 s to connect and 120 s for each read.
            con.setReadTimeout(120*1000);
            con.connect();
            in = new BufferedReader(new InputStreamReader(con.getInputStream()), 8192);
            while ((strLine = in.readLine()) != null){
                stringBuilder.append(strLine + "\n");
            }
            result=stringBuilder.toString();
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }catch (ProtocolException e) {
            e.printStackTrace();
        }catch(SocketException socketException){

        }catch(SocketTimeoutException socketTimeoutException){
            // A SocketException is dropped silently while a timeout is logged; both leave result
            // null.
            Log.e(TAG, "Socket time out exception");
        }
        catch(Exception e){
            e.printStackTrace();
        } finally {
            // in is still null when the failure came before the stream was opened; the
            // NullPointerException from close is caught by the empty catch.
            try {
                in.close();
            } catch(Exception e) {}
        }
        return result;

    }
    /**
     * Sends requestContent as the POST body and returns the response in the same line-by-line form
     * as the GET variant, or null on any exception. The caller must pass an already form-encoded
     * key=value string; getBytes uses the platform default charset.
     */
    public static String getURLResponse(String requestURL,String requestContent){
        String strLine;
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader in = null;
        DataOutputStream outputStream = null;
        HttpURLConnection con;
        String result=null;
        try{
            URL url = new URL(requestURL);
            if (url.getProtocol().toLowerCase().equals("https")) {
                trustAllHosts();
                HttpsURLConnection https = (HttpsURLConnection)url.openConnection();
                https.setHostnameVerifier(DO_NOT_VERIFY);
                con = https;
            } else {
                con = (HttpURLConnection) url.openConnection();
            }
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setAllowUserInteraction(true);
            // There is no explicit connect call: getOutputStream opens the connection, so the
            // timeouts and headers must all be set before it.
            con.setInstanceFollowRedirects(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setConnectTimeout(30*1000);
            con.setReadTimeout(120*1000);
            outputStream = new DataOutputStream(con.getOutputStream());
            outputStream.write(requestContent.getBytes());
            outputStream.flush();
            in = new BufferedReader(new InputStreamReader(con.getInputStream()), 8192);
            while ((strLine = in.readLine()) != null){
                stringBuilder.append(strLine + "\n");
            }
            result=stringBuilder.toString();
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a null or failing output stream does not stop the
            // reader from being closed.
            try {
                outputStream.close();
            } catch(Exception e) {
            }
            try {
                in.close();
            } catch(Exception e) {
            }
        }
        return result;

    }
}
