/*
 * Runs HTTP GET and POST requests on background threads and hands each result to native code
 * through passDownloadedResult, tagged with the caller's dlid. For a POST, native code first
 * stores form values and file paths for a dlid with setPostValue and setPostFile, then calls
 * startPost, which gives that dlid's maps to the thread. Each DownloadThread writes the request
 * and reads the status. It reports the body with 200, an empty array with any other status, or an
 * empty array with 399 when anything throws. On success it also wakes threads waiting on
 * GUSurfaceView.theThread.
 */
package com.syvara.gu;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

// statics
public class Network
{
    static{
        // Runs when the class is first initialised, before any of its methods can be called.
        System.loadLibrary("glndkwrapper");
    }

    /**
     * Starts a GET on a new thread and returns at once; the result comes back later through
     * passDownloadedResult with the same dlid.
     */
    public static void startDownload(String urlStr, int dlid)
    {
        DownloadThread thread = new DownloadThread();
        thread.urlStr = urlStr;
        thread.dlid = dlid;

        thread.start();
    }

    /**
     * The extra header is applied after the fixed ones, so a key of Connection or Cache-Control
     * replaces the default value.
     */
    public static void startDownloadWithHeader(String urlStr, String key, String value, int dlid)
    {
        DownloadThread thread = new DownloadThread();
        thread.urlStr = urlStr;
        thread.dlid = dlid;

        thread.headers = new TreeMap<String,String>();
        thread.headers.put(key, value);

        thread.start();
    }


    /**
     * Pending form fields per dlid, created on first use. startPost reads an entry but does not
     * remove it, so the values remain for any later post with the same dlid.
     */
    static Map<Integer, Map<String,String>> postValues;
    /**
     * Pending uploads per dlid, as field name to local file path, kept as long as postValues.
     */
    static Map<Integer, Map<String,String>> filePaths;

    // post values
    static void setPostValue(String key, String value, int dlid)
    {
        if(postValues == null)
            postValues = new HashMap<Integer, Map<String, String>>();

        // A repeated key for the same dlid replaces the earlier value, since the inner map holds
        // one value per key.
        if(!postValues.containsKey(dlid))
            postValues.put(dlid, new HashMap<String, String>());
        Map<String, String> map = postValues.get(dlid);

        map.put(key, value);
    }

    /**
     * A stored file alone makes startPost send multipart form data, even without form values.
     */
    static void setPostFile(String key, String path, int dlid)
    {
        if(filePaths == null)
            filePaths = new HashMap<Integer, Map<String, String>>();

        if(!filePaths.containsKey(dlid))
            filePaths.put(dlid, new HashMap<String, String>());

        Map<String, String> map = filePaths.get(dlid);

        map.put(key, path);
    }


    /**
     * Hands the dlid's stored maps to the thread. With neither present, the request goes out as a
     * GET.
     */
    static void startPost(String urlStr, int dlid) {
        DownloadThread thread = new DownloadThread();
        thread.urlStr = urlStr;
        thread.dlid = dlid;

        // insert post values
        if(postValues != null)
            thread.postParams = postValues.get(dlid);
        if(filePaths != null)
            thread.postFiles = filePaths.get(dlid);

        thread.start();
    }

    static native void passDownloadedResult(byte[] downloadedData, int dlid, int errorCode);

    /**
     * Performs one request. It reports 200 with the body on success, any other status with empty
     * data, and 399 with empty data on any exception.
     */
    private static class DownloadThread extends Thread {

        /**
         * Returned with the result so native code can match it to its request.
         */
        public int dlid;

        public String urlStr;

        /**
         * Extra request headers, set only by startDownloadWithHeader.
         */
        public  Map<String,String> headers;

        // post params
        public Map<String,String> postParams;
        /**
         * Field name to file path; any entry switches the request to multipart.
         */
        public Map<String,String> postFiles;

        final static String twoHyphens = "--";
        final static String crlf = "\r\n";

        byte[] downloadedData;

