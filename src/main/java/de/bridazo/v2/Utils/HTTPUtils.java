/*
 * A Volley request that sends a parameter map to a single API address and turns the response body
 * into a JSONObject. Volley calls getParams to build the body, parseNetworkResponse to decode the
 * reply and then deliverResponse to pass a success to the listener. Failures go to the error
 * listener.
 */
package de.bridazo.v2.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTPUtils extends Request<JSONObject> {

    // The system property api.url points the app at another server, such as one on this machine.
    private static final String url = "http://api.example/api.php";
    private Map<String, String> params;
    private Response.Listener<JSONObject> listener;

    public HTTPUtils(Map<String, String> params, Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener){
        // The system property is read once, when the request is built, and falls back to the fixed
        // address when unset.
        super(Method.POST, System.getProperty("api.url", url), errorListener);
        this.listener = reponseListener;
        this.params = params;
    }

    public HTTPUtils(int method, Map<String, String> params, Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener){
        super(method, System.getProperty("api.url", url), errorListener);
        this.listener = reponseListener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;

        try{
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        }catch(UnsupportedEncodingException e){
            result = Response.error(new ParseError(e));
        }catch(JSONException je){
            result = Response.error(new ParseError(je));
        }
        return result;
    }
}
