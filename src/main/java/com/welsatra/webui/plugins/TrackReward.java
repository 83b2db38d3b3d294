/*
 * Command object, reached through a lazily created shared instance, that answers a WebView request
 * for the reward tracking list of a game. show parses the request JSON for a callbackId and
 * gameid, builds an HTTPS GET URL on Gate369Core.apiDomain with the game id and
 * Gate369Core.deviceID as query parameters, and fetches it in an AsyncTask. Back on the UI thread,
 * the response body is parsed into a GSObject and passed to GSCallbackEngine.invokeCallback under
 * that callbackId. If parsing throws, an error object with a fixed code and description goes to
 * the same callback instead.
 */
package com.welsatra.webui.plugins;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import com.welsatra.advertiser.Gate369Core;
import com.welsatra.base.GSObject;
import com.welsatra.base.GSRequest;
import com.welsatra.webui.GSCallbackEngine;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TrackReward extends GSURLCommand {

    private static final String TAG = TrackReward.class.getSimpleName();
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String BUTTONS = "buttons";
    /**
     * Key in the request JSON that holds the id used to route the answer back to the page's
     * JavaScript.
     */
    private static final String CALLBACK = "callbackId";
    private static TrackReward _instance = null;

    /**
     * Created on the first call and reused after that.
     */
    public static TrackReward sharedInstance() {
        if (_instance == null) {
            _instance = new TrackReward();
        }
        return _instance;
    }

    /**
     * Does nothing; show never starts an activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Loads the reward tracking list for the given game and passes the
     * result (or an error object) to the JavaScript callback.
     *
     * @param json
     * @param caller
     */
    public void show(String json, final WebView caller) {
    	
    	// Failures while parsing the request or starting the task are swallowed here, and in that
    	// case no callback reaches the page.
    	try{
    	
        final GSObject jsonobject = new GSObject(json);
        final String callbackId = jsonobject.getString(CALLBACK);
        
    	String gameid = jsonobject.getString("gameid");
    	
    	GSObject params = new GSObject();
    	params.put("appidreward", gameid);
    	
		params.put("deviceid", Gate369Core.deviceID);	
		
		String reportURL = String.format("%s://%s/gate369/api/trackerappapi/listTrackerRewardPartner?%s", "https", Gate369Core.apiDomain, GSRequest.buildQS(params));
		new AsyncTask<String, Void, String>(){
    		
			@Override
			protected String doInBackground(String... urls) {
   				
				HttpClient httpClient;
		        // create the client
	            
	            if("https".equals("https")){
	            	// The client comes from Gate369Core rather than a plain DefaultHttpClient.
	            	httpClient = Gate369Core.getNewHttpClient();
	            }
	            else{
	            	httpClient = new DefaultHttpClient();
	            }
				
				
				HttpGet httpGet = new HttpGet(urls[0]);
               
	            // Stays empty when the request throws or the response has no entity. onPostExecute
	            // then tries to parse that empty string.
	            String result= "";
				try {
	                //make GET request to the given URL
	            	 HttpResponse httpResponse = httpClient.execute(httpGet);
	            	
	                HttpEntity httpEntity = httpResponse.getEntity();
	 	            
	 	            if (httpEntity != null) {
	 	                //read content
	 	                result = EntityUtils.toString(httpEntity);
	 	            }
	            } catch (Exception e) {
	            	
	                Log.e(TAG, "Error reporting gamelist");
	            }
	            
				
				return result;
			}
    		@Override
    		protected void onPostExecute(final String response) {
    			
    			// Runs on the UI thread, where the WebView callback is delivered. The callbackId
    			// and caller captured from show tie this response to the request that started it.
    			try{
    				GSObject obj = new GSObject(response);
    				GSCallbackEngine.invokeCallback(callbackId, obj, caller);
    			}
    			catch(Exception ex){
    				ex.printStackTrace();
    				
    				GSObject error = new GSObject();
	    			error.put("errorCode", 500032);
	    			error.put("description", "Failed loading plugin");
	                GSCallbackEngine.invokeCallback(callbackId, error, caller);
    	    	
    			}
    			
    		}
    		
    	}.execute(reportURL);
    			
    	}
    	catch(Exception ex){
    		
    	}
    	
       
    }
}