        @Override
        public void run() {
            // The boundary varies per request through the current time in hex; the server splits
            // the body on it, so it must not occur inside any part.
            try {
                // Encoding boundary for multipart form data part:
                String boundary = "xxfvibfsklndvh"+Long.toHexString(System.currentTimeMillis());

                // Create a connection to the URL.
                URL url = new URL(urlStr);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setUseCaches(false);

                // A POST happens when there are form values or files; with both maps null or
                // empty, the request stays a GET.
                boolean usesPost = this.postParams != null && this.postParams.size() > 0;

                boolean usesFile = this.postFiles != null && this.postFiles.size() > 0;

                if(usesFile)
                {
                    usesPost = true;
                }

                if(usesPost)
                {
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                }

                // These fixed headers are set before the custom ones, so a custom header with the
                // same name overrides them.
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Cache-Control", "no-cache");

                if(this.headers != null){
                    for (String header : this.headers.keySet()) {
                        connection.setRequestProperty(header, this.headers.get(header));
                    }
                }

                if(usesPost) {

                    if (!usesFile) {
                        // Example: values {name=a b, n=1} give a body such as name=a+b&n=1, since
                        // URLEncoder turns spaces into plus signs; the pair order follows the
                        // HashMap's iteration order.
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

                        // write parameters
                        String postText = "";

                        for (String key : this.postParams.keySet()) {
                            if (postText.length() > 0)
                                postText += "&";
                            String content = this.postParams.get(key);

                            postText += URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(content, "UTF-8");
                        }

                        // write bytes of the string
                        connection.getOutputStream().write(postText.getBytes("UTF-8"));
                    } else {
                        // With attached file
                        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                        // Each part is a boundary line, headers, a blank line, the content, then
                        // CRLF. writeBytes keeps only the low byte of each char, so keys and
                        // headers go out as single bytes, while values are encoded as UTF-8.
                        DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

                        if (this.postParams != null) {
                            for (String key : this.postParams.keySet()) {

                                // output parameters
                                outputStream.writeBytes(twoHyphens + boundary + crlf);
                                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key
                                        + "\"" + crlf);
                                // if we ever need UTF-8
                                outputStream.writeBytes("Content-Type: text/plain; charset=UTF-8" + crlf);
                                outputStream.writeBytes(crlf);
                                outputStream.write(this.postParams.get(key).getBytes("UTF-8"));
                                outputStream.writeBytes(crlf);
                            }
                            outputStream.flush();
                        }

                        for (String key : this.postFiles.keySet()) {

                            // The filename attribute repeats the field key, not the file's name on
                            // disk.
                            File uploadFile = new File(this.postFiles.get(key));
                            // Write according to the HTTP protocol, at first the boundary.
                            outputStream.writeBytes(twoHyphens + boundary + crlf);
                            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key
                                    + "\";filename=\"" + key + "\"" + crlf);
                            outputStream.writeBytes("Content-Type: application/octet-stream" + crlf);
                            outputStream.writeBytes("Content-Transfer-Encoding: binary" + crlf);
                            outputStream.writeBytes(crlf);

                            // Write the binary content of the file.
                            try (FileInputStream fileInputStream = new FileInputStream(uploadFile)) {
                                byte[] buffer = new byte[4096];
                                int bytesRead;

                                // read returns -1 at end of file, so the loop stops there.
                                while ((bytesRead = fileInputStream.read(buffer)) > 0) {
                                    outputStream.write(buffer, 0, bytesRead);
                                }
                                outputStream.flush();
                                outputStream.writeBytes(crlf);
                            }
                        }
                        // Send final boundary:
                        outputStream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
                    }
                }

                // The code is read first: for an error status getInputStream throws.
                int responseCode = connection.getResponseCode();

                // Any status other than 200, including other 2xx codes, is reported with no body.
                if(responseCode != 200) {
                    downloadedData = new byte[0];
                    Network.passDownloadedResult(downloadedData, this.dlid, responseCode);
                    return;
                }
                InputStream inputStream = connection.getInputStream();

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                int nRead;
                byte[] data = new byte[1024];
                // The whole body is gathered in memory, 1 KB at a time, before it is handed over.
                while ((nRead = inputStream.read(data)) != -1) {
                    buffer.write(data, 0, nRead);
                }

                downloadedData = buffer.toByteArray();

                Network.passDownloadedResult(downloadedData, this.dlid, 200);

                // Only the success path wakes waiting threads, and only after the result has been
                // passed; the error paths return without notifying.
                if(GUSurfaceView.theThread != null) {
                    synchronized (GUSurfaceView.theThread) {

                        GUSurfaceView.theThread.notifyAll();
                    }
                }
            } catch (Exception e) {
                // The exception text is only logged; native code sees just the code 399.
                downloadedData = new byte[0];
                Network.passDownloadedResult(downloadedData, this.dlid, 399);
                Log.d("glsupport","bgdownload exception : " + e.getLocalizedMessage());

            }
        }
    }

    /**
     * Sends requests the same way DownloadThread does, with a few differences. It applies no
     * custom headers and ignores its strings argument. It wakes GUSurfaceView.theThread before
     * passing the result, and doInBackground returns an empty string on every path.
     */
    private static class DownloadTask extends AsyncTask<String, Integer, String> {

        public int dlid;

        public String urlStr;

        // post params
        public Map<String,String> postParams;
        public Map<String,String> postFiles;

        final static String twoHyphens = "--";
        final static String crlf = "\r\n";

        byte[] downloadedData;

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Encoding boundary for multipart form data part:
                String boundary = "xxfvibfsklndvh"+Long.toHexString(System.currentTimeMillis());

                // Create a connection to the URL.
                URL url = new URL(urlStr);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setUseCaches(false);

                // As in the thread, form values or files make the request a POST.
                boolean usesPost = this.postParams != null && this.postParams.size() > 0;

                boolean usesFile = this.postFiles != null && this.postFiles.size() > 0;

                if(usesFile)
                {
                    usesPost = true;
                }

                if(usesPost)
                {
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                }

                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Cache-Control", "no-cache");

                if(usesPost) {

                    if (!usesFile) {
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

                        // write parameters
                        String postText = "";

                        for (String key : this.postParams.keySet()) {
                            if (postText.length() > 0)
                                postText += "&";
                            String content = this.postParams.get(key);

                            postText += URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(content, "UTF-8");
                        }

                        // write bytes of the string
                        connection.getOutputStream().write(postText.getBytes("UTF-8"));
                    } else {
                        // With attached file
                        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                        DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

                        if (this.postParams != null) {
                            for (String key : this.postParams.keySet()) {

                                // output parameters
                                outputStream.writeBytes(twoHyphens + boundary + crlf);
                                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key
                                        + "\"" + crlf);
                                // if we ever need UTF-8
                                outputStream.writeBytes("Content-Type: text/plain; charset=UTF-8" + crlf);
                                outputStream.writeBytes(crlf);
                                outputStream.write(this.postParams.get(key).getBytes("UTF-8"));
                                outputStream.writeBytes(crlf);
                            }
                            outputStream.flush();
                        }

                        for (String key : this.postFiles.keySet()) {

                            File uploadFile = new File(this.postFiles.get(key));
                            // Write according to the HTTP protocol, at first the boundary.
                            outputStream.writeBytes(twoHyphens + boundary + crlf);
                            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key
                                    + "\";filename=\"" + key + "\"" + crlf);
                            outputStream.writeBytes("Content-Type: application/octet-stream" + crlf);
                            outputStream.writeBytes("Content-Transfer-Encoding: binary" + crlf);
                            outputStream.writeBytes(crlf);

                            // Write the binary content of the file.
                            try (FileInputStream fileInputStream = new FileInputStream(uploadFile)) {
                                byte[] buffer = new byte[4096];
                                int bytesRead;

                                while ((bytesRead = fileInputStream.read(buffer)) > 0) {
                                    outputStream.write(buffer, 0, bytesRead);
                                }
                                outputStream.flush();
                                outputStream.writeBytes(crlf);
                            }
                        }
                        // Send final boundary:
                        outputStream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
                    }
                }

                // The code is read first: for an error status getInputStream throws.
                int responseCode = connection.getResponseCode();

                // Non-200 statuses return early with an empty body, as in DownloadThread.
                if(responseCode != 200) {
                    downloadedData = new byte[0];
                    Network.passDownloadedResult(downloadedData, this.dlid, responseCode);
                    return "";
                }
                InputStream inputStream = connection.getInputStream();


                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                int nRead;
                byte[] data = new byte[1024];
                while ((nRead = inputStream.read(data)) != -1) {
                    buffer.write(data, 0, nRead);
                }

                downloadedData = buffer.toByteArray();

                // Here waiting threads are woken before passDownloadedResult runs, the reverse of
                // DownloadThread's order.
                if(GUSurfaceView.theThread != null) {
                    synchronized (GUSurfaceView.theThread) {

                        GUSurfaceView.theThread.notifyAll();
                    }
                }

                Network.passDownloadedResult(downloadedData, this.dlid, 200);
            } catch (Exception e) {
                // Any exception is reported as 399 with an empty body.
                downloadedData = new byte[0];
                Network.passDownloadedResult(downloadedData, this.dlid, 399);
                Log.d("glsupport","bgdownload exception : " + e.getLocalizedMessage());

            }

            return "";
        }
    }
}
